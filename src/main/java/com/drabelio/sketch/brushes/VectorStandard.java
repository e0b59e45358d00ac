/*
 * Draws a stroke as a row of filled circles stamped along the finger's smoothed path, instead of a
 * bitmap. Touch handling matches the bitmap brushes: onDown resets and starts the path, and onMove
 * extends it with cubicSmooth while logging touches with draw counts. Each draw call stamps only
 * length beyond prevDistance, at most TRAIL of it. onUp turns the touch log and a brush copy into
 * a Stroke, then destroy restores origPaint and clears the path.
 */
package com.drabelio.sketch.brushes;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;

import com.drabelio.sketch.Attributes;
import com.drabelio.sketch.ImageManager;
import com.drabelio.sketch.LayersManager;
import com.drabelio.sketch.PaintManager;
import com.drabelio.sketch.PaintTracer;
import com.drabelio.sketch.Pressure;
import com.drabelio.sketch.Random;
import com.drabelio.sketch.Stroke;
import com.drabelio.sketch.TouchEvent;

import custom.utils.Line;
import custom.utils.Point;

import java.util.LinkedList;
import java.util.List;

public class VectorStandard extends Brush {

	public final static int TRANSLATE = 0;
	public final static int ROTATE = 1;
	public final static int RANDOM = 2;

	float baseSpread = .5f;
	/**
	 * Stored as an int, so the distance added per stamp is truncated.
	 */
	private int prevDistance;
	float initialOffset = 0;
	int tail = 0;
	int paths = 3;
	int drawCount;
	List<TouchEvent> touches = new LinkedList<TouchEvent>();
	int rollType;
	int taperLength = 100;

	/**
	 * Circle of radius 50 around the origin; draw scales a copy of it to the current width.
	 */
	Path head;
	PaintTracer origPaint = new PaintTracer(1);
	Paint brushPaint = new Paint(Paint.ANTI_ALIAS_FLAG);


	public VectorStandard(PaintTracer paint, boolean smooth, int rollType, float baseSpread, int paths, int bright) {
		type = 12;
		this.smooth = smooth;
		paint.setStyle(Paint.Style.STROKE);
		this.paint.set(paint);
		this.origPaint.set(paint);
		this.rollType = rollType;
		this.baseSpread = baseSpread;
		this.paths = paths;
		this.initialBright = bright;
		cursor.setColor(Color.DKGRAY);
		cursor.setDither(true);
		cursor.setStrokeJoin(Paint.Join.ROUND);
		cursor.setStrokeCap(Paint.Cap.ROUND);
		cursor.setStrokeWidth(1);
		cursor.setShadowLayer(1, 1, 1, Color.LTGRAY);

		head = new Path();
		// brushPaint does the actual filling; paint only supplies colour, width and blending.
		brushPaint.setStyle(Paint.Style.FILL);
		brushPaint.setColor(paint.getColor());

		head.addCircle(0, 0, 50, Path.Direction.CW);

	}

	@Override
	public void onDown(int x, int y) {
		destroy();
		prevX = x;
		prevY = y;
		if (blend) {
			// The blended colour stays in paint until destroy restores origPaint.
			int color = getBlendColor(x, y, paint.getColor(), (int) (2 * paint.getStrokeWidth()), origPaint.getAlpha());
			paint.setColor(Color.argb(Color.alpha(color), Color.red(color), Color.green(color), Color.blue(color)));
		}
		path.moveTo(prevX, prevY);
		attributes.paint.set(paint);
		this.points.add(new Point(x, y));
		paint.applyShadowLayer();
		touches.add(new TouchEvent(x, y, Pressure.pressure, 0));
	}

	@Override
	public void onMove(int x, int y) {
		this.points.add(new Point(x, y));
		cubicSmooth(this.points, path);
		prevX = x;
		prevY = y;
		touches.add(new TouchEvent(x, y, Pressure.pressure, drawCount));
		drawCount = 0;
	}

	@Override
	public Stroke onUp() {
		attributes.blendAttributes.remember();
		touches.add(new TouchEvent(prevX, prevY, Pressure.pressure, drawCount));
		Stroke stroke = null;
		// A path holding no lines or curves yields a null Stroke.
		if (!path.isEmpty()) {
			paint.clearShadowLayer();
			stroke = getStroke();
		}
		destroy();
		return stroke;
	}

	@Override
	public void onMultiDown(int x1, int y1, int x2, int y2) {
		destroy();
		// Only the brush at index 0 forwards two-finger gestures to Hand.
		if (index == 0) {
			Hand.onMultiDown(x1, y1, x2, y2);
		}
	}

	@Override
	public void onMultiMove(int x1, int y1, int x2, int y2) {
		if (index == 0) {
			Hand.onMultiMove(x1, y1, x2, y2);
		}
	}

	@Override
	public void onMultiUp() {
		if (index == 0) {
			Hand.onMultiUp();
		}
	}

	@Override
	public void draw(Canvas canvas) {
		// Outside test mode the stamps go onto LayersManager.imageCanvas, not the passed canvas.
		if (!test) {
			canvas = LayersManager.imageCanvas;
		}
		PathMeasure pathMeasure = new PathMeasure(path, false);
		float d = pathMeasure.getLength();
		float[] tan = new float[2]; // [x,y]
		float[] pos = new float[2]; // [x,y]
		path.getLineSegments();

		int clr = paint.getColor();

		// pressure modes 1 and 2 affect alpha
		float alpha = PaintManager.alpha * ((Pressure.mode == 1 || Pressure.mode == 2) ? Pressure.pressure : 1);
		if (alpha > 255)
			alpha = 255;

		// The fill colour is the paint colour at the pressure-scaled alpha, clamped to 255 above.
		int clr2 = Color.argb((int) alpha, Color.red(clr), Color.green(clr), Color.blue(clr));

		brushPaint.setColor(clr2);

		// pressure modes 0 and 2 affect size
		int brushWidth = (int) (paint.getStrokeWidth() * ((Pressure.mode == 0 || Pressure.mode == 2) ? Pressure.pressure : 1));
		// Unlike the bitmap brush, the full stroke width is the stamp diameter; a value that
		// truncates to 0 becomes 1.
		if (brushWidth == 0)
			brushWidth = 1;


		// the head circle has a diameter of 100
		Matrix m = new Matrix();
		// Width 30 scales the 100-unit circle by 0.3, giving a 30 px dot.
		m.setScale(brushWidth/100f,brushWidth/100f);

		Path actualHead = new Path();
		actualHead.set(head);
		actualHead.transform(m);

		// Width 40 with baseSpread 0.5 gives 40 * 0.5 / 4 = 5 px between dots; values below 1
		// become 1.
		float spread = baseSpread * brushWidth / 2 / 2;


		pathMeasure = new PathMeasure(path, false);
		d = pathMeasure.getLength();

		if (spread < 1)
			spread = 1;
		if (d - prevDistance > TRAIL) {
			d = TRAIL + prevDistance;
		}

		float totalLength = d - prevDistance;


		// Positions are integers: spread 2.5 steps from 0 to 2 to 4, and prevDistance, truncated
		// the same way, keeps matching those positions.
		for (int i = 0; i < d; i = (int) (i + spread)) {
			if (i < prevDistance)
				continue;
			pathMeasure.getPosTan(i, pos, tan);
			if (blend) {
				int color = getBlendColor(pos[0], pos[1], paint.getColor(), (int) paint.getStrokeWidth(), origPaint.getAlpha());
				paint.setColor(Color.argb(Color.alpha(color), Color.red(color),
						Color.green(color), Color.blue(color)));


				color = Color.argb(paint.getAlpha(), Color.red(color), Color.green(color), Color.blue(color));
				// With blending, each dot is filled with the colour sampled under it, at the
				// paint's alpha.
				brushPaint.setColor(color);
			}
			Line line = new Line(pos[0], pos[1], pos[0] + 10 * tan[0],
					pos[1] + 10 * tan[1]);
			angle = 0;
			if (rollType == RANDOM)
				angle = (int) Math.toDegrees(Random.get() * 2.0 * Math.PI);
			else if (rollType == ROTATE)
				angle = (int) Math.toDegrees(line.getAngle());

			canvas.save();
			// The dot is centred on the path point; the save and restore undo the translate and
			// rotate before the next dot.
			canvas.translate(line.x1, line.y1);
			canvas.rotate(angle);
			canvas.drawPath(actualHead, brushPaint);
			canvas.restore();

			prevDistance += spread;
		}

	}

	@Override
	public Brush copy() {
		// The copy takes the current paint as its configured paint, with the same smoothing, roll
		// and spread settings.
		PaintTracer p = new PaintTracer(1);
		p.set(paint);
		return new VectorStandard(p, smooth, rollType, baseSpread, paths, initialBright);
	}

	@Override
	public void destroy() {
		// Resets per-stroke state, including prevDistance, so the next stroke stamps from its
		// start.
		touches.clear();
		initialOffset = 0;
		points.clear();
		path.rewind();
		attributes.reset();
		drawCount = 0;
		prevDistance = 0;
		paint.set(origPaint);
	}

	@Override
	public Stroke getStroke() {
		// The Stroke gets copies of the attributes and brush, so clearing this brush in destroy
		// leaves it unchanged.
		attributes.touches.clear();
		attributes.image = ImageManager.image;
		for (TouchEvent touch : touches) {
			attributes.touches.add(touch);
		}
		Attributes strokeAttributes = attributes.copy();
		return new Stroke(copy(), strokeAttributes);
	}

	@Override
	public void drawCursor(Canvas canvas, int x, int y) {
		// A 10 px cross at the touch point.
		canvas.drawLine(x - 5, y, x + 5, y, cursor);
		canvas.drawLine(x, y - 5, x, y + 5, cursor);
	}

}
