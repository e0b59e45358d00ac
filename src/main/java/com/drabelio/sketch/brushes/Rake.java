/*
 * A rake brush that turns a touch drag into a smoothed path and stamps groups of short random
 * strokes at regular intervals along it. onDown, onMove and onUp record points and TouchEvents,
 * and cubicSmooth rebuilds the path from the points. draw paints only the stretch past
 * prevDistance, capped at TRAIL per call, so repeated calls extend the stroke without repainting
 * it. onUp packages the recorded touches into a Stroke, and destroy resets all per-stroke state,
 * including the paint. setupDialog adds seek bars for the four settings, which cancel rolls back
 * and ok saves to preferences.
 */
package com.drabelio.sketch.brushes;

import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Path.Direction;
import android.graphics.PathMeasure;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.dalvetec.painterfree.R;
import com.drabelio.custom.anim.interpolators.Interpolator;
import com.drabelio.custom.anim.interpolators.LinearInterpolator;
import com.drabelio.sketch.Attributes;
import com.drabelio.sketch.BrushDialog;
import com.drabelio.sketch.BrushManager;
import com.drabelio.sketch.CustomStrokeView;
import com.drabelio.sketch.ImageManager;
import com.drabelio.sketch.LayersManager;
import com.drabelio.sketch.PaintManager;
import com.drabelio.sketch.PaintTracer;
import com.drabelio.sketch.Pressure;
import com.drabelio.sketch.Stroke;
import com.drabelio.sketch.TouchEvent;

import custom.utils.Line;
import custom.utils.Point;
import custom.utils.UsefulMethods;

import java.util.LinkedList;
import java.util.List;

public class Rake extends Brush{
	
	int drawCount;
	/**
	 * Spacing factor between stamps; the dialog maps it to the range 0.1 to 3.0.
	 */
	float baseSpread = .5f;
	float initialOffset = 0;
	/**
	 * Touch log for the current stroke; getStroke copies it into attributes.touches.
	 */
	List<TouchEvent> touches = new LinkedList<TouchEvent>();
	/**
	 * Snapshot of the paint from construction; destroy copies it back so colours changed by
	 * blending never carry over to the next stroke.
	 */
	PaintTracer origPaint = new PaintTracer(Paint.ANTI_ALIAS_FLAG);
	
	/**
	 * The caller's paint is set to STROKE style before it is copied, so the passed object is
	 * changed as well.
	 */
	public Rake(PaintTracer paint, float spread, int particles, float particleSize, float jitter, int bright) {
		super();
		this.type = 9;
		paint.setStyle(Paint.Style.STROKE);
		this.paint.set(paint);
		this.origPaint.set(paint);
		this.baseSpread = spread;
		this.initialBright = bright;
		this.particles = particles;
		this.particleSize = particleSize;
		this.jitter = jitter;
		cursor.setStyle(Paint.Style.STROKE);
		cursor.setColor(Color.DKGRAY);
		cursor.setDither(true);
	    cursor.setStrokeJoin(Paint.Join.ROUND);
	    cursor.setStrokeCap(Paint.Cap.ROUND);
	    cursor.setStrokeWidth(2);
	    cursor.setShadowLayer(2, 1, 1, Color.LTGRAY);
		head = new Path();
		brushPaint.setStyle(Paint.Style.FILL);
		brushPaint.setColor(paint.getColor());
		head.addCircle(0, 0, 50, Direction.CW);
	}
	
	Path head;
	Paint brushPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	@Override
	public void onDown(int x, int y) {
		// Clears any unfinished stroke before a new one starts.
		destroy();
		prevX = x;
		prevY = y;
		if(blend){
			// Blending samples with a size argument of twice the stroke width here, while draw
			// passes the plain width for each stamp.
			int color = getBlendColor(x, y, paint.getColor(), (int)(paint.getStrokeWidth()*2), origPaint.getAlpha());
			paint.setColor(Color.argb(Color.alpha(color), Color.red(color), Color.green(color), Color.blue(color)));
		}
		path.moveTo(prevX, prevY);
		attributes.paint.set(paint);
		points.add(new Point(x, y));
		paint.applyShadowLayer();
		touches.add(new TouchEvent(x, y, Pressure.pressure, 0));
	}

	@Override
	public void onMove(int x, int y) {
		points.add(new Point(x, y));
		// The whole path is rebuilt from the point list on every move.
		cubicSmooth(points, path);
		prevX = x;
		prevY = y;
		// The draw count gathered since the last move is stored with this event and then reset.
		touches.add(new TouchEvent(x, y, Pressure.pressure, drawCount));
		drawCount = 0;
	}

	@Override
	public Stroke onUp() {
		attributes.blendAttributes.remember();
		// A closing event at the last position marks where the stroke ended.
		touches.add(new TouchEvent(prevX, prevY, Pressure.pressure, drawCount));
		Stroke stroke = null;
		// A tap with no movement leaves a path with only a moveTo, so no Stroke is built and null
		// is returned.
		if(!path.isEmpty()){
			paint.clearShadowLayer();
			stroke = getStroke();
		}
		// destroy runs only after getStroke has copied the touch log.
		destroy();
		return stroke;
	}
	
	@Override
	public void onMultiDown(int x0, int y0, int x1, int y1){
		destroy();
		// Two-finger gestures reach Hand only when index is 0; the current stroke is cleared
		// either way.
		if(index == 0){
			Hand.onMultiDown(x0, y0, x1, y1);
		}
	}
	
	@Override
	public void onMultiMove(int x0, int y0, int x1, int y1){
		if(index == 0){
			Hand.onMultiMove(x0, y0, x1, y1);
		}
	}
	
	@Override
	public void onMultiUp(){
		if(index == 0){
			Hand.onMultiUp();
		}
	}
	
	/**
	 * Arc length already stamped, kept as an int; draw skips positions below it so each call
	 * paints only the new part of the path.
	 */
	private int prevDistance;

	@Override
	public void draw(Canvas canvas) {	  
		// Outside test mode, drawing goes to the layer image canvas rather than the canvas passed
		// in.
		if(!test){
			canvas = LayersManager.imageCanvas;
		}
		
		PathMeasure measure = new PathMeasure(path, false);
		float length = measure.getLength();
	  
		path.getLineSegments();
		
		//brush color and size from pressure
		int clr = paint.getColor();
		float pressure = Pressure.pressure;
		float alpha = PaintManager.alpha;
		// Alpha is scaled by pressure only in modes 1 and 2, then capped at 255; for example,
		// pressure 0.5 with alpha 200 gives 100.
		int alph = (int)(((Pressure.mode == 2 || Pressure.mode == 1) ? pressure : 1)*alpha);
		alph = alph > 255 ? 255 : alph;
	    brushPaint.setColor(Color.argb(alph, Color.red(clr), Color.green(clr), Color.blue(clr)));
		float strokeWidth = paint.getStrokeWidth();
		// Width is scaled by pressure in modes 0 and 2 and floored to 1; for example, a width of
		// 40 at pressure 0.3 gives 12.
		int width = (int)(strokeWidth*((Pressure.mode == 2 || Pressure.mode == 0) ? pressure : 1));
		width = width == 0 ? 1 : width;
		size = width;
		// The stamp step is a quarter of spread times width; spread 0.5 at width 40 gives 5 px.
		float dist = baseSpread*width/2f/2f;
		
		//stamp along the path
		measure = new PathMeasure(path, false);
		length = measure.getLength();
		float[] tangent = new float[2];
		float[] pos = new float[2];
		float spread = dist;
		// A step below 1 is raised to 1, because a zero step would never advance the loop.
		if(spread < 1){
			spread = 1;
		}

		// No single call stamps more than TRAIL beyond the point reached so far.
		if(length-this.prevDistance > TRAIL){
			length = this.prevDistance+TRAIL;
		}
		
		// i is an int, so i += spread truncates; a step of 5.7 advances 5 each time. prevDistance
		// truncates the same way, so the two stay aligned.
		for(int i = 0; i < length; i+=spread){
			if(i < this.prevDistance){
				continue;
			}
			measure.getPosTan(i, pos, tangent);
			
			// With blending on, the colour is sampled again at each stamp position, keeping the
			// alpha of the current paint.
			if(blend){
				int color = getBlendColor(pos[0], pos[1], paint.getColor(), (int)paint.getStrokeWidth(), origPaint.getAlpha());
				paint.setColor(Color.argb(Color.alpha(color), Color.red(color), Color.green(color), Color.blue(color)));
				color = Color.argb(paint.getAlpha(), Color.red(color), Color.green(color), Color.blue(color));
				brushPaint.setColor(color);
			}
				
			// The 10-unit segment along the tangent is used only for its start point and its
			// direction.
			Line line = new Line(pos[0], pos[1], pos[0]+10*tangent[0], pos[1]+10*tangent[1]);

			// The rotation is 0, so the canvas is only translated; each particle's direction comes
			// from the angles below.
			angle = 0;
			
			canvas.save();
			canvas.translate(line.x1, line.y1);
			canvas.rotate(angle);
		    brushPaint.setStyle(Paint.Style.STROKE);
		    brushPaint.setStrokeWidth(1);
		    
			//particles
			final float angle2 = line.getAngle();
			// Perpendicular to the path, the axis along which particles scatter across the brush
			// width.
			float angled = (float)(line.getAngle()+Math.PI/2);
			// Each particle sits a random distance of up to width/2 to either side of the path. It
			// is drawn as a segment running forward or backward along the path direction. Its
			// length is width/100 times a value from UsefulMethods.rand between particleSize minus
			// and plus jitter, so width 40 and a value of 10 give 4 px.
			for(int j = 0; j < particles; j++){
				float random = (float)Math.random();
				float v1 = random < .5f ? -1 : 1;
				float v2 = (float)Math.random();
				v2 = v2 < .5f ? -1 : 1;
				float size = (float) (width/100f*UsefulMethods.rand(particleSize-jitter, particleSize+jitter));
				// width/2 is integer division, so a width of 41 spreads particles over 20 px on
				// each side.
				float l = (float) (width/2*Math.random());
				float dx = (float) (l*v1*Math.cos(angled));
				float dy = (float) (l*v1*Math.sin(angled));
				float dx2 = (float) (dx+v2*size*Math.cos(angle2));
				float dy2 = (float) (dy+v2*size*Math.sin(angle2));
				canvas.drawLine(dx, dy, dx2, dy2, brushPaint);
			}
	
			canvas.restore();
			
			// Records progress so the next call resumes from this stamp.
			this.prevDistance+=spread;
		}
	}
	
	@Override
	public Brush copy(){
		PaintTracer p = new PaintTracer(Paint.ANTI_ALIAS_FLAG);
		p.set(paint);
		return new Rake(p, baseSpread, particles, particleSize, jitter, initialBright);
	}
	
	@Override
	public void destroy() {
		touches.clear();
		initialOffset = 0;
		points.clear();
		path.rewind();
		attributes.reset();
		drawCount = 0;
		prevDistance = 0;
		paint.set(origPaint);
	}
	
	@Override
	public Stroke getStroke(){
		attributes.touches.clear();
		attributes.image = ImageManager.image;
		for(TouchEvent t : touches){
			attributes.touches.add(t);
		}
		Attributes attrs = attributes.copy();
		Brush brush = Rake.this.copy();
		return new Stroke(brush, attrs);
	}
	
	@Override
	public void drawCursor(Canvas canvas, int x, int y) {
		// A 10 px crosshair, plus a circle whose diameter is the width last computed in draw.
		canvas.drawLine(x-5, y, x+5, y, cursor);
		canvas.drawLine(x, y-5, x, y+5, cursor);
		canvas.drawCircle(x, y, size/2.0f, cursor);
	}
	
    private int particles;
    private float particleSize;
    private float jitter;

	@Override
	public void setupDialog(final BrushDialog brushDialog) {
		// These values are saved so cancel can restore them.
		prevSpread = baseSpread;
		prevParticles = particles;
		prevParticleSize = particleSize;
		prevJitter = jitter;
		final CustomStrokeView strokeView = (CustomStrokeView) brushDialog.findViewById(R.id.stroke_view);
		TextView description = (TextView) brushDialog.findViewById(R.id.description);
		description.setVisibility(View.GONE);
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(brushDialog.context);
		TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
		params.span = 2;
		TableLayout table = (TableLayout) brushDialog.findViewById(R.id.brush_attributes_table);
		TableRow tableRow2 = new TableRow(brushDialog.context);
	      TextView spreadTextView = new TextView(brushDialog.context);
	      spreadTextView.setTextColor(Color.BLACK);
	      spreadTextView.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
	      spreadTextView.setText("Spread:");
	      tableRow2.addView(spreadTextView);
	      final TextView spreadText = new TextView(brushDialog.context);
	      spreadText.setTextColor(Color.BLACK);
	      spreadText.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
	      spreadText.setText("0");
	      spreadText.setGravity(Gravity.RIGHT);
	      tableRow2.addView(spreadText);
	    table.addView(tableRow2,2);
	    
	    TableRow tableRow3 = new TableRow(brushDialog.context);
	    final SeekBar spreadSeek = new SeekBar(brushDialog.context);
	    spreadSeek.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Progress 0 to 100 maps linearly to 0.1 to 3.0; progress 50 gives 1.55.
				baseSpread = 0.1f+2.9f*(progress/(float)100);
				spreadText.setText(""+progress);
				strokeView.setBrush(Rake.this);
			}
		});
		spreadSeek.setProgress(Math.round((baseSpread-0.1f)/2.9f*100));
		spreadSeek.setMax(100);
	    tableRow3.addView(spreadSeek, params);
	    table.addView(tableRow3,3);
	    
	    TableRow tableRow4 = new TableRow(brushDialog.context);
	      TextView particlesTextView = new TextView(brushDialog.context);
	      particlesTextView.setTextColor(Color.BLACK);
	      particlesTextView.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
	      particlesTextView.setText("Lines:");
	      tableRow4.addView(particlesTextView);
	      final TextView particleValue = new TextView(brushDialog.context);
	      particleValue.setTextColor(Color.BLACK);
	      particleValue.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
	      particleValue.setText("0");
	      particleValue.setGravity(Gravity.RIGHT);
	      tableRow4.addView(particleValue);
	    table.addView(tableRow4,4);
	    

	    TableRow tableRow5 = new TableRow(brushDialog.context);
	    final SeekBar particlesSeekBar = new SeekBar(brushDialog.context);
	    particlesSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// The line count per stamp runs from 0 to 40; at 0, stamps draw nothing.
				particles = progress;
				particleValue.setText(""+progress);
				strokeView.setBrush(Rake.this);
			}
		});
	    particlesSeekBar.setProgress(particles);
	    particlesSeekBar.setMax(40);
	    tableRow5.addView(particlesSeekBar, params);
	    table.addView(tableRow5,5);
	    
	    TableRow tableRow6 = new TableRow(brushDialog.context);
	      TextView pSizeTextView = new TextView(brushDialog.context);
	      pSizeTextView.setTextColor(Color.BLACK);
	      pSizeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
	      pSizeTextView.setText("Line Size:");
	      tableRow6.addView(pSizeTextView);
	      final TextView pSizeValue = new TextView(brushDialog.context);
	      pSizeValue.setTextColor(Color.BLACK);
	      pSizeValue.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
	      pSizeValue.setText("0");
	      pSizeValue.setGravity(Gravity.RIGHT);
	      tableRow6.addView(pSizeValue);
	    table.addView(tableRow6,6);	
	    

	    TableRow tableRow7 = new TableRow(brushDialog.context);
	    final SeekBar pSizeSeekBar = new SeekBar(brushDialog.context);
	    pSizeSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Progress 0 to 50 maps to line sizes 1 to 51.
				particleSize = progress+1;
				pSizeValue.setText(""+(progress+1));
				strokeView.setBrush(Rake.this);
			}
		});
	    pSizeSeekBar.setProgress((int)particleSize-1);
	    pSizeSeekBar.setMax(50);
	    tableRow7.addView(pSizeSeekBar, params);
	    table.addView(tableRow7,7);
	    

	    TableRow tableRow8 = new TableRow(brushDialog.context);
	      TextView jitterTextView = new TextView(brushDialog.context);
	      jitterTextView.setTextColor(Color.BLACK);
	      jitterTextView.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
	      jitterTextView.setText("Size Jitter:");
	      tableRow8.addView(jitterTextView);
	      final TextView jitterValue = new TextView(brushDialog.context);
	      jitterValue.setTextColor(Color.BLACK);
	      jitterValue.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
	      jitterValue.setText("0");
	      jitterValue.setGravity(Gravity.RIGHT);
	      tableRow8.addView(jitterValue);
	    table.addView(tableRow8,8);
	    
	    TableRow tableRow9 = new TableRow(brushDialog.context);
	    final SeekBar jitterSeek = new SeekBar(brushDialog.context);
	    jitterSeek.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Progress 0 to 100 maps to jitter 0.0 to 10.0.
				jitter = progress/10f;
				jitterValue.setText(""+progress);
				strokeView.setBrush(Rake.this);
			}
		});
	    jitterSeek.setProgress((int)(jitter*10));
	    jitterSeek.setMax(100);
	    tableRow9.addView(jitterSeek, params);
	    table.addView(tableRow9,9);


		final Button restore = (Button) brushDialog.findViewById(R.id.restore_btn);
		restore.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				baseSpread = 0.3f;
				particles = 10;
				particleSize = 10;
				jitter = 8;
				// The restored spread of 0.3 sets the progress to 7, and 8 for jitter sets it to
				// 80.
				spreadSeek.setProgress(Math.round((baseSpread-0.1f)/(float)2.9*100));
				particlesSeekBar.setProgress(particles);
				pSizeSeekBar.setProgress((int) particleSize-1);
				jitterSeek.setProgress((int) (jitter*10));
			}
		});

		final Button cancel = (Button) brushDialog.findViewById(R.id.cancel_btn);
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel restores the saved static settings of the helper classes and this brush's
				// four values, then leaves test mode.
				FatFinger.active = FatFinger.prevActive;
				FatFinger.fatMag = FatFinger.prevFatMag;
				FatFinger.mode = FatFinger.prevMode;
				FatFinger.angleOffset = FatFinger.prevAngleOffset;
				LazyFinger.active = LazyFinger.prevActive;
				LazyFinger.radius = LazyFinger.prevRadius;
				TouchFilter.touchFilter = TouchFilter.prevTouchFilter;
				TangentGuide.active = TangentGuide.prevActive;
				baseSpread = prevSpread;
				particles = prevParticles;
				particleSize = prevParticleSize;
				jitter = prevJitter;
				test = false;
				brushDialog.dismiss();
			}
		});

		final Button ok = (Button) brushDialog.findViewById(R.id.ok_btn);
		ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saves the four values under the rake preference keys, then calls
				// BrushManager.create and Symmetry.init before closing the dialog.
				SharedPreferences.Editor editor = prefs.edit();
				editor.putFloat("PREF_RAKE_SPREAD", baseSpread);
				editor.putInt("PREF_RAKE_PARTICLES", particles);
				editor.putFloat("PREF_RAKE_PARTICLE_SIZE", particleSize);
				editor.putFloat("PREF_RAKE_JITTER", jitter);
				editor.commit();
				BrushManager.create();
				Symmetry.init();
				test = false;
				brushDialog.dismiss();
			}
		});
	}

	/**
	 * Values captured when the dialog opens; cancel copies them back.
	 */
	private float prevSpread;
	private int prevParticles;
	private float prevParticleSize;
	private float prevJitter;
	
	private Interpolator interp = new LinearInterpolator();

}
