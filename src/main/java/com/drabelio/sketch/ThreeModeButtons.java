/*
 * Draws a three-way selector: a white rounded strip across the lower part, split into three equal
 * buttons, with a rounded description box centred above it. onDraw sets the hit rectangles that
 * onTouchEvent tests, so touches before the first draw match nothing. A press that starts in the
 * description box opens a Help dialog with the setHelp strings on release, unless the finger is
 * dragged onto a button. A press on a button picks mode 0, 1 or 2 and reports it to
 * OnModeChangedListener, while update() changes the mode without notifying.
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

public class ThreeModeButtons extends View
{
	private Context context;	
	private Paint strokePaint, textPaint, pickPaint, boxPaint, backPaint, clearPaint;
	private RectF layerBox = new RectF();
	private RectF paintBox = new RectF();
	private RectF shadowBox = new RectF();
	private String helpTitle, helpDesc;
	private boolean helpDown;
	final int WIDTH = 720;
	final int HEIGHT = 200;
	private RectF textBox = new RectF();
	/**
	 * Labels for the three buttons, read at indexes 0 to 2, so the array needs at least three
	 * entries.
	 */
	String[] text;
	String desc;
	private int mode = 0;
    private OnModeChangedListener listener;

    int measuredWidth;
    int measuredHeight;	
    
	public ThreeModeButtons(Context context, String[] text, String desc)
	{
		super(context);
		this.context = context;
		this.text = text;
		this.desc = desc;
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
		boxPaint.setColor(Color.rgb(255, 123, 31));
		backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		backPaint.setColor(Color.WHITE);
		clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		setFocusable(true);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int widthSize = getDefaultSize(WIDTH, widthMeasureSpec);
	    getDefaultSize(HEIGHT, heightMeasureSpec);
	    // Width never exceeds WIDTH, whatever the parent allows.
	    if(widthSize > WIDTH) widthSize = WIDTH;
	    measuredWidth = widthSize;
	    // keep the 720x200 aspect ratio
	    measuredHeight = UsefulMethods.getAdjustedValue(WIDTH, measuredWidth, HEIGHT);
		setMeasuredDimension(measuredWidth, measuredHeight);
	}	
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		int p = 4;
		textPaint.setTextSize(measuredHeight / 7);
		pickPaint.setTextSize(measuredHeight / 7);
		// These rectangles serve both drawing and hit-testing. The button boxes span the full
		// height, so a touch in the upper band outside textBox still selects the button below it.
		// For a 720x200 view, textBox runs from x 184 to 536 and y 4 to 86.
		layerBox.set(0f + p, 0f + p, measuredWidth / 3 - p, measuredHeight - p);
		paintBox.set(measuredWidth / 3 + p, 0f + p, measuredWidth * 2 / 3 - p, measuredHeight - p);
		shadowBox.set(measuredWidth * 2 / 3 + p, 0f + p, measuredWidth - p, measuredHeight - p);
		textBox.set(measuredWidth / 4 + p, 0f + p, measuredWidth * 3 / 4 - p, measuredHeight * 9 / 20 - p);
		Path container = new Path();
		container.addRect(new RectF(0f + p, 0f + p, measuredWidth - p, measuredHeight - p), Path.Direction.CW);
		Path btnContainer = new Path();
		btnContainer.addRoundRect(new RectF(0f + p, measuredHeight / 3 + p, measuredWidth - p, measuredHeight - p), 10f, 4f, Path.Direction.CCW);
		Path textContainer = new Path();
		textContainer.addRoundRect(textBox, 10f, 4f, Path.Direction.CCW);
		// c is about 70% of the height, and labels sit at c + h/14. For h 200 that is 140 + 14 =
		// 154, inside the button strip.
		int c = measuredHeight - measuredHeight * 3 / 10;
		canvas.drawPath(btnContainer, backPaint);
		// container now holds the outer rectangle clockwise and the rounded strip
		// counter-clockwise, so under the default winding fill the strip cancels out and only the
		// area around it stays filled.
		container.addPath(btnContainer);
		if(mode == 0)
		{
			canvas.drawRect(0f + p, measuredHeight / 3 + p, measuredWidth / 3 - p, measuredHeight - p, boxPaint);
			canvas.drawText(text[0], measuredWidth / 6, c + measuredHeight / 14, pickPaint);
		}
		else canvas.drawText(text[0], measuredWidth / 6, c + measuredHeight / 14, textPaint);
		if(mode == 1)
		{
			canvas.drawRect(measuredWidth / 3 + p, measuredHeight / 3 + p, measuredWidth * 2 / 3 - p, measuredHeight - p, boxPaint);
			canvas.drawText(text[1], measuredWidth / 2, c + measuredHeight / 14, pickPaint);
		}
		else canvas.drawText(text[1], measuredWidth / 2, c + measuredHeight / 14, textPaint);
		if(mode == 2)
		{
			canvas.drawRect(measuredWidth * 2 / 3 + p, measuredHeight / 3 + p, measuredWidth - p, measuredHeight - p, boxPaint);
			canvas.drawText(text[2], measuredWidth * 5 / 6, c + measuredHeight / 14, pickPaint);
		}
		else canvas.drawText(text[2], measuredWidth * 5 / 6, c + measuredHeight / 14, textPaint);
		// Erases the area around the strip, cutting the square highlight corners to its rounded
		// outline. It must come after the highlight and before the outline and text box, which
		// would otherwise be erased too.
		canvas.drawPath(container, clearPaint);
		canvas.drawPath(btnContainer, strokePaint);
		canvas.drawPath(textContainer, backPaint);
		canvas.drawPath(textContainer, strokePaint);
		// Description baseline is 9/40 of the height plus h/14, e.g. 45 + 14 = 59 for h 200, near
		// the middle of textBox.
		canvas.drawText(desc, measuredWidth / 2, measuredHeight * 9 / 40 + measuredHeight / 14, textPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		float x = event.getX();
		float y = event.getY();

		switch(event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			helpDown = false;
			// textBox is tested first, so where it overlaps the upper part of the button boxes the
			// press counts as a help press.
			if(textBox.contains(x, y)) helpDown = true;
			else
			{
				if(layerBox.contains(x, y)) {mode = 0;  helpDown = false;}
				else if(paintBox.contains(x, y)) {mode = 1;  helpDown = false;}
				else if(shadowBox.contains(x, y)) {mode = 2;  helpDown = false;}
				// The listener fires even when no box contains the point, and then reports the
				// unchanged mode.
				if(listener != null) listener.modeChanged(mode);
			}
			invalidate();
			break;
		case MotionEvent.ACTION_MOVE:
			// Dragging from the help box onto a button clears helpDown and switches mode. A drag
			// that stays in the box or lands in a gap leaves helpDown as it was.
			if(!textBox.contains(x, y))
			{
				if(layerBox.contains(x, y)) {mode = 0;  helpDown = false;}
				else if(paintBox.contains(x, y)) {mode = 1;  helpDown = false;}
				else if(shadowBox.contains(x, y)) {mode = 2;  helpDown = false;}
				if(listener != null) listener.modeChanged(mode);
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			if(helpDown)
			{
				Help help = new Help(context, helpTitle, helpDesc);
				help.show();
			}
			else
			{
				if(layerBox.contains(x, y)) {mode = 0;  helpDown = false;}
				else if(paintBox.contains(x, y)) {mode = 1;  helpDown = false;}
				else if(shadowBox.contains(x, y)) {mode = 2;  helpDown = false;}
				if(listener != null) listener.modeChanged(mode);
			}
			invalidate();
			helpDown = false;
			break;
		default:
			break;
		}
		return true;

	}
	
    public interface OnModeChangedListener
    {
        void modeChanged(int mode);
    }
	
	public void setListener(OnModeChangedListener l)
	{
		listener = l;		
	}
	
	/**
	 * Sets the highlighted mode and redraws without calling the listener; values outside 0 to 2
	 * leave no button highlighted.
	 */
	public void update(int mode)
	{
		this.mode = mode;
		invalidate();
	}	
	
	public void setHelp(String title, String desc)
	{
		helpTitle = title;
		helpDesc = desc;
	}
}
