/*
 * Draws a stroke as clusters of short random dashes laid along a smoothed finger path. The touch
 * handlers grow the Path and log TouchEvents. draw is called repeatedly and stamps only the
 * stretch of path not yet covered, with dash size and alpha scaled by pressure. prevDistance and
 * drawCount are the state shared between draw and the touch handlers, and destroy in onDown zeroes
 * both before a stroke starts. onUp packs the logged touches and a brush copy into a Stroke, and
 * setupDialog edits the four dash settings with a live preview, a cancel path and saving to
 * preferences.
 */
package com.drabelio.sketch.brushes;

import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.dalvetec.painterfree.R;
import com.drabelio.custom.anim.interpolators.Interpolator;
import com.drabelio.custom.anim.interpolators.LinearInterpolator;
import com.drabelio.sketch.Attributes;
import com.drabelio.sketch.BrushDialog;
import com.drabelio.sketch.BrushManager;
import com.drabelio.sketch.CustomStrokeView;
import com.drabelio.sketch.ImageManager;
import com.drabelio.sketch.LayersManager;
import com.drabelio.sketch.PaintManager;
import com.drabelio.sketch.PaintTracer;
import com.drabelio.sketch.Pressure;
import com.drabelio.sketch.Stroke;
import com.drabelio.sketch.TouchEvent;

import custom.utils.Debugger;
import custom.utils.Line;
import custom.utils.Point;

import java.util.LinkedList;
import java.util.List;

public class GraphicPen extends Brush {
	/**
	 * Number of draw calls since the last TouchEvent was logged; onMove and onUp store it in the
	 * event, and onMove then resets it.
	 */
	int drawCount;
	/**
	 * Scales the distance between dash clusters along the path; the dialog keeps it between 0.1
	 * and 3.0.
	 */
	float baseSpread = 0.5f;
	/**
	 * Dashes per cluster, 0 to 40 in the dialog.
	 */
	private int particles;
	/**
	 * Stroke width of each dash, which sets the dash's visible length (see draw); the dialog
	 * allows 1 to 51.
	 */
	private float particleSize;
	/**
	 * Rotation in degrees applied to every cluster, 0 to 180 in the dialog.
	 */
	private int slant;
	/**
	 * The prev setting fields are filled when the dialog opens so Cancel can put the settings
	 * back.
	 */
	private int prevAngle;
	/**
	 * Path length already stamped by draw; destroy resets it to 0.
	 */
	private int prevDistance;
	private float prevJitter;
	private float prevParticleSize;
	private int prevParticles;
	private float prevSpread;

	/**
	 * The caller's paint is set to STROKE before it is copied, so both the working paint and
	 * origPaint, which destroy restores, share that style.
	 */
	public GraphicPen(PaintTracer paint, float baseSpread, int particles,
			float particleSize, int slant, int bright) {
		type = 9;
		paint.setStyle(Paint.Style.STROKE);
		this.paint.set(paint);
		origPaint.set(paint);
		this.baseSpread = baseSpread;
		initialBright = bright;
		this.particles = particles;
		this.particleSize = particleSize;
		this.slant = slant;
		cursor.setStyle(Paint.Style.STROKE);
		cursor.setColor(Color.DKGRAY);
		cursor.setDither(true);
		cursor.setStrokeJoin(Paint.Join.ROUND);
		cursor.setStrokeCap(Paint.Cap.ROUND);
		cursor.setStrokeWidth(2);
		cursor.setShadowLayer(2, 1, 1, 0xFFCCCCCC);
		head = new Path();

		brushPaint.setColor(paint.getColor());
		head.addCircle(0, 0, 50, Path.Direction.CW);
	}

	@Override
	public void onDown(int x, int y) {
		// Clears the path, touches and any blended color left from an earlier stroke.
		destroy();
		prevX = x;
		prevY = y;
		if (blend) {
			// Blending here passes twice the stroke width, whereas draw passes the plain width for
			// each sample.
			int color = getBlendColor(x, y, paint.getColor(),
					(int) (paint.getStrokeWidth() * 2), origPaint.getAlpha());
			paint.setColor(Color.argb(Color.alpha(color), Color.red(color),
					Color.green(color), Color.blue(color)));

		}
		path.moveTo(prevX, prevY);
		// attributes takes the possibly blended paint, and getStroke later copies attributes into
		// the Stroke.
		attributes.paint.set(paint);
		points.add(new Point(x, y));
		paint.applyShadowLayer();
		// The first event logs a draw count of 0 because nothing has been drawn yet.
		touches.add(new TouchEvent(x,y,Pressure.pressure,0));
	}

	@Override
	public void onMove(int x, int y) {
		points.add(new Point(x, y));

		// Smoothing runs over the whole point list on each move; draw stamps only the length
		// beyond prevDistance.
		cubicSmooth(points, path);
		prevX = x;
		prevY = y;
		// Logs how many draw calls ran since the previous event, then restarts the count.
		touches.add(new TouchEvent(x,y,Pressure.pressure,drawCount));
		drawCount = 0;
	}

	@Override
	public Stroke onUp() {
		attributes.blendAttributes.remember();
		// The final event repeats the last move position with the draw calls made since that move.
		touches.add(new TouchEvent(prevX,prevY,Pressure.pressure,drawCount));
		Stroke st = null;
		// A down with no movement leaves only a moveTo, which Path treats as empty, so no Stroke
		// is built and null is returned.
		if (!path.isEmpty()) {
			paint.clearShadowLayer();
			st = getStroke();
		}
		// destroy runs after getStroke, so the touches and attributes are copied before the lists
		// are cleared.
		destroy();
		return st;
	}

	@Override
	public void onMultiDown(int x1, int y1, int x2, int y2) {
		// A second finger abandons the stroke in progress, and the gesture reaches Hand only when
		// index is 0.
		destroy();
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
		// When test is false the given canvas is ignored and the dashes go straight onto
		// LayersManager.imageCanvas.
		if (!test)
			canvas = LayersManager.imageCanvas;
		// Counted here and logged by the next touch event.
		drawCount++;

		PathMeasure pm = new PathMeasure(path, false);
		float length = pm.getLength();
		path.getLineSegments();

		int clr = paint.getColor();
		// ensure alpha based on pressure
		// doesn't go past users intended alpha
		float pressAlpha = 0;
		// Pressure modes 1 and 2 fade the dashes, and modes 0 and 2 shrink them. Example: pressure
		// 0.5 with PaintManager.alpha 200 gives alpha 100, and the clamp caps it at 255.
		if (Pressure.mode == 1
				|| Pressure.mode == 2)
			pressAlpha = Pressure.pressure;
		else
			pressAlpha = 1;
		pressAlpha *= PaintManager.alpha;
		int prevAlpha = (int) (pressAlpha);
		if (prevAlpha > 255)
			prevAlpha = 255;
		int clr2 = Color.argb(prevAlpha, Color.red(clr), Color.green(clr),
				Color.blue(clr));
		brushPaint.setColor(clr2);
		float pressSize = 0;
		// Example: pressure 0.5 with stroke width 9 gives 4.5, truncated to 4; a result of 0
		// becomes 1.
		if (Pressure.mode == 0
				|| Pressure.mode == 2)
			pressSize = Pressure.pressure;
		else
			pressSize = 1;
		pressSize *= paint.getStrokeWidth();
		int prevSize = (int) (pressSize);
		if (prevSize == 0)
			prevSize = 1;
		// Kept for the circle drawn by drawCursor.
		size = prevSize;

		// spacing varies based on the brush size
		float spacing = (baseSpread * prevSize) / 2.0f;
		spacing /= 2;

		pm = new PathMeasure(path, false);
		length = pm.getLength();
		// only the range (prevDistance, length) is drawn, so each call
		// continues from where the previous one left off
		float[] tan, pos;
		tan = new float[2];
		pos = new float[2];
		// if the spacing is < 1, just make sure
		// atleast something is drawn between these two points
		if (spacing < 1)
			spacing = 1.0f;
		// slide window starting from point I left off from
		if (length - prevDistance > TRAIL) {
			length = prevDistance + TRAIL;
		}
		// i and prevDistance are ints, so += spacing truncates, and with spacing 2.5 both step by
		// 2 (0, 2, 4...). They stay in step, so samples below prevDistance are skipped rather than
		// drawn again.
		for (int i = 0; i < length; i += spacing) {
			if (i < prevDistance)
				continue;
			pm.getPosTan(i, pos, tan);
			// position along the path
			float x1 = pos[0];
			float y1 = pos[1];

			// With blending, each sample takes the color under it, and the dash color then uses
			// the blended alpha in place of the pressure alpha.
			if (blend) {
				int color = getBlendColor(x1, y1, paint.getColor(),
						(int) paint.getStrokeWidth(), origPaint.getAlpha());
				paint.setColor(Color.argb(Color.alpha(color),
						Color.red(color), Color.green(color), Color
								.blue(color)));
				clr = Color.argb(paint.getAlpha(), Color.red(color),
						Color.green(color), Color.blue(color));
				brushPaint.setColor(clr);
			}

			// find a vector that describes the tangent direction of the line
			float xN2 = tan[0] * 10;
			float yN2 = tan[1] * 10;

			Line lin = new Line(x1, y1, x1 + xN2, y1 + yN2);
			// angle is zeroed, so the rotation below is the slant alone; the tangent line only
			// carries the sample position.
			angle = 0;

			// offset and rotate slant amount
			canvas.save();
			canvas.translate(lin.x1, lin.y1);
			canvas.rotate(angle + slant);
			float x, y;
			float dist, a;
			brushPaint.setStyle(Paint.Style.STROKE);
			// Each line below is one pixel long, so with this width and Paint's default butt cap
			// it shows as a bar particleSize long across the rotated vertical.
			brushPaint.setStrokeWidth(particleSize);
			for (int j = 0; j < particles; j++) {
				// Random direction, then a distance up to half the size, using integer division
				// (size 5 gives 2). A uniform distance packs dashes more densely near the center.
				a = (float) ((float) Math.random() * 2.0f * Math.PI);
				float anglePart = particleSize / 100.0f;
				float sizePart = prevSize * anglePart;

				dist = (float) ((prevSize / 2) * Math.random());
				x = (float) (dist * Math.cos(a));
				y = (float) (dist * Math.sin(a));
				// draw a short line at the random point
				canvas.drawLine(x, y, x, y + 1, brushPaint);
			}
			brushPaint.setStyle(Paint.Style.STROKE);
			brushPaint.setStrokeWidth(1);
			canvas.restore();
			// Advances only for samples actually stamped, marking where the next call resumes.
			prevDistance += spacing;
		}
	}

	@Override
	public Brush copy() {
		PaintTracer p = new PaintTracer(Paint.ANTI_ALIAS_FLAG);
		p.set(paint);
		return new GraphicPen(p, baseSpread, particles, particleSize, slant,
				initialBright);
	}

	@Override
	public void destroy() {
		// Returns to the state onDown expects: empty touches, points and path, zero counters, and
		// the paint reset to origPaint, which drops any blended color.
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
		// The touches and the current image go into attributes, and attributes is then copied so
		// the Stroke keeps its own snapshot after destroy clears the lists.
		attributes.touches.clear();
		attributes.image = ImageManager.image;
		for (TouchEvent t : touches)
			attributes.touches.add(t);
		Attributes a = attributes.copy();
		return new Stroke(copy(), a);
	}

	@Override
	public void drawCursor(Canvas c, int x, int y) {
		// A crosshair 10 pixels across plus a circle whose diameter is the size from the latest
		// draw.
		c.drawLine(x - 5, y, x + 5, y, cursor);
		c.drawLine(x, y - 5, x, y + 5, cursor);
		c.drawCircle(x, y, size / 2.0f, cursor);
	}

	float initialOffset = 0;

	/**
	 * One event per down, move and up, each holding pressure and the draw calls made since the
	 * previous event.
	 */
	List<TouchEvent> touches = new LinkedList<TouchEvent>();

	Path head;
	/**
	 * Unmodified paint that destroy copies back after blending has changed paint.
	 */
	PaintTracer origPaint = new PaintTracer(Paint.ANTI_ALIAS_FLAG);

	@SuppressWarnings("rawtypes")
	@Override
	public void setupDialog(final BrushDialog brushDialog) {
		// Snapshot restored by the Cancel button.
		prevSpread = baseSpread;
		prevParticles = particles;
		prevParticleSize = particleSize;
		prevAngle = slant;
		final CustomStrokeView strokeView = (CustomStrokeView) brushDialog
				.findViewById(R.id.stroke_view);
		TextView brushDesc = (TextView) brushDialog
				.findViewById(R.id.description);
		brushDesc.setVisibility(View.GONE);
		final SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(brushDialog.context);

		TableRow.LayoutParams params = new TableRow.LayoutParams(
				TableRow.LayoutParams.MATCH_PARENT,
				TableRow.LayoutParams.WRAP_CONTENT);
		// Each seek bar spans both columns of its row.
		params.span = 2;

		final TableLayout tb = (TableLayout) brushDialog
				.findViewById(R.id.brush_attributes_table);

		TableRow spreadRow = new TableRow(brushDialog.context);
		TextView spreadText = new TextView(brushDialog.context);
		spreadText.setTextColor(Color.BLACK);
		spreadText.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
		spreadText.setText("Spread:");
		spreadRow.addView(spreadText);
		final TextView spreadValue = new TextView(brushDialog.context);
		spreadValue.setTextColor(Color.BLACK);
		spreadValue.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
		spreadValue.setText("0");
		spreadValue.setGravity(Gravity.RIGHT);
		spreadRow.addView(spreadValue);
		// Rows go in at fixed table positions 2 to 9, a label row and then a bar row for each
		// setting.
		tb.addView(spreadRow, 2);

		TableRow spreadBarRow = new TableRow(brushDialog.context);
		final SeekBar spreadBar = new SeekBar(brushDialog.context);
		spreadBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						// Maps 0..100 onto 0.1..3.0; progress 50 gives 0.1 + 1.45 = 1.55. Each
						// change hands the brush to the preview view again.
						baseSpread = 0.1f
								+ 2.9f * (((float) progress) / 100.0f);
						spreadValue.setText("" + progress);
						strokeView.setBrush(GraphicPen.this);
					}
				});
		spreadBar.setMax(100);
		// Inverse of the listener's mapping: spread 0.5 gives round(13.8) = 14. Max is set first
		// so this value is not clamped.
		spreadBar.setProgress(Math.round(((baseSpread - 0.1f) / 2.9f) * 100));
		spreadBarRow.addView(spreadBar, params);
		tb.addView(spreadBarRow, 3);

		// setup line count
		TableRow particleRow = new TableRow(brushDialog.context);
		TextView particleText = new TextView(brushDialog.context);
		particleText.setTextColor(Color.BLACK);
		particleText.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
		particleText.setText("Lines:");
		particleRow.addView(particleText);
		final TextView particleValue = new TextView(brushDialog.context);
		particleValue.setTextColor(Color.BLACK);
		particleValue.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
		particleValue.setText("0");
		particleValue.setGravity(Gravity.RIGHT);
		particleRow.addView(particleValue);
		tb.addView(particleRow, 4);

		TableRow particleBarRow = new TableRow(brushDialog.context);
		final SeekBar particleer = new SeekBar(brushDialog.context);

		particleer
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						particles = progress;
						Debugger.print("particles = " + particles);

						particleValue.setText("" + progress);

						strokeView.setBrush(GraphicPen.this);
					}
				});
		// Progress is set while max is still the SeekBar default of 100, then setMax(40) clamps
		// anything above 40. Only a real change fires the listener that fills in the label.
		particleer.setProgress(particles);
		particleer.setMax(40);
		particleBarRow.addView(particleer, params);
		tb.addView(particleBarRow, 5);

		// setup particle size
		TableRow pSizeRow = new TableRow(brushDialog.context);
		TextView pSizeText = new TextView(brushDialog.context);
		pSizeText.setTextColor(Color.BLACK);
		pSizeText.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
		pSizeText.setText("Line Length:");
		pSizeRow.addView(pSizeText);
		final TextView pSizeValue = new TextView(brushDialog.context);
		pSizeValue.setTextColor(Color.BLACK);
		pSizeValue.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
		pSizeValue.setText("0");
		pSizeValue.setGravity(Gravity.RIGHT);
		pSizeRow.addView(pSizeValue);
		tb.addView(pSizeRow, 6);

		TableRow pSizeBarRow = new TableRow(brushDialog.context);
		final SeekBar pSizeer = new SeekBar(brushDialog.context);

		pSizeer.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Progress 0..50 maps to sizes 1..51, hence the minus one when the bar is set.
				particleSize = progress + 1;

				pSizeValue.setText("" + (progress + 1));

				strokeView.setBrush(GraphicPen.this);
			}
		});
		pSizeer.setProgress((int) particleSize - 1);
		pSizeer.setMax(50);
		pSizeBarRow.addView(pSizeer, params);
		tb.addView(pSizeBarRow, 7);

		// setup slant
		TableRow aRow = new TableRow(brushDialog.context);
		TextView aText = new TextView(brushDialog.context);
		aText.setTextColor(Color.BLACK);
		aText.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
		aText.setText("Slant:");
		aRow.addView(aText);
		final TextView aValue = new TextView(brushDialog.context);
		aValue.setTextColor(Color.BLACK);
		aValue.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
		aValue.setText("0");
		aValue.setGravity(Gravity.RIGHT);
		aRow.addView(aValue);
		tb.addView(aRow, 8);

		TableRow aBarRow = new TableRow(brushDialog.context);
		final SeekBar aer = new SeekBar(brushDialog.context);

		aer.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				slant = progress;

				aValue.setText("" + progress);

				strokeView.setBrush(GraphicPen.this);
			}
		});
		// Slant in degrees, 0 to 180.
		aer.setProgress(slant);
		aer.setMax(180);
		aBarRow.addView(aer, params);
		tb.addView(aBarRow, 9);

		Button restore = (Button) brushDialog.findViewById(R.id.restore_btn);
		restore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Setting each bar's progress fires its listener, which rewrites the field from
				// the bar. Spread 0.3 becomes progress round(6.9) = 7, and then 0.1 + 0.203 =
				// 0.303.
				baseSpread = 0.3f;
				particles = 10;
				particleSize = 10;
				slant = 45;
				spreadBar
						.setProgress(Math.round(((baseSpread - 0.1f) / 2.9f) * 100));
				particleer.setProgress(particles);
				pSizeer.setProgress((int) particleSize - 1);
				aer.setProgress(slant);
			}
		});

		Button cancel = (Button) brushDialog.findViewById(R.id.cancel_btn);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// return FatFinger/LazyFinger Back to previous
				FatFinger.active = FatFinger.prevActive;
				FatFinger.fatMag = FatFinger.prevFatMag;
				FatFinger.mode = FatFinger.prevMode;
				FatFinger.angleOffset = FatFinger.prevAngleOffset;
				LazyFinger.active = LazyFinger.prevActive;
				LazyFinger.radius = LazyFinger.prevRadius;
				TouchFilter.touchFilter = TouchFilter.prevTouchFilter;
				TangentGuide.active = TangentGuide.prevActive;

				baseSpread = prevSpread;
				particles = prevParticles;
				particleSize = prevParticleSize;
				slant = prevAngle;
				test = false;
				brushDialog.dismiss();
			}
		});
		Button ok = (Button) brushDialog.findViewById(R.id.ok_btn);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// save changed settings
				SharedPreferences.Editor ed = prefs.edit();
				// commit writes synchronously, so the stored values are in place before
				// BrushManager.create and Symmetry.init run.
				ed.putFloat("PREF_GRAPHIC_SPREAD", baseSpread);
				ed.putInt("PREF_GRAPHIC_PARTICLES", particles);
				ed.putFloat("PREF_GRAPHIC_PARTICLE_SIZE", particleSize);
				ed.putInt("PREF_GRAPHIC_ANGLE", slant);
				ed.commit();
				BrushManager.create();
				Symmetry.init();
				test = false;
				brushDialog.dismiss();
			}
		});

	}

	/**
	 * Paint used for the dashes: its color carries the pressure alpha, and its width is switched
	 * to particleSize while stamping and back to 1 afterwards.
	 */
	Paint brushPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Interpolator interp = new LinearInterpolator();
}
