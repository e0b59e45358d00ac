/*
 * Shows a preview tile of the current brush at up to 200 by 200 pixels: the Drawable from
 * ImageManager is tinted solid black and centered on a white background. onMeasure stores the size
 * in measuredWidth and measuredHeight, and onDraw reads them, so drawing relies on a measure pass
 * having run first. Every touch gesture is consumed, and each release fires the stored click
 * listener.
 */
package com.drabelio.sketch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import custom.utils.UsefulMethods;

public class BrushHeadView extends View{
	final int WIDTH = 200;
	final int HEIGHT = 200;
	
	private OnClickListener listener;
	
	private boolean pressed;
	private int back = 0xFFFFFFFF;
	int measuredWidth, measuredHeight, tx, ty;
	
	public BrushHeadView(Context context) {
		super(context);
		setFocusable(true);
	}

	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(WIDTH, widthMeasureSpec);
        int height = getDefaultSize(HEIGHT, heightMeasureSpec);
        // Caps the width at 200; a narrower width takes the first branch below.
        width = (width > WIDTH) ? WIDTH : width;

		if (width < WIDTH) {
	    	measuredWidth = width;
	    	// Derives the height from the design width, the actual width and the design height.
	    	measuredHeight = UsefulMethods.getAdjustedValue(WIDTH, width, HEIGHT);
        } else {
        	measuredWidth = WIDTH;
        	measuredHeight = HEIGHT;
        }
		
        setMeasuredDimension(measuredWidth, measuredHeight);
    }
	
	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = ImageManager.getDrawable();
		// The bounds are centered on the origin, and the translate below moves that origin to the
		// view's center, which centers the drawable.
		drawable.setBounds(-measuredWidth / 2, -measuredHeight / 2, measuredWidth / 2, measuredHeight / 2);
		// SRC_IN with black keeps only the drawable's alpha shape and fills it black.
		drawable.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
		
		canvas.drawColor(Color.WHITE);
		canvas.save();
		
		canvas.translate(getWidth()/2, getHeight()/2);
		drawable.draw(canvas);
		
		canvas.restore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
			requestFocus();
			pressed = true;
			invalidate();
			break;
		case MotionEvent.ACTION_MOVE:
			pressed = true;
			invalidate();
			break;
		case MotionEvent.ACTION_CANCEL:
			break;
		case MotionEvent.ACTION_UP:
			clearFocus();
			// Fires on any release, wherever the finger is lifted.
			if(listener != null)
				listener.onClick(this);
			pressed = false;
			invalidate();
			break;
		}

		// Returning true keeps the later events of the gesture coming to this view.
		return true;
	}

	@Override
	public void setOnClickListener(OnClickListener listener){
		this.listener = listener;
	}
}
