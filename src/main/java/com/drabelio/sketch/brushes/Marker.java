/*
 * Draws a marker stroke as a filled outline that is narrow at both ends and wider in the middle,
 * rebuilt from every touch point on each move. onDown resets the per-stroke state and picks the
 * paint, onMove records the point and pressure and calls newTaper to compute the outline. The
 * outline then goes into path, either as a polygon or through newSmooth as cubic curves. onUp
 * draws path onto the layer canvas and packages the recorded touches into a Stroke before clearing
 * everything. setupDialog adds taper controls to the brush dialog and either saves them to
 * preferences or restores the earlier values.
 */
package com.drabelio.sketch.brushes;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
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
import com.drabelio.sketch.LayersManager;
import com.drabelio.sketch.PaintTracer;
import com.drabelio.sketch.PathTracer;
import com.drabelio.sketch.Pressure;
import com.drabelio.sketch.Stroke;
import com.drabelio.sketch.TouchEvent;

import custom.utils.Debugger;
import custom.utils.Line;
import custom.utils.Point;

import java.util.LinkedList;
import java.util.List;

/**
 * Marker brush; the inherited points, pressures and touches lists grow together during a stroke
 * and are all emptied by destroy.
 */
public class Marker extends Brush {

    /**
     * Closed outline from the last newTaper call: the left side forward, then the right side back
     * from the end to the start.
     */
    List<Point> taperPoints = new LinkedList<Point>();
    /**
     * Fraction of size used as the half-width at the stroke ends; the dialog keeps it in 0 to 1.
     */
    float initialRatio;
    /**
     * Running length along the points, restarted on every newTaper pass.
     */
    int curMag;
    /**
     * Stroke length so far, kept as an int; the fractional part is dropped after each addition.
     * For example, adding segments of 2.5 and 2.5 gives 2 and then 4.
     */
    int totalMag;
    /**
     * Taper length setting, never below 1; newTaper passes ten times this value to the
     * interpolator.
     */
    float taperMag;
    float prevTaperMag;
    /**
     * Scratch outline built on each move and then copied into path.
     */
    PathTracer temp = new PathTracer();
    Interpolator interp = new LinearInterpolator();
    /**
     * One pressure per entry in points, so pressures.get(k) belongs to points.get(k).
     */
    List<Float> pressures = new LinkedList<Float>();
    /**
     * Value saved when the dialog opens, so that Cancel can restore it.
     */
    private float prevInitial;
    private float prevTaper;
    /**
     * Always recomputed as size * initialRatio whenever either value changes.
     */
    float initialSize;
    /**
     * Touch events recorded for the stroke and copied into the attributes by getStroke.
     */
    List<TouchEvent> touches = new LinkedList<TouchEvent>();
    PaintTracer origPaint = new PaintTracer(Paint.ANTI_ALIAS_FLAG);

    public Marker(PaintTracer p, boolean s, float t, float i) {
        type = 7;
        init(p, s, t, i);
    }

    /**
     * origPaint becomes the caller's object itself, so the FILL style set below also reaches the
     * paint that onDown copies back. paint is copied before that change and keeps the earlier
     * style until then.
     */
    private void init(PaintTracer p, boolean s, float t, float i) {
        smooth = s;
        // The stroke width is used as a diameter, so size is a half-width; a zero width becomes 1
        // so that the outline never collapses.
        size = p.getStrokeWidth() / 2;
        if (size == 0)
            size = 1;
        // Fractional taper values are truncated, and 0 is raised to 1.
        taperMag = (int) t;
        if (taperMag == 0)
            taperMag = 1;
        origPaint = p;
        paint.set(p);
        initialRatio = i;
        initialSize = size * initialRatio;
        p.setStyle(Style.FILL);
        cursor.setStyle(Style.STROKE);
        cursor.setColor(Color.DKGRAY);
        cursor.setDither(true);
        cursor.setStrokeJoin(Join.ROUND);
        cursor.setStrokeCap(Cap.ROUND);
        cursor.setStrokeWidth(2);
        cursor.setShadowLayer(2, 1, 1, Color.LTGRAY);
    }

    @Override
    public void onDown(int x, int y) {
        // Clears whatever a previous or interrupted stroke left behind before the new one starts.
        destroy();
        prevX = x;
        prevY = y;
        if (blend) {
            // In blend mode the colour comes from getBlendColor, which receives the touch
            // position, the current colour, the width and the original alpha. Its result is split
            // and rebuilt into ARGB components.
            int src = getBlendColor(x, y, paint.getColor(), (int) paint.getStrokeWidth(),
                    origPaint.getAlpha());
            paint.setColor(Color.argb(Color.alpha(src), Color.red(src), Color.green(src),
                    Color.blue(src)));
        } else {
            paint.set(origPaint);
        }
        pressures.add(Pressure.pressure);
        path.moveTo(prevX, prevY);
        temp.moveTo(prevX, prevY);
        points.add(new Point(x, y));
        // The attributes take the paint before applyShadowLayer is called on it.
        attributes.paint.set(paint);
        paint.applyShadowLayer();
        touches.add(new TouchEvent(x, y, Pressure.pressure, 0));
    }

    @Override
    public void onMove(int x, int y) {
        Line l = new Line(prevX, prevY, x, y);
        // Every segment adds to the total length, which newTaper uses to decide on which side of
        // the midpoint each vertex lies.
        totalMag += l.getLength();
        points.add(new Point(x, y));
        pressures.add(Pressure.pressure);
        // The outline is rebuilt from all points each time, so the cost grows with the stroke
        // length. It stays empty until at least four points exist.
        newTaper();
        if (!taperPoints.isEmpty()) {
            temp.rewind();
            // Without smoothing, the outline points are joined by straight lines into a closed
            // polygon.
            if (!smooth) {
                Point p = taperPoints.get(0);
                temp.moveTo(p.x, p.y);
                for (int i = 1; i < taperPoints.size(); i++) {
                    p = taperPoints.get(i);
                    temp.lineTo(p.x, p.y);
                }
                temp.close();
            } else {
                newSmooth(taperPoints, temp);
            }
            if (points.size() > 1) {
                Point po = points.get(1);
                Point pk = points.get(0);
                l = new Line(po, pk);
                int s = points.size();
                Point pi = points.get(s - 2);
                Point pj = points.get(s - 1);
                l.init(pi, pj);
            }
            // Once the outline exists, path is replaced on every move.
            path.set(temp);
        }
        prevX = x;
        prevY = y;
        touches.add(new TouchEvent(x, y, Pressure.pressure, 0));
    }

    @Override
    public Stroke onUp() {
        attributes.blendAttributes.remember();
        // The closing event repeats the last move position with the current pressure.
        touches.add(new TouchEvent(prevX, prevY, Pressure.pressure, 0));
        Debugger.print("test = " + test);
        // While the dialog preview is active (test is set), nothing is drawn onto the layer
        // canvas.
        if (!test)
            draw(LayersManager.imageCanvas);
        Stroke stroke = null;
        if (!touches.isEmpty()) {
            // The shadow is cleared before the Stroke is built, so the stroke's copied paint
            // carries no shadow from applyShadowLayer.
            paint.clearShadowLayer();
            // touches is never empty here, because an event was added just above.
            stroke = getStroke();
        }
        // All per-stroke state is cleared only after getStroke has taken its copies.
        destroy();
        return stroke;
    }

    @Override
    public void onMultiDown(int x1, int y1, int x2, int y2) {
        // A second finger abandons the single-finger stroke in progress.
        destroy();
        // Only the brush with index 0 forwards multi-touch gestures to Hand, which avoids handling
        // the same gesture more than once.
        if (index == 0)
            Hand.onMultiDown(x1, y1, x2, y2);
    }

    @Override
    public void onMultiMove(int x1, int y1, int x2, int y2) {
        if (index == 0)
            Hand.onMultiMove(x1, y1, x2, y2);
    }

    @Override
    public void onMultiUp() {
        if (index == 0)
            Hand.onMultiUp();
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawPath(path, paint);
    }

    @Override
    public Brush copy() {
        // The copy is built through the constructor, which halves the stroke width again and sets
        // FILL on the new paint.
        PaintTracer p = new PaintTracer(Paint.ANTI_ALIAS_FLAG);
        p.set(paint);
        return new Marker(p, smooth, taperMag, initialRatio);
    }

    @Override
    public void destroy() {
        pressures.clear();
        path.rewind();
        temp.rewind();
        points.clear();
        taperPoints.clear();
        // totalMag is reset here, while curMag is reset at the start of each newTaper pass.
        attributes.reset();
        totalMag = 0;
        touches.clear();
    }

    @Override
    public Stroke getStroke() {
        // The attribute touch list is refilled from this stroke's events, and then both the
        // attributes and the brush are copied into the Stroke.
        attributes.touches.clear();
        for (TouchEvent t : touches) {
            attributes.touches.add(t);
        }
        Attributes a = attributes.copy();
        return new Stroke(copy(), a);
    }

    @Override
    public void drawCursor(Canvas canvas, int x, int y) {
        // A crosshair 10 pixels wide is always drawn. The circle appears only during a stroke,
        // with radius size times the latest pressure.
        canvas.drawLine(x - 5, y, x + 5, y, cursor);
        canvas.drawLine(x, y - 5, x, y + 5, cursor);
        if (!pressures.isEmpty()) {
            float pressure = pressures.get(pressures.size() - 1);
            canvas.drawCircle(x, y, size * pressure, cursor);
        }
    }

    // Builds the closed outline of the tapered stroke: the left side runs
    // forward, the right side is collected in reverse.
    private void newTaper() {
        // With fewer than four points, taperPoints keeps its previous contents, which destroy
        // empties at the start of a stroke.
        if (points.size() >= 4) {
            taperPoints.clear();
            curMag = 0;
            List<Point> rightSide = new LinkedList<Point>();
            List<Point> leftSide = new LinkedList<Point>();
            Point i, j, k;
            float a, b, c, d;
            i = points.get(0);
            j = points.get(1);
            Line line = new Line(i, j);
            float angle = line.getAngle();
            // The start cap is offset perpendicular to the first segment by pressures.get(0) *
            // initialSize. (a, b) lies on the +90° side and (c, d) on the -90° side.
            a = (float) (i.x + (pressures.get(0) * initialSize)
                    * Math.cos(angle + (Math.PI / 2.0)));
            b = (float) (i.y + (pressures.get(0) * initialSize)
                    * Math.sin(angle + (Math.PI / 2.0)));
            c = (float) (i.x + (pressures.get(0) * initialSize)
                    * Math.cos(angle - (Math.PI / 2.0)));
            d = (float) (i.y + (pressures.get(0) * initialSize)
                    * Math.sin(angle - (Math.PI / 2.0)));
            // Each cap point gets a second point moved half the first segment's length along the
            // stroke direction.
            float dist = line.getLength() / 2;
            float midx1 = (float) (a + dist * Math.cos(angle));
            float midy1 = (float) (b + dist * Math.sin(angle));
            float midx2 = (float) (c + dist * Math.cos(angle));
            float midy2 = (float) (d + dist * Math.sin(angle));
            leftSide.add(new Point(a, b));
            rightSide.add(new Point(c, d));
            leftSide.add(new Point(midx1, midy1));
            rightSide.add(new Point(midx2, midy2));
            // only whole groups of three points past the first four are used
            int fit = (points.size() - 4) / 3 * 3 + 4;
            // The loop runs for k0 = 0 to fit - 3, producing one vertex per middle point j. With 4
            // points it makes two vertices on each side.
            for (int k0 = 0; k0 < fit; k0++) {
                i = points.get(k0);
                if (k0 + 1 < fit) {
                    j = points.get(k0 + 1);
                } else {
                    break;
                }
                if (k0 + 2 < fit) {
                    k = points.get(k0 + 2);
                } else {
                    break;
                }
                line.init(i, j);
                // curMag becomes the length from the first point to j, the vertex being widened.
                curMag += line.getLength();
                float thickness;
                // Before half of totalMag, the distance passed to the interpolator is measured
                // from the start. After it, the distance is measured from the end (totalMag -
                // curMag), so both ends taper. The halving is integer division: 9 gives 4.
                if (curMag < totalMag / 2) {
                    thickness = pressures.get(0)
                            * initialSize
                            + interp.interpolate(size * pressures.get(0) - initialSize
                                    * pressures.get(k0), curMag, taperMag * 10);
                } else {
                    thickness = pressures.get(0)
                            * initialSize
                            + interp.interpolate(size * pressures.get(0) - initialSize
                                    * pressures.get(k0), totalMag - curMag, taperMag * 10);
                }
                // The normal at j is taken from the chord i to k across j, not from a single
                // segment, so it follows the bend at that point.
                line.init(i, k);
                angle = line.getAngle();
                a = (float) (j.x + thickness * Math.cos(angle + (Math.PI / 2.0)));
                b = (float) (j.y + thickness * Math.sin(angle + (Math.PI / 2.0)));
                c = (float) (j.x + thickness * Math.cos(angle - (Math.PI / 2.0)));
                d = (float) (j.y + thickness * Math.sin(angle - (Math.PI / 2.0)));
                leftSide.add(new Point(a, b));
                // Inserting at the front reverses the right side, so appending it after the left
                // side traces the outline back toward the start.
                rightSide.add(0, new Point(c, d));
            }
            // The end cap uses the last fitted segment and is pushed half that segment's length
            // beyond the final point.
            i = points.get(fit - 2);
            j = points.get(fit - 1);
            line.init(i, j);
            angle = line.getAngle();
            a = (float) (j.x + (pressures.get(0) * initialSize)
                    * Math.cos(angle + (Math.PI / 2.0)));
            b = (float) (j.y + (pressures.get(0) * initialSize)
                    * Math.sin(angle + (Math.PI / 2.0)));
            c = (float) (j.x + (pressures.get(0) * initialSize)
                    * Math.cos(angle - (Math.PI / 2.0)));
            d = (float) (j.y + (pressures.get(0) * initialSize)
                    * Math.sin(angle - (Math.PI / 2.0)));
            dist = line.getLength() / 2;
            midx1 = (float) (a + dist * Math.cos(angle));
            midy1 = (float) (b + dist * Math.sin(angle));
            midx2 = (float) (c + dist * Math.cos(angle));
            midy2 = (float) (d + dist * Math.sin(angle));
            leftSide.add(new Point(a, b));
            rightSide.add(0, new Point(c, d));
            leftSide.add(new Point(midx1, midy1));
            rightSide.add(0, new Point(midx2, midy2));
            for (Point p : leftSide) {
                taperPoints.add(p);
            }
            for (Point p : rightSide) {
                taperPoints.add(p);
            }
        }
    }

    /**
     * Only runs for 8 or more points, which newTaper always meets because it produces 2 * fit + 4
     * points (at least 12). The first half holds the left side and the second half the reversed
     * right side. Each cubic uses two points as controls and ends either on the next point or on
     * the midpoint between the second control and the point after it.
     */
    private void newSmooth(List<Point> points, PathTracer path) {
        PathTracer temp = new PathTracer();
        Point i, j, k, l;
        int fit;
        int s = points.size();
        if (s >= 8) {
            // For example, with s = 12 and fit = 6, the curves are p2,p3→p4, then p5,p6→p7, then
            // p7,p8→mid(p8,p10), then p11,p0→p1.
            fit = (s / 2);
            j = points.get(1);
            temp.moveTo(j.x, j.y);
            for (int i0 = 2; i0 < fit; i0 += 3) {
                if (i0 + 3 < fit) {
                    i = points.get(i0);
                    j = points.get(i0 + 1);
                    l = points.get(i0 + 3);
                    k = new Line(j, l).getCenter();
                    temp.cubicTo(i.x, i.y, j.x, j.y, k.x, k.y);
                } else if (i0 + 2 < fit) {
                    i = points.get(i0);
                    j = points.get(i0 + 1);
                    k = points.get(i0 + 2);
                    temp.cubicTo(i.x, i.y, j.x, j.y, k.x, k.y);
                }
            }
            // This curve bridges the left half to the right half at the end cap.
            i = points.get(fit - 1);
            j = points.get(fit);
            k = points.get(fit + 1);
            temp.cubicTo(i.x, i.y, j.x, j.y, k.x, k.y);
            for (int i0 = fit + 1; i0 < s - 1; i0 += 3) {
                if (i0 + 3 < s) {
                    i = points.get(i0);
                    j = points.get(i0 + 1);
                    l = points.get(i0 + 3);
                    k = new Line(j, l).getCenter();
                    temp.cubicTo(i.x, i.y, j.x, j.y, k.x, k.y);
                } else if (i0 + 2 < s - 1) {
                    i = points.get(i0);
                    j = points.get(i0 + 1);
                    k = points.get(i0 + 2);
                    temp.cubicTo(i.x, i.y, j.x, j.y, k.x, k.y);
                }
            }
            // The last curve wraps through point 0 back to point 1, where the path started.
            i = points.get(s - 1);
            j = points.get(0);
            k = points.get(1);
            temp.cubicTo(i.x, i.y, j.x, j.y, k.x, k.y);
            temp.close();
            path.set(temp);
        }
    }

    @Override
    public void setupDialog(final BrushDialog brushDialog) {
        // These values are stored so that the Cancel button can restore them.
        prevTaper = taperMag;
        prevInitial = initialRatio;
        final CustomStrokeView strokeView = (CustomStrokeView) brushDialog
                .findViewById(R.id.stroke_view);
        TextView desc = (TextView) brushDialog.findViewById(R.id.description);
        desc.setVisibility(View.GONE);
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(brushDialog.context);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT; a span of 2 lets each seek bar cover both
        // table columns.
        TableRow.LayoutParams params = new TableRow.LayoutParams(-1, -2);
        params.span = 2;
        TableLayout tb = (TableLayout) brushDialog.findViewById(R.id.brush_attributes_table);
        TableRow tableRow = new TableRow(brushDialog.context);
        TextView view = new TextView(brushDialog.context);
        view.setTextColor(Color.BLACK);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
        view.setText("Taper Length:");
        tableRow.addView(view);
        final TextView taperValue = new TextView(brushDialog.context);
        taperValue.setTextColor(Color.BLACK);
        taperValue.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
        taperValue.setText("0");
        taperValue.setGravity(Gravity.RIGHT);
        tableRow.addView(taperValue);
        // Four rows are inserted at table positions 2 to 5: the taper label, the taper bar, the
        // initial label and the initial bar.
        tb.addView(tableRow, 2);
        tableRow = new TableRow(brushDialog.context);
        final SeekBar taper = new SeekBar(brushDialog.context);
        taper.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                    boolean fromUser) {
                // Progress 0 to 99 maps to a taper of 1 to 100, matching the minimum of 1 set in
                // init.
                taperMag = progress + 1;
                taperValue.setText((int) taperMag + "");
                // Handing this brush to the preview view again shows the new setting.
                strokeView.setBrush(Marker.this);
            }
        });
        taper.setMax(99);
        // setProgress is called after the listener is attached, so a changed value updates the
        // label and the preview.
        taper.setProgress((int) (taperMag - 1));
        tableRow.addView(taper, params);
        tb.addView(tableRow, 3);
        tableRow = new TableRow(brushDialog.context);
        view = new TextView(brushDialog.context);
        view.setTextColor(Color.BLACK);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
        view.setText("Initial Taper:");
        tableRow.addView(view);
        final TextView initialValue = new TextView(brushDialog.context);
        initialValue.setTextColor(Color.BLACK);
        initialValue.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
        initialValue.setText("0");
        initialValue.setGravity(Gravity.RIGHT);
        tableRow.addView(initialValue);
        tb.addView(tableRow, 4);
        tableRow = new TableRow(brushDialog.context);
        final SeekBar initial = new SeekBar(brushDialog.context);
        initial.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                    boolean fromUser) {
                // Progress 0 to 100 maps to a ratio of 0 to 1; initialSize must follow it, because
                // newTaper reads only initialSize.
                initialRatio = progress / 100f;
                initialSize = size * initialRatio;
                initialValue.setText(progress + "");
                strokeView.setBrush(Marker.this);
            }
        });
        initial.setMax(100);
        initial.setProgress((int) (initialRatio * 100));
        tableRow.addView(initial, params);
        tb.addView(tableRow, 5);
        Button restore = (Button) brushDialog.findViewById(R.id.restore_btn);
        restore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Defaults are a taper of 20 and a ratio of 0.5. initialSize is recomputed by the
                // initial bar's listener when its progress changes.
                taperMag = 20;
                initialRatio = 0.5f;
                taper.setProgress((int) (taperMag - 1));
                initial.setProgress((int) (initialRatio * 100));
            }
        });
        Button cancel = (Button) brushDialog.findViewById(R.id.cancel_btn);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel puts the saved FatFinger, LazyFinger, TouchFilter and TangentGuide
                // settings back, then restores this brush's own taper values.
                FatFinger.active = FatFinger.prevActive;
                FatFinger.fatMag = FatFinger.prevFatMag;
                FatFinger.mode = FatFinger.prevMode;
                FatFinger.angleOffset = FatFinger.prevAngleOffset;
                LazyFinger.active = LazyFinger.prevActive;
                LazyFinger.radius = LazyFinger.prevRadius;
                TouchFilter.touchFilter = TouchFilter.prevTouchFilter;
                TangentGuide.active = TangentGuide.prevActive;
                taperMag = prevTaper;
                initialRatio = prevInitial;
                initialSize = size * initialRatio;
                test = false;
                brushDialog.dismiss();
            }
        });
        Button ok = (Button) brushDialog.findViewById(R.id.ok_btn);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The taper is stored as an int under PREF_MARKER_TAPER and the ratio as a float
                // under PREF_MARKER_INITIAL, before BrushManager.create and Symmetry.init are
                // called.
                Editor e = prefs.edit();
                e.putFloat("PREF_MARKER_INITIAL", initialRatio);
                e.putInt("PREF_MARKER_TAPER", (int) taperMag);
                e.commit();
                BrushManager.create();
                Symmetry.init();
                test = false;
                brushDialog.dismiss();
            }
        });
    }

}
