/*
 * Offsets the drawing point from the finger as shared static state. When active, the point sits
 * fatMag pixels from the touch along angle ang + angleOffset, which is fixed at touch-down, and
 * the shifted position is passed to LazyFinger. In SINGLE mode the one-finger events are offset;
 * in MULTI mode a second finger starts the stroke and the first pointer is offset. When inactive,
 * raw positions pass straight through. The prev* fields hold snapshots that the brush dialog's
 * Cancel restores, and init styles the crosshair paint.
 */
package com.drabelio.sketch.brushes;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.drabelio.sketch.Camera;

import custom.utils.Line;

public class FatFinger {

	public static final int SINGLE = 0;
	public static final int MULTI = 1;

	public static int fatMag;
    public static int angleOffset = 0;
	public static boolean active;

	private static int prevX;
	private static int prevY;
	private static float angle;
	public static float ang = (float) 0;
	private static Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public static boolean draw;
	public static int px;
	public static int py;
	public static int mode = 0;

	public static int prevFatMag;
	public static boolean prevActive;

	public static int prevMode;
    public static int prevAngleOffset;

	public static void init() {
		paint.setColor(Color.RED);
		paint.setDither(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(2);
		paint.setShadowLayer(1, 1, 1, Color.DKGRAY);
	}

	private static Line line = new Line(0, 0, 0, 0);

	public static void onDown(int x, int y) {
		px = x;
		py = y;
		if (active) {
			line.init(x, y, Camera.screen_w / 2, Camera.screen_h / 2);
			// The angle is set only here, so every move in the gesture shifts the point in the
			// same direction; for example, fatMag 50 at angle 0 puts it 50 pixels to the right.
			angle = (float) (ang + Math.toRadians(angleOffset));
			prevX = (int) (fatMag * Math.cos(angle)) + x;
			prevY = (int) (fatMag * Math.sin(angle)) + y;

			if (mode == SINGLE) {
				LazyFinger.onDown(prevX, prevY);
			}
		} else {
			LazyFinger.onDown(x, y);
			prevX = x;
			prevY = y;
		}
		draw = true;
	}

	public static void onMove(int x, int y) {
		draw = true;
		px = x;
		py = y;
		if (active) {
			prevX = (int) (fatMag * Math.cos(angle)) + x;
			prevY = (int) (fatMag * Math.sin(angle)) + y;

			if (mode == SINGLE && active) {
				LazyFinger.onMove(prevX, prevY);
			}
		} else {
			LazyFinger.onMove(x, y);
			prevX = x;
			prevY = y;
		}
	}

	public static void onUp() {
		draw = false;
		// In active MULTI mode, the lazy stroke ends in onMultiUp instead.
		if (mode == SINGLE || !active) {
			LazyFinger.onUp();
		}
	}

	public static void onMultiDown(final int x1, final int y1, final int x2,
			final int y2) {

		if (mode == MULTI && active) {
			// Starts the lazy stroke at the last offset point, which the first finger set.
			LazyFinger.onDown(prevX, prevY);
		} else {
			LazyFinger.onMultiDown(x1, y1, x2, y2);
		}

	}

	public static void onMultiMove(int x1, int y1, int x2, int y2) {

		if (mode == MULTI && active) {
			// Only the first pointer is offset, reusing the angle fixed at touch-down.
			prevX = (int) (fatMag * Math.cos(angle)) + x1;
			prevY = (int) (fatMag * Math.sin(angle)) + y1;
			LazyFinger.onMove(prevX, prevY);
		} else {
			LazyFinger.onMultiMove(x1, y1, x2, y2);
		}

	}

	public static void onMultiUp() {
		draw = false;
		if (mode == MULTI && active) {
			LazyFinger.onUp();
		} else {
			LazyFinger.onMultiUp();
		}
	}

	public static void draw(Canvas canvas) {
		LazyFinger.draw(canvas);
	}

	public static void drawCursor(Canvas canvas) {
		if (draw) {
			// The red crosshair marks the offset point only when active; LazyFinger's cursor is
			// drawn at prevX, prevY in either case.
			if (active) {
				int x = prevX;
				int y = prevY;

				canvas.drawLine(x - 5, y, x + 5, y, paint);
				canvas.drawLine(x, y - 5, x, y + 5, paint);
			}
			LazyFinger.drawCursor(canvas, prevX, prevY);
		}
	}

}
