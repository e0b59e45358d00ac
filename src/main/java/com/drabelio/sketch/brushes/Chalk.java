/*
 * Draws a chalk-like stroke by stamping clusters of small filled circles at regular steps along
 * the touch path, each circle pushed a random distance to one side of the path's direction.
 * onDown, onMove and onUp build the path and record TouchEvents, while draw is called repeatedly
 * and stamps only the length added since the last call, tracked in prevDistance. onUp packages a
 * Stroke holding a brush copy and the attributes, then destroy resets the shared state for the
 * next stroke. Pressure.mode decides whether pressure scales opacity, size or both. setupDialog
 * adds four seek bars that edit the settings live, saving them on OK or restoring snapshots on
 * Cancel.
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
import android.view.ViewGroup;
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

/**
 * Scatters particles along the stroke to make it look
 * like chalk
 */

public class Chalk extends Brush {

    /**
     * Scales the spacing between stamp positions: draw uses baseSpread * size / 4, never below 1
     * pixel, so width 40 with 0.5 gives 5 pixels.
     */
    float baseSpread = 0.5f;

    /**
     * destroy sets this back to 0 for every new stroke.
     */
    float initialOffset = 0;

    /**
     * Stored in each TouchEvent by onMove and onUp, then zeroed after each move and in destroy.
     */
    int drawCount;

    /**
     * Turns half the stamp size and a random fraction into the sideways offset of each particle in
     * draw.
     */
    private Interpolator interp;

    /**
     * Path length already stamped; draw starts past it so repeated calls never restamp a position,
     * and destroy zeroes it per stroke.
     */
    private int prevDistance;

    /**
     * Number of circles drawn at each stamp position; the dialog allows 0 to 40.
     */
    private int particles;

    /**
     * Particle radius as a percentage of the current stamp size, before jitter is applied.
     */
    private float particleSize;

    private float jitter;

    /**
     * prevParticles, prevParticleSize, prevJitter and prevSpread hold the values seen when the
     * dialog opened, so Cancel can put them back.
     */
    private int prevParticles;

    private float prevParticleSize;

    private float prevJitter;

    private float prevSpread;

    /**
     * Touch events of the current stroke, copied into attributes by getStroke and cleared by
     * destroy.
     */
    List<TouchEvent> touches;

    /**
     * The paint as first configured; destroy resets paint from it, undoing blend colors and the
     * shadow, and its alpha is passed to getBlendColor.
     */
    PaintTracer origPaint;

    /**
     * Fill paint for the particles; draw recolors it from paint with a pressure-scaled alpha.
     */
    Paint brushPaint;

    Path head;

    /**
     * Constructor
     *     (1) Enumerate the brush
     *     (2) Set the brush paint
     *         and style.
     *     (3) Set the interpolator
     *
     * @param paint
     */
    public Chalk(PaintTracer paint, float baseSpread, int particles, float particleSize, float jitter, int bright) {
        super();
        type = 9;
        touches = new LinkedList<TouchEvent>();
        // Separate objects from the caller's paint, so later blend and shadow changes to paint
        // leave origPaint as the reset point.
        origPaint = new PaintTracer(Paint.ANTI_ALIAS_FLAG);
        brushPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        interp = new LinearInterpolator();
        // The style is set on the incoming paint before copying, so both paint and origPaint start
        // as STROKE.
        paint.setStyle(Paint.Style.STROKE);
        this.paint.set(paint);
        origPaint.set(paint);
        this.baseSpread = baseSpread;
        this.initialBright = bright;
        this.particles = particles;
        this.particleSize = particleSize;
        this.jitter = jitter;
        // The cursor is an outline with a light shadow, drawn by drawCursor over the canvas.
        this.cursor.setStyle(Paint.Style.STROKE);
        this.cursor.setColor(Color.DKGRAY);
        this.cursor.setDither(true);
        this.cursor.setStrokeJoin(Paint.Join.ROUND);
        this.cursor.setStrokeCap(Paint.Cap.ROUND);
        this.cursor.setStrokeWidth(2f);
        this.cursor.setShadowLayer(2.0f, (float) 1, (float) 1, Color.LTGRAY);
        head = new Path();
        brushPaint.setStyle(Paint.Style.FILL);
        brushPaint.setColor(paint.getColor());
        head.addCircle(0, 0, 50, Path.Direction.CW);

    }

    /**
     * Override the onDown method and prepare for
     * new touch point
     *     (1) Set prevX and prevY values
     *     (2) Remember the BlendColors
     *     (3) Set the path to the move to the x, y
     *     (4) Set the attribute paint
     *         for restoring
     *     (5) Cache the first point
     *     (6) Add a drop shadow
     */
    @Override
    public void onDown(int x, int y) {
        // Clears any path, points and touches left by an interrupted stroke before starting a new
        // one.
        destroy();
        prevX = x;
        prevY = y;

        //Remember blend colors if blend enabled
        if(blend){
            // With blending on, the color under the touch is sampled over twice the stroke width
            // and becomes the paint color for this stroke.
            int color = getBlendColor(x, y, paint.getColor(), (int)(paint.getStrokeWidth() * 2), origPaint.getAlpha());
            paint.setColor(Color.argb(
                    Color.alpha(color),
                    Color.red(color),
                    Color.green(color),
                    Color.blue(color)
            ));
        }
        path.moveTo(x, y);
        // Saved after blending, so the recorded attributes carry the blended color.
        attributes.paint.set(paint);
        points.add(new Point(x, y));
        paint.applyShadowLayer();
        // The first event records 0 where later events record drawCount.
        touches.add(new TouchEvent(x, y, Pressure.pressure, 0));
    }

    /**
     * Override the onMove method to
     * continue the path
     *     (1) Cache the point
     *     (2) Call method cubicSmooth
     *     (3) Reset prevX, prevY
     *     (4) Record the touch and reset drawCount
     */
    @Override
    public void onMove(int x, int y) {
        points.add(new Point(x, y));
        // The path is smoothed from all cached points each time, so draw measures the updated
        // curve.
        cubicSmooth(points, path);
        prevX = x;
        prevY = y;
        touches.add(new TouchEvent(x, y, Pressure.pressure, drawCount));
        drawCount = 0;
    }

    /**
     * Called when the touch event is
     * over, returns the finished stroke
     */
    @Override
    public Stroke onUp() {
        attributes.blendAttributes.remember();
        // The last event repeats the final move position with the pressure at lift.
        touches.add(new TouchEvent(prevX, prevY, Pressure.pressure, drawCount));
        Stroke stroke = null;
        // If the path is empty, no stroke is built and null is returned.
        if (!path.isEmpty()) {
            // The shadow is removed before getStroke copies paint, so the stored brush has no
            // shadow.
            paint.clearShadowLayer();
            stroke = getStroke();
        }
        // Runs after getStroke because that method reads touches and attributes, which destroy
        // clears.
        destroy();
        return stroke;
    }

    @Override
    public void onMultiDown(int x, int y, int x2, int y2) {
        // A second finger cancels the single-finger stroke; the gesture is passed to Hand only
        // when index is 0.
        destroy();
        if (index == 0) {
            Hand.onMultiDown(x, y, x2, y2);
        }
    }

    @Override
    public void onMultiMove(int x, int y, int x2, int y2) {
        if (index == 0) {
            Hand.onMultiMove(x, y, x2, y2);
        }
    }

    @Override
    public void onMultiUp() {
        if (index == 0) {
            Hand.onMultiUp();
        }
    }

    /**
     * Draw method
     */
    @Override
    public void draw(Canvas canvas) {
        if (test) {

        } else {
            // Outside test mode, stamps go to LayersManager.imageCanvas instead of the canvas
            // given.
            canvas = LayersManager.imageCanvas;
        }

        new PathMeasure(path, false).getLength();
        path.getLineSegments();
        //Color the brush paint
        int clr = paint.getColor();
        float pres = 1;
        // Modes 1 and 2 scale opacity by pressure; modes 0 and 2, below, scale size.
        if (Pressure.mode == 1 || Pressure.mode == 2) {
            pres = Pressure.pressure;
        }
        // Pressure 0.5 with PaintManager.alpha 200 gives alpha 100; anything above 255 is capped.
        int alpha = (int)(pres * PaintManager.alpha);
        if (alpha > 255) alpha = 255;
        int clr2 = Color.argb(alpha, Color.red(clr), Color.green(clr), Color.blue(clr));
        brushPaint.setColor(clr2);
        //Set the size of the stamp (brush thickness)
        float sizePres = 1;
        if (Pressure.mode == 0 || Pressure.mode == 2) {
            sizePres = Pressure.pressure;
        }
        // Width 30 at pressure 0.5 gives 15; a result truncated to 0 is raised to 1 so the stamp
        // keeps a size.
        int size1 = (int) (paint.getStrokeWidth() * sizePres);
        if (size1 == 0) {
            size1 = 1;
        }
        size = size1;
        //Set the spacing
        float spread1 = baseSpread * size1 / 2f / 2f;
        if (spread1 < 1) {
            spread1 = 1;
        }
        PathMeasure pathMeasure = new PathMeasure(path, false);
        float actualLength = pathMeasure.getLength();
        float[] startpos = new float[2];
        float[] tan = new float[2];
        // At most TRAIL of new length is stamped per call; the rest waits for later draw calls as
        // prevDistance catches up.
        if (actualLength - prevDistance > TRAIL) {
            actualLength = prevDistance + TRAIL;
        }
        float distance = actualLength - prevDistance;
        for (int i = 0; i < actualLength; i += spread1) {
            // Positions below prevDistance were stamped by earlier calls and are skipped.
            if (i >= prevDistance) {
                pathMeasure.getPosTan(i, startpos, tan);
                // With blending, every stamp position samples the color beneath it, so the
                // particle color follows the image along the stroke.
                if(blend){
                    int color = getBlendColor(startpos[0], startpos[1], paint.getColor(), (int)(paint.getStrokeWidth()), origPaint.getAlpha());
                    paint.setColor(Color.argb(
                            Color.alpha(color),
                            Color.red(color),
                            Color.green(color),
                            Color.blue(color)
                    ));
                    int c = Color.argb(paint.getAlpha(), Color.red(color), Color.green(color), Color.blue(color));
                    brushPaint.setColor(c);
                }
                // A short segment along the tangent gives the path direction; adding π/2 to its
                // angle points across the stroke.
                Line line2 = new Line(startpos[0], startpos[1], startpos[0] + tan[0] * 10, startpos[1] + tan[1] * 10);
                angle = 0;
                // Particles are drawn relative to the sample point, and restore undoes the
                // translate before the next position.
                canvas.save();
                canvas.translate(line2.x1, line2.y1);
                canvas.rotate(angle);
                float angle2 = (float) (line2.getAngle() + Math.PI / 2);
                for (int j = 0; j < particles; j++) {
                    float random = (float) Math.random();
                    // A random sign puts each particle on either side of the path.
                    int multi = 1;
                    if (random < 0.5f) {
                        multi = -1;
                    }
                    float angle = angle2;
                    // With size1 20 the factor is 0.2, so rand bounds of 2 and 18 (particleSize
                    // 10, jitter 8) map to radii 0.4 to 3.6.
                    float brushSize = (float) ((size1 / 100f) * UsefulMethods.rand(particleSize - jitter, particleSize + jitter));
                    // size1 / 2 is integer division, so size 15 gives a half-width of 7.
                    float step = multi * interp.interpolate(size1 / 2, (float) Math.random(), 1);
                    float x = (float) (step * Math.cos(angle));
                    float y = (float) (step * Math.sin(angle));
                    canvas.drawCircle(x, y, brushSize, brushPaint);
                }
                canvas.restore();
                // Moves in step with i so the next draw call resumes at the next unstamped
                // position.
                prevDistance += spread1;
            }
        }
    }

    /**
     * Return a copy of this brush
     */
    @Override
    public Brush copy() {
        // A new PaintTracer keeps the copy from sharing this paint; the copy's origPaint is built
        // from the current paint, not from origPaint.
        PaintTracer p = new PaintTracer(Paint.ANTI_ALIAS_FLAG);
        p.set(paint);
        return new Chalk(p, this.baseSpread, this.particles, particleSize, jitter, initialBright);
    }

    /**
     * Cleanup after the engine so that brush can be
     * reused
     */
    @Override
    public void destroy() {
        touches.clear();
        initialOffset = 0;
        points.clear();
        path.rewind();
        attributes.reset();
        drawCount = 0;
        prevDistance = 0;
        // Undoes blend color and shadow changes made during the stroke.
        paint.set(origPaint);
    }

    /**
     * Return the stroke to caller
     *
     * @return The finished stroke
     */
    @Override
    public Stroke getStroke() {
        // Cleared first so repeated calls don't append the same touches twice.
        attributes.touches.clear();
        attributes.image = ImageManager.image;
        for (TouchEvent touch : touches) {
            attributes.touches.add(touch);
        }
        Attributes a = attributes.copy();
        // The stroke gets attributes.copy() and a brush copy rather than the live objects that
        // destroy resets right after onUp.
        return new Stroke(this.copy(), a);
    }

    /**
     * Draw the cursor OVER the drawing canvas
     *
     * @param canvas
     * @param x
     * @param y
     */
    @Override
    public void drawCursor(Canvas canvas, int x, int y) {
        canvas.drawLine(x - 5, y, x + 5, y, cursor);
        canvas.drawLine(x, y - 5, x, y + 5, cursor);
        // The circle uses size from the last draw call, so it shows the pressure-scaled width.
        canvas.drawCircle(x, y, size / 2f, cursor);
    }

    /**
     * Setup the adjustable settings dialog
     *
     * @param brushDialog
     */
    @Override
    public void setupDialog(final BrushDialog brushDialog) {
        // Snapshot taken before any bar changes a setting, for the Cancel button.
        prevSpread = baseSpread;
        prevParticles = particles;
        prevParticleSize = particleSize;
        prevJitter = jitter;
        // Each listener below calls setBrush on this preview so changes show at once.
        final CustomStrokeView strokeView = (CustomStrokeView) brushDialog.findViewById(R.id.stroke_view);
        TextView description = (TextView) brushDialog.findViewById(R.id.description);
        description.setVisibility(View.GONE);
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(brushDialog.context);
        TableRow.LayoutParams rl = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Span 2 makes each seek bar fill both columns under its label row.
        rl.span = 2;
        TableLayout tb = (TableLayout) brushDialog.findViewById(R.id.brush_attributes_table);
        TableRow row2 = new TableRow(brushDialog.context);
        final TextView spreadText = new TextView(brushDialog.context);
        spreadText.setTextColor(Color.BLACK);
        spreadText.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
        spreadText.setText("Spread:");
        row2.addView(spreadText);
        final TextView spreadValue = new TextView(brushDialog.context);
        spreadValue.setTextColor(Color.BLACK);
        spreadValue.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
        spreadValue.setText("0");
        spreadValue.setGravity(Gravity.RIGHT);
        row2.addView(spreadValue);
        // Rows go in at fixed table positions 2 to 9, after the rows already in the layout.
        tb.addView(row2, 2);
        TableRow row3 = new TableRow(brushDialog.context);
        final SeekBar spreadBar = new SeekBar(brushDialog.context);
        spreadBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // Progress 0 to 100 maps to spread 0.1 to 3.0; progress 50 gives 1.55.
                baseSpread = 0.1f + 2.9f * (progress / 100f);
                spreadValue.setText(progress + "");
                strokeView.setBrush(Chalk.this);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // setProgress fires the listener, which recomputes baseSpread from the progress and fills
        // in the label. A spread of 0.3 gives progress 7.
        spreadBar.setProgress(Math.round((baseSpread - 0.1f) / 2.9f * 100));
        spreadBar.setMax(100);
        row3.addView(spreadBar,rl);
        tb.addView(row3, 3);

        TableRow row4 = new TableRow(brushDialog.context);
        final TextView particleText = new TextView(brushDialog.context);
        particleText.setTextColor(Color.BLACK);
        particleText.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
        particleText.setText("Particles:");
        row4.addView(particleText);
        final TextView particleValue = new TextView(brushDialog.context);
        particleValue.setTextColor(Color.BLACK);
        particleValue.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
        particleValue.setText("0");
        particleValue.setGravity(Gravity.RIGHT);
        row4.addView(particleValue);
        tb.addView(row4, 4);
        TableRow row5 = new TableRow(brushDialog.context);
        final SeekBar particleer = new SeekBar(brushDialog.context);
        particleer.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // The particle count is the raw progress.
                particles = progress;
                particleValue.setText(progress + "");
                strokeView.setBrush(Chalk.this);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        particleer.setProgress(this.particles);
        particleer.setMax(40);
        row5.addView(particleer,rl);
        tb.addView(row5, 5);

        TableRow row6 = new TableRow(brushDialog.context);
        final TextView particleSizeText = new TextView(brushDialog.context);
        particleSizeText.setTextColor(Color.BLACK);
        particleSizeText.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
        particleSizeText.setText("Particle Size:");
        row6.addView(particleSizeText);
        final TextView particleSizeValue = new TextView(brushDialog.context);
        particleSizeValue.setTextColor(Color.BLACK);
        particleSizeValue.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
        particleSizeValue.setText("0");
        particleSizeValue.setGravity(Gravity.RIGHT);
        row6.addView(particleSizeValue);
        tb.addView(row6, 6);
        TableRow row7 = new TableRow(brushDialog.context);
        final SeekBar particleSizer = new SeekBar(brushDialog.context);
        particleSizer.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // Progress is offset by one so particle size runs from 1 upward and never reaches
                // 0; the setProgress below subtracts the same one.
                Chalk.this.particleSize = progress + 1;
                particleSizeValue.setText((progress + 1) + "");
                strokeView.setBrush(Chalk.this);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        particleSizer.setProgress((int)this.particleSize - 1);
        particleSizer.setMax(50);
        row7.addView(particleSizer,rl);
        tb.addView(row7, 7);

        TableRow row8 = new TableRow(brushDialog.context);
        final TextView jitterText = new TextView(brushDialog.context);
        jitterText.setTextColor(Color.BLACK);
        jitterText.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
        jitterText.setText("Size Jitter:");
        row8.addView(jitterText);
        final TextView jitterValue = new TextView(brushDialog.context);
        jitterValue.setTextColor(Color.BLACK);
        jitterValue.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
        jitterValue.setText("0");
        jitterValue.setGravity(Gravity.RIGHT);
        row8.addView(jitterValue);
        tb.addView(row8, 8);
        TableRow row9 = new TableRow(brushDialog.context);
        final SeekBar jitterer = new SeekBar(brushDialog.context);
        jitterer.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // Progress is tenths of jitter, so jitter 8 shows as 80 in the label.
                Chalk.this.jitter = progress / 10f;
                jitterValue.setText(progress + "");
                strokeView.setBrush(Chalk.this);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        jitterer.setProgress((int)(this.jitter * 10));
        jitterer.setMax(100);
        row9.addView(jitterer,rl);
        tb.addView(row9, 9);

        Button restore = (Button) brushDialog.findViewById(R.id.restore_btn);
        restore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting each bar's progress fires its listener, updating labels and preview; the
                // 0.3 spread round-trips through progress 7 to 0.303.
                baseSpread = 0.3f;
                particles = 16;
                particleSize = 10;
                jitter = 8;
                spreadBar.setProgress(Math.round((baseSpread - 0.1f) / 2.9f * 100));
                particleer.setProgress(particles);
                particleSizer.setProgress((int)particleSize - 1);
                jitterer.setProgress((int)(jitter * 10));
            }
        });

        Button cancel = (Button) brushDialog.findViewById(R.id.cancel_btn);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel puts back the FatFinger, LazyFinger, TouchFilter and TangentGuide values
                // and the four chalk settings, and clears test so draw targets the layer canvas
                // again.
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
                test = false;
                brushDialog.dismiss();
            }
        });

        Button ok = (Button) brushDialog.findViewById(R.id.ok_btn);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // commit writes the four settings synchronously, before BrushManager.create() and
                // Symmetry.init() run.
                SharedPreferences.Editor edit = prefs.edit();
                edit.putFloat("PREF_CHALK_SPREAD", baseSpread);
                edit.putInt("PREF_CHALK_PARTICLES", particles);
                edit.putFloat("PREF_CHALK_PARTICLE_SIZE", particleSize);
                edit.putFloat("PREF_CHALK_JITTER", jitter);
                edit.commit();
                BrushManager.create();
                Symmetry.init();
                test = false;
                brushDialog.dismiss();
            }
        });
    }
}
