/*
 * Erases by wrapping a Simple brush whose paint uses the CLEAR transfer mode, so stroking it
 * removes pixels rather than adding colour. Touch events pass through to the inner brush, and
 * while a stroke is in progress its path is added to ClipManager.temps. onUp draws the final path
 * onto LayersManager.imageCanvas and returns a Stroke whose brush is a copy of this eraser and
 * whose stored paint is forced to CLEAR. destroy restores full alpha and removes the transfer mode
 * before the next stroke.
 */
package com.drabelio.sketch.brushes;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.drabelio.sketch.Camera;
import com.drabelio.sketch.ClipManager;
import com.drabelio.sketch.LayersManager;
import com.drabelio.sketch.Stroke;

public class Eraser extends Brush {

	public static int softness;

	private Brush brush;

	public Eraser(Brush brush) {

		type = -3;
		// Divides the given brush's width by the camera zoom, changing that brush's paint; for
		// example, 20 at zoom 2 becomes 10.
		brush.paint.setStrokeWidth(brush.paint.getStrokeWidth() / Camera.fullZoom);
		this.brush = new Simple(brush.paint, true);
		this.brush.paint.clearEffects();
		this.brush.paint.setColor(LayersManager.background);
		this.brush.paint.setStyle(Paint.Style.STROKE);
		this.brush.paint
				.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

		// Kept so that drawCursor can outline the area being erased.
		this.size = brush.paint.getStrokeWidth();

		cursor.setStyle(Paint.Style.STROKE);
		cursor.setColor(Color.DKGRAY);
		cursor.setDither(true);
		cursor.setStrokeJoin(Paint.Join.ROUND);
		cursor.setStrokeCap(Paint.Cap.ROUND);
		cursor.setStrokeWidth(2);
		cursor.setShadowLayer(2, 1, 1, Color.LTGRAY);
	}

	@Override
	public void onDown(int x, int y) {
		destroy();
		prevX = x;
		prevY = y;
		// Only the brush with index 0 clears the shared list, so brushes with other indexes add
		// their paths alongside it.
		if (index == 0) {
			ClipManager.temps.clear();
		}
		brush.onDown(x, y);
		ClipManager.temps.add(brush.path);
		draw = true;
	}

	@Override
	public void onMove(int x, int y) {
		if (index == 0) {
			ClipManager.temps.clear();
		}
		brush.onMove(x, y);
		ClipManager.temps.add(brush.path);
		prevX = x;
		prevY = y;
	}

	@Override
	public Stroke onUp() {

		// Sets alpha 0 with CLEAR before committing the stroke's final path to the image canvas.
		brush.paint.setAlpha(0);
		brush.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		draw(LayersManager.imageCanvas);

		if (index == 0) {
			ClipManager.temps.clear();
		}
		Stroke stroke = getStroke();
		if (stroke != null) {
			// Sets both brushes again and forces CLEAR onto the stored paint, so replaying the
			// stroke erases rather than paints.
			stroke.attributes.brush = brush.copy();
			stroke.brush = copy();
			stroke.attributes.paint.setXfermode(new PorterDuffXfermode(
					PorterDuff.Mode.CLEAR));
		} else {
			ClipManager.temps.add(brush.path);
		}
		draw = false;
		return stroke;
	}

	@Override
	public void onMultiDown(int x1, int y1, int x2, int y2) {
		brush.onMultiDown(x1, y1, x2, y2);
	}

	@Override
	public void onMultiMove(int x1, int y1, int x2, int y2) {
		brush.onMultiMove(x1, y1, x2, y2);
	}

	@Override
	public void onMultiUp() {
		brush.onMultiUp();
		draw = true;
	}

	@Override
	public void draw(Canvas canvas) {
		brush.draw(canvas);
	}

	@Override
	public void drawCursor(Canvas canvas, int x, int y) {
		brush.drawCursor(canvas, x, y);
		// Outlines a circle of diameter size around the touch point.
		canvas.drawCircle(x, y, size / 2f, cursor);
	}

	@Override
	public Brush copy() {
		return new Eraser(brush.copy());
	}

	@Override
	public void destroy() {
		// Undoes the alpha and transfer mode set in onUp.
		brush.paint.setAlpha(255);
		brush.paint.setXfermode(null);
	}

	@Override
	public Stroke getStroke() {
		Stroke stroke = brush.getStroke();
		stroke.attributes.brush = brush.copy();
		stroke.brush = copy();
		return stroke;
	}

	@Override
	public void transform(Matrix matrix) {
		brush.transform(matrix);
	}
}
