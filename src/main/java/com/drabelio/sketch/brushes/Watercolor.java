/*
 * Builds a filled, closed outline around the most recent stretch of touch points, with its
 * half-width scaled by pressure and narrowed toward both ends of that stretch. onDown clears the
 * previous stroke and seeds the path. Each onMove appends a point and its pressure, trims both
 * lists to the same window and recomputes their total length. It then rebuilds the outline with
 * newTaper and newSmooth (or straight edges) and copies it into path, which draw paints. onUp
 * paints once more onto the image canvas, packs the recorded touch events into a Stroke and
 * resets. setupDialog edits the taper length.
 */
package com.drabelio.sketch.brushes;

import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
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
import com.drabelio.sketch.LayersManager;
import com.drabelio.sketch.PaintManager;
import com.drabelio.sketch.PaintTracer;
import com.drabelio.sketch.PathTracer;
import com.drabelio.sketch.Pressure;
import com.drabelio.sketch.Stroke;
import com.drabelio.sketch.TouchEvent;

import custom.utils.Line;
import custom.utils.Point;

import java.util.LinkedList;
import java.util.List;

public class Watercolor extends Brush {

    float prevTaperMag;
    /**
     * Held as a whole number of at least 1: init truncates it and maps 0 to 1, and the dialog
     * keeps it in 1..100. It is fed to interpolate as taperMag * 10.
     */
    float taperMag;
    float initialRatio;
    /**
     * Base half-width at both tapered ends, size * initialRatio; newTaper multiplies it by the
     * oldest kept pressure.
     */
    float initialSize;
    /**
     * Counts draw calls since the last touch event; each move and up event stores it and then
     * resets it.
     */
    int drawCount;
    /**
     * Closed outline: left-side points from start to end, then right-side points from end back to
     * start.
     */
    List<Point> taperPoints = new LinkedList<>();
    /**
     * Scratch path rebuilt on each move and then copied into path, so path is replaced rather than
     * appended to.
     */
    PathTracer temp = new PathTracer();
    Interpolator interp = new LinearInterpolator();
    /**
     * Kept index-aligned with points; every add and trim touches both lists together.
     */
    List<Float> pressures = new LinkedList<>();

    /**
     * Every down, move and up event of the current stroke; getStroke copies them into the stroke's
     * attributes.
     */
    List<TouchEvent> touches = new LinkedList<>();
    /**
     * After init this is the constructor's own paint object, not a copy, so later style changes to
     * p also reach it.
     */
    PaintTracer origPaint = new PaintTracer(1);

    /**
     * Lengths summed into ints, so each segment's float length is truncated as it is added.
     */
    int totalMag, curMag;

    //only the last paths * 3 points are kept for the stroke
    private int paths = 8;
    /**
     * Taper length when the dialog opened, restored by Cancel.
     */
    private float prevTaper;

    public Watercolor(PaintTracer p, boolean smooth, float taperMag, float initialRatio) {
        // Also resets the shared static Brush.initialBright, so creating any Watercolor, including
        // via copy, affects that value.
        this.type = 11;
        Brush.initialBright = 0;
        init(p, smooth, taperMag, initialRatio);
    }

    private void init(PaintTracer p, boolean smooth, float taperMag, float initialRatio) {
        this.smooth = smooth;
        // Half of the stroke width, at least 1; width 10 with ratio 0.2 gives size 5 and
        // initialSize 1.
        size = p.getStrokeWidth() / 2;
        if (size == 0) size = 1;
        this.taperMag = (int) taperMag;
        if (this.taperMag == 0) this.taperMag = 1;
        origPaint = p;
        paint.set(p);
        // Alpha 200 becomes 100. Because copy passes this paint through init again, a copy's paint
        // starts at half this paint's alpha.
        paint.setAlpha((int) (p.getAlpha() * 0.5f));
        paint.setBlurMask(8, 1);
        this.initialRatio = initialRatio;
        initialSize = size * initialRatio;

        // Sets FILL on the caller's paint too; origPaint is that object, so onDown's
        // paint.set(origPaint) keeps the fill style.
        p.setStyle(Paint.Style.FILL);
        paint.setStyle(Paint.Style.FILL);

        cursor.setStyle(Paint.Style.STROKE);
        cursor.setColor(Color.DKGRAY);
        cursor.setDither(true);
        cursor.setStrokeJoin(Paint.Join.ROUND);
        cursor.setStrokeCap(Paint.Cap.ROUND);
        cursor.setStrokeWidth(2f);
        cursor.setShadowLayer(2.0f, 1.0f, 1.0f, Color.LTGRAY);

    }

    @Override
    public void onDown(int x, int y) {
        // Clears any leftover points, path and touches so the new stroke starts empty.
        destroy();
        prevX = x;
        prevY = y;
        //blend
        if (blend) {
            // Samples with a width of size * 2 here, but only size in onMove.
            int color = getBlendColor(x, y, paint.getColor(), (int) (size * 2), origPaint.getAlpha());
            paint.setColor(Color.argb(Color.alpha(color), Color.red(color), Color.green(color), Color.blue(color)));
        } else {
            paint.set(origPaint);
        }
        // The first pressure becomes pressures.get(0), which sets the end-cap width until trimming
        // drops it.
        pressures.add(Pressure.pressure);
        path.moveTo(prevX, prevY);
        temp.moveTo(prevX, prevY);
        points.add(new Point(x, y));
        // Captured before the shadow layer is applied.
        attributes.paint.set(paint);
        paint.applyShadowLayer();
        // Draw count 0, as nothing has been drawn for this stroke yet.
        touches.add(new TouchEvent(x, y, Pressure.pressure, 0));
    }

    @Override
    public void onMove(int x, int y) {
        points.add(new Point(x, y));
        pressures.add(Pressure.pressure);
        //blend
        if (blend) {
            int color = getBlendColor(x, y, paint.getColor(), (int) size, origPaint.getAlpha());
            paint.setColor(Color.argb(Color.alpha(color), Color.red(color), Color.green(color), Color.blue(color)));
        }
        // Once the list reaches 24 points the oldest are dropped until 22 remain, so the window
        // then grows 22, 23, 24 and trims again. Pressures are dropped with points to keep the
        // indexes aligned.
        if (points.size() >= paths * 3) {
            while (points.size() > paths * 3 - 2) {
                points.remove(0);
                pressures.remove(0);
            }
        }
        // Recomputed from scratch over the kept window; with one point the loop does not run and
        // it stays 0.
        totalMag = 0;
        Line line = new Line(prevX, prevY, x, y);
        for (int i = 0; i < points.size() - 1; i++) {
            line.init(points.get(i), points.get(i + 1));
            totalMag += line.getLength();
        }
        // Does nothing until there are 4 points (the down point plus three moves), so path stays
        // empty before then.
        newTaper();
        if (!taperPoints.isEmpty()) {
            temp.rewind();
            // Non-empty taperPoints hold at least 12 entries, 2 * (max + 2), so newSmooth always
            // gets enough points.
            if (!smooth) {
                Point first = taperPoints.get(0);
                temp.moveTo(first.x, first.y);
                for (int i = 1; i < taperPoints.size(); i++) {
                    Point p = taperPoints.get(i);
                    temp.lineTo(p.x, p.y);
                }
                temp.close();
            } else {
                newSmooth(taperPoints, temp);
            }
            if (points.size() > 1) {
                Point a, b;
                b = points.get(1);
                a = points.get(0);
                Line l = new Line(b, a);
                b = points.get(points.size() - 2);
                a = points.get(points.size() - 1);
                l.init(b, a);
            }

            path.set(temp);
        }
        prevX = x;
        prevY = y;
        // Records how many draws happened since the previous event, then starts the count again.
        touches.add(new TouchEvent(x, y, Pressure.pressure, drawCount));
        drawCount = 0;
    }

    @Override
    public Stroke onUp() {
        // Stores the blend attributes before the stroke is committed.
        attributes.blendAttributes.remember();
        touches.add(new TouchEvent(prevX, prevY, Pressure.pressure, drawCount));
        // Skipped in test mode, where the dialog preview draws instead.
        if (!test)
            draw(LayersManager.imageCanvas);
        Stroke stroke = null;
        if(!touches.isEmpty()) {
            // The shadow is cleared before getStroke, so the copied brush paint has no shadow.
            paint.clearShadowLayer();
            stroke = getStroke();
        }
        // Must follow getStroke, since destroy clears the touches that getStroke reads.
        destroy();
        return stroke;
    }

    @Override
    public void onMultiDown(int x1, int y1, int x2, int y2) {
        // A second finger discards the partial stroke; only the brush with index 0 passes the
        // gesture on to Hand.
        destroy();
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
        // Outside test mode the canvas argument is ignored and the image canvas is used.
        if (!test) canvas = LayersManager.imageCanvas;
        float alpha = PaintManager.alpha;
        // In pressure modes 1 and 2 alpha is scaled by pressure: 200 at pressure 0.5 gives 100,
        // and at 1.5 gives 300, capped to 255.
        alpha = alpha * ( Pressure.mode == 1 || Pressure.mode == 2 ? Pressure.pressure : 1);
        if(alpha > 255) alpha = 255;
        paint.setAlpha((int)alpha);

        if (canvas != null) canvas.drawPath(path, paint);
        drawCount++;
    }

    @Override
    public Brush copy() {
        PaintTracer paint = new PaintTracer(1);
        paint.set(this.paint);
        // The constructor runs init again on the copied paint, recomputing size and initialSize
        // from its stroke width.
        return new Watercolor(paint, smooth, taperMag, initialRatio);
    }

    @Override
    public void destroy() {
        // Resets all per-stroke state.
        drawCount = 0;
        pressures.clear();
        path.rewind();
        temp.rewind();
        points.clear();
        taperPoints.clear();
        attributes.reset();
        totalMag = 0;
        touches.clear();
    }

    @Override
    public Stroke getStroke() {
        // Replaces the attribute touches with this stroke's events before snapshotting, so the
        // Stroke gets its own copy of the attributes.
        attributes.touches.clear();
        for(TouchEvent touch : touches) attributes.touches.add(touch);
        Attributes a = attributes.copy();
        return new Stroke(copy(), a);
    }

    @Override
    public void drawCursor(Canvas canvas, int x, int y) {
        // A 10-pixel cross at the touch point.
        canvas.drawLine(x - 5, y, x + 5, y, cursor);
        canvas.drawLine(x, y - 5, x, y + 5, cursor);
        if (!pressures.isEmpty()) {
            float p = pressures.get(pressures.size() - 1);
            // Radius follows the latest pressure: size 5 at pressure 0.8 gives 2.
            canvas.drawCircle(x, y, size / 2 * p, cursor);
        }
    }

    /**
     * Needs at least 4 points. Each side starts with an end cap: a point offset perpendicular by
     * the end width, plus a point half the first segment's length further forward. Left-side
     * points are appended and right-side points prepended, so joining the two lists walks around
     * the shape.
     */
    private void newTaper() {
        if (points.size() >= 4) {
            taperPoints.clear();
            curMag = 0;
            List<Point> points1 = new LinkedList<>();
            List<Point> points2 = new LinkedList<>();
            Point a, b, c;
            //for first seg
            Line line = new Line(points.get(0), points.get(1));
            float angle = line.getAngle();
            float ax = (float) (points.get(0).x + pressures.get(0) * initialSize * Math.cos(angle + Math.PI / 2));
            float ay = (float) (points.get(0).y + pressures.get(0) * initialSize * Math.sin(angle + Math.PI / 2));
            float bx = (float) (points.get(0).x + pressures.get(0) * initialSize * Math.cos(angle - Math.PI / 2));
            float by = (float) (points.get(0).y + pressures.get(0) * initialSize * Math.sin(angle - Math.PI / 2));
            float cx = (float) (ax + line.getLength() / 2f * Math.cos(angle));
            float cy = (float) (ay + line.getLength() / 2f * Math.sin(angle));
            float dx = (float) (bx + line.getLength() / 2f * Math.cos(angle));
            float dy = (float) (by + line.getLength() / 2f * Math.sin(angle));
            points1.add(new Point(ax, ay));
            points2.add(new Point(bx, by));
            points1.add(new Point(cx, cy));
            points2.add(new Point(dx, dy));

            // Rounds the count down to 4 plus a multiple of 3 (22 and 23 both give 22, 7 gives 7);
            // up to two newest points wait for a later move.
            int max = ((points.size() - 4) / 3) * 3 + 4;

            //build radius
            for (int i = 0; i < max; i++) {
                a = points.get(i);
                if (i + 1 < max)
                    b = points.get(i + 1);
                else
                    break;
                if (i + 2 < max)
                    c = points.get(i + 2);
                else
                    break;

                line.init(a, b);
                curMag += line.getLength();
                float r;
                // Distance is measured from whichever end is nearer, so the width moves from the
                // end width toward size times pressure over the taper length from both ends.
                if (curMag < totalMag / 2) {
                    r = pressures.get(0) * initialSize + interp.interpolate(size * pressures.get(i) - pressures.get(0) * initialSize, (float) curMag, taperMag * 10f);
                } else {
                    r = pressures.get(0) * initialSize + interp.interpolate(size * pressures.get(i) - pressures.get(0) * initialSize, (float) (totalMag - curMag), taperMag * 10f);
                }

                line.init(a, c);
                angle = line.getAngle();
                ax = (float) (b.x + r * Math.cos(angle + Math.PI / 2));
                ay = (float) (b.y + r * Math.sin(angle + Math.PI / 2));
                bx = (float) (b.x + r * Math.cos(angle - Math.PI / 2));
                by = (float) (b.y + r * Math.sin(angle - Math.PI / 2));
                points1.add(new Point(ax, ay));
                // Prepended so the right side runs backward from the end to the start.
                points2.add(0, new Point(bx, by));
            }

            a = points.get(max - 2);
            b = points.get(max - 1);

            //for last point
            line.init(a, b);
            angle = line.getAngle();
            // The end cap mirrors the start cap at points[max - 1], reusing the oldest pressure,
            // with extra points half a segment beyond the end.
            ax = (float) (b.x + pressures.get(0) * initialSize * Math.cos(angle + Math.PI / 2));
            ay = (float) (b.y + pressures.get(0) * initialSize * Math.sin(angle + Math.PI / 2));
            bx = (float) (b.x + pressures.get(0) * initialSize * Math.cos(angle - Math.PI / 2));
            by = (float) (b.y + pressures.get(0) * initialSize * Math.sin(angle - Math.PI / 2));
            cx = (float) (ax + line.getLength() / 2f * Math.cos(angle));
            cy = (float) (ay + line.getLength() / 2f * Math.sin(angle));
            dx = (float) (bx + line.getLength() / 2f * Math.cos(angle));
            dy = (float) (by + line.getLength() / 2f * Math.sin(angle));

            points1.add(new Point(ax, ay));
            points2.add(0, new Point(bx, by));
            points1.add(new Point(cx, cy));
            points2.add(0, new Point(dx, dy));

            for (Point p : points1) {
                taperPoints.add(p);
            }
            for (Point p : points2) {
                taperPoints.add(p);
            }

        }
    }

    /**
     * The local size and temp hide the fields of the same name. The outline is split at mid, where
     * the right side begins. The left half is walked in groups of three: two control points,
     * ending at the midpoint between i + 1 and i + 3 so that the curves join smoothly, or at i + 2
     * for the last short group. A curve across the end cap joins the halves, the right half
     * repeats the pattern, and a final curve through the last point and point 0 closes at point 1.
     */
    private void newSmooth(List<Point> points, PathTracer path) {
        PathTracer temp = new PathTracer();
        int size = points.size();
        // Below 8 points the target path is left unchanged.
        if (size >= 8) {
            Point a, b, c, d;
            int mid = size / 2;
            a = points.get(1);
            temp.moveTo(a.x, a.y);
            for (int i = 2; i < mid; i += 3) {
                if (i + 3 < mid) {
                    a = points.get(i);
                    b = points.get(i + 1);
                    d = points.get(i + 3);
                    Line line = new Line(b, d);
                    c = line.getCenter();
                    temp.cubicTo(a.x, a.y, b.x, b.y, c.x, c.y);
                } else if (i + 2 < mid) {
                    a = points.get(i);
                    b = points.get(i + 1);
                    c = points.get(i + 2);
                    temp.cubicTo(a.x, a.y, b.x, b.y, c.x, c.y);
                }
            }
            a = points.get(mid - 1);
            b = points.get(mid);
            c = points.get(mid + 1);
            temp.cubicTo(a.x, a.y, b.x, b.y, c.x, c.y);
            for (int i = mid + 1; i < size - 1; i += 3) {
                if (i + 3 < size) {
                    a = points.get(i);
                    b = points.get(i + 1);
                    d = points.get(i + 3);
                    Line line = new Line(b, d);
                    c = line.getCenter();
                    temp.cubicTo(a.x, a.y, b.x, b.y, c.x, c.y);
                } else if (i + 2 < size - 1) {
                    a = points.get(i);
                    b = points.get(i + 1);
                    c = points.get(i + 2);
                    temp.cubicTo(a.x, a.y, b.x, b.y, c.x, c.y);
                }
            }
            a = points.get(size - 1);
            b = points.get(0);
            temp.cubicTo(a.x, a.y, b.x, b.y, points.get(1).x, points.get(1).y);
            temp.close();
            path.set(temp);
        }
    }

    @Override
    public void setupDialog(final BrushDialog dialog) {
        // Saved so Cancel can undo slider changes.
        prevTaper = taperMag;
        final CustomStrokeView strokeView = (CustomStrokeView) dialog.findViewById(R.id.stroke_view);
        TextView description = (TextView)dialog.findViewById(R.id.description);
        description.setVisibility(View.GONE);
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(dialog.context);
        TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
        params.span = 2;

        TableLayout tb = (TableLayout) dialog.findViewById(R.id.brush_attributes_table);

        TableRow taperRow = new TableRow(dialog.context);
        TextView taperLbl = new TextView(dialog.context);
        taperLbl.setTextColor(Color.BLACK);
        taperLbl.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
        taperLbl.setText("Taper Length:");
        taperRow.addView(taperLbl);
        final TextView taperValue = new TextView(dialog.context);
        taperValue.setTextColor(Color.BLACK);
        taperValue.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
        taperValue.setText("" + (int) taperMag);
        taperValue.setGravity(Gravity.RIGHT);
        taperRow.addView(taperValue);
        // Inserted as rows 2 and 3, so the table must already have at least two rows.
        tb.addView(taperRow, 2);

        TableRow taperRow2 = new TableRow(dialog.context);
        final SeekBar taper = new SeekBar(dialog.context);
        taper.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Slider 0..99 maps to taper length 1..100; the preview is redrawn on each change.
                taperMag = progress + 1;
                taperValue.setText("" + (int) taperMag);
                strokeView.setBrush(Watercolor.this);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        taper.setMax(99);
        // The listener is already attached, so a change of progress here also updates the label
        // and preview.
        taper.setProgress((int) (taperMag - 1));
        taperRow2.addView(taper, params);
        tb.addView(taperRow2, 3);


        Button restore = (Button) dialog.findViewById(R.id.restore_btn);
        restore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Default length 20; moving the slider to 19 sets taperMag through the listener.
                taperMag = 20;
                taper.setProgress((int) (taperMag - 1));
            }
        });

        Button cancel = (Button) dialog.findViewById(R.id.cancel_btn);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Restores the static finger, filter and guide settings from their saved copies
            	// along with the taper length.
            	FatFinger.active = FatFinger.prevActive;
            	FatFinger.fatMag = FatFinger.prevFatMag;
            	FatFinger.mode = FatFinger.prevMode;
            	FatFinger.angleOffset = FatFinger.prevAngleOffset;
            	LazyFinger.active = LazyFinger.prevActive;
            	LazyFinger.radius = LazyFinger.prevRadius;
            	TouchFilter.touchFilter = TouchFilter.prevTouchFilter;
            	TangentGuide.active = TangentGuide.prevActive;
                taperMag = prevTaper;
                test = false;
                dialog.dismiss();
            }
        });
        Button ok = (Button) dialog.findViewById(R.id.ok_btn);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor edit = prefs.edit();
                // The taper is stored as an int, then the brushes and symmetry are rebuilt from
                // settings.
                edit.putFloat("PREF_MARKER_INITIAL", initialRatio);
                edit.putInt("PREF_MARKER_TAPER", (int)taperMag);
                edit.commit();
                BrushManager.create();
                Symmetry.init();
                test = false;
                dialog.dismiss();
            }
        });
    }


}
