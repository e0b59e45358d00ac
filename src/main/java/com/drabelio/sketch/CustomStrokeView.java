/*
 * Previews a brush by replaying a fixed S-shaped Bezier stroke through it inside a rounded white
 * frame, or shows a drawable image instead once setDrawable has been called. The brush, the
 * paints, the frame path and the saved random index are static, so every instance and the static
 * drawStrokeOnCanvas and drawStrokePreview share them. Those two methods need a brush set
 * beforehand, and for MARKER and FELT_PEN brushes they also need the frame path that an earlier
 * onDraw built. Releasing a touch notifies the OnBrushChangedListener.
 */
package com.drabelio.sketch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Path.Direction;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.drabelio.custom.anim.interpolators.AccelInterpolator;
import com.drabelio.custom.anim.interpolators.DecelInterpolator;
import com.drabelio.custom.anim.interpolators.Interpolator;
import com.drabelio.sketch.brushes.Brush;

import custom.utils.CubicBezier;
import custom.utils.Point;
import custom.utils.UsefulMethods;

public class CustomStrokeView extends View{

	int h, w;
	final int WIDTH = 720, HEIGHT = 200;
	private Paint strokePaint;
	
	private boolean useDrawable;
	private int drawableId;
	
	private OnBrushChangedListener listener;
	
	/**
	 * Static, so setBrush on any instance changes the brush every instance draws.
	 */
	private static Brush brush;
	private static Paint line;
	private static Paint backPaint;

	private static Path container;
	/**
	 * Random.index captured at construction; each replay restores it so the brush's random
	 * variation comes out the same on every redraw.
	 */
	private static int startRandom;
	
	//interpolation for stroke drawing
		//control dot speed
	static Interpolator interp2 = new DecelInterpolator(0.0f);
	/**
	 * boomer is only consulted when the pressure ramp branch in the replay loops is taken.
	 */
	static Interpolator boomer = new AccelInterpolator(0.0f);

    /**
     * This constructor sets no brush, so onDraw draws nothing until setBrush or setDrawable is
     * called.
     */
    public CustomStrokeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Brush.test = true;
        
        setFocusable(true);
        
        startRandom = Random.index;
        
        strokePaint = outlinePaint();

		// The static line paint is built only by this constructor; the Brush constructor leaves
		// whatever an earlier instance made.
		line = new Paint(Paint.ANTI_ALIAS_FLAG);
		line.setColor(Color.DKGRAY);
		line.setDither(true);
		line.setStyle(Paint.Style.STROKE);
		line.setStrokeJoin(Paint.Join.ROUND);
		line.setStrokeCap(Paint.Cap.ROUND);
		line.setStrokeWidth(0);
		
		//paint to use for background (fills behind bitmap)
		backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		backPaint.setColor(Color.WHITE);
    }
    
    /**
     * Stores the given brush in the static field, replacing the brush seen by all other instances.
     */
    public CustomStrokeView(Context context, Brush brush) {
        super(context);
        setFocusable(true);
    	
        CustomStrokeView.brush = brush;
        startRandom = Random.index;
        
        strokePaint = outlinePaint();
        
		//paint to use for background (fills behind bitmap)
		backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		backPaint.setColor(Color.WHITE);
    }
    
    /**
     * The light grey outline both constructors draw the preview's frame with.
     */
    private static Paint outlinePaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.LTGRAY);
        paint.setDither(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(3);
        paint.setShadowLayer(2.0f, 1, 1, Color.DKGRAY);
        return paint;
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int sw = View.getDefaultSize(WIDTH, widthMeasureSpec);
        View.getDefaultSize(HEIGHT, heightMeasureSpec);
        sw = sw > WIDTH ? WIDTH : sw;
        
        if(sw < WIDTH)
        {
        	w = sw;
        	h = UsefulMethods.getAdjustedValue(WIDTH, sw, HEIGHT);
        }
        else
        {
        	w = WIDTH;
        	h = HEIGHT;
        }

        setMeasuredDimension(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
    	
    	// Returning early also leaves the static container from any earlier draw in place.
    	if(brush == null && !useDrawable)
    		return;
    	
        container = new Path();
        // Frame inset 4 pixels on each side with corner radii 10 by 4; the path is kept in the
        // static field for the replay methods.
        container.addRoundRect(new RectF(4, 4, w-4, h-4), 10, 4, Direction.CCW);
        canvas.drawPath(container, backPaint);
        canvas.save();
        // Moving the origin to the centre suits the Bezier points, which are laid out
        // symmetrically around 0.
        canvas.translate(getWidth()/2, getHeight()/2);
        
        int cw = w;
        int ch = h;
        
        if(useDrawable)
        {
    		// Image takes 90% of the width, for example 648 of 720, with its height scaled from
    		// the 500 by 100 shape.
    		int dw = w * 9/10;
    		int dh = UsefulMethods.getAdjustedValue(500, dw, 100);
    		BitmapDrawable d  = (BitmapDrawable)getResources().getDrawable(drawableId);

    		if(d != null)
    		{
    			// Bounds are centred on the translated origin.
    			d.setBounds(-dw/2, -dh/2, dw/2, dh/2);
    			d.draw(canvas);
    		}
        }
        else
        {
        	drawStrokeOnCanvas(canvas, cw, ch);
        }

        // Restoring first draws the outline in untranslated view coordinates, on top of the
        // stroke.
        canvas.restore();
        canvas.drawPath(container, strokePaint);

    	//x offset is a constant - we are showing the head of a brush
        if(brush != null && brush.type == BrushManager.STANDARD)
        {
			// Square on the left, vertically centred: for h = 200 it spans 38 to 163 across and 38
			// to 162 down, since h/3 is 66 and h*2/3 is 133.
			Rect rect = new Rect(h/2 - h/3 + 4, 
					h/2 - h/3 + 4, 
					h/2 - h/3 + h * 2/3 - 4, 
					h/2 + h/3 - 4); 
			
			//path to draw brush head, with rounded corners
			Path headContainer = new Path();
			headContainer.addRoundRect(new RectF((h/2 - h/3 + 4),  
					(h/2 - h/3 + 4), 
					(h/2 - h/3 + h * 2/3 - 4), 
					(h/2 + h/3 - 4)), 10, 4, Direction.CCW);
			
			Drawable dr = ImageManager.getDrawable();
			
			dr.setBounds(rect);
			// SRC_IN keeps the drawable's shape but paints it solid black.
			dr.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
			
			canvas.drawPath(headContainer, backPaint);
			canvas.drawPath(headContainer, strokePaint);
			dr.draw(canvas);
        }
    }
    
    /**
     * Expects the canvas origin already at the preview's centre. The curve runs from (-7/8 of half
     * the width, 0) to (+7/8, 0); for 720 by 200 the points are (-315, 0), (-90, -87), (90, 87)
     * and (315, 0).
     */
    public static void drawStrokeOnCanvas(Canvas canvas, int width, int height)
    {
    	 int cw = width, ch = height;
    	 int y = 0;
    	 // The loop samples 21 steps, i = 0 to 20.
    	 int times = 20;
 		//reset seed
         Random.index = startRandom;
         CubicBezier curve = new CubicBezier(cw/2 * -7/8, y, -(cw/2) / 4, y - ch/2 * 7/8, 
        		 cw/2 / 4, ch/2 * 7/8 + y, cw/2 * 7/8, y);
             
         // Full pressure for the whole preview; afterwards pressure is set to 0, not to what it
         // was before.
         Pressure.pressure = 1.0f;
         // Blending is switched off during the replay and the earlier setting is put back at the
         // end.
         boolean prev = Brush.blend;
         Brush.blend = false;
         boolean pressureHack = false;
         for(float i = 0; i <= times; i++)
         {
	    	// Marker and felt-pen strokes refill the frame each step; the -cw/2, -ch/2 shift
	    	// undoes the centring because container is in view coordinates, so each draw lands on
	    	// a fresh fill instead of layering on earlier ones.
	    	if(brush.type == BrushManager.MARKER || brush.type == BrushManager.FELT_PEN)
			{
	    		canvas.save();
	    		canvas.translate(-cw/2, -ch/2);
	    		canvas.drawPath(container, backPaint);
	    		canvas.restore();
			}
             // Step i of 20 goes through the decelerating interpolator to pick the curve
             // parameter.
             float t = interp2.interpolate(1.0f, i, times);
             if(pressureHack)
             	Pressure.pressure = 1.0f + boomer.interpolate(-1, i, times);
         	Point pt = curve.getPointAtT(t); 

         	// The first sample starts the stroke and the rest extend it; coordinates are truncated
         	// to int.
         	if(i == 0)
                 brush.onDown((int)pt.x, (int)pt.y);
             else
                 brush.onMove((int)pt.x, (int)pt.y);
    	 
        	// Draws on even steps only, 11 times for i = 0 to 20.
        	if(i % 2 == 0)
        		brush.draw(canvas);
         }
         
		// Step 20 was already drawn inside the loop, so this draws the finished stroke once more.
		brush.draw(canvas);
        Brush.blend = prev;
        Pressure.pressure = 0;
    }
    
    /**
     * Same replay as drawStrokeOnCanvas, but it centres the canvas itself and forces a translucent
     * dark grey, 40-pixel paint onto the brush; only the stroke width is put back afterwards, and
     * the grey colour stays on brush.paint.
     */
    public static void drawStrokePreview(Canvas canvas, int width, int height)
    {
    	 float prevSize = brush.paint.getStrokeWidth();
    	 int cw = width, ch = height;
    	 int y = 0;
    	 int times = 20;
    	 canvas.save();
    	 canvas.translate(cw/2, ch/2);
 		//reset seed
         Random.index = startRandom;
         CubicBezier curve = new CubicBezier(cw/2 * -7/8, y, -(cw/2) / 4, y - ch/2 * 7/8, 
        		 cw/2 / 4, ch/2 * 7/8 + y, cw/2 * 7/8, y);
             
         Pressure.pressure = 1.0f;
         boolean prev = Brush.blend;
         Brush.blend = false;
         boolean pressureHack = false;
         for(float i = 0; i <= times; i++)
         {
	    	if(brush.type == BrushManager.MARKER || brush.type == BrushManager.FELT_PEN)
			{
	    		canvas.save();
	    		canvas.translate(-cw/2, -ch/2);
	    		canvas.drawPath(container, backPaint);
	    		canvas.restore();
			}
             float t = interp2.interpolate(1.0f, i, times);
             if(pressureHack)
             	Pressure.pressure = 1.0f + boomer.interpolate(-1, i, times);
         	Point pt = curve.getPointAtT(t); 

         	if(i == 0)
         	{
                 brush.onDown((int)pt.x, (int)pt.y);
                 // Set after onDown, so these values are the ones in force for the moves and draws
                 // that follow.
                 brush.paint.setColor(Color.argb(200, 50, 50, 50));
                 brush.paint.setStrokeWidth(40);
            	}
             else
                 brush.onMove((int)pt.x, (int)pt.y);
    	 
        	if(i % 2 == 0)
        		brush.draw(canvas);
         }
         
		brush.draw(canvas);
        Brush.blend = prev;
        Pressure.pressure = 0;
        
        canvas.restore();
        // Runs after canvas.restore and puts back the width saved before the replay.
        brush.paint.setStrokeWidth(prevSize);
    }
    
    private boolean pressed;
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        event.getX();
        event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                requestFocus();
                pressed = true;
                invalidate();
                break;
                
            case MotionEvent.ACTION_UP:
                clearFocus();
            	// Called once per release.
            	if(listener != null)
            		listener.brushChanged();
                pressed = false;
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
            	pressed = true;
            	invalidate();
                break;
        }
        // Consuming every action keeps the gesture here, so ACTION_UP arrives.
        return true;
    }
    
    public void setOnBrushChangedListener(OnBrushChangedListener l)
    {
    	listener = l;
    }
    
    public void setBrush(Brush b)
    {
    	brush = b;
    	// postInvalidate lets this be called from a non-UI thread; it redraws this instance only,
    	// although the brush is shared.
    	postInvalidate();
    }

	public void setDrawable(int drawableId) {
		this.drawableId = drawableId;
		// No redraw is requested here, and useDrawable is never cleared, so the image replaces the
		// stroke from the next draw on.
		useDrawable = true;
	}
}
