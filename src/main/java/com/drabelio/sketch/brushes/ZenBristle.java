/*
 * Builds one path from the points of a gesture. The first point starts the path; later points
 * extend it with straight lines or, when smooth, through the inherited cubicSmoothSpecial with the
 * paths count. onMove, draw and destroy synchronize on the bristle, so a draw does not run in the
 * middle of an update.
 */
package com.drabelio.sketch.brushes;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.drabelio.sketch.PaintTracer;
import com.drabelio.sketch.Stroke;

import custom.utils.Point;

/**
 * One hair of ZenBrush: draws its last paths curves, starting at the first move after destroy.
 */
public class ZenBristle extends Brush {

	private int paths;

	public ZenBristle(PaintTracer paint, boolean smooth, int paths, int bright) {
		this.smooth = smooth;
		this.paths = paths;
		initialBright = bright;
		this.paint.set(paint);
	}

	@Override
	public void onDown(int x, int y) {
		// Clearing first makes the down point the first point, so onMove starts the path with
		// moveTo.
		destroy();
		onMove(x, y);
	}

	@Override
	public synchronized void onMove(int x, int y) {
		points.add(new Point(x, y));
		if (points.size() == 1)
			path.moveTo(x, y);
		else if (smooth)
			cubicSmoothSpecial(points, path, paths);
		else
			path.lineTo(x, y);
	}

	@Override
	public Stroke onUp() {
		// The path is cleared at once and null is returned in place of a Stroke.
		destroy();
		return null;
	}

	@Override
	public synchronized void draw(Canvas canvas) {
		canvas.drawPath(path, paint);
	}

	@Override
	public Brush copy() {
		// The copy is built from a fresh paint object that holds the same values, plus the same
		// smooth, paths and initialBright settings.
		PaintTracer p = new PaintTracer(Paint.ANTI_ALIAS_FLAG);
		p.set(paint);
		return new ZenBristle(p, smooth, paths, initialBright);
	}

	@Override
	public synchronized void destroy() {
		points.clear();
		path.rewind();
	}
}
