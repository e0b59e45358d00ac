/*
 * Brush that stamps a tinted bitmap along the smoothed touch path, at a spacing derived from the
 * stamp size and a spread factor. Each stamp is either unrotated, turned to the path tangent, or
 * turned at random. Touch callbacks fill points and touches and rebuild path. draw walks that path
 * with PathMeasure and stamps only beyond prevDistance, so repeated calls during one stroke add
 * new stamps instead of redrawing old ones. onUp packs a copy of the brush and its attributes into
 * a Stroke before destroy clears the per-stroke state and restores paint from origPaint. Roll type
 * and spread are written to a stream and edited through a dialog that saves them to shared
 * preferences.
 */
package com.drabelio.sketch.brushes;

import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PathMeasure;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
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
import com.drabelio.sketch.TiledBitmap;
import com.drabelio.sketch.TouchEvent;

import custom.utils.Debugger;
import custom.utils.Line;
import custom.utils.Point;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.List;

public class Standard extends Brush {

    // Roll Types
    public static final int TRANSLATE = 0;
    public static final int ROTATE = 1;
    /**
     * These values double as spinner positions in setupDialog, which assigns the selected index
     * straight to rollType.
     */
    public static final int RANDOM = 2;

    /**
     * Multiplier on the stamp size that sets the stamp spacing in draw; the dialog slider maps
     * onto 0.1 to 5.
     */
    float baseSpread = .5f;
    float initialOffset = 0;
    int tail = 0;
    int paths = 3;
    /**
     * Stored into each TouchEvent by onMove and onUp, and reset to zero by onMove and destroy.
     */
    int drawCount;
    // distance along the path up to which stamps have already been drawn
    private int prevDistance;
    /**
     * Per-stroke touch history with pressure; getStroke copies it into attributes and destroy
     * clears it.
     */
    List<TouchEvent> touches = new LinkedList<TouchEvent>();

    // rotation type
    protected int prevRollType;
    /**
     * One of TRANSLATE, ROTATE or RANDOM; any other value leaves stamps unrotated in draw.
     */
    int rollType;
    // spread size
    protected float prevSpread;
    int taperLength = 100;

    /**
     * Paint as set at construction; destroy copies it back into paint, so colors picked up by
     * blending during a stroke do not carry into the next one.
     */
    PaintTracer origPaint = new PaintTracer(1);

    /**
     * Sets the caller's paint to STROKE style before copying it into both paint and origPaint, so
     * the argument object is changed too; also styles the outline used by drawCursor.
     */
    public Standard(PaintTracer paint, boolean smooth, int rotationType, float baseSpread, int paths, int bright) {
        type = 12;
        this.smooth = smooth;
        paint.setStyle(Paint.Style.STROKE);
        this.paint.set(paint);
        this.origPaint.set(paint);
        this.rollType = rotationType;
        this.baseSpread = baseSpread;
        this.paths = paths;
        initialBright = bright;
        cursor.setStyle(Paint.Style.STROKE);
        cursor.setColor(Color.DKGRAY);
        cursor.setDither(true);
        cursor.setStrokeJoin(Paint.Join.ROUND);
        cursor.setStrokeCap(Paint.Cap.ROUND);
        cursor.setStrokeWidth(2);
        cursor.setShadowLayer(2, 1, 1, Color.LTGRAY);
    }

    /**
     * Starts a stroke. destroy first clears anything left from an earlier stroke. With blending
     * on, the start color is sampled around the touch over twice the stroke width and put into
     * paint before attributes snapshot it, so the stored stroke keeps the sampled color. The first
     * TouchEvent carries a zero count.
     */
    public void onDown(int x, int y) {
        destroy();
        prevX = x;
        prevY = y;
        if (blend) {
            int blendColor = getBlendColor(x, y, paint.getColor(), (int) (2 * paint.getStrokeWidth()), origPaint.getAlpha());
            paint.setColor(Color.argb(
                    Color.alpha(blendColor),
                    Color.red(blendColor),
                    Color.green(blendColor),
                    Color.blue(blendColor)));
        }
        path.moveTo((float) prevX, (float) prevY);
        attributes.paint.set(paint);
        points.add(new Point(x, y));
        paint.applyShadowLayer();

        touches.add(new TouchEvent(x, y, Pressure.pressure, 0));
    }

    /**
     * cubicSmooth is given the full points list and path on every move; draw later stamps only the
     * part of path past prevDistance.
     */
    public void onMove(int x, int y) {
        points.add(new Point(x, y));
        cubicSmooth(points, path);

        prevX = x;
        prevY = y;
        touches.add(new TouchEvent(x, y, Pressure.pressure, drawCount));
        drawCount = 0;
    }

    /**
     * getStroke must run before destroy, because destroy clears touches, points and path and
     * resets paint. An empty path yields null. blendAttributes.remember() runs before the final
     * touch is appended.
     */
    public Stroke onUp() {
        attributes.blendAttributes.remember();
        touches.add(new TouchEvent(prevX, prevY, Pressure.pressure, drawCount));
        Stroke stroke = null;
        if (!path.isEmpty()) {
            paint.clearShadowLayer();
            stroke = getStroke();
        }
        destroy();
        return stroke;
    }

    /**
     * Drops any single-finger stroke data; only the brush whose index is 0 passes the gesture on
     * to Hand, here and in the two methods below.
     */
    public void onMultiDown(int x1, int y1, int x2, int y2) {
        destroy();
        if (index == 0) {
            Hand.onMultiDown(x1, y1, x2, y2);
        }
    }

    public void onMultiMove(int x1, int y1, int x2, int y2) {
        if (index == 0) {
            Hand.onMultiMove(x1, y1, x2, y2);
        }
    }

    public void onMultiUp() {
        if (index == 0) {
            Hand.onMultiUp();
        }
    }

    /**
     * Stamps the tinted drawable along path. Pressure.mode 1 or 2 scales alpha by pressure,
     * clamped to 255, and mode 0 or 2 scales size, with a floor of 1. When test is false, the
     * given canvas is swapped for the layer image canvas, so the passed canvas is used only while
     * test is set.
     */
    public void draw(Canvas canvas) {
        if (!test) {
            canvas = LayersManager.imageCanvas;
        }
        PathMeasure measure1 = new PathMeasure(path, false);
        float entirelength = measure1.getLength();
        path.getLineSegments();
        BitmapDrawable bit = ImageManager.getDrawable();
        int c = paint.getColor();
        float p = Pressure.pressure;
        float paintAlpha = PaintManager.alpha;
        int pressureAlpha = (int) (paintAlpha * (Pressure.mode != 1 && Pressure.mode != 2 ? 1 : p));
        if (pressureAlpha > 255) {
            pressureAlpha = 255;
        }
        int color = Color.argb(pressureAlpha, Color.red(c), Color.green(c), Color.blue(c));
        bit.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        int w = bit.getIntrinsicWidth();
        int h = bit.getIntrinsicHeight();
        float s = paint.getStrokeWidth();
        int scaledSize = (int) (s * (Pressure.mode != 0 && Pressure.mode != 2 ? 1 : p));
        if (scaledSize == 0) {
            scaledSize = 1;
        }
        size = scaledSize;
        // Bounds are centered on the origin and sized as scaledSize percent of the intrinsic size.
        // For example, scaledSize 50 on a 200x200 image gives -50..50, so after translate the
        // stamp sits centered on the path point.
        bit.setBounds(-(scaledSize * w / 100) / 2, -(scaledSize * h / 100) / 2, scaledSize * w / 100 / 2, scaledSize * h / 100 / 2);
        float initialSpread = 2f;
        // With initialSpread 2, spacing is baseSpread times a quarter of the stamp size;
        // baseSpread 0.5 and scaledSize 40 give 5 pixels.
        float spreadSize = baseSpread * scaledSize / 2f / initialSpread;
        float[] tangent = new float[2];
        float[] startPoints = new float[2];
        PathMeasure measure = new PathMeasure(path, false);
        float pathLength = measure.getLength();  // Path Length
        float spacing = spreadSize;
        if (spacing < 1.0f) {
            spacing = 1.0f;      //  min spacing of 1
        }
        // Limits this call to TRAIL beyond what is already stamped; the rest stays past
        // prevDistance and is picked up by a later draw call.
        if (pathLength - prevDistance > TRAIL) {
            pathLength = prevDistance + TRAIL;
        }
        float drawLength = pathLength - prevDistance;
        boolean drawCount = true;
        // i is an int, so i += spacing truncates, and the real step is the whole part of spacing:
        // 2.7 steps by 2. prevDistance advances the same way, so later calls land on the same grid
        // and skip indices below prevDistance.
        for (int i = 0; i < pathLength; i += spacing) {
            if (i >= prevDistance) {
                drawCount = true;
            } else {
                drawCount = false;
            }
            if (drawCount) {
                measure.getPosTan(i, startPoints, tangent);
                // With blending, each stamp resamples the color under it over the stroke width and
                // updates both paint and the filter. The filter then uses paint's alpha after
                // blending instead of pressureAlpha.
                if (blend && drawCount) {
                    int blendColor = getBlendColor(startPoints[0], startPoints[1], paint.getColor(), (int) paint.getStrokeWidth(), origPaint.getAlpha());
                    paint.setColor(Color.argb(
                            Color.alpha(blendColor),
                            Color.red(blendColor),
                            Color.green(blendColor),
                            Color.blue(blendColor)));
                    int filterColor = Color.argb(
                            paint.getAlpha(),
                            Color.red(blendColor),
                            Color.green(blendColor),
                            Color.blue(blendColor)
                    );
                    bit.setColorFilter(filterColor, PorterDuff.Mode.SRC_IN);
                }
                float offset = 10;
                // A 10-pixel segment along the tangent; its start is the stamp position and its
                // angle gives the ROTATE direction.
                Line centerLine = new Line(startPoints[0], startPoints[1], startPoints[0] + tangent[0] * offset, startPoints[1] + tangent[1] * offset);
                angle = 0;
                if (rollType == RANDOM) {
                    // Scales Random.get() by a full turn in radians, then converts to whole
                    // degrees for canvas.rotate.
                    angle = (int) Math.toDegrees(Random.get() * 2 * Math.PI);
                } else if (rollType == ROTATE) {
                    angle = (int) Math.toDegrees(centerLine.getAngle());
                }
                // save and restore keep the translate and rotate local to this one stamp.
                canvas.save();
                canvas.translate(centerLine.x1, centerLine.y1);
                TiledBitmap.mark(centerLine.x1, centerLine.y1, scaledSize / 2);
                canvas.rotate(angle);
                bit.draw(canvas);
                canvas.restore();
                prevDistance += spacing;
            }
        }
    }

    /**
     * Builds a new brush from the current paint, which may hold a blended color, and from the
     * current roll type, spread, paths and initialBright; its per-stroke lists start empty.
     */
    public Brush copy() {
        PaintTracer paint = new PaintTracer(1);
        paint.set(this.paint);
        return new Standard(paint, smooth, rollType, baseSpread, paths, initialBright);
    }

    /**
     * Resets all per-stroke state; setting prevDistance back to 0 makes the next draw stamp from
     * the start of the new path.
     */
    public void destroy() {
        touches.clear();
        initialOffset = 0;
        points.clear();
        path.rewind();
        attributes.reset();
        drawCount = 0;
        prevDistance = 0;
        paint.set(origPaint);
    }

    /**
     * Fills attributes with this stroke's touches and the current ImageManager image, then pairs
     * attributes.copy() with a brush from copy().
     */
    public Stroke getStroke() {
        attributes.touches.clear();
        attributes.image = ImageManager.image;
        for (TouchEvent touch : touches) {
            attributes.touches.add(touch);
        }
        Attributes a = attributes.copy();
        return new Stroke(copy(), a);
    }

    /**
     * A 10-pixel crosshair plus a circle whose diameter is size, the stamp size from the last
     * draw.
     */
    public void drawCursor(Canvas canvas, int x, int y) {
        canvas.drawLine(x - 5, y, x + 5, y, cursor);
        canvas.drawLine(x, y - 5, x, y + 5, cursor);
        canvas.drawCircle(x, y, size / 2f, cursor);
    }

    /**
     * Writes four 4-byte big-endian values in the order loadParameters reads them: roll type,
     * spread as float bits, bright, and the global Pressure.mode.
     */
    public void saveParameters(FileOutputStream output) throws IOException {
        output.write(ByteBuffer.allocate(4).putInt(rollType).array());
        output.write(ByteBuffer.allocate(4).putFloat(baseSpread).array());
        output.write(ByteBuffer.allocate(4).putInt(bright).array());
        output.write(ByteBuffer.allocate(4).putInt(Pressure.mode).array());
    }

    /**
     * Reads up to four fields in saveParameters order, each as 4 bytes put into a big-endian
     * buffer. A field is decoded only when its first byte is not end of stream, and each field is
     * tried only after the one before it was read, so a shorter stream leaves the remaining fields
     * unchanged.
     */
    public void loadParameters(BufferedInputStream input) throws IOException {
        Debugger.print("Loading Parameters");
        int c = input.read();
        ByteBuffer buffer = ByteBuffer.wrap(new byte[4]);
        buffer.put((byte) c);
        if (c != -1) {
            for (int i = 1; i < 4; i++) {
                buffer.put((byte) input.read());
            }
            ((Buffer) buffer).rewind();
            rollType = buffer.getInt();
            Debugger.print("Roll Type = " + rollType);

            buffer = ByteBuffer.wrap(new byte[4]);
            c = input.read();
            buffer.put((byte) c);
            if (c != -1) {
                for (int i = 1; i < 4; i++) {
                    buffer.put((byte) input.read());
                }
                ((Buffer) buffer).rewind();
                baseSpread = buffer.getFloat();
                Debugger.print("BaseSpread = " + baseSpread);

                buffer = ByteBuffer.wrap(new byte[4]);
                c = input.read();
                buffer.put((byte) c);
                if (c != -1) {
                    for (int i = 1; i < 4; i++) {
                        buffer.put((byte) input.read());
                    }
                    ((Buffer) buffer).rewind();
                    bright = buffer.getInt();
                    Debugger.print("Bright = " + bright);

                    buffer = ByteBuffer.wrap(new byte[4]);
                    c = input.read();
                    buffer.put((byte) c);
                    if (c != -1) {
                        for (int i = 1; i < 4; i++) {
                            buffer.put((byte) input.read());
                        }
                        ((Buffer) buffer).rewind();
                        // Pressure.mode is a static field, so the loaded value is shared beyond
                        // this brush.
                        Pressure.mode = buffer.getInt();
                    }
                }
            }
        }
    }

    /**
     * Adds roll type and spread controls to the brush dialog and wires its restore, cancel and ok
     * buttons. prevSpread and prevRollType are saved first so cancel can undo edits, because both
     * widgets change this brush at once and refresh the preview in strokeView.
     */
    public void setupDialog(final BrushDialog dialog) {
        prevSpread = baseSpread;
        prevRollType = rollType;
        final CustomStrokeView strokeView = (CustomStrokeView) dialog.findViewById(R.id.stroke_view);
        TextView desc = (TextView) dialog.findViewById(R.id.description);
        desc.setVisibility(View.GONE);
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(dialog.context);
        TableRow.LayoutParams params = new TableRow.LayoutParams(
                TableRow.LayoutParams.MATCH_PARENT
                , TableRow.LayoutParams.WRAP_CONTENT);
        // A span of 2 lets the seek bar fill both columns of its row.
        params.span = 2;

        TableRow typeRow = new TableRow(dialog.context);
        TextView type = new TextView(dialog.context);
        type.setText("Roll Type:");
        type.setTextColor(Color.BLACK);
        type.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
        typeRow.addView(type);
        final Spinner rollTypes = new Spinner(dialog.context);
        // The entry order must match TRANSLATE, ROTATE, RANDOM, because the selected position is
        // stored directly as rollType.
        ArrayAdapter<CharSequence> rollAdapter = new ArrayAdapter<CharSequence>(dialog.context,
                android.R.layout.simple_spinner_item, new String[]{"Fixed", "Tangent", "Random"});
        rollAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        rollTypes.setAdapter(rollAdapter);
        rollTypes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent,
                                       View view, int pos, long id) {
                rollType = pos;
                strokeView.setBrush(Standard.this);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing.
            }
        });
        rollTypes.setSelection(rollType);
        typeRow.addView(rollTypes);
        final TableLayout table = (TableLayout) dialog.findViewById(R.id.brush_attributes_table);
        // Rows are inserted at fixed indices 2, 3 and 4, so the table must already hold at least
        // two rows.
        table.addView(typeRow, 2);


        TableRow spreadRow = new TableRow(dialog.context);
        final TextView spreadText = new TextView(dialog.context);
        spreadText.setTextColor(Color.BLACK);
        spreadText.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
        spreadText.setText("Spread:");
        spreadRow.addView(spreadText);
        final TextView spreadLabel = new TextView(dialog.context);
        spreadLabel.setTextColor(Color.BLACK);
        spreadLabel.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
        spreadLabel.setText("0");
        spreadLabel.setGravity(Gravity.RIGHT);
        spreadRow.addView(spreadLabel);
        table.addView(spreadRow, 3);

        TableRow dabRow = new TableRow(dialog.context);
        final SeekBar dabSeekbar = new SeekBar(dialog.context);
        dabSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Maps progress 0..100 linearly onto 0.1..5; progress 50 gives 0.1 + 4.9 * 0.5 =
                // 2.55.
                float min = .1f;
                float max = 5f;
                float range = max - min;
                float fraction = progress / 100f;
                baseSpread = min + range * fraction;
                spreadLabel.setText("" + progress);
                strokeView.setBrush(Standard.this);
            }
        });
        dabSeekbar.setMax(100);
        float max = 5f;
        float min = .1f;
        float range = max - min;
        // Inverse mapping, truncated to int: baseSpread 0.5 gives (0.4 / 4.9) * 100 = 8.16, so 8.
        // If setProgress changes the value, the listener then derives baseSpread again from 8,
        // giving 0.492.
        int progress = (int) ((baseSpread - min) / range * 100);
        dabSeekbar.setProgress(progress);
        dabRow.addView(dabSeekbar, params);
        table.addView(dabRow, 4);

        Button restore = (Button) dialog.findViewById(R.id.restore_btn);
        restore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Presets chosen by BrushManager.type; a type not listed keeps the current values,
                // and the controls are resynced either way.
                switch (BrushManager.type) {
                    case 1:
                        rollType = RANDOM;
                        baseSpread = .6f;
                        break;
                    case 2:
                        rollType = RANDOM;
                        baseSpread = 1f;
                        break;
                    case 3:
                        rollType = RANDOM;
                        baseSpread = 1f;
                        break;
                    case 4:
                        rollType = RANDOM;
                        baseSpread = 1.2f;
                        break;
                    case 5:
                        rollType = TRANSLATE;
                        baseSpread = 1.2f;
                        break;
                    case 23:
                        rollType = ROTATE;
                        baseSpread = .8f;
                        break;
                    case 33:
                        rollType = RANDOM;
                        baseSpread = 1.2f;
                        break;
                    case 34:
                        rollType = RANDOM;
                        baseSpread = 1.2f;
                        break;
                    case 37:
                        rollType = ROTATE;
                        baseSpread = .8f;
                        break;
                    case 39:
                        rollType = ROTATE;
                        baseSpread = .8f;
                        break;
                }
                rollTypes.setSelection(rollType);
                float max = 5f;
                float min = .1f;
                float range = max - min;
                int progress = (int) ((baseSpread - min) / range * 100);
                dabSeekbar.setProgress(progress);
            }
        });

        Button cancel = (Button) dialog.findViewById(R.id.cancel_btn);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Puts back the previous finger, filter and guide settings and this brush's spread
                // and roll type, then clears test so draw goes back to the layer canvas.
                FatFinger.active = FatFinger.prevActive;
                FatFinger.fatMag = FatFinger.prevFatMag;
                FatFinger.mode = FatFinger.prevMode;
                FatFinger.angleOffset = FatFinger.prevAngleOffset;
                LazyFinger.active = LazyFinger.prevActive;
                LazyFinger.radius = LazyFinger.prevRadius;
                TouchFilter.touchFilter = TouchFilter.prevTouchFilter;
                TangentGuide.active = TangentGuide.prevActive;
                baseSpread = prevSpread;
                rollType = prevRollType;
                test = false;
                dialog.dismiss();
            }
        });
        Button ok = (Button) dialog.findViewById(R.id.ok_btn);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keys are suffixed with BrushManager.type so each preset keeps its own roll type
                // and spread. commit writes synchronously before BrushManager.create() and
                // Symmetry.init() run.
                SharedPreferences.Editor edit = prefs.edit();
                edit.putInt("PREF_STANDARD_ROLL_" + BrushManager.type, rollType);
                edit.putFloat("PREF_STANDARD_SPREAD_" + BrushManager.type, baseSpread);
                edit.commit();
                BrushManager.create();
                Symmetry.init();
                test = false;
                dialog.dismiss();
            }
        });
    }

}
