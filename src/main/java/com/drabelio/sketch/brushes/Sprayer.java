/*
 * Sprays random particles along a smoothed touch path, as dots or short lines. onDown starts a
 * stroke, onMove extends the path, and draw walks the path and sprays a cluster at each step.
 * Clusters already sprayed are skipped because prevDistance remembers how far along the path
 * drawing has reached. onUp packs the recorded touches and a fresh copy of the brush into a
 * Stroke, and destroy then resets all per-stroke state. setupDialog builds the settings controls,
 * snapshots the current values for Cancel, and writes them to shared preferences on OK.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Spinner;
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

import custom.utils.Line;
import custom.utils.Point;
import custom.utils.UsefulMethods;

import java.util.LinkedList;
import java.util.List;

public class Sprayer extends Brush {

	public static final int DOTS = 0;
	public static final int LINES = 1;

	/**
	 * Recorded into each TouchEvent and reset to zero after every move; nothing shown here
	 * increments it.
	 */
	int drawCount;
	/**
	 * Path length, in pixels, already sprayed in this stroke; draw skips samples below it so
	 * earlier clusters are not sprayed again.
	 */
	private int prevDistance;
	/**
	 * Multiplier that sets the step between clusters along the path; see draw.
	 */
	float baseSpread = 0.5f;
	float initialOffset = 0;

	/**
	 * Touch samples for the current stroke, copied into the Stroke's attributes by getStroke.
	 */
	List<TouchEvent> touches = new LinkedList<TouchEvent>();

	/**
	 * Unmodified paint that destroy restores, undoing blend colors and the shadow layer applied
	 * during a stroke.
	 */
	PaintTracer origPaint = new PaintTracer(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Paint actually used for particles; its color is recomputed in every draw from paint's color,
	 * the pressure and the global alpha.
	 */
	Paint brushPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Interpolator interp = new LinearInterpolator();
	private int particleType = DOTS;

	private int particles;
	private float particleSize;
	private float jitter;

	Path head;
	/**
	 * Snapshot of the settings taken when the dialog opens, written back by the Cancel button.
	 */
	private int prevType;
	private float prevSpread;
	private int prevParticles;
	private float prevParticleSize;
	private float prevJitter;


	public Sprayer(PaintTracer paint, int particleType, float baseSpread, int particles,
			float particleSize, float jitter, int bright) {
		type = 9;
		// Changes the caller's paint object before it is copied into both paint and origPaint.
		paint.setStyle(Paint.Style.STROKE);
		this.paint.set(paint);
		origPaint.set(paint);
		this.baseSpread = baseSpread;
		this.initialBright = bright;

		this.particleType = particleType;
		this.particles = particles;
		this.particleSize = particleSize;
		this.jitter = jitter;

		cursor.setStyle(Paint.Style.STROKE);
		cursor.setColor(0xFF444444);
		cursor.setDither(true);
		cursor.setStrokeJoin(Paint.Join.ROUND);
		cursor.setStrokeCap(Paint.Cap.ROUND);
		cursor.setStrokeWidth(2f);
		cursor.setShadowLayer(2, 1, 1, 0xFFCCCCCC);

		head = new Path();

		// The fill or stroke style is chosen only here, from the particle type given to the
		// constructor.
		if(particleType == DOTS) {
			brushPaint.setStyle(Paint.Style.FILL);
		} else if(particleType == LINES) {
			brushPaint.setStyle(Paint.Style.STROKE);
			brushPaint.setStrokeWidth(1f);
		}
		brushPaint.setColor(paint.getColor());

		head.addCircle(0, 0, 50, Path.Direction.CW);

	}

	@Override
	public void onDown(int x, int y) {
		// Clears any leftover stroke state before starting a new one.
		destroy();

		prevX = x;
		prevY = y;

		// When blending, the starting color is sampled over twice the stroke width using the
		// original alpha, and becomes the paint color for this stroke.
		if(blend) {
			int color = getBlendColor(x, y, paint.getColor(),
					(int)(2 * paint.getStrokeWidth()), origPaint.getAlpha());
			paint.setColor(Color.argb(Color.alpha(color), Color.red(color), Color.green(color), Color.blue(color)));
		}
		path.moveTo(prevX, prevY);
		attributes.paint.set(paint);

		points.add(new Point(x, y));
		paint.applyShadowLayer();
		// The first touch is recorded with a zero count.
		touches.add(new TouchEvent(x, y, Pressure.pressure, 0));

	}

	@Override
	public void onMove(int x, int y) {
		points.add(new Point(x, y));
		// Passes every point gathered so far, together with the path, to cubicSmooth, which
		// produces the path that draw measures.
		cubicSmooth(points, path);
		prevX = x;
		prevY = y;
		// Records the move with the current count, then resets the count for the next move.
		touches.add(new TouchEvent(x, y, Pressure.pressure, drawCount));
		drawCount = 0;

	}

	@Override
	public Stroke onUp() {
		attributes.blendAttributes.remember();

		// Records a final touch at the last position so the stroke ends where the finger lifted.
		touches.add(new TouchEvent(prevX, prevY, Pressure.pressure, drawCount));
		Stroke stroke = null;
		// A stroke with an empty path returns null. The shadow is cleared first so that the copy
		// made by getStroke carries a paint without it.
		if (!path.isEmpty()) {
			paint.clearShadowLayer();
			stroke = getStroke();
		}
		// Must run after getStroke, because it clears the touches and the path that getStroke
		// reads.
		destroy();
		return stroke;
	}

	@Override
	public void onMultiDown(int x0, int y0, int x1, int y1) {
		// A second finger cancels the single-finger stroke in progress; only the brush at index 0
		// forwards gestures to Hand.
		destroy();
		if (index == 0)
			Hand.onMultiDown(x0, y0, x1, y1);
	}

	@Override
	public void onMultiMove(int x0, int y0, int x1, int y1) {
		if (index == 0)
			Hand.onMultiMove(x0, y0, x1, y1);
	}

	@Override
	public void onMultiUp() {
		if (index == 0)
			Hand.onMultiUp();
	}

	@Override
	public void draw(Canvas canvas) {
		// Outside test mode, particles go straight onto the layer image canvas, and the canvas
		// passed in is ignored.
		if(!test)
			canvas = LayersManager.imageCanvas;
		new PathMeasure(path, false).getLength();
		path.getLineSegments();

		int clr = paint.getColor();
		float pressure = Pressure.pressure;
		float paintAlpha = PaintManager.alpha;
		// Pressure scales alpha only in modes 1 and 2. For example, pressure 0.6 with global alpha
		// 255 gives 153, and the result is clamped to 255.
		int alpha2 =  (int)((Pressure.mode != 1 && Pressure.mode != 2 ? 1 : pressure)*paintAlpha);
		alpha2 = alpha2 > 255 ? 255 : alpha2;
		int brushColor = Color.argb(alpha2, Color.red(clr), Color.green(clr), Color.blue(clr));
		brushPaint.setColor(brushColor);

		// Pressure scales size only in modes 0 and 2; a result of zero is raised to 1 so particles
		// keep a nonzero area.
		int strokeSize = (int)(paint.getStrokeWidth()*(Pressure.mode != 0 && Pressure.mode != 2 ? 1 : pressure));
		if(strokeSize == 0)
			strokeSize = 1;
		size = strokeSize;
		// Spacing between clusters is a quarter of baseSpread times the size. Width 20 with
		// baseSpread 0.5 gives 2.5.
		float spread = baseSpread * strokeSize / 2f / 2f;

		PathMeasure pm = new PathMeasure(path, false);
		float l = pm.getLength();
		float[] tan = new float[2];
		float[] pos = new float[2];

		float step = spread;
		// Never less than one pixel, so the loop below always advances.
		step = step < 1 ? 1 : step;
		// only draw up to TRAIL beyond the last drawn distance
		if(l - prevDistance > TRAIL)
			l = prevDistance + TRAIL;
		// Samples from zero, but only positions at or beyond prevDistance are sprayed. With step
		// 2.5 both i and prevDistance advance by 2, because of the int truncation.
		float remaining = l - prevDistance;
		for(int i=0; i<l; i += (int)step) {
			if(i>=prevDistance) {
				pm.getPosTan(i, pos, tan);
				//Line
				{
					if(blend) {
						// When blending, each cluster samples the canvas at its own position over
						// one stroke width and sprays in that sampled color.
						int color = getBlendColor(pos[0], pos[1], paint.getColor(), (int)(paint.getStrokeWidth()), origPaint.getAlpha());
						paint.setColor(Color.argb(Color.alpha(color), Color.red(color), Color.green(color), Color.blue(color)));
						int c = Color.argb(paint.getAlpha(), Color.red(color), Color.green(color), Color.blue(color));
						brushPaint.setColor(c);
					}
					Line line = new Line(pos[0], pos[1], pos[0] + 10 * tan[0], pos[1] + 10 * tan[1]);
					this.angle = 0;
					canvas.save();
					// Moves the origin to the sampled path point. The rotation is zero, so
					// particle offsets use the canvas axes.
					canvas.translate(line.x1, line.y1);
					canvas.rotate(this.angle);

					for(int p=0; p<particles; p++) {
						float angle2 = (float) ((float)Math.random()*2*Math.PI);
						// Particle radius is the stroke size as a fraction of 100 times rand over
						// particleSize ± jitter. Size 20, particleSize 3 and jitter 2 give a range
						// of 0.2 to 1.0.
						float r = (float) ((float)strokeSize/100f*UsefulMethods.rand(particleSize - jitter, particleSize + jitter));
						// strokeSize/2 is integer division. The distance from the centre is picked
						// uniformly, so particles gather more densely near the path.
						float m = (float) (strokeSize/2*Math.random());
						float cx = (float) (m * Math.cos(angle2));
						float cy = (float) (m * Math.sin(angle2));
						if(particleType == DOTS) {
							canvas.drawCircle(cx, cy, r, brushPaint);
						} else if(particleType == LINES) {
							// For line particles, r is the segment length, drawn in a random
							// direction from the particle centre.
							float angle3 = (float) (Math.random()*2.0*Math.PI);
							float x2 = (float) (cx + r * Math.cos(angle3));
							float y2 = (float) (cy + r * Math.sin(angle3));
							canvas.drawLine(cx, cy, x2, y2, brushPaint);
						}
					}
					canvas.restore();
				}
				// Adding a float to the int field truncates the result, so the field keeps pace
				// with the int step of i.
				prevDistance += step;
			}
		}
	}

	@Override
	public Brush copy() {
		PaintTracer p = new PaintTracer(Paint.ANTI_ALIAS_FLAG);
		p.set(paint);
		// The new brush carries the settings and a copy of the paint, but none of the path or
		// touch state.
		return new Sprayer(p, particleType, baseSpread, particles, particleSize, jitter, initialBright);
	}

	@Override
	public void destroy() {
		touches.clear();

		// Resetting prevDistance to zero makes the next draw begin spraying from the start of the
		// new path.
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
		attributes.touches.clear();
		// Attaches the current image and the recorded touches before copying the attributes, so
		// the Stroke keeps its own snapshot.
		attributes.image = ImageManager.image;
		for(TouchEvent touch : touches) {
			attributes.touches.add(touch);
		}
		Attributes attributes = this.attributes.copy();
		return new Stroke(copy(), attributes);
	}

	@Override
	public void drawCursor(Canvas canvas, int x, int y) {
		canvas.drawLine(x - 5, y, x + 5, y, cursor);
		canvas.drawLine(x, y - 5, x, y + 5, cursor);
		// Circle diameter is the size computed by the most recent draw, so it follows pressure.
		canvas.drawCircle(x, y, size/2f, cursor);
	}

	@Override
	public void setupDialog(final BrushDialog brushDialog) {
		prevType = particleType;
		prevSpread = baseSpread;
		prevParticles = particles;
		prevParticleSize = particleSize;
		prevJitter = jitter;

		// Every slider and the spinner pass this brush to the preview view after each change, so
		// the preview updates live.
		final CustomStrokeView strokeView = (CustomStrokeView) brushDialog.findViewById(R.id.stroke_view);
		((TextView)brushDialog.findViewById(R.id.description)).setVisibility(View.GONE);
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(brushDialog.context);

		final TableRow.LayoutParams params = new TableRow.LayoutParams(-1, -2);
		params.span = 2;

		TableLayout tb = (TableLayout) brushDialog.findViewById(R.id.brush_attributes_table);

		final Spinner particleTypes;
		final SeekBar spread;
		final SeekBar particleer;
		final SeekBar pSizeer;
		final SeekBar jitterer;

		//Particle Type
		{
			TableRow row = new TableRow(brushDialog.context);
			TextView tv = new TextView(brushDialog.context);
			tv.setText("Particle Type:");
			tv.setTextColor(0xFF000000);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
			row.addView(tv);
			particleTypes = new Spinner(brushDialog.context);
			ArrayAdapter<CharSequence> particleAdapter = new ArrayAdapter<CharSequence>(
					brushDialog.context, android.R.layout.simple_spinner_item, new String[]{"Dot", "Line"});
			particleAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			particleTypes.setAdapter(particleAdapter);
			particleTypes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1,
				                           int arg2, long arg3) {
					particleType = arg2;
					strokeView.setBrush(Sprayer.this);
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) { }
			});
			// Setting the selection fires the listener, which assigns particleType and refreshes
			// the preview.
			particleTypes.setSelection(particleType);
			row.addView(particleTypes);
			// Rows are inserted at fixed table indexes 2 to 10 in this order; each index assumes
			// the rows before it are already in place.
			tb.addView(row, 2);
		}

		//Spread
		{
			TableRow row = new TableRow(brushDialog.context);
			TextView tv = new TextView(brushDialog.context);
			tv.setTextColor(0xFF000000);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
			tv.setText("Spread:");
			row.addView(tv);

			final TextView tv2 = new TextView(brushDialog.context);
			tv2.setTextColor(0xFF000000);
			tv2.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
			tv2.setText("0");
			tv2.setGravity(Gravity.RIGHT);
			row.addView(tv2);
			tb.addView(row, 3);

			row = new TableRow(brushDialog.context);
			spread = new SeekBar(brushDialog.context);
			spread.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {	}
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {	}
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
				                              boolean fromUser) {
					// Maps progress 0 to 100 linearly onto spread 0.1 to 3.0; progress 50 gives
					// 1.55. The line that sets the initial progress uses the inverse mapping.
					baseSpread = 0.1f + 2.9f * (progress / 100f);
					tv2.setText(progress + "");
					strokeView.setBrush(Sprayer.this);
				}
			});
			spread.setProgress(Math.round((baseSpread - 0.1f) / 2.9f * 100f));
			spread.setMax(100);
			row.addView(spread, params);
			tb.addView(row, 4);
		}

		//Particles
		{
			TableRow row = new TableRow(brushDialog.context);
			TextView tv = new TextView(brushDialog.context);
			tv.setTextColor(0xFF000000);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
			tv.setText("Particles:");
			row.addView(tv);

			final TextView tv2 = new TextView(brushDialog.context);
			tv2.setTextColor(0xFF000000);
			tv2.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
			tv2.setText("0");
			tv2.setGravity(Gravity.RIGHT);
			row.addView(tv2);
			tb.addView(row, 5);

			row = new TableRow(brushDialog.context);
			particleer = new SeekBar(brushDialog.context);
			particleer.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {	}
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {	}
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
				                              boolean fromUser) {
					particles = progress;
					tv2.setText(progress + "");
					strokeView.setBrush(Sprayer.this);
				}
			});
			particleer.setProgress(particles);
			particleer.setMax(40);
			row.addView(particleer, params);
			tb.addView(row, 6);
		}

		//Particle Size
		{
			TableRow row = new TableRow(brushDialog.context);
			TextView tv = new TextView(brushDialog.context);
			tv.setTextColor(0xFF000000);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
			tv.setText("Particle Size:");
			row.addView(tv);

			final TextView tv2 = new TextView(brushDialog.context);
			tv2.setTextColor(0xFF000000);
			tv2.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
			tv2.setText("0");
			tv2.setGravity(Gravity.RIGHT);
			row.addView(tv2);
			tb.addView(row, 7);

			row = new TableRow(brushDialog.context);
			pSizeer = new SeekBar(brushDialog.context);
			pSizeer.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {	}
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {	}
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
				                              boolean fromUser) {
					// Progress 0 to 50 maps to particle sizes 1 to 51, hence the minus one when
					// setting the initial progress.
					particleSize = progress + 1;
					tv2.setText((progress + 1) + "");
					strokeView.setBrush(Sprayer.this);
				}
			});
			pSizeer.setProgress((int) particleSize - 1);
			pSizeer.setMax(50);
			row.addView(pSizeer, params);
			tb.addView(row, 8);
		}

		//Jitter
		{
			TableRow row = new TableRow(brushDialog.context);
			TextView tv = new TextView(brushDialog.context);
			tv.setTextColor(0xFF000000);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
			tv.setText("Size Jitter:");
			row.addView(tv);

			final TextView tv2 = new TextView(brushDialog.context);
			tv2.setTextColor(0xFF000000);
			tv2.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
			tv2.setText("0");
			tv2.setGravity(Gravity.RIGHT);
			row.addView(tv2);
			tb.addView(row, 9);

			row = new TableRow(brushDialog.context);
			jitterer = new SeekBar(brushDialog.context);
			jitterer.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {	}
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {	}
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
				                              boolean fromUser) {
					// Progress is tenths of jitter, so the range is 0 to 10.
					jitter = progress/10f;
					tv2.setText(progress + "");
					strokeView.setBrush(Sprayer.this);
				}
			});
			jitterer.setProgress((int)(jitter*10f));
			jitterer.setMax(100);
			row.addView(jitterer, params);
			tb.addView(row, 10);
		}

		Button restore = (Button) brushDialog.findViewById(R.id.restore_btn);
		restore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting the progress values afterwards fires the listeners, which recompute the
				// fields. For example, spread 1 becomes progress 31, which then gives 0.999.
				particleType = 0;
				baseSpread = 1;
				particles = 4;
				particleSize = 3;
				jitter = 2f;

				particleTypes.setSelection(particleType);
				spread.setProgress(Math.round((baseSpread - 0.1f) / 2.9f * 100f));
				particleer.setProgress(particles);
				pSizeer.setProgress((int) particleSize - 1);
				jitterer.setProgress((int)(jitter*10f));
			}
		});

		Button cancel = (Button) brushDialog.findViewById(R.id.cancel_btn);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Puts back the saved values for the helper classes and this brush's settings,
				// then leaves test mode.
				FatFinger.active = FatFinger.prevActive;
				FatFinger.fatMag = FatFinger.prevFatMag;
				FatFinger.mode = FatFinger.prevMode;
				FatFinger.angleOffset = FatFinger.prevAngleOffset;
				LazyFinger.active = LazyFinger.prevActive;
				LazyFinger.radius = LazyFinger.prevRadius;
				TouchFilter.touchFilter = TouchFilter.prevTouchFilter;
				TangentGuide.active = TangentGuide.prevActive;

				particleType = prevType;
				baseSpread = prevSpread;

				particles = prevParticles;
				particleSize = prevParticleSize;
				jitter = prevJitter;

				test = false;
				brushDialog.dismiss();
			}
		});

		Button ok = (Button) brushDialog.findViewById(R.id.ok_btn);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Persists the chosen settings under the dot-brush keys, then calls
				// BrushManager.create and Symmetry.init before leaving test mode.
				SharedPreferences.Editor edit = prefs.edit();
				edit.putInt("PREF_DOT_TYPE", particleType);
				edit.putFloat("PREF_DOT_SPREAD", baseSpread);
				edit.putInt("PREF_DOT_PARTICLES", particles);
				edit.putFloat("PREF_DOT_PARTICLE_SIZE", particleSize);
				edit.putFloat("PREF_DOT_JITTER", jitter);
				edit.commit();

				BrushManager.create();
				Symmetry.init();
				test = false;
				brushDialog.dismiss();
			}
		});
	}

}
