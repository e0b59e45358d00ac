package com.drabelio.sketch.brushes;

import android.graphics.Matrix;

import com.dalvetec.painterfree.Main;
import com.drabelio.sketch.Camera;
import com.drabelio.sketch.Container;
import com.drabelio.sketch.LayersManager;
import com.drabelio.sketch.MainView;

import custom.utils.Line;
import custom.utils.Point;

/**
 * Static layer transformer. Touches arrive in screen coordinates and edit matrix in image
 * coordinates: one finger moves the selected layer, two fingers scale it and, past a twist
 * threshold, rotate it about their midpoint. LayersManager.draw previews the layer through
 * matrix; applyMatrix bakes it in, reset discards it.
 */
public class Transformer
{
	public static Matrix matrix = new Matrix();

	/** matrix as it was when the current gesture started */
	private static Matrix prevMatrix = new Matrix();

	private static Line transform = new Line(0,0,0,0);

	private static float prevAngle;
	private static float pZoom;

	/** screen position where the gesture started (the finger midpoint for two fingers) */
	private static float ptx;
	private static float pty;

	/** image position of the two-finger midpoint at onMultiDown, the scale and rotate pivot */
	private static Point pivot;

	/** Same threshold as Hand: about 18 degrees of twist before rotation starts. */
	private static final float R_THRESHOLD = 0.31415927f;

	private static boolean rotate;

	private static boolean multi;

	public static void onDown(int x, int y)
	{
		prevMatrix.set(matrix);
		ptx = x;
		pty = y;
		// Moves of the finger left after a pinch are ignored until the next onDown, as in Hand.
		multi = false;
	}

	public static void onMove(int x, int y)
	{
		if (!multi)
		{
			matrix.set(prevMatrix);
			matrix.postTranslate((x - ptx) / Camera.zoom, (y - pty) / Camera.zoom);
		}
	}

	/**
	 * Like onMultiUp, nothing to do: the matrix stays until applyMatrix or reset.
	 */
	public static void onUp()
	{
	}

	public static void onMultiDown(int x1, int y1, int x2, int y2)
	{
		multi = true;

		transform.init(x1, y1, x2, y2);
		prevAngle = transform.getAngle();
		pZoom = transform.getLength();
		prevMatrix.set(matrix);
		Point center = transform.getCenter();
		ptx = center.x;
		pty = center.y;
		pivot = new Point(ptx, pty);
		Camera.applyMatrixToTouch(pivot);

		rotate = false;
	}

	public static void onMultiMove(int x1, int y1, int x2, int y2)
	{
		transform.init(x1, y1, x2, y2);

		// Once the twist passes the threshold, rotation stays on until the next onMultiDown.
		if (!rotate && Math.abs(transform.getAngle() - prevAngle) > R_THRESHOLD)
		{
			rotate = true;
		}

		// The layer scales by the ratio of the finger spreads, so it always stays positive.
		float scale = transform.getLength() / pZoom;
		Point center = transform.getCenter();

		matrix.set(prevMatrix);
		matrix.postScale(scale, scale, pivot.x, pivot.y);
		if (rotate)
		{
			matrix.postRotate((float) Math.toDegrees(transform.getAngle() - prevAngle), pivot.x, pivot.y);
		}
		matrix.postTranslate((center.x - ptx) / Camera.zoom, (center.y - pty) / Camera.zoom);
	}

	public static void onMultiUp()
	{
	}

	public static void reset()
	{
		matrix.reset();
	}

	/**
	 * Draws the selected layer through a copy of matrix on a worker thread, in the same way as
	 * LayersManager.flipVertical, and resets matrix at once. An untouched matrix changes nothing.
	 */
	public static void applyMatrix()
	{
		if (matrix.isIdentity())
		{
			return;
		}

		final Matrix m = new Matrix(matrix);
		reset();

		Container.handler.sendEmptyMessage(Main.LAUNCH_REDRAW);

		Runnable runner = new Runnable()
		{
			public synchronized void run()
			{
				LayersManager.getSelected().transform(m, true, 1);

				LayersManager.refreshTemp();

				LayersManager.tCanvas.drawBitmap(LayersManager.image, m, null);

				LayersManager.image.eraseColor(0);
				LayersManager.imageCanvas.drawBitmap(LayersManager.temp, 0, 0, null);

				LayersManager.saveLayer();

				MainView.redraw();

				Container.handler.sendEmptyMessage(Main.UPDATE_LAYER_BAR);
				Container.handler.sendEmptyMessage(Main.DISMISS_REDRAW);
			}
		};

		Thread thread = new Thread(runner);
		thread.start();
	}
}
