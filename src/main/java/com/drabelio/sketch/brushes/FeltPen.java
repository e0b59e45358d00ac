/*
 * Implements a felt-pen brush that records a stroke as points, per-point pressures and touch
 * events, and redraws it as one stroked path. onDown resets state and picks the paint. onMove
 * appends a point and rebuilds the whole path from the stored points. onUp draws the path onto the
 * layer canvas, packages the touches into a Stroke and clears everything again. The brush dialog
 * adds a cap-type selector that edits PaintManager.cap and rebuilds both paints. Cancel restores
 * the cap saved when the dialog opened, and OK stores it in shared preferences.
 */
package com.drabelio.sketch.brushes;

import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.dalvetec.painterfree.R;
import com.drabelio.custom.anim.interpolators.AccelInterpolator;
import com.drabelio.custom.anim.interpolators.Interpolator;
import com.drabelio.sketch.Attributes;
import com.drabelio.sketch.BrushDialog;
import com.drabelio.sketch.BrushManager;
import com.drabelio.sketch.CustomStrokeView;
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

public class FeltPen extends Brush {
	
	/**
	 * Gets one entry per recorded point (in onDown and each onMove), so it stays index-aligned
	 * with points.
	 */
	List<Float> pressures = new LinkedList<Float>();
	/**
	 * Counts draw() calls since the last touch event; each TouchEvent stores this count and onMove
	 * then resets it to zero.
	 */
	int drawCount;
	
	List<TouchEvent> touches = new LinkedList<TouchEvent>();

	private int paths = 8;
	/**
	 * Cap value saved when the dialog opens, so that Cancel can put PaintManager.cap back.
	 */
	private int prevCap;
	
	private Interpolator inter = new AccelInterpolator(.5f);
	/**
	 * Unblended base paint; onDown copies it back into paint whenever blending is off, undoing any
	 * earlier blended colour.
	 */
	private PaintTracer origPaint = new PaintTracer(Paint.ANTI_ALIAS_FLAG);
	
	public FeltPen(PaintTracer paint, boolean smooth) {
		this.type = 40;
		initialBright = 0;
		init(paint, smooth);
	}
	
	private void init(PaintTracer paint, boolean smooth) {
		
		origPaint.set(paint);
		origPaint.setStyle(Paint.Style.STROKE);
		// The stroke width is passed through the interpolator rather than taken directly from the
		// incoming paint.
		origPaint.setStrokeWidth(inter.interpolate(100, paint.getStrokeWidth(), 100));
		
		this.smooth = smooth;
		// The cursor radius is half the stroke width, and exactly zero becomes 1; for example a
		// width of 10 gives size 5 and a cursor circle of radius 3.
		this.size = paint.getStrokeWidth()/2;
		if(size == 0)
			size = 1;

		this.paint.set(paint);
		this.paint.setStrokeWidth(inter.interpolate(100, paint.getStrokeWidth(), 100));
		this.paint.setStyle(Paint.Style.STROKE);

		this.cursor.setStyle(Paint.Style.STROKE);
		this.cursor.setColor(0xFF444444);
		this.cursor.setDither(true);
		this.cursor.setStrokeJoin(Paint.Join.ROUND);
		this.cursor.setStrokeCap(Paint.Cap.ROUND);
		this.cursor.setStrokeWidth(2);
		this.cursor.setShadowLayer(2, 1, 1, 0xFFCCCCCC);
		
	}

	@Override
	public void onDown(int x, int y) { 
		// Clears any leftover points, pressures and touches so the new stroke starts empty.
		destroy();
		this.prevX = x;
		this.prevY = y;
		
		if(blend) {
			//Blend the brush color with the canvas
			int color = getBlendColor(x, y, paint.getColor(), (int)size, 
					origPaint.getAlpha());
			paint.setColor(Color.argb(Color.alpha(color), Color.red(color),
					Color.green(color), Color.blue(color)));
		}
		else {
			// Without blending the colour comes from origPaint, so a blended colour from an
			// earlier stroke does not carry over.
			paint.set(origPaint);
		}
		
		pressures.add(com.drabelio.sketch.Pressure.pressure);
		path.moveTo(prevX, prevY);
		points.add(new Point(x, y));
		// Records the paint before the shadow layer is applied; onUp clears the shadow again
		// before building the stroke.
		attributes.paint.set(paint);
		paint.applyShadowLayer();
		// The first touch event carries a draw count of 0 because nothing has been drawn yet.
		touches.add(new TouchEvent(x, y, Pressure.pressure, 0));
	}

	public void onMove(int x, int y) {
		
		points.add(new Point(x, y));
		pressures.add(Pressure.pressure);

		if(!points.isEmpty()) {
			// The path is rebuilt from every stored point on each move instead of being extended,
			// so smoothing can reshape earlier segments.
			path.rewind();
			if(!this.smooth) {
				Point p = points.get(0);
				path.moveTo(p.x, p.y);
				for(int i = 1; i < points.size(); i++) {
					p = points.get(i);
					path.lineTo(p.x, p.y);
				}
				// A non-smooth path is left open at the last point.
			}
			else
				quadSmooth(points, path);
			
			if(points.size() > 1) {
				Point p1 = points.get(1);
				Point p0 = points.get(0);
				Line line = new Line(p1,p0);
				int size = points.size();
				p0 = points.get(size-2);
				p1 = points.get(size-1);
				line.init(p0, p1);
				
			}
			
		}
	
		prevX = x;
		prevY = y;
		
		// Stores how many times the path was drawn since the previous event, then restarts the
		// count for the next segment.
		touches.add(new TouchEvent(x, y, Pressure.pressure, drawCount));
		drawCount = 0;
	}
	
	public Stroke onUp() { 
		// Called before the final touch event is added and before the path is committed to the
		// image canvas.
		attributes.blendAttributes.remember();
		
		touches.add(new TouchEvent(prevX, prevY, Pressure.pressure, drawCount));
		
		// In test mode the path is not drawn onto the layer image, but a Stroke is still returned.
		if(!test)
			draw(LayersManager.imageCanvas);
		
		Stroke stroke = null;
		if(!touches.isEmpty()) {
			paint.clearShadowLayer();
			// The shadow is cleared first so the paint state passed on with the stroke has no
			// shadow.
			stroke = getStroke();
		}
		
		// Runs after getStroke, which has already copied the touches, so clearing them does not
		// affect the returned stroke.
		destroy();
		return stroke;
	}
	
	public void onMultiDown(int x0, int y0, int x1, int y1) {
		// A second finger discards the stroke in progress; only the brush with index 0 forwards
		// the gesture to Hand.
		destroy();
		if(index == 0) {
			Hand.onMultiDown(x0, y0, x1, y1);
		}
	}
	
	public void onMultiMove(int x0, int y0, int x1, int y1) {
		if(index == 0) {
			Hand.onMultiMove(x0, y0, x1, y1);
		}
	}
	
	public void onMultiUp() {
		if(index == 0) {
			Hand.onMultiUp();
		}
	}
	
	public void draw(Canvas canvas) {
		canvas.drawPath(path, paint);
		drawCount++;
	}
	
	@Override
	public Brush copy() {
		// The copy is built from PaintManager.paint and the current smooth flag, not from this
		// brush's possibly blended paint.
		return new FeltPen(PaintManager.paint, smooth);
	}
	
	@Override
	public void destroy() {
		drawCount = 0;
		pressures.clear();
		path.rewind();
		points.clear();
		attributes.reset();
		touches.clear();
	}

	@Override
	public Stroke getStroke() {
		// The touch list is copied into attributes and then the attributes are copied, so later
		// clearing of this brush's lists does not change the Stroke.
		attributes.touches.clear();
		for(TouchEvent te: touches) {
			attributes.touches.add(te);
		}
		Attributes attributes = this.attributes.copy();
		return new Stroke(copy(), attributes);
	} 
	
	@Override
	public void drawCursor(Canvas canvas, int mouseX, int mouseY) {
		canvas.drawLine(mouseX-5, mouseY, mouseX+5, mouseY, cursor);
		canvas.drawLine(mouseX, mouseY-5, mouseX, mouseY+5, cursor);
		canvas.drawCircle(mouseX, mouseY, size-2, cursor);
	}

	@Override
	public String toString() {
		return "40";
	}
	
	@Override
	public void setupDialog(final BrushDialog dialog) {
		// Saved before any spinner change so that Cancel can restore it.
		prevCap = PaintManager.cap;
		
		final CustomStrokeView strokeView = (CustomStrokeView)dialog.findViewById(R.id.stroke_view);
		
		TextView description = (TextView)dialog.findViewById(R.id.description);
		description.setVisibility(View.GONE);
		
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(dialog.context);
		
		final TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
		params.span = 2;
		
		//Add to brush attributes
		TableRow rowType = new TableRow(dialog.context);		
		TextView typeText = new TextView(dialog.context);
		typeText.setText("Cap Type:");
		typeText.setTextColor(Color.BLACK);
		typeText.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
		rowType.addView(typeText);
		
		final Spinner capTypes = new Spinner(dialog.context);
		
		String[] items = new String[]{"Butt", "Round", "Square",};
		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(dialog.context, 
				android.R.layout.simple_spinner_item, items);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		capTypes.setAdapter(adapter);
		// Spinner positions 0 to 2 are stored directly as PaintManager.cap; each selection
		// rebuilds the shared paint, copies it into both paints and refreshes the preview.
		capTypes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				PaintManager.cap = position;
				PaintManager.create();
				paint.set(PaintManager.paint);
				origPaint.set(PaintManager.paint);
				strokeView.setBrush(FeltPen.this);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		// Shows the current cap; a selection made here runs the listener above as well.
		capTypes.setSelection(PaintManager.cap);
		rowType.addView(capTypes);
		
		TableLayout table = (TableLayout)dialog.findViewById(R.id.brush_attributes_table);
		// The cap row is inserted at position 2 of the attribute table.
		table.addView(rowType, 2);
		
		//This button restores factory brush settings
		Button restore_btn = (Button)dialog.findViewById(R.id.restore_btn);
		restore_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Factory cap is 1, the "Round" entry; setting the spinner runs its listener,
				// which rebuilds the paints.
				PaintManager.cap = 1;
				capTypes.setSelection(PaintManager.cap);
			}
		});
		
		//This button closes the brush dialog without saving edits
		Button cancel_btn = (Button)dialog.findViewById(R.id.cancel_btn);
		cancel_btn.setOnClickListener(new View.OnClickListener() {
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
				// Cancel restores the saved values and rebuilds both paints for the saved cap.
				PaintManager.cap = prevCap;
				PaintManager.create();
				paint.set(PaintManager.paint);
				origPaint.set(PaintManager.paint);
				test = false;
				dialog.dismiss();
			}
		});
		
		//This button closes the brush dialog while saving edits
		Button ok_btn = (Button)dialog.findViewById(R.id.ok_btn);
		ok_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//Save settings if accepted
				SharedPreferences.Editor edit = prefs.edit();
				// Only the cap is saved here; the brush manager and symmetry are then rebuilt with
				// the new settings.
				edit.putInt("PREF_PEN_CAP", PaintManager.cap);
				edit.commit();
				BrushManager.create();
				Symmetry.init();
				test = false;
				dialog.dismiss();
			}
		});
	}
	
}
