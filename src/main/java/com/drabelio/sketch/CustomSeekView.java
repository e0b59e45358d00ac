/*
 * Draws a fixed label as a tappable view and reports each finished tap as if it were a seek-bar
 * change. onMeasure caps the width at 720, takes the height from UsefulMethods.getAdjustedValue
 * when the width is smaller, and then sizes and styles the text paint that onDraw uses.
 * onTouchEvent claims the whole gesture and calls the listener once per release.
 */
package com.drabelio.sketch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar.OnSeekBarChangeListener;

import custom.utils.UsefulMethods;

public class CustomSeekView extends View{

	int h, w;
	final int WIDTH = 720, HEIGHT = 200;
	private String info;
	private Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Context context;
	
	private OnSeekBarChangeListener listener;
	
    public CustomSeekView(Context context, String info) {
        super(context);
        this.context = context;
        this.info = info;
        setFocusable(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize returns the spec size for AT_MOST and EXACTLY specs and WIDTH only for
        // UNSPECIFIED; the height result is discarded, because height is always derived from
        // width.
        int sw = View.getDefaultSize(WIDTH, widthMeasureSpec);
        View.getDefaultSize(HEIGHT, heightMeasureSpec);
        sw = sw > WIDTH ? WIDTH : sw;
        
        // Narrower than 720 means the height is scaled from the width to keep the 720 by 200
        // shape; otherwise it is exactly 200.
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
        
        text.setColor(Color.WHITE);
        // Text is a third of the height, so at full size 200 / 3 gives 66.
        text.setTextSize(h/3);
        
        // The font is loaded from assets on every measure pass, and onMeasure must run before
        // onDraw uses the paint.
        Typeface tf = Typeface.createFromAsset(context.getAssets(),"Extrafine.ttf");
        text.setTypeface(tf);
        text.setTextAlign(Align.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {	
    	
        // With CENTER alignment x is the text's horizontal middle, but y is the baseline, so the
        // glyphs sit above the vertical centre.
        canvas.drawText(info, w/2, h/2, text);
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
            	// The listener gets a null SeekBar and progress 0 on every release, so it can only
            	// react to the event itself.
            	if(listener != null)
            		listener.onProgressChanged(null, 0, true);
                pressed = false;
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
            	pressed = true;
            	invalidate();
                break;
        }
        // Returning true for every action keeps the gesture here, so ACTION_UP is delivered.
        return true;
    }

    public void setListener(OnSeekBarChangeListener listener)
    {
    	this.listener = listener;
    }
}
