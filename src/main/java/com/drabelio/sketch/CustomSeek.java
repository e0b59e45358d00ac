/*
 * Draws a labeled slider from 0 to 100: a white rounded track with a marker at the current
 * progress, and a title box across its upper middle. A touch outside the title box sets progress
 * from x, reports each down and move to OnSeekMovedListener, and reports the release value to
 * OnSeekChangedListener. A touch that starts in the title box and stays inside it shows a Help
 * dialog on release instead. helpDown carries that choice from down to up. textBox is set in
 * onDraw and read by the touch handling.
 */
package com.drabelio.sketch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import custom.utils.UsefulMethods;

public class CustomSeek extends View {
	final int WIDTH = 720;
	final int HEIGHT = 200;
	
	private int progress, color = 0xff000000;
	private Context context;
	private String text, helpTitle, helpDesc;
	private Paint textPaint, strokePaint, mAlphaPaint;
	private RectF alphaBox = new RectF(), textBox = new RectF();
	private boolean helpDown;
	
	private OnSeekChangedListener changeListener;
	private OnSeekMovedListener moveListener;
	
	int measuredWidth, measuredHeight;
	
	public CustomSeek(Context context, String text){
		super(context);
		
		this.context = context;
		this.text = text;
		
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setFakeBoldText(true);
		textPaint.setColor(Color.GRAY);
		
		strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		strokePaint.setColor(Color.LTGRAY);
		strokePaint.setDither(true);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeJoin(Paint.Join.ROUND);
		strokePaint.setStrokeCap(Paint.Cap.ROUND);
		strokePaint.setStrokeWidth(3);
		strokePaint.setShadowLayer(2, 1, 1, Color.DKGRAY);
		
		mAlphaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mAlphaPaint.setStyle(Paint.Style.FILL);
		mAlphaPaint.setColor(Color.WHITE);
		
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
		textPaint.setTextSize(measuredHeight/7);
		
		// The title box spans the middle half horizontally and the top 45% of the height, inset 4
		// pixels; for 720 by 200 that is 184 to 536 across and 4 to 86 down.
		textBox.set(measuredWidth/4+4, 4, measuredWidth*3/4-4, measuredHeight*9/20-4);
		
		Path textContainer = new Path();
		textContainer.addRoundRect(textBox, 10, 4, Path.Direction.CCW);
		
		Path btnContainer = new Path();
		btnContainer.addRoundRect(new RectF(4, measuredHeight/3+4, measuredWidth-4, measuredHeight*9/10-4), 10, 4, Path.Direction.CCW);
		
		// The track runs from 1/3 to 9/10 of the height, so the title box, drawn last, covers its
		// top.
		alphaBox.set(4, measuredHeight/3+4, measuredWidth-4, measuredHeight*9/10-4);
		
		Path aBox = new Path();
		aBox.addRoundRect(new RectF(alphaBox), 10, 4, Path.Direction.CCW);
		
		canvas.drawPath(aBox, mAlphaPaint);
		canvas.drawPath(aBox, strokePaint);
		
		Path aMarker = new Path();
		// The marker is an 8-pixel bar centered on x = 0 that reaches 2 pixels past the track at
		// each end.
		aMarker.moveTo(4, measuredHeight/3+4-2);
		aMarker.lineTo(4, measuredHeight*9/10-4+2);
		aMarker.lineTo(-4, measuredHeight*9/10-4+2);
		aMarker.lineTo(-4, measuredHeight/3+4-2);
		aMarker.close();
		
		canvas.save();
		// The marker x is 6 + progress / 100 * (width - 12); for example width 720 and progress 50
		// give 360.
		canvas.translate(6 + ( (float) progress / 100f ) * (measuredWidth-12), 0);
		canvas.drawPath(aMarker, strokePaint);
		canvas.restore();
		
		canvas.drawPath(textContainer, mAlphaPaint);
		canvas.drawPath(textContainer, strokePaint);
		
		// The baseline is at 9/40 of the height plus 1/14; for a height of 200 that is 45 + 14 =
		// 59.
		canvas.drawText(text, measuredWidth/2, measuredHeight*9/40+measuredHeight/14, textPaint);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
			helpDown = false;
			// Pressing the title box arms help and leaves progress unchanged.
			if(textBox.contains(x, y)){
				helpDown = true;
			} else {
				if (x < 0) {
					progress = 0;
				}else if (x > measuredWidth) {
					progress = 100;
				}else {
					// The value is truncated; for example x 360 on a 720-wide view gives 50.
					progress = (int) ((x/measuredWidth)*100);
				}
				
				if(moveListener != null)
					moveListener.seekMoved(progress);
			}
			invalidate();
			break;
		case MotionEvent.ACTION_MOVE:
			// Moving out of the title box cancels help and starts seeking.
			if(!textBox.contains(x, y)){
				helpDown = false;
				if (x < 0) {
					progress = 0;
				}else if (x > measuredWidth) {
					progress = 100;
				}else {
					progress = (int) ((x/measuredWidth)*100);
				}
				
				if(moveListener != null)
					moveListener.seekMoved(progress);
			}
			invalidate();
			break;
		case MotionEvent.ACTION_CANCEL:
			break;
		case MotionEvent.ACTION_UP:
			if(helpDown){
				Help help = new Help(context, helpTitle, helpDesc);
				help.show();
			} else {
				if (x < 0) {
					progress = 0;
				}else if (x > measuredWidth) {
					progress = 100;
				}else {
					progress = (int) ((x/measuredWidth)*100);
				}
				
				// When help is shown instead, the change listener is not called.
				if(changeListener != null)
					changeListener.seekChanged(progress);
			}
			invalidate();
			helpDown = false;
			break;
		}
		
		return true;
	}
	
	public void setColor(int color){
		this.color = color;
		invalidate();
	}
	
	/**
	 * Neither range check nor listener call here, so a value outside 0 to 100 places the marker
	 * off the track.
	 */
	public void setProgress(int progress){
		this.progress = progress;
		invalidate();
	}
	
	public int getProgress(){
		return progress;
	}
	
	public void setOnSeekChangedListener(OnSeekChangedListener listener){
		changeListener = listener;
	}
	
	public void setOnSeekMovedListener(OnSeekMovedListener listener){
		moveListener = listener;
	}
	
	public interface OnSeekChangedListener{
		public void seekChanged(int progress);
	}
	
	public interface OnSeekMovedListener{
		public void seekMoved(int progress);
	}

	public void update(int progress) {
		this.progress = progress;
		invalidate();
	}
	
	public void setHelp(String title, String description){
		helpTitle = title;
		helpDesc = description;
	}
}
