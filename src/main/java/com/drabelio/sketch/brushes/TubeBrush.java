/*
 * Stamps a tinted bitmap along the finger's smoothed path, with a second, unrotated bitmap drawn
 * over each stamp. onDown clears the previous stroke and starts the path, and onMove appends
 * points and rebuilds the path with cubicSmooth. Each draw call stamps only path length not yet
 * covered, tracked in prevDistance and capped at TRAIL per call. Touches are logged with the
 * number of draw calls since the previous touch, and onUp packs them with a copy of this brush
 * into a Stroke before destroy clears the per-stroke state.
 */
package com.drabelio.sketch.brushes;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PathMeasure;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalvetec.painterfree.R;
import com.drabelio.sketch.Attributes;
import com.drabelio.sketch.BrushDialog;
import com.drabelio.sketch.BrushManager;
import com.drabelio.sketch.CustomStrokeView;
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

public class TubeBrush extends Brush {

	/**
	 * Values for rollType: TRANSLATE keeps every stamp at angle 0, ROTATE turns it to the path
	 * tangent, and RANDOM gives each stamp a random angle.
	 */
	public final static int TRANSLATE = 0;
	public final static int ROTATE = 1;
	public final static int RANDOM = 2;

	float baseSpread = .5f;
	/**
	 * Path length already stamped in this stroke; draw skips positions below it, and destroy sets
	 * it back to 0.
	 */
	private float prevDistance;
	float initialOffset = 0;
	int tail = 0;
	int paths = 3;
	/**
	 * Draw calls since the last recorded touch; it is stored in the next TouchEvent and then
	 * zeroed.
	 */
	int drawCount;
	List<TouchEvent> touches = new LinkedList<TouchEvent>();
	private float prevPressure;
	int rollType;
	int taperLength = 100;
	/**
	 * Paint as configured; destroy and onDown copy it back into paint, undoing per-stroke blend
	 * colour and alpha changes.
	 */
	PaintTracer origPaint = new PaintTracer(1);

	/**
	 * The caller's paint is switched to STROKE style before paint and origPaint copy it, so the
	 * argument object is changed too.
	 */
	public TubeBrush(PaintTracer paint, boolean smooth, int rollType, float baseSpread, int paths, int bright) {
		type = 42;
		this.smooth = smooth;
		paint.setStyle(Paint.Style.STROKE);
		this.paint.set(paint);
		this.origPaint.set(paint);
		this.rollType = rollType;
		this.baseSpread = baseSpread;
		this.paths = paths;
		this.initialBright = bright;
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
		if (blend) {
			// With blending on, the colour under the touch is sampled over twice the stroke width
			// and saved into attributes.paint below, before paint is reset from origPaint.
			int color = getBlendColor(x, y, paint.getColor(), (int) (2 * paint.getStrokeWidth()), origPaint.getAlpha());
			paint.setColor(Color.argb(Color.alpha(color), Color.red(color), Color.green(color), Color.blue(color)));
		}
		path.moveTo(prevX, prevY);
		attributes.paint.set(paint);
		this.points.add(new Point(x, y));
		paint.set(origPaint);
		prevPressure = 0;
		paint.applyShadowLayer();
		touches.add(new TouchEvent(x, y, Pressure.pressure, 0));
	}

	@Override
	public void onMove(int x, int y) {
		this.points.add(new Point(x, y));
		cubicSmooth(this.points, path);
		prevX = x;
		prevY = y;
		// drawCount holds the draw calls made since the previous touch; the first touch in onDown
		// always records 0.
		touches.add(new TouchEvent(x, y, Pressure.pressure, drawCount));
		drawCount = 0;
	}

	@Override
	public Stroke onUp() {
		attributes.blendAttributes.remember();
		touches.add(new TouchEvent(prevX, prevY, Pressure.pressure, drawCount));
		Stroke stroke = null;
		// If the path holds no lines or curves, no Stroke is built and null is returned.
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
		// Outside test mode the passed canvas is ignored, and stamps go straight onto
		// LayersManager.imageCanvas.
		if (!test) {
			canvas = LayersManager.imageCanvas;
		}
		PathMeasure pathMeasure = new PathMeasure(path, false);
		float d = pathMeasure.getLength();
		float[] tan = new float[2]; // [x,y]
		float[] pos = new float[2]; // [x,y]
		List<LinkedList<Line>> lines = path.getLineSegments();
		BitmapDrawable bit = ImageManager.getDrawable();
		BitmapDrawable over = ImageManager.getDrawable2();
		// pressure modes 1 and 2 affect alpha
		float alpha = PaintManager.alpha * ((Pressure.mode == 1 || Pressure.mode == 2) ? Pressure.pressure : 1);
		// For example, PaintManager.alpha 200 at pressure 1.5 in mode 1 gives 300, which is
		// clamped to 255.
		if (alpha > 255)
			alpha = 255;
		paint.setAlpha((int) alpha);
		over.setAlpha(paint.getAlpha());
		int clr = paint.getColor();
		int clr2 = Color.argb(paint.getAlpha(), Color.red(clr), Color.green(clr), Color.blue(clr));
		// SRC_IN keeps the bitmap's shape but replaces its colours with the paint colour at the
		// current alpha.
		bit.setColorFilter(clr2, PorterDuff.Mode.SRC_IN);
		// pressure modes 0 and 2 affect size
		int brushWidth = (int) (paint.getStrokeWidth() / 2 * ((Pressure.mode == 0 || Pressure.mode == 2) ? Pressure.pressure : 1));
		// Stroke width 40 at pressure 1 gives 20; a result that truncates to 0 is raised to 1.
		if (brushWidth == 0)
			brushWidth = 1;
		size = brushWidth;
		// Bounds are centred on the origin, so after translate each stamp is centred on its path
		// point; width 20 gives -10 to 10.
		bit.setBounds(-brushWidth / 2, -brushWidth / 2, brushWidth / 2, brushWidth / 2);
		over.setBounds(-brushWidth / 2, -brushWidth / 2, brushWidth / 2, brushWidth / 2);
		// Stamp spacing along the path: baseSpread 0.5 and width 20 give 5 px, and values below 1
		// are raised to 1 further down.
		int spread = (int) (baseSpread * brushWidth / 2);

		float length = 0;

		int blendColor = paint.getColor();
		// With blending, the stroke starts from the colour sampled at the latest touch point, with
		// the current alpha.
		if (blend) {
			int color = getBlendColor(prevX, prevY, paint.getColor(), (int) paint.getStrokeWidth(), origPaint.getAlpha());
			blendColor = Color.argb(paint.getAlpha(), Color.red(color), Color.green(color), Color.blue(color));
		}

		for (LinkedList<Line> list : lines) {
			for (Line line : list) {
				length += line.getLength();
			}
		}

		float pressureDelta = prevPressure;
		prevPressure = Pressure.pressure;
		pressureDelta = (int) (prevPressure - pressureDelta);

		clr = paint.getColor();
		int r1 = Color.red(clr);
		int g1 = Color.green(clr);
		int b1 = Color.blue(clr);

		int r2 = Color.red(blendColor);
		int g2 = Color.green(blendColor);
		int b2 = Color.blue(blendColor);

		int dr2 = r2 - r1;
		int dg2 = g2 - g1;
		int db2 = b2 - b1;

		paint.setColor(Color.argb(paint.getAlpha(), Color.red(blendColor), Color.green(blendColor), Color.blue(blendColor)));
		pathMeasure = new PathMeasure(path, false);
		d = pathMeasure.getLength();
		if (spread < 1)
			spread = 1;
		// Each call covers at most TRAIL of new length, so a long jump in the path is stamped over
		// several draw calls.
		if (d - prevDistance > TRAIL) {
			d = TRAIL + prevDistance;
		}
		// Trace with spread 5: prevDistance 0 and length 12 stamp at 0, 5 and 10, leaving
		// prevDistance 15; a later length of 30 skips 0 to 10 and stamps 15, 20 and 25.
		for (float i = 0; i < d; i += spread) {
			if (i < prevDistance)
				continue;
			pathMeasure.getPosTan(i, pos, tan);
			if (blend) {
				// Each stamp samples the colour under its own position and re-tints the bitmap
				// with it.
				int color = getBlendColor(pos[0], pos[1], paint.getColor(), (int) paint.getStrokeWidth(), origPaint.getAlpha());
				paint.setColor(Color.argb(Color.alpha(color), Color.red(color),
						Color.green(color), Color.blue(color)));

				color = Color.argb(paint.getAlpha(), Color.red(color), Color.green(color), Color.blue(color));
				bit.setColorFilter(color, PorterDuff.Mode.SRC_IN);
			}
			// A short segment along the tangent; its start is the stamp position and its angle
			// drives ROTATE.
			Line line = new Line(pos[0], pos[1], pos[0] + 10 * tan[0],
					pos[1] + 10 * tan[1]);
			angle = 0;
			if (rollType == RANDOM)
				angle = (int) Math.toDegrees(Random.get() * 2.0 * Math.PI);
			else if (rollType == ROTATE)
				angle = (int) Math.toDegrees(line.getAngle());
			canvas.save();
			canvas.translate(line.x1, line.y1);
			// The inner save limits the rotation to bit, so over is drawn upright at the same
			// point.
			canvas.save();
			canvas.rotate(angle);
			bit.draw(canvas);
			canvas.restore();
			over.draw(canvas);
			canvas.restore();

			prevDistance += spread;
		}
		// Counts this call toward the drawCount stored with the next touch.
		drawCount++;
	}

	@Override
	public Brush copy() {
		PaintTracer p = new PaintTracer(1);
		p.set(paint);
		return new TubeBrush(p, smooth, rollType, baseSpread, paths, initialBright);
	}

	@Override
	public void destroy() {
		prevDistance = 0;
		touches.clear();
		initialOffset = 0;
		points.clear();
		path.rewind();
		attributes.reset();
		drawCount = 0;
		paint.set(origPaint);
	}

	@Override
	public Stroke getStroke() {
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
		canvas.drawLine(x - 5, y, x + 5, y, cursor);
		canvas.drawLine(x, y - 5, x, y + 5, cursor);
		canvas.drawCircle(x, y, size / 2f, cursor);
	}

	@Override
	public void setupDialog(final BrushDialog brushDialog) {
		CustomStrokeView strokeView = (CustomStrokeView) brushDialog.findViewById(R.id.stroke_view);
		TextView tv = (TextView) brushDialog.findViewById(R.id.description);
		tv.setVisibility(View.GONE);

		Button button = (Button) brushDialog.findViewById(R.id.restore_btn);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		button = (Button) brushDialog.findViewById(R.id.cancel_btn);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FatFinger.active = FatFinger.prevActive;
				FatFinger.fatMag = FatFinger.prevFatMag;
				FatFinger.mode = FatFinger.prevMode;
				FatFinger.angleOffset = FatFinger.prevAngleOffset;
				LazyFinger.active = LazyFinger.prevActive;
				LazyFinger.radius = LazyFinger.prevRadius;
				TouchFilter.touchFilter = TouchFilter.prevTouchFilter;
				TangentGuide.active = TangentGuide.prevActive;
				test = false;
				brushDialog.dismiss();
			}
		});

		button = (Button) brushDialog.findViewById(R.id.ok_btn);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BrushManager.create();
				Symmetry.init();
				test = false;
				brushDialog.dismiss();
			}
		});
	}
}
