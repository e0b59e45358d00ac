/*
 * Provides a test pad where the user draws left to right with the current brush while a curve
 * plots the pressure response under the shared Pressure.amp, Pressure.mul and Pressure.buffer
 * settings. onTouchEvent records each sample as a Pointer and feeds it to Pressure and the brush
 * with Pressure.on forced true. onDraw shows the live stroke through LayersManager's temp bitmap
 * while the finger is down. After release it replays the recorded samples through the brush. Each
 * draw rebuilds the smoothed curve from the same list.
 */
package com.drabelio.sketch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import com.drabelio.sketch.brushes.Brush;

import custom.utils.UsefulMethods;

import java.util.LinkedList;
import java.util.List;

public class PressureView extends View {

    /**
     * Preferred size in pixels; the measured width is capped at WIDTH.
     */
    final int WIDTH = 1000;
    final int HEIGHT = 600;
    int measuredWidth, measuredHeight;
    private Paint stroke, line, text;
    private int back = Color.WHITE;
    /**
     * Samples of the current stroke, cleared on each ACTION_DOWN and replayed by onDraw once the
     * finger lifts.
     */
    private List<Pointer> pointers;
    /**
     * Set on DOWN and MOVE and cleared on UP; onDraw uses it to choose between drawing the live
     * stroke and replaying the recorded one.
     */
    private boolean pressed;
    /**
     * Last smoothed pressure, the starting point for smoothing the next plotted sample.
     */
    private float prevPress;

    private Brush brush = null;

    public PressureView(Context context) {
        super(context);

        stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
        line = new Paint(Paint.ANTI_ALIAS_FLAG);
        text = new Paint(Paint.ANTI_ALIAS_FLAG);

        pointers = new LinkedList<Pointer>();

        setFocusable(true);
        stroke.setColor(Color.LTGRAY);
        stroke.setDither(true);
        stroke.setStyle(Paint.Style.STROKE);
        stroke.setStrokeJoin(Paint.Join.ROUND);
        stroke.setStrokeCap(Paint.Cap.ROUND);
        stroke.setStrokeWidth(3f);
        stroke.setShadowLayer(2, 1, 1, Color.DKGRAY);

        line.setColor(Color.BLACK);
        line.setDither(true);
        line.setStyle(Paint.Style.STROKE);
        line.setStrokeJoin(Paint.Join.ROUND);
        line.setStrokeCap(Paint.Cap.ROUND);
        line.setStrokeWidth(2f);

        // Draws with the app's current brush in test mode and calls LayersManager.refreshTemp
        // before any drawing into LayersManager.temp.
        brush = BrushManager.brush;
        Brush.test = true;
        LayersManager.refreshTemp();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(WIDTH, widthMeasureSpec);   // Get width
        getDefaultSize(HEIGHT, heightMeasureSpec);
        // Narrower widths get their height from UsefulMethods.getAdjustedValue, given WIDTH, the
        // actual width and HEIGHT.
        if(width>WIDTH) width = WIDTH;
        // adjust dimensions
        if(width<WIDTH){
            measuredWidth = width;
            measuredHeight = UsefulMethods.getAdjustedValue(WIDTH, width, HEIGHT);
        }
        else{
            measuredWidth = WIDTH;
            measuredHeight = HEIGHT;
        }
        setMeasuredDimension( measuredWidth, measuredHeight );

        // set text size
        text.setTextSize(measuredHeight/16);
        text.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas){
        canvas.drawColor(back);
        canvas.drawText("Draw across the screen from left to right", measuredWidth/2, measuredHeight/8, text);
        if(pressed){
            brush.draw(LayersManager.tCanvas);
            canvas.drawBitmap(LayersManager.temp, 0, 0, null);
        }
        prevPress = 0;

        Path path = new Path();
        // The curve starts on a baseline one eighth of the height above the bottom, y 525 at
        // height 600.
        path.moveTo(0, measuredHeight-measuredHeight/8);
        int prevX = 0;
        synchronized (pointers) {
            for(int i=0; i<pointers.size(); i++){
                Pointer p = pointers.get(i);
                // With the finger up, each pass replays the stroke: the first sample erases temp
                // and starts it, middle samples extend it and the last one ends it.
                if(!pressed){
                    // replay the recorded stroke with pressure enabled
                    boolean prevP = Pressure.on;
                    Pressure.on = true;
                    if(i == 0){
                        LayersManager.temp.eraseColor(Color.TRANSPARENT);
                        prevPress = 0;
                        Pressure.onDown(p);
                        brush.onDown((int)p.x, (int)p.y);
                        brush.draw(LayersManager.tCanvas);
                    }
                    else if(i == pointers.size()-1){
                        brush.draw(LayersManager.tCanvas);
                        Pressure.onUp();
                        brush.onUp();
                    }
                    else{
                        Pressure.onMove(p);
                        brush.onMove((int)p.x, (int)p.y);
                        brush.draw(LayersManager.tCanvas);
                    }
                    Pressure.on = prevP;
                    canvas.drawBitmap(LayersManager.temp, 0, 0, null);
                }
                // Only samples further right than the last plotted one extend the curve, so moving
                // leftward leaves it unchanged.
                if(p.x > prevX){
                    Pressure.onMove(p);
                    // For example, pressure 0.8 with amp 2 and mul 2 gives 1.28, inside the
                    // 0.1..1.4 clamp.
                    float pressure = (float) Math.pow(p.pressure, Pressure.amp) * Pressure.mul;
                    if(pressure < 0.1f) pressure = 0.1f;
                    if(pressure > 1.4f) pressure = 1.4f;

                    // smooth the pressure curve by the buffer amount
                    float dist = pressure-prevPress;
                    // With buffer 10, prevPress 0 and a raw value of 1.0, the plotted value is
                    // 0.1.
                    dist /= Pressure.buffer;

                    pressure = prevPress + dist;
                    prevPress = pressure;
                    // Maps 0..1.4 onto a band three quarters of the height tall above the
                    // baseline; at height 600, pressure 1.4 lands at y 75 and 0.7 at y 300.
                    path.lineTo(p.x, measuredHeight-measuredHeight/8-measuredHeight*3/4*pressure/1.4f);
                    prevX = (int)p.x;
                }
            }
        }
        // Drops back to the baseline and runs to the right edge so the plot spans the full width.
        path.lineTo(prevX, measuredHeight-measuredHeight/8);
        path.lineTo(measuredWidth, measuredHeight-measuredHeight/8);
        canvas.drawPath(path, stroke);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();

        // Each event gets a fresh Pointer carrying its position and pressure.
        Pointer pointer = new Pointer(0);
        pointer.active = true;
        pointer.update(event.getX(), event.getY(), event.getPressure());

        synchronized (pointer) {
            pointers.add(pointer);
            switch(event.getAction()){
            case MotionEvent.ACTION_DOWN:
                this.requestFocus();
                pressed = true;
                // Starts a new recorded stroke; the down sample appended above is dropped along
                // with the old ones.
                pointers.clear();
                prevPress = 0;
                boolean prevP = Pressure.on;
                // Forcing Pressure.on around these calls and then restoring it makes the preview
                // use pressure whatever the global setting.
                Pressure.on = true;
                Pressure.onDown(pointer);
                LayersManager.temp.eraseColor(Color.TRANSPARENT);
                brush.onDown(x, y);
                Pressure.on = prevP;
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                this.clearFocus();
                prevP = Pressure.on;
                Pressure.on = true;
                Pressure.onUp();
                brush.onUp();
                Pressure.on = prevP;
                invalidate();
                // Drawing runs after this handler returns, so the next onDraw sees pressed false
                // and replays the recorded stroke.
                pressed = false;
                break;
            case MotionEvent.ACTION_MOVE:
                pressed = true;
                prevP = Pressure.on;
                Pressure.on = true;
                Pressure.onMove(pointer);
                brush.onMove(x, y);
                Pressure.on = prevP;
                invalidate();
                break;
            }
        }
        // Consuming every event keeps the following MOVE and UP events coming to this view.
        return true;
    }

}
