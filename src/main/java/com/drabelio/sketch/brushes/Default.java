/*
 * Draws a stamped stroke. Touch points build a smoothed path, and draw walks that path with
 * PathMeasure, stamping the image drawable tinted with the paint colour at intervals set by spread
 * and stroke width. Depending on Pressure.mode, pressure scales alpha, size or both, and the first
 * startTaper pixels of the path ramp up in size and alpha. Drawing is incremental: prevDistance
 * records how far along the path has been stamped, and each call moves at most TRAIL further. onUp
 * packs the recorded touches and a brush copy into a Stroke, and destroy resets all per-stroke
 * state, including paint from origPaint.
 */
package com.drabelio.sketch.brushes;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PathMeasure;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;

import com.drabelio.custom.anim.interpolators.AccelInterpolator;
import com.drabelio.custom.anim.interpolators.DecelInterpolator;
import com.drabelio.custom.anim.interpolators.Interpolator;
import com.drabelio.sketch.Attributes;
import com.drabelio.sketch.ImageManager;
import com.drabelio.sketch.LayersManager;
import com.drabelio.sketch.PaintManager;
import com.drabelio.sketch.PaintTracer;
import com.drabelio.sketch.Pressure;
import com.drabelio.sketch.Stroke;
import com.drabelio.sketch.TouchEvent;

import custom.utils.Line;
import custom.utils.Point;

import java.util.LinkedList;
import java.util.List;

public class Default extends Brush {

	float baseSpread = .5f;
	float initialOffset = 0;
	int tail = 0;
	int paths = 3;
	int drawCount;

	/**
	 * Every down, move and up event with its pressure; getStroke copies these into the stroke's
	 * attributes.
	 */
	List<TouchEvent> touches = new LinkedList<TouchEvent>();

	int taperLength = 100;
	/**
	 * The paint as constructed; destroy restores paint from it, which undoes blend colours picked
	 * up during a stroke.
	 */
	PaintTracer origPaint = new PaintTracer(1);
	/**
	 * Path length in pixels over which stamps grow to full size and alpha.
	 */
	float startTaper = 200;

	public Default(PaintTracer paint, float baseSpread, float softness,
			float startTaper, int bright) {
		type = 12;
		// Sets STROKE on the caller's paint object itself, before it is copied into paint and
		// origPaint.
		paint.setStyle(Paint.Style.STROKE);
		this.paint.set(paint);
		origPaint.set(paint);
		this.baseSpread = baseSpread;
		this.softness = softness;
		this.startTaper = startTaper;
		initialBright = bright;

		cursor.setColor(Color.DKGRAY);
		cursor.setDither(true);
		cursor.setStrokeJoin(Paint.Join.ROUND);
		cursor.setStrokeCap(Paint.Cap.ROUND);
		cursor.setStrokeWidth(1);
		cursor.setShadowLayer(1, 1, 1, Color.LTGRAY);
	}

	public void onDown(int x, int y) {
		// Clears the path, points and touches left over from a previous stroke before starting a
		// new one.
		destroy();
		prevX = x;
		prevY = y;
		if (blend) {
			// With blend on, the start colour is sampled at the touch point over twice the stroke
			// width, using origPaint's alpha.
			int color = getBlendColor(x, y, paint.getColor(),
					(int) (paint.getStrokeWidth() * 2), origPaint.getAlpha());
			paint.setColor(Color.argb(Color.alpha(color), Color.red(color),
					Color.green(color), Color.blue(color)));
		}

		path.moveTo(prevX, prevY);

		attributes.paint.set(paint);

		points.add(new Point(x, y));

		paint.applyShadowLayer();
		touches.add(new TouchEvent(x, y, Pressure.pressure, 0));
	}

	private float softness;

	public void onMove(int x, int y) {

		points.add(new Point(x, y));
		// The whole point list is passed each time, so the path follows every point recorded so
		// far.
		cubicSmooth(points, path);
		prevX = x;
		prevY = y;

		touches.add(new TouchEvent(x, y, Pressure.pressure, drawCount));
		drawCount = 0;
	}

	public Stroke onUp() {

		attributes.blendAttributes.remember();

		touches.add(new TouchEvent(prevX, prevY, Pressure.pressure, drawCount));

		Stroke stroke = null;

		// A path holding only its initial moveTo counts as empty, so a tap with no movement
		// returns a null stroke.
		if (!path.isEmpty()) {
			paint.clearShadowLayer();
			stroke = getStroke();
		}

		destroy();

		return stroke;
	}

	public void onMultiDown(final int x1, final int y1, final int x2,
			final int y2) {
		destroy();
		// Only the brush with index 0 forwards two-finger gestures to Hand, so one gesture reaches
		// Hand once.
		if (index == 0) {
			Hand.onMultiDown(x1, y1, x2, y2);
		}
	}

	public void onMultiMove(int x1, int y1, int x2, int y2) {
		if (index == 0) {
			Hand.onMultiMove(x1, y1, x2, y2);
		}
	}

	public void onMultiUp() {
		if (index == 0) {
			Hand.onMultiUp();
		}
	}

	private int prevDistance;

	public void draw(Canvas canvas) {
		if (!test) {
			canvas = LayersManager.imageCanvas;
		}
		PathMeasure pm = new PathMeasure(path, false);
		pm.getLength();
		path.getLineSegments();

		BitmapDrawable bit = ImageManager.getDrawable();
		int clr = paint.getColor();
		float pressure = Pressure.pressure;
		float f = PaintManager.alpha;
		// pressure affects alpha only in pressure modes 1 and 2
		int alpha = (int) (((Pressure.mode != 1 && Pressure.mode != 2) ? 1
				: pressure) * f);
		if (alpha > 255) {
			alpha = 255;
		}
		int clr2 = Color.argb(alpha, Color.red(clr), Color.green(clr),
				Color.blue(clr));
		bit.setColorFilter(clr2, PorterDuff.Mode.SRC_IN);

		// pressure affects size only in pressure modes 0 and 2
		int s = (int) (paint.getStrokeWidth() * ((Pressure.mode != 0 && Pressure.mode != 2) ? 1
				: pressure));
		if (s == 0) {
			s = 1;
		}
		bit.setBounds(-s / 2, -s / 2, s / 2, s / 2);

		// Distance between stamps: baseSpread 0.5 with size 20 gives 0.5 * 10 / 2 = 2.5, and the
		// step is kept at least 1 so the loop always advances.
		float spread = ((baseSpread * s / 2)) / 2;
		pm = new PathMeasure(path, false);
		float l = pm.getLength();
		float[] tan = new float[2];
		float[] pos = new float[2];

		float step = spread;
		if (step < 1) {
			step = 1;
		}

		// Caps how far past the last stamped distance a single call may draw.
		if ((l - prevDistance) > TRAIL) {
			l = prevDistance + TRAIL;
		}

		float f1 = (l - prevDistance);
		boolean starting = true;
		int startS = s;

		paint.getAlpha();
		// i and prevDistance are ints, so each compound add truncates the float step; a step of
		// 2.5 moves both by 2. Stamps before prevDistance are skipped, because they were drawn in
		// earlier calls.
		for (int i = 0; i < l; i += step) {
			if (i >= prevDistance) {
				if (i < startTaper) {
					// Decelerating ramp from 0 to 1 over startTaper, capped at 1; it scales both
					// the stamp size and the paint alpha.
					float ns = decel.interpolate(1f, i, startTaper);
					if (ns > 1) {
						ns = 1;
					}
					int s2 = (int) (startS * ns);
					if (s2 == 0) {
						s2 = 1;
					}
					bit.setBounds(-s2 / 2, -s2 / 2, s2 / 2, s2 / 2);
					int color = paint.getColor();
					int c = Color.argb((int) (paint.getAlpha() * ns),
							Color.red(color), Color.green(color),
							Color.blue(color));
					bit.setColorFilter(c, PorterDuff.Mode.SRC_IN);
				}

				pm.getPosTan(i, pos, tan);

				if (blend && starting) {
					// Resamples the colour at each stamp position and writes it into paint;
					// destroy later restores paint from origPaint.
					int color = getBlendColor(pos[0], pos[1],
							paint.getColor(), (int) paint.getStrokeWidth(),
							origPaint.getAlpha());
					paint.setColor(color);
					int c = Color.argb(paint.getAlpha(), Color.red(color),
							Color.green(color), Color.blue(color));
					bit.setColorFilter(c, PorterDuff.Mode.SRC_IN);
				}

				Line line = new Line(pos[0], pos[1], pos[0] + tan[0] * 10,
						pos[1] + tan[1] * 10);

				angle = 0;
				// The drawable's bounds are centred on the origin, so translating to the path
				// point centres the stamp on it.
				canvas.save();
				canvas.translate(line.x1, line.y1);
				bit.draw(canvas);
				canvas.restore();
				prevDistance += step;
			}
		}

	}

	@Override
	public Brush copy() {
		// Hands the new brush its own PaintTracer rather than this brush's paint, which destroy
		// resets.
		PaintTracer p = new PaintTracer(1);
		p.set(paint);
		return new Default(p, baseSpread, softness, startTaper, initialBright);
	}

	@Override
	public void destroy() {
		touches.clear();
		initialOffset = 0;
		points.clear();
		path.rewind();
		attributes.reset();
		drawCount = 0;
		prevDistance = 0;
		// Restoring from origPaint drops any blend colour and shadow-layer changes made during the
		// stroke.
		paint.set(origPaint);
	}

	@Override
	public Stroke getStroke() {
		// The Stroke receives attributes.copy() and copy() rather than the live objects, which
		// destroy resets right after onUp.
		this.attributes.touches.clear();
		attributes.image = ImageManager.image;
		for (TouchEvent touch : touches) {
			this.attributes.touches.add(touch);
		}
		Attributes a = this.attributes.copy();
		Brush b = copy();

		return new Stroke(b, a);
	}

	Interpolator decel = new DecelInterpolator(2);
	Interpolator accel = new AccelInterpolator(2);

	@Override
	public void drawCursor(Canvas canvas, int x, int y) {
		// Draws a 10-pixel crosshair centred on the touch point.
		canvas.drawLine(x - 5, y, x + 5, y, cursor);
		canvas.drawLine(x, y - 5, x, y + 5, cursor);
	}

}
