/*
 * Draws a fur brush: touch points are smoothed into a path, and each draw call walks the new
 * stretch of that path, stamping clusters of short random hairs that fan around the reversed
 * stroke direction, each hair with a random length and brightness shift. onDown resets state and
 * starts the path, onMove extends it and logs touch events, and onUp builds a Stroke from the
 * touches and a new copy of the brush before destroy() clears everything. draw keeps prevDistance
 * between calls so each stretch is painted once. setupDialog adds sliders for the six hair
 * settings, then either saves them to shared preferences or restores the values held when it
 * opened.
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
import android.view.View.OnClickListener;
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

import custom.utils.Line;
import custom.utils.Point;
import custom.utils.UsefulMethods;

import java.util.LinkedList;
import java.util.List;

public class Fur extends Brush {

    /**
     * Stamp spacing factor; draw turns it into a pixel step of baseSpread * radius / 4, and the
     * dialog slider maps it to the range 0.1 to 3.0.
     */
    float baseSpread = .5f;
    float initialOffset = 0;
    /**
     * Touch events of the current stroke, handed to the Stroke's attributes by getStroke and
     * cleared by destroy.
     */
    List<TouchEvent> touches = new LinkedList<>();
    /**
     * Snapshot of the paint as constructed; destroy() copies it back into paint, and its alpha is
     * the alpha passed to getBlendColor.
     */
    PaintTracer origPaint;
    /**
     * One-pixel stroke paint for the individual hairs; draw recolours it for every stamp and every
     * hair.
     */
    Paint brushPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float sweep;
    private int particles;
    private float particleSize;
    private float jitter;
    private float metallicity;

    /**
     * Arc length along path already stamped by earlier draw calls; reset to 0 by destroy.
     */
    private int prevDistance;
    private int prevType;
    /**
     * Values captured when the dialog opens and written back by its Cancel button.
     */
    private float prevSpread;
    private int prevParticles;
    private float prevParticleSize;
    private float prevJitter;
    private float prevSweep;
    private float prevMetallicity;

    private Interpolator interp = new LinearInterpolator();
    Path head;

    public Fur(PaintTracer paint, float spread, int p
            , float ps, float j, float me, float sw, int bright) {
        type = 9;

        // The caller's paint is set to STROKE before it is copied, so paint and origPaint both
        // hold the stroke style.
        paint.setStyle(Paint.Style.STROKE);
        this.paint.set(paint);
        origPaint = new PaintTracer(Paint.ANTI_ALIAS_FLAG);
        origPaint.set(paint);

        baseSpread = spread;

        this.initialBright = bright;

        metallicity = me;
        sweep = sw;

        particles = p;
        particleSize = ps;
        jitter = j;

        cursor.setStyle(Paint.Style.STROKE);
        cursor.setColor(Color.DKGRAY);
        cursor.setDither(true);

        cursor.setStrokeJoin(Paint.Join.ROUND);
        cursor.setStrokeCap(Paint.Cap.ROUND);
        cursor.setStrokeWidth(2.f);

        cursor.setShadowLayer(2, 1, 1, Color.LTGRAY);

        head = new Path();

        brushPaint.setStyle(Paint.Style.STROKE);
        brushPaint.setStrokeWidth(1f);
        brushPaint.setColor(paint.getColor());

        head.addCircle(0, 0, 50, Path.Direction.CW);
    }

    @Override
    public void onDown(int x, int y) {
        // Clears any leftover path, points and touches and resets paint from origPaint before the
        // new stroke starts.
        destroy();

        prevX = x;
        prevY = y;

        // With blending on, the starting colour comes from getBlendColor sampled over twice the
        // stroke width, keeping the sampled alpha.
        if (blend) {
            int color = getBlendColor(x, y, paint.getColor()
                    , (int) (paint.getStrokeWidth() * 2), origPaint.getAlpha());
            paint.setColor(Color.argb(Color.alpha(color), Color.red(color),
                    Color.green(color), Color.blue(color)));
        }

        path.moveTo(prevX, prevY);

        // Attributes keep the paint as it is at stroke start, after any blend colour has been
        // applied.
        attributes.paint.set(paint);

        points.add(new Point(x, y));

        paint.applyShadowLayer();

        // The first touch is logged with a draw count of 0.
        touches.add(new TouchEvent(x, y, Pressure.pressure, 0));
    }

    int drawCount;

    public void onMove(int x, int y) {
        points.add(new Point(x, y));

        // cubicSmooth receives every point gathered so far together with path.
        cubicSmooth(points, path);

        prevX = x;
        prevY = y;

        // Each move logs the current pressure and the drawCount gathered since the previous event,
        // then resets the count.
        touches.add(new TouchEvent(x, y, Pressure.pressure, drawCount));
        drawCount = 0;
    }

    public Stroke onUp() {

        attributes.blendAttributes.remember();

        // A final touch at the last recorded position closes the touch log.
        touches.add(new TouchEvent(prevX, prevY, Pressure.pressure, drawCount));

        Stroke stroke = null;
        // A stroke whose path is empty yields null; otherwise the shadow layer is cleared before
        // the Stroke is built.
        if (!path.isEmpty()) {
            paint.clearShadowLayer();
            stroke = getStroke();
        }

        // destroy() runs after getStroke, so the Stroke is built from the finished stroke's state
        // before it is wiped.
        destroy();
        return stroke;
    }

    public void onMultiDown(int x1, int y1, int x2, int y2) {
        destroy();
        // Two-finger gestures cancel the current stroke and are forwarded to Hand only when index
        // is 0.
        if (index == 0)
            Hand.onMultiDown(x1, y1, x2, y2);
    }

    public void onMultiMove(int x1, int y1, int x2, int y2) {
        if (index == 0)
            Hand.onMultiMove(x1, y1, x2, y2);
    }

    public void onMultiUp() {
        if (index == 0)
            Hand.onMultiUp();
    }

    public void draw(Canvas c) {
        // Outside preview mode (test false) the hairs go straight onto the layer image canvas and
        // c is ignored; in preview the given canvas is used.
        if (!test)
            c = LayersManager.imageCanvas;

        path.getLineSegments();

        int color = paint.getColor();
        // Pressure.mode decides what pressure drives: modes 1 and 2 scale alpha, modes 0 and 2
        // scale size; other modes use the full PaintManager.alpha.
        int alpha = (int) (Pressure.pressure * PaintManager.alpha);

        if (Pressure.mode != 1 && Pressure.mode != 2)
            alpha = 1 * PaintManager.alpha;

        // Clamped so the value fits the 0 to 255 alpha channel.
        if (alpha > 255)
            alpha = 255;

        color = Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));

        brushPaint.setColor(color);

        float pressure = Pressure.pressure;

        if (Pressure.mode != 0 && Pressure.mode != 2)
            pressure = 1;
        // Radius is stroke width times pressure, raised to at least 1; size passes it on to
        // drawCursor.
        int radius = (int) (paint.getStrokeWidth() * pressure);

        if (radius == 0)
            radius = 1;

        size = radius;
        // Stamp step in pixels. Example: stroke width 40, pressure 1, baseSpread 1 gives radius 40
        // and spread 40 / 4 = 10, a stamp every 10 px; steps below 1 are raised to 1.
        float spread = baseSpread * radius / 2f / 2f;

        PathMeasure measurement = new PathMeasure(path, false);
        float len = measurement.getLength();
        float[] pos = new float[2];
        float[] tan = new float[2];

        if (spread < 1)
            spread = 1;

        // Limit how much of the path is drawn per call
        if (len - prevDistance > TRAIL)
            len = TRAIL + prevDistance;
        float trail = len - prevDistance;

        // dist and prevDistance are ints, so += spread truncates: a spread of 2.75 advances by 2
        // each time. Both advance by the same step, so dist < prevDistance marks stamps painted in
        // an earlier call.
        for (int dist = 0; dist < len; dist += spread) {
            if (dist < prevDistance)
                continue;

            // getPosTan gives the point at distance dist and the unit tangent there.
            measurement.getPosTan(dist, pos, tan);

            // With blending on, colour is re-sampled at every stamp over one stroke width, and the
            // hairs take it with the paint's alpha in place of the pressure-based colour set
            // above.
            if (blend) {
                int bcolor = getBlendColor(pos[0], pos[1], paint.getColor()
                        , (int) paint.getStrokeWidth(), origPaint.getAlpha());
                paint.setColor(Color.argb(Color.alpha(bcolor), Color.red(bcolor),
                        Color.green(bcolor), Color.blue(bcolor)));

                int lColor = Color.argb(paint.getAlpha(), Color.red(bcolor), Color.green(bcolor), Color.blue(bcolor));
                brushPaint.setColor(lColor);
            }

            // Segment from the stamp point along the tangent; its start becomes the translation
            // origin and its angle sets the hair direction.
            Line line = new Line(pos[0], pos[1], pos[0] + 10 * tan[0], pos[1] + 10 * tan[1]);

            // angle is zeroed just before rotate, so the canvas is only translated and hair
            // coordinates are relative to the stamp point.
            angle = 0;
            c.save();
            c.translate(line.x1, line.y1);
            c.rotate(this.angle);

            // Base colour kept so each hair's brightness shift starts from it, not from the
            // previous hair's shifted colour.
            int paintColor = brushPaint.getColor();

            for (int i = 0; i < particles; i++) {
                // Each hair starts at a random angle theta and a distance rad up to radius / 2
                // (integer division) from the stamp point.
                float theta = (float) ((float) Math.random() * 2 * Math.PI);
                // Length is radius / 100 times a value from UsefulMethods.rand with bounds
                // particleSize ± jitter; radius 40 and a drawn value of 40 give a 16 px hair.
                float length = (float) (radius / 100f * UsefulMethods.rand(particleSize - jitter, particleSize + jitter));

                float rad = (float) (radius / 2 * Math.random());
                float x1 = (float) (rad * Math.cos(theta));
                float y1 = (float) (rad * Math.sin(theta));

                // Random brightness shift per hair
                int metal = (int) (UsefulMethods.rand(-metallicity, metallicity));
                // The same offset goes to all three channels, each clamped to 0..255. Example:
                // colour (200, 100, 50) with metal 70 becomes (255, 170, 120).
                int rr = Color.red(paintColor) + metal;
                int gg = Color.green(paintColor) + metal;
                int bb = Color.blue(paintColor) + metal;

                if (rr < 0)
                    rr = 0;
                if (rr > 255)
                    rr = 255;

                if (gg < 0)
                    gg = 0;
                if (gg > 255)
                    gg = 255;

                if (bb < 0)
                    bb = 0;
                if (bb > 255)
                    bb = 255;

                // Alpha stays that of the base colour; only brightness changes.
                brushPaint.setColor(Color.argb(Color.alpha(paintColor), rr, gg, bb));

                // Adding PI reverses the angle from line.getAngle(), and the random offset spreads
                // hairs over ± sweep * PI around it; sweep 0.25 gives a fan of ±45 degrees.
                float is = (float) (Math.PI + UsefulMethods.rand((float) (line.getAngle() - sweep * Math.PI),
                        (float) (line.getAngle() + sweep * Math.PI)));
                float x2 = (float) (x1 + length * Math.cos(is));
                float y2 = (float) (y1 + length * Math.sin(is));

                c.drawLine(x1, y1, x2, y2, brushPaint);
            }

            // Restores the base colour so the next stamp starts from it.
            brushPaint.setColor(paintColor);

            // Undoes the translate so the next stamp is positioned from the canvas origin again.
            c.restore();

            // Records this stamp as painted so the next draw call skips it.
            prevDistance += spread;
        }
    }

    @Override
    public Brush copy() {
        // The copy gets its own PaintTracer and the current settings, and the new brush starts
        // with an empty path and touch log.
        PaintTracer copy = new PaintTracer(Paint.ANTI_ALIAS_FLAG);
        copy.set(paint);
        return new Fur(copy, baseSpread, particles, particleSize, jitter, metallicity, sweep, initialBright);
    }

    @Override
    public void destroy() {
        // Returns the brush to idle between strokes: touch log, points, path, attributes and both
        // counters are cleared.
        touches.clear();

        initialOffset = 0;
        points.clear();
        path.rewind();
        attributes.reset();
        drawCount = 0;
        prevDistance = 0;

        // Resetting from origPaint drops any blend colour picked during the stroke.
        paint.set(origPaint);
    }

    public Stroke getStroke() {
        // Touches move into the shared attributes with the current ImageManager.image; the Stroke
        // gets attributes.copy() and a new brush from copy(), since onUp calls destroy() right
        // after.
        attributes.touches.clear();
        attributes.image = ImageManager.image;
        for (TouchEvent t : touches) {
            this.attributes.touches.add(t);
        }
        Attributes t = this.attributes.copy();
        return new Stroke(copy(), t);
    }

    @Override
    public void drawCursor(Canvas c, int x, int y) {
        // Crosshair of ±5 px plus a circle whose diameter is size, the radius from the last draw
        // call.
        c.drawLine(x - 5, y, x + 5, y, cursor);
        c.drawLine(x, y - 5, x, y + 5, cursor);
        c.drawCircle(x, y, size / 2f, cursor);
    }

    public void setupDialog(final BrushDialog dialog) {

        // Current values are saved first so Cancel can put them back.
        prevSpread = baseSpread;
        prevParticles = particles;
        prevParticleSize = particleSize;
        prevJitter = jitter;
        prevMetallicity = metallicity;
        prevSweep = sweep;

        final CustomStrokeView strokeView = (CustomStrokeView) dialog.findViewById(R.id.stroke_view);

        TextView description = (TextView) dialog.findViewById(R.id.description);
        description.setVisibility(View.GONE);

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(dialog.context);

        // Slider rows use these params so each bar spans both table columns.
        TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT
                , TableRow.LayoutParams.WRAP_CONTENT);
        params.span = 2;

        final TableLayout tb = (TableLayout) dialog.findViewById(R.id.brush_attributes_table);

        // Rows are inserted at fixed indices 2 to 13 in order, each index relying on the rows
        // added before it; label rows and slider rows alternate.
        TableRow row0 = new TableRow(dialog.context);

        TextView fantitle = new TextView(dialog.context);
        fantitle.setTextColor(Color.BLACK);
        fantitle.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
        fantitle.setText("Fan:");
        row0.addView(fantitle);

        final TextView fanval = new TextView(dialog.context);
        fanval.setTextColor(Color.BLACK);
        fanval.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
        // Labels start at 0; setProgress below fires onProgressChanged only when the value differs
        // from the bar's initial 0, so a zero setting leaves this text correct.
        fanval.setText(String.valueOf(0));
        fanval.setGravity(Gravity.RIGHT);
        row0.addView(fanval);

        tb.addView(row0, 2);

        TableRow row1 = new TableRow(dialog.context);

        final SeekBar sweeper = new SeekBar(dialog.context);
        sweeper.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Slider 0..100 maps to sweep 0 to 1, a fan of up to ± PI.
                sweep = (progress / 100f);

                fanval.setText(String.valueOf(progress));

                // Passes this brush, with the changed field, to the stroke preview view.
                strokeView.setBrush(Fur.this);
            }
        });
        // setProgress runs before setMax, so it is bounded by the SeekBar default maximum of 100;
        // where a smaller maximum follows, setMax then clamps the progress.
        sweeper.setProgress((int) (sweep * 100));
        sweeper.setMax(100);

        row1.addView(sweeper, params);

        tb.addView(row1, 3);

        TableRow row = new TableRow(dialog.context);

        TextView spreadtitle = new TextView(dialog.context);
        spreadtitle.setTextColor(Color.BLACK);
        spreadtitle.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
        spreadtitle.setText("Spread:");
        row.addView(spreadtitle);

        final TextView spreadval = new TextView(dialog.context);
        spreadval.setTextColor(Color.BLACK);
        spreadval.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
        spreadval.setText(String.valueOf(0));
        spreadval.setGravity(Gravity.RIGHT);
        row.addView(spreadval);

        tb.addView(row, 4);

        TableRow row2 = new TableRow(dialog.context);

        final SeekBar spreadbar = new SeekBar(dialog.context);
        spreadbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Maps 0..100 to 0.1..3.0. Opening the dialog round-trips the value: baseSpread 1
                // gives progress round(0.9 / 2.9 * 100) = 31, which writes back 0.1 + 2.9 * 0.31 =
                // 0.999.
                baseSpread = (.1f + 2.9f * (progress / 100f));

                spreadval.setText(String.valueOf(progress));

                strokeView.setBrush(Fur.this);
            }
        });
        spreadbar.setProgress(Math.round((baseSpread - .1f) / 2.9f * 100));
        spreadbar.setMax(100);

        row2.addView(spreadbar, params);

        tb.addView(row2, 5);

        TableRow row3 = new TableRow(dialog.context);

        TextView partsTitle = new TextView(dialog.context);
        partsTitle.setTextColor(Color.BLACK);
        partsTitle.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
        partsTitle.setText("Hairs:");
        row3.addView(partsTitle);

        final TextView partVal = new TextView(dialog.context);
        partVal.setTextColor(Color.BLACK);
        partVal.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
        partVal.setText(String.valueOf(0));
        partVal.setGravity(Gravity.RIGHT);
        row3.addView(partVal);

        tb.addView(row3, 6);

        TableRow row4 = new TableRow(dialog.context);

        final SeekBar particleer = new SeekBar(dialog.context);
        particleer.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Hair count per stamp, 0 to 40; 0 draws no hairs.
                particles = progress;

                partVal.setText(String.valueOf(progress));

                strokeView.setBrush(Fur.this);
            }
        });
        particleer.setProgress(particles);
        particleer.setMax(40);

        row4.addView(particleer, params);

        tb.addView(row4, 7);

        TableRow row5 = new TableRow(dialog.context);

        TextView pSizeTitle = new TextView(dialog.context);
        pSizeTitle.setTextColor(Color.BLACK);
        pSizeTitle.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
        pSizeTitle.setText("Hair Size:");
        row5.addView(pSizeTitle);

        final TextView pSize = new TextView(dialog.context);
        pSize.setTextColor(Color.BLACK);
        pSize.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
        pSize.setText(String.valueOf(0));
        pSize.setGravity(Gravity.RIGHT);
        row5.addView(pSize);

        tb.addView(row5, 8);

        TableRow row6 = new TableRow(dialog.context);

        final SeekBar pSizer = new SeekBar(dialog.context);
        pSizer.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Offset by one so hair size runs 1 to 51 and never reaches 0.
                particleSize = progress + 1;

                pSize.setText(String.valueOf(progress + 1));

                strokeView.setBrush(Fur.this);
            }
        });
        pSizer.setProgress((int) particleSize - 1);
        pSizer.setMax(50);

        row6.addView(pSizer, params);

        tb.addView(row6, 9);

        TableRow row7 = new TableRow(dialog.context);

        TextView jitterTitle = new TextView(dialog.context);
        jitterTitle.setTextColor(Color.BLACK);
        jitterTitle.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
        jitterTitle.setText("Size Jitter:");
        row7.addView(jitterTitle);

        final TextView jitterVal = new TextView(dialog.context);
        jitterVal.setTextColor(Color.BLACK);
        jitterVal.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
        jitterVal.setText(String.valueOf(0));
        jitterVal.setGravity(Gravity.RIGHT);
        row7.addView(jitterVal);

        tb.addView(row7, 10);

        TableRow row8 = new TableRow(dialog.context);

        final SeekBar jitterer = new SeekBar(dialog.context);
        jitterer.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Jitter moves in steps of 0.1 up to 10, while the label shows the raw slider
                // value.
                jitter = progress / 10f;

                jitterVal.setText(String.valueOf(progress));

                strokeView.setBrush(Fur.this);
            }
        });
        jitterer.setProgress((int) (jitter * 10));
        jitterer.setMax(100);

        row8.addView(jitterer, params);

        tb.addView(row8, 11);

        TableRow row9 = new TableRow(dialog.context);

        TextView meTitle = new TextView(dialog.context);
        meTitle.setTextColor(Color.BLACK);
        meTitle.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
        meTitle.setText("Metallicity:");
        row9.addView(meTitle);

        final TextView meVal = new TextView(dialog.context);
        meVal.setTextColor(Color.BLACK);
        meVal.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
        meVal.setText(String.valueOf(0));
        meVal.setGravity(Gravity.RIGHT);
        row9.addView(meVal);

        tb.addView(row9, 12);

        TableRow row10 = new TableRow(dialog.context);

        final SeekBar meer = new SeekBar(dialog.context);
        meer.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Largest brightness offset per hair, 0 to 100 channel units.
                metallicity = progress;

                meVal.setText(String.valueOf(progress));

                strokeView.setBrush(Fur.this);
            }
        });
        meer.setProgress((int) metallicity);
        meer.setMax(100);

        row10.addView(meer, params);

        tb.addView(row10, 13);

        Button restore = (Button) dialog.findViewById(R.id.restore_btn);
        restore.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Defaults; each setProgress below fires its listener when the value changes,
                // updating field, label and preview, so spread 1 lands at progress 31 and is
                // written back as 0.999.
                baseSpread = 1;
                particles = 30;
                particleSize = 40;
                jitter = 8;
                sweep = .25f;
                metallicity = 40;

                spreadbar.setProgress(Math.round((baseSpread - .1f) / 2.9f * 100));
                particleer.setProgress(particles);
                pSizer.setProgress((int) particleSize - 1);
                jitterer.setProgress((int) (jitter * 10));
                sweeper.setProgress((int) (sweep * 100));
                meer.setProgress((int) metallicity);
            }
        });

        Button cancel = (Button) dialog.findViewById(R.id.cancel_btn);
        cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Cancel rolls back the static FatFinger, LazyFinger, TouchFilter and TangentGuide
                // settings from their prev fields, then the fur settings captured when the dialog
                // opened.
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
                jitter = prevJitter;
                sweep = prevSweep;
                metallicity = prevMetallicity;

                // Leaving preview mode makes draw target the layer canvas again.
                test = false;
                dialog.dismiss();
            }
        });

        Button done = (Button) dialog.findViewById(R.id.ok_btn);
        done.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                SharedPreferences.Editor edit = prefs.edit();

                // Settings are stored under these keys; commit() writes synchronously, before
                // BrushManager.create() and Symmetry.init() run.
                edit.putFloat("PREF_FUR_SPREAD", baseSpread);
                edit.putInt("PREF_FUR_PARTICLES", particles);
                edit.putFloat("PREF_FUR_PARTICLE_SIZE", particleSize);
                edit.putFloat("PREF_FUR_JITTER", jitter);
                edit.putFloat("PREF_FUR_SWEEP", sweep);
                edit.putFloat("PREF_FUR_METALLICITY", metallicity);

                edit.commit();

                BrushManager.create();
                Symmetry.init();
                test = false;
                dialog.dismiss();
            }

        });

    }
}
