/*
 * Shows a focusable preview of one brush stroke. The image comes from a drawable resource, or it
 * is loaded by brush name through BrushManager when a name is set. The view sizes itself to at
 * most 1000 by 250. It draws the image centred and notifies a listener when a touch gesture ends.
 */
package com.drabelio.sketch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dalvetec.painterfree.R;

import custom.utils.UsefulMethods;

import java.io.IOException;

public class StrokeView extends View {

	final int WIDTH = 1000;
	final int HEIGHT = 250;

	private OnBrushChangedListener listener;
	private boolean pressed;

	private String name;
	private int back = 0xffffffff;

	int measuredWidth;
	int measuredHeight;
	
	private int drawableId = 0;

	public StrokeView(Context context, String name) {
		super(context);

		setFocusable(true);

		this.name = name;
	}

	public StrokeView(Context context, int drawable) {
		super(context);

		setFocusable(true);

		this.drawableId = drawable;
		
		name = null;

	}

	/**
	 * Views inflated from layout XML have no name, so they start with the pencil drawable.
	 */
	public StrokeView(Context context, AttributeSet attrs) {
		super(context, attrs);

		setFocusable(true);

		this.drawableId = R.drawable.pencil;
		
		name = null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width is capped at 1000. A smaller width gets its height from getAdjustedValue;
		// otherwise the size is exactly 1000x250. For example, a width of 1200 is capped and
		// becomes 1000x250.
		measuredWidth = View.getDefaultSize(WIDTH, widthMeasureSpec);
		measuredHeight = View.getDefaultSize(HEIGHT, heightMeasureSpec);
		if(measuredWidth>WIDTH){
			measuredWidth = WIDTH;
		}
		if(measuredWidth<WIDTH){
			measuredHeight = UsefulMethods.getAdjustedValue(WIDTH, measuredWidth, HEIGHT);
		}else{
			measuredWidth = WIDTH;
			measuredHeight = HEIGHT;
		}
		setMeasuredDimension(measuredWidth, measuredHeight);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		
		// Moving the origin to the centre lets the bounds below stay symmetric around zero.
		canvas.translate(getWidth() / 2, getHeight() / 2);

		BitmapDrawable b = null;

		// stroke preview is drawn at 90% of the view width, keeping a 500:100 aspect
		int w = measuredWidth * 9 / 10;
		int h = UsefulMethods.getAdjustedValue(WIDTH/2, w, 100);

		Bitmap outline;
		
		// A set name takes precedence over drawableId. If loading fails, b stays null and nothing
		// is drawn.
		if(name==null) b = (BitmapDrawable) getResources().getDrawable(drawableId);
		else{
			try {
				outline = BrushManager.loadStrokeView(name);
				b = new BitmapDrawable(getResources(), outline);
			} catch (IOException e) {
				
			}
		}
		
		if(b!=null){
			b.setBounds(-w/2, -h/2, w/2, h/2);
			b.draw(canvas);
		}

		canvas.restore();
	}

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
		case MotionEvent.ACTION_MOVE:
			pressed = true;
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			clearFocus();
			if (listener != null)
				listener.brushChanged();
			pressed = false;
			invalidate();
			break;
		}

		// Returning true for every event keeps the view receiving MOVE and UP after DOWN.
		return true;
	}

	public void setOnBrushChangedListener(OnBrushChangedListener listener) {
		this.listener = listener;
	}
	
	/**
	 * The new id is used only while name is null and takes effect on the next draw.
	 */
	public void setImage(int id){
		drawableId = id;
	}
}
