/*
 * Draws a horizontal bar that fades from fully transparent to the chosen color over a tiled
 * bitmap, with a movable marker, and turns horizontal drags into a progress value from 0 to 100.
 * onMeasure sets the width and height fields that both onDraw and onTouchEvent read, so drawing
 * and touch mapping use the same size. Drags report through the moved listener and the final lift
 * through the changed listener, each after progress is updated and a redraw is requested. setColor
 * and setProgress change state from code without notifying either listener.
 */
package com.drabelio.sketch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Shader.TileMode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dalvetec.painterfree.R;

import custom.utils.UsefulMethods;

public class AlphaBar extends View {
	/**
	 * Design size of the bar: the width is capped at WIDTH and the height is derived from HEIGHT.
	 */
	final int WIDTH = 600;
	final int HEIGHT = 80;

	private int color = 0xFF000000;
	private int progress;

	private RectF alphaBox = new RectF();
	private Paint mAlphaPaint;

	int width;
	int height;
	private Paint alphaPaint;
	private Paint strokePaint;

	public AlphaBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		alphaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		// The bitmap is tiled in both directions so it shows wherever the gradient drawn over it
		// is see-through.
		Bitmap bm = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.transparent);
		alphaPaint.setShader(new BitmapShader(bm, TileMode.REPEAT,
				TileMode.REPEAT));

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

		setFocusable(true);
	}

	/**
	 * The height ignores its measure spec; it comes from UsefulMethods.getAdjustedValue applied to
	 * the design size and the capped width.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int desiredWidth = getDefaultSize(WIDTH, widthMeasureSpec);
		@SuppressWarnings("unused")
		int desiredHeight = getDefaultSize(HEIGHT, heightMeasureSpec);

		width = desiredWidth;
		if (width > WIDTH)
			width = WIDTH;
		height = UsefulMethods.getAdjustedValue(WIDTH, width, HEIGHT);

		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {

		alphaBox.set(0, 0, width, height);

		canvas.save();
		canvas.translate(0, height / 2);

		// Same RGB as color but with alpha 0, so the gradient runs from invisible at x 0 to the
		// full color, alpha included, at the right edge.
		int thisColor = Color.argb(0, Color.red(color),
				Color.green(color), Color.blue(color));
		Shader alphaShader = new LinearGradient(0, 0, width, 0, thisColor,
				color, Shader.TileMode.CLAMP);
		mAlphaPaint.setShader(alphaShader);
		Path aBox = new Path();
		aBox.addRoundRect(new RectF(2, -height / 2 + 5, width - 2,
				height / 2 - 5), 10f, 4f, Path.Direction.CCW);
		canvas.drawPath(aBox, alphaPaint);
		canvas.drawPath(aBox, mAlphaPaint);
		canvas.drawPath(aBox, strokePaint);
		canvas.restore();

		// The marker is 8 px wide and centred on x 0, so the translate below positions its middle.
		Path aMarker = new Path();
		aMarker.moveTo(4, -height / 2 + 2);
		aMarker.lineTo(4, height / 2 - 2);
		aMarker.lineTo(-4, height / 2 - 2);
		aMarker.lineTo(-4, -height / 2 + 2);
		aMarker.close();

		canvas.save();
		// Maps progress onto the range 6 to width-6; with width 600 and progress 50 the marker
		// centre lands at 6 + 0.5 * 588 = 300. setProgress does not clamp, so values outside 0 to
		// 100 move the marker past the bar.
		canvas.translate(6 + progress / 100f * (width-12), height / 2);
		canvas.drawPath(aMarker, strokePaint);
		canvas.restore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float X = event.getX();
		@SuppressWarnings("unused")
		float Y = event.getY();
		// ACTION_DOWN changes nothing, but returning true keeps this view receiving the move and
		// up events of the gesture.
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			if (X < 0) {
				progress = 0;
			} else if (X > width) {
				progress = 100;
			} else {
				// The cast truncates: with width 600, X 450 gives 75 and X 599 gives 99; only X
				// beyond width gives 100.
				progress = (int) (X / (float) (width) * 100f);
			}

			if (changeListener != null) {
				changeListener.seekChanged(progress);
			}

			invalidate();

			break;
		case MotionEvent.ACTION_MOVE:

			if (X < 0) {
				progress = 0;
			} else if (X > width) {
				progress = 100;
			} else {
				progress = (int) (X / (float) (width) * 100f);
			}

			if (moveListener != null) {
				moveListener.seekMoved(progress);
			}

			invalidate();

			break;
		}
		return true;
	}

	public void setColor(int color) {
		this.color = color;

		invalidate();
	}

	public void setProgress(int progress) {
		this.progress = progress;

		invalidate();
	}

	public int getProgress() {
		return progress;
	}

	private OnSeekChangedListener changeListener;

	public static interface OnSeekChangedListener {
		void seekChanged(int progress);
	}

	public void setOnSeekChangedListener(OnSeekChangedListener changeListener) {
		this.changeListener = changeListener;
	}

	private OnSeekMovedListener moveListener;

	public static interface OnSeekMovedListener {
		void seekMoved(int progress);
	}

	public void setOnSeekMovedListener(OnSeekMovedListener moveListener) {
		this.moveListener = moveListener;
	}
}
