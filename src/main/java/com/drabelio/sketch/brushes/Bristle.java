/*
 * Draws a stroke as a bundle of thin sub-brushes, each held at its own polar offset from the
 * traced path. init builds one offset and one colour-jittered Simple brush per bristle, and onDown
 * resets the paint and optionally picks up colour from the canvas. onMove only extends and smooths
 * the shared path; draw then walks that path in fixed steps, moving every bristle and, every few
 * samples, committing their strokes to LayersManager.imageCanvas and restarting them with a
 * re-blended colour. onUp commits the rest and returns a Stroke, while setupDialog edits bristle
 * count, metallicity, metallic decay and mix rate.
 */
package com.drabelio.sketch.brushes;

import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PathMeasure;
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

import custom.utils.Line;
import custom.utils.Point;
import custom.utils.Polar;
import custom.utils.UsefulMethods;

import java.util.LinkedList;
import java.util.List;

public class Bristle extends Brush{

	/**
	 * Head shapes chosen in init; headType is only set at its declaration, so init always takes
	 * the ROUND branch.
	 */
	private static final int ROUND = 0;
	private static final int FAN = 1;
	private static final int ANGLE = 2;
	
	/**
	 * Touch samples of the current stroke, copied into attributes.touches by getStroke and cleared
	 * by destroy.
	 */
	List<TouchEvent> touches = new LinkedList<TouchEvent>();
	/**
	 * Passed as the last TouchEvent argument; reset to 0 after each move and after each path
	 * sample in draw.
	 */
	int drawCount = 0;
	
	private int headType = ROUND;
	/**
	 * Path length already consumed by draw; samples below it are skipped, it grows by one step per
	 * processed sample, and destroy resets it to 0.
	 */
	private float prevDistance = 0;
	
	/**
	 * Parallel to brushes: index j pairs an offset with its sub-brush, and init fills both lists
	 * in the same loop so their sizes match.
	 */
	private List<Polar> polars = new LinkedList<Polar>();
	private List<Brush> brushes = new LinkedList<Brush>();
	/**
	 * Unmodified brush paint, restored into paint at each onDown, used for the widths passed to
	 * getBlendColor, and handed to copy.
	 */
	private Paint origPaint;
	private int initialAlpha;
	/**
	 * Jitter range added to all RGB channels of a bristle; onDown resets metallic to
	 * initialMetallic and each refresh in draw lowers it by metallicDecay, never below 0.
	 */
	private int initialMetallic;
	private int metallic;
	private int metallicDecay = 0;
	/**
	 * Forced true in init, so the own-blend branches in onDown and draw run whenever Brush.blend
	 * is off and test is false.
	 */
	private boolean blend;
	private boolean mix;
	
	/**
	 * With pointsMul at 1 the first-sample test is i==0 and bristles restart every refreshRate
	 * samples.
	 */
	private int pointsMul = 1;
    private int refreshRate = 7;
    /**
     * Path distance between samples in draw; values under 1 are raised to 1.
     */
    private int spread = 40;
    
    /**
     * Subtracted from mixAmount at each refresh; the int result is clamped at 0, so a decay of 2
     * empties 100 after 50 refreshes.
     */
    private float mixDecay = 2;
    private int mixAmount = 100;
    
    /**
     * Stores the brush type code and initial brightness, then builds the bristles through init.
     */
    public Bristle(int bristles, PaintTracer paint, boolean smooth, int alphaDecay, int metallic, int metallicDecay, float mixDecay){
    	origPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		initialBright = 0;
		type = 8;
		init(bristles, paint, smooth, alphaDecay, metallic, metallicDecay, mixDecay);
    }
    
    /**
     * Builds the bristle set; restore and cancel in setupDialog call it again, so it clears both
     * lists first. The passed paint itself is switched to STROKE style before being copied.
     */
    private void init(int bristles, PaintTracer paint, boolean smooth, int alphaDecay, int metallic, int metallicDecay, float mixDecay){
    	paint.setStyle(Paint.Style.STROKE); 
    	this.paint.set(paint);
    	origPaint.set(paint);
		initialAlpha = paint.getAlpha();
		this.metallic = metallic;
		this.initialMetallic = metallic;
		this.metallicDecay = metallicDecay;
		this.mixDecay = mixDecay;
		
		//bristle should always blend
		blend = true;
		
		if(blend){
			mix = true;
			mixAmount = 100;
		}
		
    	float angle;
    	polars.clear();
    	brushes.clear();
    	// One offset per bristle. ROUND picks any angle with a radius in [-w/2, w/2], where a
    	// negative radius points the other way. FAN keeps angles between -30 and -150 degrees at
    	// radius 3w/4..w. ANGLE fixes -45 degrees.
    	for(int i=0; i<bristles; i++){
    		angle = 0;
    		float r = 0;
    		if(headType == ROUND){
    			angle = (float) Math.toRadians(UsefulMethods.rand(0f, 359f));
    			r = (float) UsefulMethods.rand(-paint.getStrokeWidth()/2f, paint.getStrokeWidth()/2f);
    		}
    		else if(headType == FAN){
    			angle = (float) Math.toRadians(UsefulMethods.rand(-30f, -150f));
    			r = (float) UsefulMethods.rand(3*paint.getStrokeWidth()/4f, paint.getStrokeWidth());
    		}
    		else if(headType == ANGLE){
    			angle = (float) Math.toRadians(-45);
    			r = (float) UsefulMethods.rand(-paint.getStrokeWidth()/2f, paint.getStrokeWidth()/2f);
    		}
    		
    		polars.add(new Polar(r, angle));
    		// The same offset goes to all three channels, shifting brightness, then each channel
    		// is clamped. For example (250,10,100) with s=+20 gives (255,30,120).
    		int s = (int) UsefulMethods.rand(-metallic, metallic);
        	int red = Color.red(paint.getColor())+s;
        	int green = Color.green(paint.getColor())+s;
        	int blue = Color.blue(paint.getColor())+s;
        	if(red<0) red=0;
        	if(green<0) green=0;
        	if(blue<0) blue=0;
        	if(red>255) red=255;
        	if(green>255) green=255;
        	if(blue>255) blue=255;
        	PaintTracer sub = new PaintTracer(Paint.ANTI_ALIAS_FLAG);
        	sub.set(this.paint);
        	sub.setColor(Color.rgb(red, green, blue));
        	sub.setAlpha(paint.getAlpha());
        	// Width shrinks as bristles increase: with 50 bristles and stroke width 40,
        	// rand(2,3)*0.4 gives 0.8..1.2.
        	sub.setStrokeWidth( ((float)UsefulMethods.rand(4*(1-bristles/100f), 6*(1-bristles/100f)))*(paint.getStrokeWidth()/100f) );
    		brushes.add(new Simple(sub, true));
    	}
    	
    	this.smooth = smooth;
    	
    	// Cursor paint used by drawCursor for its crosshair.
    	cursor.setColor(Color.DKGRAY);
    	cursor.setDither(true);
    	cursor.setStrokeJoin(Paint.Join.ROUND);
    	cursor.setStrokeCap(Paint.Cap.ROUND);;
    	cursor.setStrokeWidth(1f);
    	cursor.setShadowLayer(1, 1, 1, Color.LTGRAY);
    }
	
	/**
	 * Starts a stroke: restores paint, metallic and mixAmount, records the first point and touch,
	 * sets the start colour, then recolours every bristle. It does not place the bristles; draw
	 * does that on its first sample.
	 */
	@Override
	public void onDown(int x, int y) {
		prevX = x;
	    prevY = y;
	    
	    paint.set(origPaint);
	    metallic = initialMetallic;
	    attributes.paint.set(origPaint);
	    points.add(new Point(x, y));
	    paint.applyShadowLayer();
	    
	    mixAmount = 100;

	    touches.add(new TouchEvent(x, y, Pressure.pressure, 0));
	    
	    // Brush.blend is the shared blend switch. Its width is scaled by pressure only when
	    // Pressure.mode is 0 or 2.
	    if(Brush.blend){
	    	int color = getBlendColor(x, y, paint.getColor(), (int)((Pressure.mode == 0 || Pressure.mode == 2)?Pressure.pressure*origPaint.getStrokeWidth():origPaint.getStrokeWidth()), origPaint.getAlpha());
	    	paint.setColor(Color.argb(Color.alpha(color), Color.red(color), Color.green(color), Color.blue(color)));
	    }
	    else{
	    	if(blend && !test){
	    		// The shared Brush blend settings are saved, overridden for this one getBlendColor
	    		// call with twice the width, then restored, so other brushes keep their own
	    		// settings. The paint's alpha is kept and only the RGB is taken.
	    		int prevBackTreatment = Brush.backTreatment;
				boolean prevMix = Brush.mix;
				int prevMixAmount = Brush.mixAmount;
				int prevBlendStrength = Brush.blendStrength;
				Brush.backTreatment = 2;
				Brush.mix = true;
				Brush.mixAmount = mixAmount;
				Brush.blendStrength = PaintManager.alpha;
	
		    	int color = getBlendColor(x, y, paint.getColor(), (int)((Pressure.mode == 0 || Pressure.mode == 2)?Pressure.pressure*origPaint.getStrokeWidth()*2:origPaint.getStrokeWidth()*2), origPaint.getAlpha());
		    	paint.setColor(Color.argb(paint.getAlpha(), Color.red(color), Color.green(color), Color.blue(color)));
				
		    	Brush.backTreatment = prevBackTreatment;
				Brush.mix = prevMix;
				Brush.mixAmount = prevMixAmount;
				Brush.blendStrength = prevBlendStrength;
	    	}
	    }
	    
	    // Either branch may have changed alpha, so it is reset before the bristles copy it.
	    paint.setAlpha(initialAlpha); 
	    
	    for(int i=0; i<polars.size(); i++){
	    	Polar polar2 = polars.get(i);
	    	Brush brush = brushes.get(i);

	    	// Each bristle gets a fresh random offset within the restored metallic range, clamped
	    	// to 0..255.
	    	int s = (int) UsefulMethods.rand(-metallic, metallic);
        	int red = Color.red(paint.getColor())+s;
        	int green = Color.green(paint.getColor())+s;
        	int blue = Color.blue(paint.getColor())+s;
        	if(red<0) red=0;
        	if(green<0) green=0;
        	if(blue<0) blue=0;
        	if(red>255) red=255;
        	if(green>255) green=255;
        	if(blue>255) blue=255;
        	brush.paint.setColor(Color.rgb(red, green, blue));
        	brush.paint.setAlpha(paint.getAlpha());
	    }
	}

	@Override
	public void onMove(int x, int y) {
		// Only extends the smoothed path; the bristles advance when draw consumes it.
		points.add(new Point(x, y));
	    cubicSmooth(points, path);

	    prevX = x;
	    prevY = y;
	 
	    touches.add(new TouchEvent(x, y, Pressure.pressure, drawCount));
	    drawCount = 0;
	}

	@Override
	public void onMultiDown(int x1, int y1, int x2, int y2) {
		// A second finger discards the stroke in progress; only index 0 forwards the gesture to
		// Hand.
		destroy();
	    if(index == 0){
	      Hand.onMultiDown(x1, y1, x2, y2);
	    }
	}

	@Override
	public void onMultiMove(int x1, int y1, int x2, int y2) {
	    if(index == 0){
	      Hand.onMultiMove(x1, y1, x2, y2);
	    }
	}

	@Override
	public void onMultiUp() {
	    if(index == 0){
	      Hand.onMultiUp();
	    }
	}

	/**
	 * Finishes the stroke. Unless test is set, each bristle's pending segment is drawn onto
	 * LayersManager.imageCanvas and closed before destroy clears the path, points and touches.
	 */
	@Override
	public Stroke onUp() {
		
		attributes.blendAttributes.remember();
		
		touches.add(new TouchEvent(prevX, prevY, Pressure.pressure, drawCount));
		Brush brush = brushes.get(0); 
		if(!Brush.test){
			for(Brush b: brushes){
				b.draw(LayersManager.imageCanvas);
				b.onUp();
			}
		}
		
	    destroy();
	    
	    Stroke stroke = new Stroke(copy(), attributes);
	    	    
	    return stroke;
	}
	
	public void draw2(Canvas canvas){
		// Draws the raw smoothed path with the unmodified paint, without bristles.
		canvas.drawPath(path, origPaint);
	}
	
	@Override
	public void draw(Canvas canvas) { 
		
		PathMeasure pm = new PathMeasure( path, false ); 
	    
		float l = pm.getLength();
		
		float[] tan = new float[2];
		float[] pos = new float[2];
		
		float step = spread;
		if(step < 1) step = 1;
		
		int s;
		
		if(l-prevDistance > TRAIL){
			l = prevDistance + TRAIL;
		}
		
		int i = 0;
		for(s=0; s<l; s+=step){
			if(s<prevDistance){
				i++;
				continue;
			}
			
			pm.getPosTan( s, pos, tan );
			
			Line line = new Line(pos[0], pos[1], pos[0]+10*tan[0], pos[1]+10*tan[1]);
			
			int x = (int) pos[0];
			int y = (int) pos[1];
			// Head rotation is reset to 0 for every sample, so each bristle keeps its polar angle
			// unchanged.
			angle = 0;
			
			//first point must have full attributes applied
			if(i==pointsMul*0){
				if(Brush.blend){
					int color = getBlendColor(x, y, paint.getColor(), (int)((Pressure.mode == 0 || Pressure.mode == 2)?Pressure.pressure*origPaint.getStrokeWidth():origPaint.getStrokeWidth()), origPaint.getAlpha());
			    	paint.setColor(Color.argb(Color.alpha(color), Color.red(color), Color.green(color), Color.blue(color)));
				}
	            else{
	    	    	if(blend && !test){
	    	    		int prevBackTreatment = Brush.backTreatment;
	    				boolean prevMix = Brush.mix;
	    				int prevMixAmount = Brush.mixAmount;
	    				int prevBlendStrength = Brush.blendStrength;
	    				Brush.backTreatment = 2;
	    				Brush.mix = true;
	    				Brush.mixAmount = mixAmount;
	    				Brush.blendStrength = PaintManager.alpha;
	    	
	    		    	int color = getBlendColor(x, y, paint.getColor(), (int)((Pressure.mode == 0 || Pressure.mode == 2)?Pressure.pressure*origPaint.getStrokeWidth()*2:origPaint.getStrokeWidth()*2), origPaint.getAlpha());
	    		    	paint.setColor(Color.argb(paint.getAlpha(), Color.red(color), Color.green(color), Color.blue(color)));
	    				
	    		    	Brush.backTreatment = prevBackTreatment;
	    				Brush.mix = prevMix;
	    				Brush.mixAmount = prevMixAmount;
	    				Brush.blendStrength = prevBlendStrength;
	    	    	}
	            }
				
				paint.setAlpha(initialAlpha);
				
				int px;
				int py;
				float xm;
				float ym;
				for(int j=0; j<polars.size(); j++){
					Polar polar2 = polars.get(j);
					Brush brush = brushes.get(j);
					
					xm = 1;
					ym = 1;
					
					px = (int) (x+ ((Pressure.mode == 0 || Pressure.mode == 2)?Pressure.pressure:1) *polar2.r*xm*Math.cos(polar2.angle+angle));
					py = (int) (y+ ((Pressure.mode == 0 || Pressure.mode == 2)?Pressure.pressure:1) *polar2.r*ym*Math.sin(polar2.angle+angle));
	                
					brush.paint.setAlpha(initialAlpha); 
					
				    brush.onDown(px, py);
				}
			}
			
			// Every refreshRate*pointsMul samples, i = 6, 13, 20 and so on: the colour is
			// re-blended at the current point, mixAmount and metallic decay, and every bristle's
			// segment is committed and restarted.
			if( (i+1)%(refreshRate*pointsMul)==0 ){
				if(Brush.blend){
					int color = getBlendColor(x, y, paint.getColor(), (int)((Pressure.mode == 0 || Pressure.mode == 2)?Pressure.pressure*origPaint.getStrokeWidth()*2:origPaint.getStrokeWidth()*2), origPaint.getAlpha());
			    	paint.setColor(Color.argb(paint.getAlpha(), Color.red(color), Color.green(color), Color.blue(color)));
				}
	            else{
	    	    	if(blend && !test){
	    	    		int prevBackTreatment = Brush.backTreatment;
	    				boolean prevMix = Brush.mix;
	    				int prevMixAmount = Brush.mixAmount;
	    				int prevBlendStrength = Brush.blendStrength;
	    				Brush.backTreatment = 2;
	    				Brush.mix = true;
	    				Brush.mixAmount = mixAmount;
	    				Brush.blendStrength = PaintManager.alpha;
	    	
	    		    	int color = getBlendColor(x, y, paint.getColor(), (int)((Pressure.mode == 0 || Pressure.mode == 2)?Pressure.pressure*origPaint.getStrokeWidth()*2:origPaint.getStrokeWidth()*2), origPaint.getAlpha());
	    		    	paint.setColor(Color.argb(paint.getAlpha(), Color.red(color), Color.green(color), Color.blue(color)));
	    				
	    		    	Brush.backTreatment = prevBackTreatment;
	    				Brush.mix = prevMix;
	    				Brush.mixAmount = prevMixAmount;
	    				Brush.blendStrength = prevBlendStrength;
	    	    	}
	            }
				
	            mixAmount -= mixDecay;
	            if(mixAmount < 0) mixAmount = 0;
	        	
				metallic -= metallicDecay;
	            if(metallic < 0) metallic = 0;

				int px;
				int py;
				float xm;
				float ym;
				
				// Restarts at the previous sample, where each bristle's last move ended, so the
				// new segment joins the old one without a gap. With step 40, a refresh at s=240
				// restarts at 200.
				pm.getPosTan( s-pointsMul*step, pos, tan ); 
				
				Point prev2 = new Point(pos[0], pos[1]);
				
				for(int j=0; j<polars.size(); j++){
					Brush b = brushes.get(j);
					Polar polar2 = polars.get(j);
					
					// Test strokes skip the image canvas but still close the segment.
					if(!test){
						b.draw( LayersManager.imageCanvas );
					}
					b.onUp();
					
				    // Jitter uses the decayed metallic, so a stroke's colour spread narrows as it
				    // goes when metallicDecay is above 0.
				    int m = (int) UsefulMethods.rand(-metallic, metallic);
	            	int red = Color.red(paint.getColor())+m;
	            	int green = Color.green(paint.getColor())+m;
	            	int blue = Color.blue(paint.getColor())+m;
	            	if(red<0) red=0;
	            	if(green<0) green=0;
	            	if(blue<0) blue=0;
	            	if(red>255) red=255;
	            	if(green>255) green=255;
	            	if(blue>255) blue=255;
	        		b.paint.setColor(Color.rgb(red, green, blue));
	        		
	            	b.paint.setAlpha(paint.getAlpha());
					
	            	xm = 1;
					ym = 1;
					
					px = (int) (prev2.x+((Pressure.mode == 0 || Pressure.mode == 2)?Pressure.pressure:1)*polar2.r*xm*Math.cos(polar2.angle+angle));
					py = (int) (prev2.y+((Pressure.mode == 0 || Pressure.mode == 2)?Pressure.pressure:1)*polar2.r*ym*Math.sin(polar2.angle+angle));
				    
					b.onDown(px, py);
				}
			}
			else{
				int px;
				int py;
				for(int j=0; j<polars.size(); j++){
					Polar polar2 = polars.get(j);
					Brush brush = brushes.get(j);
					
					float xm = 1;
					float ym = 1;
					
					px = (int) (x+((Pressure.mode == 0 || Pressure.mode == 2)?Pressure.pressure:1)*polar2.r*xm*Math.cos(polar2.angle+angle));
					py = (int) (y+((Pressure.mode == 0 || Pressure.mode == 2)?Pressure.pressure:1)*polar2.r*ym*Math.sin(polar2.angle+angle));	
				    
				    brush.onMove(px, py);
				}
			}
			
			drawCount = 0;
			
			prevDistance+=step;
			
			i++;
		}
		
		// Shows the still-open segments on the given canvas; committed ones are already on the
		// image canvas.
		for(Brush b: brushes){
			b.draw( canvas );
		}
	}

	@Override
	public Brush copy() {
		PaintTracer p = new PaintTracer(Paint.ANTI_ALIAS_FLAG);
		p.set(origPaint);
		return new Bristle(brushes.size(), p, smooth, 0, initialMetallic, metallicDecay, mixDecay);
	}

	@Override
	public void destroy() {
		// Clears per-stroke state so the next onDown starts from an empty path at distance 0.
		prevDistance = 0;
	    points.clear();
	    path.rewind();
		attributes.reset(); 
		touches.clear();
	}

	@Override
	public Stroke getStroke() {
		// Copies the recorded touches into attributes before copying it, so the returned Stroke
		// carries them.
		attributes.touches.clear();
		for(TouchEvent t: touches){
			attributes.touches.add(t);
		}
	    Attributes attributes = this.attributes.copy();
	    return new Stroke(copy(), attributes);
	}

	@Override
	public void drawCursor(Canvas canvas, int x, int y) {
		// Draws a 10-pixel crosshair centred on the pointer.
		canvas.drawLine(x-5, y, x+5, y, cursor);
		canvas.drawLine(x, y-5, x, y+5, cursor);
	}
	
	/**
	 * Values saved when the dialog opens so cancel can rebuild the brush as it was; numBristles
	 * holds the count chosen in the dialog.
	 */
	private int prevBristles;
	private int prevMetallicity;
	private int prevMetallicDecay;
	private float prevMixRate;
    private int numBristles;
    
    @Override
    public void setupDialog(final BrushDialog brushDialog){
    	
		//save settings
		prevBristles = brushes.size();
		prevMetallicity = metallic;
		prevMetallicDecay = metallicDecay;
		prevMixRate = mixDecay;
		
    	numBristles = prevBristles;
    	
		CustomStrokeView strokeView = (CustomStrokeView) brushDialog.findViewById(R.id.stroke_view);
		strokeView.setDrawable(R.drawable.brush1);
		
        TextView description = (TextView) brushDialog.findViewById(R.id.description);
        description.setVisibility(View.GONE);
        
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(brushDialog.context);
        
        TableRow.LayoutParams params = new TableRow.LayoutParams(
		        TableRow.LayoutParams.MATCH_PARENT,
		        TableRow.LayoutParams.WRAP_CONTENT);
		params.span = 2;
        
		//initialize the Attributes Table
        TableLayout tb = (TableLayout) brushDialog.findViewById(R.id.brush_attributes_table);
        
        TableRow row2;
        row2 = new TableRow(brushDialog.context);
        TextView text = new TextView(brushDialog.context);
        text.setTextColor(Color.BLACK);
        text.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
        text.setText("Bristles:");
        row2.addView(text);
        final TextView bristlesValue = new TextView(brushDialog.context);
        bristlesValue.setTextColor(Color.BLACK);
        bristlesValue.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
        bristlesValue.setText("0");
        bristlesValue.setGravity(Gravity.RIGHT);
        row2.addView(bristlesValue);
        tb.addView(row2, 2);
        
        TableRow row3;
        row3 = new TableRow(brushDialog.context);
        final SeekBar bristles = new SeekBar(brushDialog.context);
        bristles.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
				//Adjust size of Bristle
				numBristles = i+1;
				bristlesValue.setText(""+numBristles);
			}
		});
        bristles.setMax(80);
        bristles.setProgress(brushes.size()-1);
        row3.addView(bristles, params);
        tb.addView(row3, 3);
        
        TableRow row6;
        row6 = new TableRow(brushDialog.context);
        TextView text3 = new TextView(brushDialog.context);
        text3.setTextColor(Color.BLACK);
        text3.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
        text3.setText("Metallicity:");
        row6.addView(text3);
        final TextView metallicValue = new TextView(brushDialog.context);
        metallicValue.setTextColor(Color.BLACK);
        metallicValue.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
        metallicValue.setText("0");
        metallicValue.setGravity(Gravity.RIGHT);
        row6.addView(metallicValue);
        tb.addView(row6, 6);
        
        TableRow row7;
        row7 = new TableRow(brushDialog.context);
        final SeekBar metallicer = new SeekBar(brushDialog.context);
        metallicer.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
				//Adjust metallicity of Bristle 
				metallic = i;
				metallicValue.setText(""+i);
			}
		});
        metallicer.setMax(100);
        metallicer.setProgress(metallic);
        row7.addView(metallicer, params);
        tb.addView(row7, 7);
        
        TableRow row8;
        row8 = new TableRow(brushDialog.context);
        TextView text4 = new TextView(brushDialog.context);
        text4.setTextColor(Color.BLACK);
        text4.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
        text4.setText("Metallic Decay:");
        row8.addView(text4);
        final TextView metallicDecayValue = new TextView(brushDialog.context);
        metallicDecayValue.setTextColor(Color.BLACK);
        metallicDecayValue.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
        metallicDecayValue.setText("0");
        metallicDecayValue.setGravity(Gravity.RIGHT);
        row8.addView(metallicDecayValue);
        tb.addView(row8, 8);
        
        TableRow row9;
        row9 = new TableRow(brushDialog.context);
        final SeekBar metallicDecayer = new SeekBar(brushDialog.context);
        metallicDecayer.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
				//Adjust metallicDecay of Bristle 
				metallicDecay = (int) (5f * (i/100f));
				metallicDecayValue.setText(""+i);
			}
		});
        metallicDecayer.setMax(100);
        metallicDecayer.setProgress((int) (metallicDecay/5f * 100));
        row9.addView(metallicDecayer, params);
        tb.addView(row9, 9);
        
        TableRow row10;
        row10 = new TableRow(brushDialog.context);
        TextView text5 = new TextView(brushDialog.context);
        text5.setTextColor(Color.BLACK);
        text5.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
        text5.setText("Mix Rate:");;
        row10.addView(text5);
        final TextView mixDecayValue = new TextView(brushDialog.context);
        mixDecayValue.setTextColor(Color.BLACK);
        mixDecayValue.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
        mixDecayValue.setText("0");
        mixDecayValue.setGravity(Gravity.RIGHT);
        row10.addView(mixDecayValue);
        tb.addView(row10, 10);
        
        TableRow row11;
        row11 = new TableRow(brushDialog.context);
        final SeekBar mixDecayer = new SeekBar(brushDialog.context);
        mixDecayer.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
				//Adjust mixDecay of Bristle 
				mixDecay = (int)(5f * (i/100f));
				mixDecayValue.setText(""+i);
			}
		});
        mixDecayer.setMax(100);
        mixDecayer.setProgress((int)(mixDecay/5f * 100));
        row11.addView(mixDecayer, params);
        tb.addView(row11, 11);
        
        Button restore = (Button) brushDialog.findViewById(R.id.restore_btn);
        restore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets to 50 bristles, metallicity 30, no metallic decay and mix rate 2, moves
                // the sliders to match, and rebuilds the bristles with new random offsets.
                int numBristles = 50;
            	metallic = 30;
                metallicDecay = 0;
                mixDecay = 2;
                bristles.setProgress(numBristles-1);
                metallicer.setProgress(metallic);
                metallicDecayer.setProgress((int) (metallicDecay/5f * 100));
                mixDecayer.setProgress((int)(mixDecay/5f * 100));
            	
            	init(numBristles, paint, smooth, 0, metallic, metallicDecay, mixDecay);
            }
          });
        
        Button cancel = (Button) brushDialog.findViewById(R.id.cancel_btn);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Puts back the touch-helper settings held in their prev fields, then rebuilds the
            	// bristles from the values saved when the dialog opened.
            	FatFinger.active = FatFinger.prevActive;
        		FatFinger.fatMag = FatFinger.prevFatMag;
        		FatFinger.mode = FatFinger.prevMode;
        		FatFinger.angleOffset = FatFinger.prevAngleOffset;
        		
    			LazyFinger.active = LazyFinger.prevActive;
        		LazyFinger.radius = LazyFinger.prevRadius;
        		
        		TouchFilter.touchFilter = TouchFilter.prevTouchFilter;
        		TangentGuide.active = TangentGuide.prevActive;
            	
            	int numBristles = prevBristles;
            	
            	mixDecay = prevMixRate;
            	metallic = prevMetallicity;
            	metallicDecay = prevMetallicDecay;
            	
            	init(numBristles, paint, smooth, 0, metallic, metallicDecay, mixDecay);
            	test = false;
            	
            	brushDialog.dismiss();
            }
          });
        
        Button ok = (Button) brushDialog.findViewById(R.id.ok_btn);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Persists the four settings; mixDecay goes in as a float. commit writes
            	// synchronously before the brushes and symmetry are re-created.
            	SharedPreferences.Editor edit = prefs.edit();
            	edit.putInt("PREF_BRISTLES_AMOUNT", numBristles);
            	edit.putFloat("PREF_BRISTLES_MIX_RATE", mixDecay);
            	edit.putInt("PREF_BRISTLES_METALLICITY", metallic);
            	edit.putInt("PREF_BRISTLES_METALLIC_DECAY", metallicDecay);
            	edit.commit();
            	
            	BrushManager.create();
                Symmetry.init();
            	
            	test = false;
            	brushDialog.dismiss();
            }
          });
    }

	
}
