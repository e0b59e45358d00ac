/*
 * Paints a stroke with many bristles. init places a set of sub-brushes at random polar offsets
 * around the touch point and gives each its own width and a colour jittered by the metallic
 * amount. onDown resets per-stroke state and picks a base colour, which may be blended from the
 * canvas. onMove moves every bristle to its offset from the finger, scaled by pressure and turned
 * by the brush angle, and decays the mix, metallic and alpha amounts. draw recolours and paints
 * all bristles on a background thread, and onDown, onMove, destroy and that thread all lock the
 * brush instance. setupDialog adds sliders for bristle count, metallicity and metallic decay, and
 * handles restore, cancel and OK.
 */
package com.drabelio.sketch.brushes;

import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.dalvetec.painterfree.R;
import com.drabelio.sketch.Attributes;
import com.drabelio.sketch.BrushDialog;
import com.drabelio.sketch.BrushManager;
import com.drabelio.sketch.CustomStrokeView;
import com.drabelio.sketch.LayersManager;
import com.drabelio.sketch.PaintManager;
import com.drabelio.sketch.PaintTracer;
import com.drabelio.sketch.Pressure;
import com.drabelio.sketch.Stroke;
import com.drabelio.sketch.TouchEvent;

import custom.utils.Point;
import custom.utils.Polar;
import custom.utils.UsefulMethods;

import java.util.LinkedList;
import java.util.List;

public class ZenBrush extends Brush {
	
	public ZenBrush(int bristles, PaintTracer paint, boolean smooth, int alphaDecay, int metallic, int metallicDecay, float mixDecay) {
		super();
		initialBright = 0;
		type = 8;
		init(bristles, paint, smooth, alphaDecay, metallic, metallicDecay, mixDecay);
	}
	
	/**
	 * One entry is added on down, on each move and on up. Each entry after the first holds
	 * drawCount, the number of draw calls since the previous move.
	 */
	List<TouchEvent> touches = new LinkedList<TouchEvent>();
	int drawCount = 0;
	/**
	 * Volatile because draw reads it on the UI side while the worker thread clears it. While it is
	 * true, further draw calls are only counted.
	 */
	private volatile boolean drawing;
	
	private boolean mix;
	private float mixDecay = 2;
	private int metallicDecay = 0;
	private int metallic;
	private int mixAmount = 100;
	private boolean blend;
	
	/**
	 * Snapshots taken when the dialog opens, so that cancel can rebuild the bristles exactly as
	 * they were.
	 */
	private int prevBristles;
	private float prevMixRate;
	private int prevMetallicity;
	private int prevMetallicDecay;
	private int numBristles;
	
	private int initialMetallic;
	private int initialAlpha;
	private int alphaDecay;
	private int alpha;
	
	private float prevDistance = 0;
	
	/**
	 * polars and brushes are parallel lists: entry i of polars is the offset of bristle i in
	 * brushes. init fills both in the same loop, so they always have the same length.
	 */
	private List<Polar> polars = new LinkedList<Polar>();
	private List<Brush> brushes = new LinkedList<Brush>();
	
	/**
	 * The stroke width at init time. onMove scales it by pressure to get the cursor size.
	 */
	private float startSize;
	
	private int refreshRate = 3;
	
	private Paint origPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	private static final int ROUND = 0;
	private static final int FAN = 1;
	private static final int ANGLE = 2;
	private static final int METALLIC_FLOOR = 10;
	
	private int headType = ROUND;
	
	private int pointsMul = 1;
	
	private int spread = 40;

	private void init(int bristles, PaintTracer paint, boolean smooth, int alphaDecay, int metallic, int metallicDecay, float mixDecay) {
		// The style is set on the caller's paint before copying, so both this.paint and origPaint
		// become STROKE.
		paint.setStyle(Paint.Style.STROKE);
		this.paint.set(paint);
		origPaint.set(paint);
		
		this.initialAlpha = paint.getAlpha();
		this.alpha = this.initialAlpha;
		this.alphaDecay = alphaDecay;
		this.alphaDecay = 0;
		
		this.metallic = metallic;
		this.initialMetallic = metallic;
		this.metallicDecay = metallicDecay;
		this.mixDecay = mixDecay;
		
		blend = true;
		if (blend) {
			mix = true;
			mixAmount = 100;
		}
		
		brushes.clear();
		polars.clear();
		
		startSize = paint.getStrokeWidth();
		
		for (int i=0;i<bristles;i++) {
			float angle = 0;
			float r = 0;
			if (this.headType == ROUND) {
				// With the default ROUND head, each bristle gets a random direction and a radius
				// within half the stroke width. A negative radius puts the bristle on the opposite
				// side of the centre.
				angle = (float) Math.toRadians(UsefulMethods.rand(0, 359));
				r = (float) UsefulMethods.rand(-paint.getStrokeWidth()/2, paint.getStrokeWidth()/2);
			}
			else if (this.headType == FAN) {
				angle = (float) Math.toRadians(UsefulMethods.rand(-30, -150));
				r = (float) UsefulMethods.rand(3*paint.getStrokeWidth()/4,paint.getStrokeWidth());
			}
			else if (this.headType == ANGLE) {
				angle = (float) Math.toRadians(-45);
				r = (float) UsefulMethods.rand(-paint.getStrokeWidth()/2, paint.getStrokeWidth()/2);
			}
			polars.add(new Polar(r,angle));
			
			// The same offset s is added to all three channels, so it shifts brightness, not hue.
			// For example, red 200 with metallic 60 lands between 140 and 255, since 260 is
			// clamped.
			int s = (int) UsefulMethods.rand(-metallic,metallic);
			int red = Color.red(paint.getColor())+s;
			int green = Color.green(paint.getColor())+s;
			int blue = Color.blue(paint.getColor())+s;
			if (red < 0) red = 0;
			if (green < 0) green = 0;
			if (blue < 0) blue = 0;
			if (red > 255) red = 255;
			if (green > 255) green = 255;
			if (blue > 255) blue = 255;
			PaintTracer sub = new PaintTracer(Paint.ANTI_ALIAS_FLAG);
			sub.set(this.paint);
			sub.setColor(Color.rgb(red, green, blue));
			sub.setAlpha(paint.getAlpha());
			// Bristle width shrinks as the bristle count grows. With 16 bristles and stroke width
			// 80 the factor is 1-16/80=0.8, giving a width between 8 and 16. At 80 or more
			// bristles the range reaches zero or below.
			sub.setStrokeWidth((float) UsefulMethods.rand(10f*(1f-bristles/80f),20f*(1f-bristles/80f))*(paint.getStrokeWidth()/80f));
			
			brushes.add(new ZenBristle(sub, true, (int) UsefulMethods.rand(1, 50), 0));
		}
		this.smooth = smooth;
		
		this.cursor.setStyle(Paint.Style.STROKE);
		this.cursor.setColor(Color.DKGRAY);
		this.cursor.setDither(true);
		this.cursor.setStrokeJoin(Paint.Join.ROUND);
		this.cursor.setStrokeCap(Paint.Cap.ROUND);
		this.cursor.setStrokeWidth(2);
		this.cursor.setShadowLayer(2, 1, 1, Color.LTGRAY);
	}
	
	@Override
	public synchronized void onDown(int x, int y) {
		prevX = x;
		prevY = y;
		
		// Each stroke starts from the paint captured at init, so a colour blended in the last
		// stroke does not carry over.
		this.paint.set(origPaint);
		
		// Metallic and alpha decay during a stroke. Here they go back to their starting values.
		this.metallic = this.initialMetallic;
		this.alpha = this.initialAlpha;
		
		attributes.paint.set(origPaint);
		points.add(new Point(x, y));
		paint.applyShadowLayer();
		
		// The mix amount starts at 100 on every touch and onMove decays it.
		this.mixAmount = 100;
		
		touches.add(new TouchEvent(x,y,Pressure.pressure,0));
		
		// The sampled area is the original stroke width, scaled by pressure only when
		// Pressure.mode is 0 or 2.
		if (Brush.blend) {
			int color = Brush.getBlendColor(x, y, paint.getColor(), (int)(origPaint.getStrokeWidth()*((Pressure.mode==0 || Pressure.mode==2)?Pressure.pressure:1)), origPaint.getAlpha());
			paint.setColor(Color.argb(Color.alpha(color), Color.red(color), Color.green(color), Color.blue(color)));
		}
		else if (blend && !Brush.test) {
			//NOTE: the lines below change global blend things, so it is important to change them back
			//to their original values later when you are done
			int bt = Brush.backTreatment;
			boolean mx = Brush.mix;
			int ma = Brush.mixAmount;
			int ba = Brush.blendStrength;
			Brush.backTreatment = 2;
			Brush.mix = true;
			Brush.mixAmount = this.mixAmount;
			Brush.blendStrength = PaintManager.alpha;
			int color = Brush.getBlendColor(x, y, paint.getColor(), (int)(origPaint.getStrokeWidth()*((Pressure.mode==0 || Pressure.mode==2)?Pressure.pressure:1)), origPaint.getAlpha());
			paint.setColor(Color.argb(paint.getAlpha(), Color.red(color), Color.green(color), Color.blue(color)));
			Brush.backTreatment = bt;
			Brush.mix = mx;
			Brush.mixAmount = ma;
			Brush.blendStrength = ba;
		}
		// The blend branches may change alpha, so it is reset here to the alpha captured at init.
		paint.setAlpha(this.initialAlpha);
		
		//give each bristle a color varied by up to the metallic amount
		
		for (int i=0;i<this.polars.size();i++) {
			Polar polar = this.polars.get(i);
			Brush brush = this.brushes.get(i);
			int s = (int) UsefulMethods.rand(-metallic,metallic);
			int red = Color.red(paint.getColor())+s;
			int green = Color.green(paint.getColor())+s;
			int blue = Color.blue(paint.getColor())+s;
			if (red < 0) red = 0;
			if (green < 0) green = 0;
			if (blue < 0) blue = 0;
			if (red > 255) red = 255;
			if (green > 255) green = 255;
			if (blue > 255) blue = 255;
			brush.paint.setColor(Color.rgb(red, green, blue));
			brush.paint.setAlpha(this.paint.getAlpha());
		}
	}

	@Override
	public synchronized void onMove(int x, int y) {
		// Same pressure factor as the offsets below: the live pressure when Pressure.mode is 0 or
		// 2, otherwise 1.
		float s = (Pressure.mode==0 || Pressure.mode==2)?Pressure.pressure:1;
		this.size = this.startSize * s;
		
		for (int i=0;i<this.polars.size();i++) {
			Polar p = this.polars.get(i);
			Brush brush = this.brushes.get(i);
			float xm = 1;
			float ym = 1;

			// Polar to screen position. For example, r=10, offset angle 0, brush angle 0 and
			// pressure 0.5 give px = x+5 and py = y.
			int px = (int) (x + (Pressure.mode==0 || Pressure.mode==2?Pressure.pressure:1)*p.r*xm*Math.cos(p.angle+this.angle));
			int py = (int) (y + (Pressure.mode==0 || Pressure.mode==2?Pressure.pressure:1)*p.r*ym*Math.sin(p.angle+this.angle));
			brush.onMove(px, py);
		}
		
		// The compound assignment narrows back to int. So a fractional decay such as 0.01 still
		// takes 100 to 99 in one move.
		mixAmount -= this.mixDecay;
		if (mixAmount < 0) mixAmount = 0;
		
		this.metallic -= this.metallicDecay;
		if (this.metallic < 0) this.metallic = 0;
		
		this.alpha -= this.alphaDecay;
		if (this.alpha < 0) this.alpha = 0;
		
		prevX = x;
		prevY = y;
		
		// Records how many draws happened since the previous move, then restarts the count.
		touches.add(new TouchEvent(x,y,Pressure.pressure,drawCount));
		drawCount = 0;
	}
	
	@Override
	public Stroke onUp() {
		// Order matters: the final touch is added before destroy clears touches and resets
		// attributes.
		attributes.blendAttributes.remember();
		touches.add(new TouchEvent(prevX,prevY,Pressure.pressure,drawCount));
		destroy();
		return new Stroke(this.copy(),attributes);
	}

	@Override
	public void onMultiDown(int x1, int y1, int x2, int y2) {
		// A second finger ends the current stroke first. Only the brush with index 0 passes
		// multi-touch on to Hand.
		destroy();
		if (index == 0) Hand.onMultiDown(x1, y1, x2, y2);
	}

	@Override
	public void onMultiMove(int x1, int y1, int x2, int y2) {
		if (index == 0) Hand.onMultiMove(x1, y1, x2, y2);
	}

	@Override
	public void onMultiUp() {
		if (index == 0) Hand.onMultiUp();
	}
	
	public void draw2(Canvas canvas) {
		canvas.drawPath(path, this.origPaint);
	}
	
	@Override
	public void draw(Canvas c) {
		// Counted even when the call is skipped because a draw is still running.
		drawCount++;
		if (!drawing) {
			// When not in test mode, bristles paint straight onto LayersManager.imageCanvas rather
			// than the canvas passed in.
			final Canvas canvas = ((!test)?LayersManager.imageCanvas:c);
			Runnable runner = new Runnable() {

				@Override
				public void run() {
					// Locks on the brush so that recolouring and painting never overlap onDown,
					// onMove or destroy changing the same fields.
					synchronized (ZenBrush.this) {
					if (Brush.blend) {
						boolean mx = Brush.mix;
						int ma = Brush.mixAmount;
						// Mixing is switched off only for this lookup, so the sample takes the
						// canvas colour without mixing. The previous values are restored right
						// after.
						Brush.mix = false;
						Brush.mixAmount = 0;
						int color = Brush.getBlendColor(prevX, prevY, paint.getColor(), (int)(origPaint.getStrokeWidth()*((Pressure.mode==0 || Pressure.mode==2)?Pressure.pressure:1)), origPaint.getAlpha());
						paint.setColor(Color.argb(Color.alpha(color), Color.red(color), Color.green(color), Color.blue(color)));
						Brush.mix = mx;
						Brush.mixAmount = ma;
					}
					else if (blend && !Brush.test) {
						int bt = Brush.backTreatment;
						boolean mx = Brush.mix;
						int ma = Brush.mixAmount;
						int ba = Brush.blendStrength;
						Brush.backTreatment = 2;
						Brush.mix = true;
						// Uses the decayed per-stroke mixAmount, so later moves take in less of
						// the canvas colour than the first touch.
						Brush.mixAmount = mixAmount;
						Brush.blendStrength = PaintManager.alpha;
						int color = Brush.getBlendColor(prevX, prevY, paint.getColor(), (int)(origPaint.getStrokeWidth()*((Pressure.mode==0 || Pressure.mode==2)?Pressure.pressure:1)), origPaint.getAlpha());
						paint.setColor(Color.argb(paint.getAlpha(), Color.red(color), Color.green(color), Color.blue(color)));
						Brush.backTreatment = bt;
						Brush.mix = mx;
						Brush.mixAmount = ma;
						Brush.blendStrength = ba;
					}
					
					paint.setAlpha(alpha);
					
					int prevAlpha = PaintManager.alpha;
					// PaintManager.alpha is swapped to the stroke's alpha while the bristles draw,
					// then restored after the loop.
					PaintManager.alpha = alpha;
					
					for (int i=0;i<polars.size();i++) {
						Polar polar = polars.get(i);
						Brush brush = brushes.get(i);
						int s = 0;
						s = (int) UsefulMethods.rand(-metallic,metallic);
						int red = Color.red(paint.getColor())+s;
						int green = Color.green(paint.getColor())+s;
						int blue = Color.blue(paint.getColor())+s;
						if (red < 0) red = 0;
						if (green < 0) green = 0;
						if (blue < 0) blue = 0;
						if (red > 255) red = 255;
						if (green > 255) green = 255;
						if (blue > 255) blue = 255;
						brush.paint.setColor(Color.rgb(red, green, blue));
						brush.paint.setAlpha(paint.getAlpha());
					}
					for (Brush brush : brushes) {
						brush.draw(canvas);
					}
					PaintManager.alpha = prevAlpha;
					}
					// Cleared after the lock is released, so the next draw call can start a new
					// thread.
					drawing = false;
				}
				
			};
			Thread thread = new Thread(runner);
			// Set before start, so a draw call that comes before the thread runs is skipped rather
			// than starting a second thread.
			drawing = true;
			thread.start();
		}
	}
	
	@Override
	public Brush copy() {
		PaintTracer p = new PaintTracer(Paint.ANTI_ALIAS_FLAG);
		p.set(origPaint);
		// The copy keeps the bristle count and settings but runs init again. Its bristles
		// therefore get new random offsets, widths and colours.
		return new ZenBrush(brushes.size(), p, smooth, 0, initialMetallic, metallicDecay, mixDecay);
	}

	@Override
	public synchronized void destroy() {
		prevDistance = 0;
		points.clear();
		path.rewind();
		attributes.reset();
		touches.clear();
		// Each bristle keeps its own path and state, so each must be cleared along with this
		// brush.
		for (Brush brush : brushes) brush.destroy();//destroy all the bristles
	}
	
	@Override
	public Stroke getStroke() {
		attributes.touches.clear();
		// Copies the recorded touches into the attributes before taking a snapshot, so the
		// returned stroke carries the touch history with it.
		for (TouchEvent touch : this.touches) {
			attributes.touches.add(touch);
		}
		Attributes attr = this.attributes.copy();
		return new Stroke(this.copy(),attr);
	}
	
	@Override
	public void drawCursor(Canvas canvas, int x, int y) {
		//crosshair plus a circle of the current brush size
		int wid = 5;
		canvas.drawLine(x-wid, y, x+wid, y, cursor);
		canvas.drawLine(x, y-wid, x, y+wid, cursor);
		// size is the pressure-scaled width from the last onMove, so the circle's diameter follows
		// pressure.
		canvas.drawCircle(x, y, size/2, cursor);
	}
	
	@Override
	public void setupDialog(final BrushDialog brushDialog) {
		// These snapshots are what the cancel button restores.
		this.prevBristles = this.brushes.size();
		this.prevMetallicity = metallic;
		this.prevMetallicDecay = metallicDecay;
		this.prevMixRate = mixDecay;
		this.numBristles = this.prevBristles;
		
		CustomStrokeView strokeView = (CustomStrokeView)brushDialog.findViewById(R.id.stroke_view);
		strokeView.setDrawable(R.drawable.brush21);
		
		TextView desc = (TextView) brushDialog.findViewById(R.id.description);
		desc.setVisibility(View.GONE);
		
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(brushDialog.context);
		TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,TableRow.LayoutParams.WRAP_CONTENT);
		params.span = 2;
		
		TableLayout tb = (TableLayout) brushDialog.findViewById(R.id.brush_attributes_table);
		
		
		TableRow row2 = new TableRow(brushDialog.context);
		
		TextView description = new TextView(brushDialog.context);
		description.setTextColor(Color.BLACK);
		description.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
		description.setText("Bristles:");
		row2.addView(description);
		
		final TextView bristlesValue = new TextView(brushDialog.context);
		bristlesValue.setTextColor(Color.BLACK);
		bristlesValue.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
		bristlesValue.setText("0");
		bristlesValue.setGravity(Gravity.RIGHT);
		row2.addView(bristlesValue);
		// Rows go in at fixed table positions. Inserting at 6 needs at least four rows already in
		// the table before this method adds any.
		tb.addView(row2, 2);
		
		TableRow row3 = new TableRow(brushDialog.context);
		
		final SeekBar bristles = new SeekBar(brushDialog.context);
        bristles.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
				// Progress 0 to 29 maps to 1 to 30 bristles. The value is only stored here; it is
				// used when OK saves it.
				numBristles = arg1+1;
				bristlesValue.setText(""+numBristles);
			}

			@Override
			public void onStartTrackingTouch(SeekBar arg0) {}

			@Override
			public void onStopTrackingTouch(SeekBar arg0) {}
        	
        });
        bristles.setMax(29);
        // Setting the progress triggers the listener, which sets numBristles and the label from
        // the current count.
        bristles.setProgress(brushes.size()-1);
        row3.addView(bristles, params);
		tb.addView(row3, 3);
		
		TableRow row6 = new TableRow(brushDialog.context);
		
		TextView metallicDescription = new TextView(brushDialog.context);
		metallicDescription.setTextColor(Color.BLACK);
		metallicDescription.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
		metallicDescription.setText("Metallicity:");
		row6.addView(metallicDescription);
		
		final TextView metallicValue = new TextView(brushDialog.context);
		metallicValue.setTextColor(Color.BLACK);
		metallicValue.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
		metallicValue.setText("0");
		metallicValue.setGravity(Gravity.RIGHT);
		row6.addView(metallicValue);
		tb.addView(row6, 6);
		
		TableRow row7 = new TableRow(brushDialog.context);
		
		final SeekBar metallicer = new SeekBar(brushDialog.context);
		metallicer.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
				// Writes metallic directly. onDown later resets it to initialMetallic, which only
				// init changes.
				metallic = arg1;
				metallicValue.setText(""+metallic);
			}

			@Override
			public void onStartTrackingTouch(SeekBar arg0) {}

			@Override
			public void onStopTrackingTouch(SeekBar arg0) {}
        	
        });
		metallicer.setMax(100);
		metallicer.setProgress(metallic);
        row7.addView(metallicer, params);
		tb.addView(row7, 7);
		
		
		TableRow row8 = new TableRow(brushDialog.context);
		
		TextView metallicDecayDescription = new TextView(brushDialog.context);
		metallicDecayDescription.setTextColor(Color.BLACK);
		metallicDecayDescription.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
		metallicDecayDescription.setText("Metallic Decay:");
		row8.addView(metallicDecayDescription);
		
		final TextView metallicDecayValue = new TextView(brushDialog.context);
		metallicDecayValue.setTextColor(Color.BLACK);
		metallicDecayValue.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
		metallicDecayValue.setText("0");
		metallicDecayValue.setGravity(Gravity.RIGHT);
		row8.addView(metallicDecayValue);
		tb.addView(row8, 8);
		
		TableRow row9 = new TableRow(brushDialog.context);
		
		final SeekBar metallicDecayer = new SeekBar(brushDialog.context);
		
		metallicDecayer.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
				// Progress 0 to 100 maps to a whole decay of 0 to 5. For example, 0 to 19 gives 0,
				// 20 to 39 gives 1, and 100 gives 5.
				metallicDecay = (int) (arg1/100f*5);
				metallicDecayValue.setText(""+arg1);
			}

			@Override
			public void onStartTrackingTouch(SeekBar arg0) {}

			@Override
			public void onStopTrackingTouch(SeekBar arg0) {}
        	
        });
		metallicDecayer.setMax(100);
		// The inverse mapping: a decay of 3 shows as progress 60.
		metallicDecayer.setProgress((int) (metallicDecay/5f*100f));
        row9.addView(metallicDecayer, params);
		tb.addView(row9, 9);
		
		Button restore = (Button)brushDialog.findViewById(R.id.restore_btn);
		restore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Default values. The setProgress calls update the labels and numBristles through
				// the listeners, and init then rebuilds the bristles with these defaults.
				int bristleCount = 16;
				metallic = 60;
				metallicDecay = 0;
				mixDecay = 0.01f;
				bristles.setProgress(bristleCount-1);
				metallicer.setProgress(metallic);
				metallicDecayer.setProgress((int) (metallicDecay/5f*100f));
				init(bristleCount, paint, smooth, 0, metallic, metallicDecay, mixDecay);
			}
        });
		
		Button cancel = (Button)brushDialog.findViewById(R.id.cancel_btn);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Puts back the values saved in the prev fields of these classes, then rebuilds
				// this brush from the snapshots taken when the dialog opened.
				FatFinger.active = FatFinger.prevActive;
				FatFinger.fatMag = FatFinger.prevFatMag;
				FatFinger.mode = FatFinger.prevMode;
				FatFinger.angleOffset = FatFinger.prevAngleOffset;
				LazyFinger.active = LazyFinger.prevActive;
				LazyFinger.radius = LazyFinger.prevRadius;
				TouchFilter.touchFilter = TouchFilter.prevTouchFilter;
				TangentGuide.active = TangentGuide.prevActive;
				int bristles = prevBristles;
				mixDecay = prevMixRate;
				metallic = prevMetallicity;
				metallicDecay = prevMetallicDecay;
				init(bristles, paint, smooth, 0, metallic, metallicDecay, mixDecay);
				test = false;
				brushDialog.dismiss();
			}
        });
		
		Button ok = (Button)brushDialog.findViewById(R.id.ok_btn);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				SharedPreferences.Editor edit = prefs.edit();
				// Saves the chosen values under these preference keys. BrushManager.create and
				// Symmetry.init are then called, and test mode is cleared before closing.
				edit.putInt("PREF_BRISTLES_AMOUNT2", numBristles);
				edit.putFloat("PREF_BRISTLES_MIX_RATE2", mixDecay);
				edit.putInt("PREF_BRISTLES_METALLICITY2", metallic);
				edit.putInt("PREF_BRISTLES_METALLIC_DECAY2", metallicDecay);
				edit.commit();
				BrushManager.create();
				Symmetry.init();
				test = false;
				brushDialog.dismiss();
			}
        });
	}
}
