/*
 * Static front of the touch pipeline. Downs, ups, multi-touch events and draw calls go to
 * TangentGuide unchanged; only single-finger moves are thinned. prevX and prevY hold the last
 * forwarded point and are reset on each onDown.
 */
package com.drabelio.sketch.brushes;

import android.graphics.Canvas;

import com.drabelio.sketch.Camera;

/**
 * Passes input to TangentGuide; while active it drops moves within touchFilter/zoom of the last.
 */
public class TouchFilter {

	public static boolean active;
	public static int touchFilter;
	public static int prevTouchFilter;

	private static int prevX;
	private static int prevY;

	public static void init() {
	}

	public static void onDown(int x, int y) {
		prevX = x;
		prevY = y;
		TangentGuide.onDown(x, y);
	}

	public static void onMove(int x, int y) {
		// The distance is compared in screen pixels scaled by Camera.zoom. For example,
		// touchFilter 10 at zoom 2 forwards a move only once it is at least 5 px from the last
		// forwarded point, which stays the reference until then.
		if (!active || Math.hypot(x - prevX, y - prevY) >= touchFilter / Camera.zoom) {
			prevX = x;
			prevY = y;
			TangentGuide.onMove(x, y);
		}
	}

	public static void onUp() {
		TangentGuide.onUp();
	}

	public static void onMultiDown(int x1, int y1, int x2, int y2) {
		TangentGuide.onMultiDown(x1, y1, x2, y2);
	}

	public static void onMultiMove(int x1, int y1, int x2, int y2) {
		TangentGuide.onMultiMove(x1, y1, x2, y2);
	}

	public static void onMultiUp() {
		TangentGuide.onMultiUp();
	}

	public static void draw(Canvas canvas) {
		TangentGuide.draw(canvas);
	}

	public static void drawCursor(Canvas canvas, int x, int y) {
		TangentGuide.drawCursor(canvas, x, y);
	}
}
