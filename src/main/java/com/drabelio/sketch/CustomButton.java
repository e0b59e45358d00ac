/*
 * Draws a text button as a rounded box covering the middle half of the view's width. The box turns
 * orange while the pointer is inside it, and releasing inside fires the listener. onDraw
 * recomputes box, and onTouchEvent hit-tests against it, so touches use the geometry of the last
 * draw.
 */
package com.drabelio.sketch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import custom.utils.UsefulMethods;

public class CustomButton extends View {
	final int WIDTH = 720;
	final int HEIGHT = 120;
	
	private Paint textPaint, strokePaint, clearPaint, backPaint, boxPaint, pickPaint;
	private OnClickListener listener;
	private RectF box = new RectF();
	
	private boolean selected;
	
	int measuredWidth, measuredHeight;
	String text;
	
	public CustomButton(Context context, String text){
		super(context);
		this.text = text;
		
		strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		strokePaint.setColor(Color.LTGRAY);
		strokePaint.setDither(true);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeJoin(Paint.Join.ROUND);
		strokePaint.setStrokeCap(Paint.Cap.ROUND);
		strokePaint.setStrokeWidth(3);
		strokePaint.setShadowLayer(2, 1, 1, Color.DKGRAY);
		
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setFakeBoldText(true);
		textPaint.setColor(Color.GRAY);
		
		pickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		pickPaint.setTextAlign(Paint.Align.CENTER);
		pickPaint.setFakeBoldText(true);
		pickPaint.setColor(Color.BLACK);
		
		boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		boxPaint.setColor(0xffff7b1f);
		
		backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		backPaint.setColor(Color.WHITE);
		
		clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		
		setFocusable(true);
	}
	
	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(WIDTH, widthMeasureSpec);
        int height = getDefaultSize(HEIGHT, heightMeasureSpec);
        width = (width > WIDTH) ? WIDTH : width;

        measuredWidth = width;
    	measuredHeight = UsefulMethods.getAdjustedValue(WIDTH, width, HEIGHT);
		
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

	@Override
	protected void onDraw(Canvas canvas) {
		// Text is a quarter of the view height.
		textPaint.setTextSize(measuredHeight/4);
		pickPaint.setTextSize(measuredHeight/4);
		
		// A half-width of a quarter puts the box across the middle half; for example a 720-wide
		// view gives 180 to 540.
		int boxWidth = measuredWidth/4;
		
		box.set(measuredWidth/2-boxWidth, 0, measuredWidth/2+boxWidth, measuredHeight);
		
		canvas.save();
		
		// The path is built around x = 0, so translating to the center lines it up with box.
		canvas.translate(measuredWidth/2, 0);
		
		Path btnContainer = new Path();
		btnContainer.addRoundRect(new RectF(-boxWidth, 0, boxWidth, measuredHeight), 10, 4, Path.Direction.CCW);
		
		// Fill, then text, then the outline, so the outline stays on top.
		canvas.drawPath(btnContainer, selected ? boxPaint : backPaint );
		// The baseline is at 5/8 of the height; for example 75 for a height of 120.
		canvas.drawText(text, 0, measuredHeight/2+measuredHeight/8, selected ? pickPaint : textPaint);
		canvas.drawPath(btnContainer, strokePaint);
		
		canvas.restore();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// Sliding off the box drops the highlight.
			selected = box.contains(x, y);
			invalidate();
			break;
		case MotionEvent.ACTION_CANCEL:
			break;
		case MotionEvent.ACTION_UP:
			if(box.contains(x, y)){
				selected = false;
				
				if(listener != null)
					listener.onClick(this);
			}
			invalidate();
			break;
		}
		
		return true;
	}
	
	/**
	 * A separate setter is used, so View's own click dispatch is not involved.
	 */
	public void setListener(OnClickListener listener){
		this.listener = listener;
	}
}
