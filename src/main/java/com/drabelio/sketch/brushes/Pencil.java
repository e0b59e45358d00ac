/*
 * Turns a touch path into grainy pencil texture: draw walks the path's line segments, and at
 * evenly spaced dots it draws a few short lines whose endpoints are random within a box around the
 * dot. onDown, onMove and onUp build the points and path, and log each touch with its pressure and
 * the number of draw calls since the previous move. onUp packs that log, with a brush copy, into a
 * Stroke, and destroy resets everything for the next gesture. Dot spacing, line reach and alpha
 * follow the line width, the spread and taper settings and, depending on Pressure.mode, the
 * pressure. setupDialog adds taper and spread sliders to the brush dialog, then saves or rolls
 * them back.
 */
package com.drabelio.sketch.brushes;

import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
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
import com.drabelio.custom.anim.interpolators.DecelInterpolator;
import com.drabelio.custom.anim.interpolators.Interpolator;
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

public class Pencil extends Brush {

	/**
	 * Dot spacing along the path, as a fraction of half the pressure-scaled size.
	 */
	float baseSpread = 0.5f;
	/**
	 * Distance already covered since the last dot, carried into the first segment of the next draw
	 * call.
	 */
	float initialOffset = 0;
	int tail = 0;
	int paths = 3;
	int rollType;

	List<TouchEvent> touches = new LinkedList<TouchEvent>();
	
	/**
	 * Scales how many random lines are drawn at each dot. Below a size of 80 the count stays at
	 * its floor of 2.
	 */
	float spray = 0.05f;
	Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Interpolator interp = new DecelInterpolator(10);
	PaintTracer origPaint = new PaintTracer(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Path length over which the size ramps up from the start and down toward the end. 0 turns the
	 * ramp off.
	 */
	float taper = 0;
	/**
	 * Draw calls since the last recorded touch. It is stored into each TouchEvent and then reset.
	 */
	int drawCount;
	
	public Pencil(PaintTracer paint, boolean smooth, float spread, int paths, int initialBright, float taper) {
		this.type = 41;
		this.smooth = smooth;
		paint.setStyle(Paint.Style.STROKE);
		this.paint.set(paint);
		this.baseSpread = spread;
		this.paths = paths;
		this.taper = taper;
		
		linePaint.set(paint);
		// linePaint only carries the nominal size that draw reads: a third of the given width, at
		// least 4. For example, 36 gives 12, and 9 gives 3, raised to 4.
		linePaint.setStrokeWidth(paint.getStrokeWidth() / 3.0f);
		if(linePaint.getStrokeWidth() < 4) {
			linePaint.setStrokeWidth(4);
		}
		// The marks themselves are 0.25-wide butt-capped hairlines. origPaint keeps this setup so
		// destroy can undo the blend color, alpha and shadow changes.
		this.paint.setStrokeWidth(0.25f);
		this.paint.setStrokeCap(Paint.Cap.BUTT);
		
		this.initialBright = initialBright;
		this.origPaint.set(this.paint);
		
		cursor.setStyle(Paint.Style.STROKE);
		cursor.setColor(Color.DKGRAY);
		cursor.setDither(true);
		cursor.setStrokeJoin(Paint.Join.ROUND);
		cursor.setStrokeCap(Paint.Cap.ROUND);
		cursor.setStrokeWidth(2);
		cursor.setShadowLayer(2, 1, 1, Color.LTGRAY);
	}
	
	public void onDown(int touchX, int touchY) {
		// Clears whatever an earlier or interrupted gesture left behind before the new one starts.
		destroy();
		
		prevX = touchX;
		prevY = touchY;
		
		if(blend) {
			// Picks up the canvas color under the touch, sampling with twice the stroke width, so
			// the stroke starts in the blended color.
			int color = getBlendColor(touchX, touchY, paint.getColor(), (int)(paint.getStrokeWidth() * 2), origPaint.getAlpha());
			paint.setColor(Color.argb(Color.alpha(color), Color.red(color), Color.green(color), Color.blue(color)));
		}
		path.moveTo(prevX, prevY);
		
		//keep the paint on the attributes
		//in order to preserve it on the saved stroke
		attributes.paint.set(paint);
		
		points.add(new Point(touchX, touchY));
		
		paint.applyShadowLayer();
		
		//pressure
		touches.add(new TouchEvent(touchX, touchY, Pressure.pressure, 0));
	}

	public void onMove(int touchX, int touchY) {
		points.add(new Point(touchX, touchY));
		// Rebuilds the path from every point so far, split according to paths.
		cubicSmoothSpecial(points, path, paths);
		prevX = touchX;
		prevY = touchY;
		
		//pressure
		touches.add(new TouchEvent(touchX, touchY, Pressure.pressure, drawCount));
		drawCount = 0;
	}

	public Stroke onUp() {
		attributes.blendAttributes.remember();
		
		// Logs the lift point, so the draws since the last move are counted too.
		touches.add(new TouchEvent(prevX, prevY, Pressure.pressure, drawCount));
		Stroke stroke = null;
		//blank strokes are not allowed!
		if(!path.isEmpty()) {
			paint.clearShadowLayer();
			stroke = getStroke();
		}
		// Runs only after getStroke has copied the touches and attributes, since destroy clears
		// them.
		destroy();
		return stroke;
	}

	public void onMultiDown(int touchX1, int touchY1, int touchX2, int touchY2) {
		// A second finger discards the gesture in progress. Only the brush with index 0 forwards
		// the gesture to Hand.
		destroy();
		if(index == 0) {
			Hand.onMultiDown(touchX1, touchY1, touchX2, touchY2);
		}
	}

	public void onMultiMove(int touchX1, int touchY1, int touchX2, int touchY2) {
		if(index == 0) {
			Hand.onMultiMove(touchX1, touchY1, touchX2, touchY2);
		}
	}

	public void onMultiUp() {
		if(index == 0) {
			Hand.onMultiUp();
		}
	}
	
	public void draw(Canvas canvas) {
		if(!test) {
			// Outside dialog preview, marks always go to the layer canvas, whatever canvas was
			// passed in.
			canvas = LayersManager.imageCanvas;
		}
		List<LinkedList<Line>> lines = path.getLineSegments();
		// Used only to measure distance back from the end for the end taper.
		final float totalLength = new PathMeasure(path, false).getLength();
		
		float offset = initialOffset;
		int alpha;
		int clr = paint.getColor();
		float a = PaintManager.alpha;
		// Pressure scales alpha in modes 1 and 2. For example, PaintManager.alpha 200 at pressure
		// 0.5 gives 100, and any result over 255 is clamped.
		alpha = (int) (((Pressure.mode == 1 || Pressure.mode == 2) ? Pressure.pressure : 1) * a);
		if(alpha > 255) {
			alpha = 255;
		}
		int clr2 = Color.argb(alpha, Color.red(clr), Color.green(clr), Color.blue(clr));
		paint.setColor(clr2);
		
		size = (int) linePaint.getStrokeWidth();
		float sizeCopy = size;
		
		//Pressure
		sizeCopy = (int) (size * (((Pressure.mode == 0 || Pressure.mode == 2) ? Pressure.pressure : 1)));
		if(sizeCopy == 0)
			sizeCopy = 1;
		size = (int)sizeCopy;
		// Truncated to whole pixels and never below 1, so the dot loop always advances. For
		// example, baseSpread 0.5 with size 12 gives 3.
		float spread = (int) (baseSpread * size / 2);
		if(spread < 1) {
			spread = 1;
		}
		// Accumulates over every segment of every sublist, so the taper is measured from the start
		// of the whole path.
		float taperLength = 0;
		
		for(int j = 0; j < lines.size(); j++) {
			LinkedList<Line> line = lines.get(j);
			
			for(int i = 0; i < line.size(); i++) {
				Line l = line.get(i);
				float length = l.getLength();
				taperLength += length;
				
				int mySize = (int) size;
				// Linear ramp. For example, size 12, taper 20 and 5 units into the path give
				// (int)(12 * 0.25) = 3.
				if(taperLength < taper) {
					int num = (int)(size * (taperLength / taper));
					mySize = num;
				}
				else if(totalLength - taperLength < taper) {
					int num = (int)(size * ((totalLength - taperLength) / taper));
					mySize = num;
				}
				
				// Tapered ends still get marks at least 2 wide.
				if(mySize < 2) {
					mySize = 2;
				}
				
				// Places dots every spread units, continuing the spacing from the previous
				// segment. For example, spread 3, offset 1 and length 10 give 3 dots at 2, 5 and 8
				// units, and the next offset is 11 % 3 = 2. A zero-length segment gives no dots
				// and leaves offset unchanged.
				int times = (int)((length + offset) / spread);
				float temp = (spread - offset) / length;
				int randAngle = 0;
				for(int num = 0; num < times; num++) {
					float pctDist = temp + (float)num * spread / length;
					
					float tx = l.x1 + (l.x2 - l.x1) * pctDist;
					float ty = l.y1 + (l.y2 - l.y1) * pctDist;
					// With blend on, each dot resamples the color under it, so the stroke picks up
					// colors it passes over.
					if(blend) {
						int color = getBlendColor(tx, ty, paint.getColor(), (int)paint.getStrokeWidth(), origPaint.getAlpha());
						paint.setColor(Color.argb(Color.alpha(color), Color.red(color), Color.green(color), Color.blue(color)));
					}
	
					// Translating to the dot lets the random endpoints below be plain offsets. The
					// restore undoes the translation before the next dot.
					canvas.save();
					canvas.translate(tx, ty);
					canvas.rotate(randAngle);
					// The line count is spray * mySize / 2, never below 2. For example, mySize 100
					// gives 2.5, so u takes 0, 1 and 2, and three lines are drawn.
					for(int u = 0; u < ((spray * mySize / 2) < 2 ? 2 : spray * mySize / 2); u++) {
						// Four separate magnitudes shaped by interp from a random 0–100 input.
						// mySize / 2 is integer division.
						float force = interp.interpolate(mySize / 2, (float) (Random.get() * 100), 100);
						float endX = interp.interpolate(mySize / 2, (float) (Random.get() * 100), 100);
						float endY = interp.interpolate(mySize / 2, (float) (Random.get() * 100), 100);
						float forceY = interp.interpolate(mySize / 2, (float) (Random.get() * 100), 100);
						if(force < 1) {
							force = 1;
						}
						// Each coordinate pairs its own magnitude, at least 1, with its own random
						// angle. So both ends fall within about ±mySize/2 of the dot, and the
						// lines scatter in every direction.
						double randAngle1 = force * Math.cos(2 * Math.PI * Random.get());
						if(endX < 1) {
							endX = 1;
						}
						double randAngle2 = endX * Math.sin(2 * Math.PI * Random.get());
						if(endY < 1) {
							endY = 1;
						}
						double randAngle3 = endY * Math.cos(2 * Math.PI * Random.get());
						if(forceY < 1) {
							forceY = 1;
						}
						double randAngle4 = forceY * Math.sin(2 * Math.PI * Random.get());
						canvas.drawLine((int)(randAngle1), (int)(randAngle2), (int)(randAngle3), (int)(randAngle4), paint);
					}
					canvas.restore();
				}
				offset = (length + offset) % spread;
				
			}
			// Once enough points exist, the offset reached at the end of sublist paths - 1 becomes
			// the starting offset for the next draw call.
			if(points.size() >= paths * 3 && j == paths - 1) {
				initialOffset = offset;
			}
		}
		drawCount++;
	}

	public Brush copy() {
		// Builds the copy from the global PaintManager.paint, not this brush's modified paint,
		// with the current spread, taper and path settings.
		PaintTracer p = new PaintTracer(Paint.ANTI_ALIAS_FLAG);
		p.set(PaintManager.paint);
		return new Pencil(p, smooth, baseSpread, paths, initialBright, taper);
	}

	public void destroy() {
		touches.clear();
		initialOffset = 0;
		points.clear();
		path.rewind();
		attributes.reset();
		drawCount = 0;
		// Restores the hairline paint, undoing the blend color, the pressure alpha and the shadow
		// layer.
		paint.set(origPaint);
	}

	public Stroke getStroke() {
		//Create an "immutable" brush stroke
		//add a copy of our list of touches to our attributes
		attributes.touches.clear();
		attributes.image = ImageManager.image;
		for(TouchEvent t : touches) {
			attributes.touches.add(t);
		}
		Attributes attributes = this.attributes.copy();
		return new Stroke(copy(), attributes);
	}

	@Override
	public void drawCursor(Canvas canvas, int x, int y) {
		// Draws a 10-pixel cross plus a circle whose diameter is the size that the last draw call
		// computed.
		canvas.drawLine(x - 5, y, x + 5, y, cursor);
		canvas.drawLine(x, y - 5, x, y + 5, cursor);
		canvas.drawCircle(x, y, size / 2f, cursor);
	}
	
	/**
	 * Values from when the dialog opened, so Cancel can roll back slider changes.
	 */
	private float prevTaper, prevSpread;

	@Override
	public void setupDialog(final BrushDialog d) {
		prevTaper = taper;
		prevSpread = baseSpread;
		
		final CustomStrokeView strokeView = (CustomStrokeView) d.findViewById(R.id.stroke_view);
		TextView desc = (TextView) d.findViewById(R.id.description);
		desc.setVisibility(View.GONE);
		
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(d.context);
		
		//dynamics spread/length
		final TableRow.LayoutParams p2 = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT,
				TableRow.LayoutParams.WRAP_CONTENT);
		// Each slider spans both columns under its label row.
		p2.span = 2;
		final TableLayout tb = (TableLayout) d.findViewById(R.id.brush_attributes_table);
		
		//create and add Taper Label
		TableRow row34 = new TableRow(d.context);
		final TextView tv34 = new TextView(d.context);
		tv34.setTextColor(Color.BLACK);
		tv34.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
		tv34.setText("Taper Length:");
		row34.addView(tv34);
		final TextView tv36 = new TextView(d.context);
		tv36.setTextColor(Color.BLACK);
		tv36.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
		tv36.setText("0");
		tv36.setGravity(Gravity.RIGHT);
		row34.addView(tv36);
		// The four new rows go into table positions 2 to 5, in the order they are added.
		tb.addView(row34, 2);
		
		//create and add Taper slider
		TableRow row35 = new TableRow(d.context);
		final SeekBar sb = new SeekBar(d.context);
		sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			public void onStopTrackingTouch(SeekBar seekBar) {}
			
			public void onStartTrackingTouch(SeekBar seekBar) {}
			
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// The slider covers 0–99, so a value set here is always 1–100.
				taper = progress + 1;
				tv36.setText("" + (int)taper);
				strokeView.setBrush(Pencil.this);
			}
		});
		sb.setMax(99);
		// Sets the slider from the current taper. If the position changes, the listener above
		// recomputes taper from it.
		sb.setProgress((int) (taper - 1));
		row35.addView(sb, p2);
		tb.addView(row35, 3);
		
		//create and add Spread Label
		TableRow row1 = new TableRow(d.context);
		final TextView tv1 = new TextView(d.context);
		tv1.setTextColor(Color.BLACK);
		tv1.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
		tv1.setText("Noise Spread:");
		row1.addView(tv1);
		final TextView tv2 = new TextView(d.context);
		tv2.setTextColor(Color.BLACK);
		tv2.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
		tv2.setText("0");
		tv2.setGravity(Gravity.RIGHT);
		row1.addView(tv2);
		tb.addView(row1, 4);
		
		//create and add Spread slider
		TableRow row55 = new TableRow(d.context);
		final SeekBar spread = new SeekBar(d.context);
		spread.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Maps 0–100 linearly onto 0.1–3.0. For example, 50 gives 1.55. The label shows
				// the raw slider position.
				baseSpread = 0.1f + (progress / 100f) * (3 - 0.1f);
				tv2.setText("" + progress);
				strokeView.setBrush(Pencil.this);
			}
		});
		spread.setMax(100);
		// Inverse mapping. It quantizes the value: baseSpread 0.5 gives position 14, and the
		// listener then stores about 0.506.
		spread.setProgress(Math.round((baseSpread - 0.1f) / (3 - 0.1f) * 100));
		row55.addView(spread, p2);
		tb.addView(row55, 5);
		
		//restore button
		final Button restore = (Button) d.findViewById(R.id.restore_btn);
		restore.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Sets the defaults and pushes them into the sliders. Their listeners rewrite the
				// values from the slider positions, so a spread of 0.2 becomes position 3, about
				// 0.187.
				taper = 0;
				baseSpread = 0.2f;
				sb.setProgress((int) (taper - 1));
				spread.setProgress(Math.round((baseSpread - 0.1f) / (3 - 0.1f) * 100));
			}
		});
		
		//cancel button
		Button cancel = (Button)d.findViewById(R.id.cancel_btn);
		cancel.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				//reset brush to previous state
				FatFinger.active = FatFinger.prevActive;
				// Also puts back the shared FatFinger, LazyFinger, TouchFilter and TangentGuide
				// settings from their saved prev fields.
				FatFinger.fatMag = FatFinger.prevFatMag;
				FatFinger.mode = FatFinger.prevMode;
				FatFinger.angleOffset = FatFinger.prevAngleOffset;
				LazyFinger.active = LazyFinger.prevActive;
				LazyFinger.radius = LazyFinger.prevRadius;
				TouchFilter.touchFilter = TouchFilter.prevTouchFilter;
				TangentGuide.active = TangentGuide.prevActive;
				
				// Restores the taper and spread saved when the dialog opened, and leaves preview
				// mode.
				taper = prevTaper;
				baseSpread = prevSpread;
				test = false;
				d.dismiss();
			}
		});
		//ok button
		Button ok = (Button)d.findViewById(R.id.ok_btn);
		ok.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				SharedPreferences.Editor edit = pref.edit();
				// Persists the settings. Taper is truncated to an int, then BrushManager.create
				// and Symmetry.init run before the dialog closes.
				edit.putFloat("PREF_PENCIL_SPREAD", baseSpread);
				edit.putInt("PREF_PENCIL_TAPER", (int) taper);
				edit.commit();
				BrushManager.create();
				Symmetry.init();
				test = false;
				d.dismiss();
			}
		});
	}

}
