/*
 * Holds the shared paints and snap setting for the line and circle guides and routes touch events
 * among the guides and symmetry. Each event goes to LineGuide, then CircleGuide; only when neither
 * consumes it is the point snapped to the guides and passed to Symmetry. init prepares the paints
 * once, and draw recolors them each frame from the background brightness.
 */
package com.drabelio.sketch;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.drabelio.custom.anim.interpolators.AccelInterpolator;
import com.drabelio.custom.anim.interpolators.DecelInterpolator;
import com.drabelio.custom.anim.interpolators.Interpolator;
import com.drabelio.custom.anim.interpolators.LinearInterpolator;
import com.drabelio.sketch.brushes.CircleGuide;
import com.drabelio.sketch.brushes.LineGuide;
import com.drabelio.sketch.brushes.Symmetry;

import custom.utils.Point;

public class GuideLines {

	public static int SNAP_DISTANCE = 100;
	public static Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public static Paint snapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public static Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
	public static boolean snap = true;
	/**
	 * setGravity replaces this; 0.2 is what setGravity(48) gives, since (0.5 - 0.48) * 10 = 0.2.
	 */
	public static Interpolator interp = new AccelInterpolator(0.2f);

	/**
	 * The guides are white on a dark background (HSV value below 0.5) and black otherwise, at
	 * alpha 60 of 255. snapPaint copies paint only after it is fully set, and then gets its own
	 * dash.
	 */
	public static void init() {
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2);
		paint.setAlpha(60);
		float[] hsv = new float[3];
		Color.colorToHSV(LayersManager.background, hsv);
		if (hsv[2] < 0.5f)
			paint.setColor(Color.WHITE);
		else
			paint.setColor(Color.BLACK);
		fill.setStyle(Paint.Style.FILL);
		fill.setColor(paint.getColor());
		clear();
		snapPaint.set(paint);
		// A 2-pixel dash followed by a 10-pixel gap, repeated.
		DashPathEffect dot = new DashPathEffect(new float[] { 2, 10, 2, 10 }, 0);
		snapPaint.setPathEffect(dot);
	}

	boolean showGrid = false;
	public static final float TOUCH_SIZE = 40;

	/**
	 * The color is recomputed on every draw so a background change shows without init. setColor
	 * replaces alpha with the opaque value of WHITE or BLACK, so the alpha is set again after it.
	 */
	public static synchronized void draw(Canvas canvas) {
		float[] hsv = new float[3];
		Color.colorToHSV(LayersManager.background, hsv);
		if (hsv[2] < 0.5f) {
			paint.setColor(Color.WHITE);
			snapPaint.setColor(Color.WHITE);
		} else {
			paint.setColor(Color.BLACK);
			snapPaint.setColor(Color.BLACK);
		}
		paint.setAlpha(60);
		snapPaint.setAlpha(60);
		fill.setColor(paint.getColor());
		CircleGuide.draw(canvas);
		LineGuide.draw(canvas);
	}

	public static void transform(Matrix matrix) {
		LineGuide.transform(matrix);
		CircleGuide.transform(matrix);
	}

	public static synchronized void clear() {
		LineGuide.active = false;
		CircleGuide.active = false;
	}

	/**
	 * Passes the same point to the circle guide and then to the line guide.
	 */
	public static synchronized void snap(Point p) {
		if (snap) {
			CircleGuide.snap(p);
			LineGuide.snap(p);
		}
	}

	/**
	 * Because of the short-circuit, CircleGuide.onDown is not called when LineGuide handled the
	 * touch.
	 */
	public static void onDown(int x, int y) {
		if (!LineGuide.onDown(x, y) && !CircleGuide.onDown(x, y)) {
			Point xy = new Point(x, y);
			snap(xy);
			Symmetry.onDown((int) xy.x, (int) xy.y);
		}
	}

	public static void onMove(int x, int y) {
		if (!LineGuide.onMove(x, y) && !CircleGuide.onMove(x, y)) {
			Point xy = new Point(x, y);
			snap(xy);
			Symmetry.onMove((int) xy.x, (int) xy.y);
		}
	}

	/**
	 * The slider value divided by 100 picks the curve: 20 gives AccelInterpolator(3), 50 gives
	 * LinearInterpolator, and 80 gives DecelInterpolator(3).
	 */
	public static void setGravity(int gravity) {
		float g = gravity / 100f;
		if (g < 0.5f) {
			interp = new AccelInterpolator((0.5f - g) * 10);
		} else if (g == 0.5f) {
			interp = new LinearInterpolator();
		} else {
			interp = new DecelInterpolator((g - 0.5f) * 10);
		}
	}

	/**
	 * Symmetry gets the release only if neither guide claimed it, matching onDown and onMove.
	 */
	public static void onUp() {
		if (!LineGuide.onUp() && !CircleGuide.onUp()) {
			Symmetry.onUp();
		}
	}

}
