/*
 * Static dashed guide that extends the current drawing direction across the screen. Multi-touch
 * goes to Symmetry, except for an inactive guide in MULTI mode, where a second finger moves the
 * anchor. Touch callbacks keep prevX and prevY as the last anchor, and onMove turns the latest
 * movement into guideAngle and a ray of screen-diagonal length stored in line. init must run after
 * Camera's screen size is set, since radius depends on it. drawCursor shows the ray only while
 * draw and active are both true.
 */
package com.drabelio.sketch.brushes;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;

import com.drabelio.sketch.Camera;
import com.drabelio.sketch.GuideLines;

import custom.utils.Line;

public class TangentGuide {

    public static boolean active;
    public static boolean prevActive;
    /**
     * Set by onMove once the finger has moved; cleared on up and when multi-touch starts in
     * forwarding mode.
     */
    public static boolean draw;
    public static final int SINGLE = 0, MULTI = 1;
    public static int mode = SINGLE;

    private static Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private static Line line = new Line(0, 0, 0, 0);
    private static int radius;// screen diagonal, so the guide line spans the screen
    private static float guideAngle;
    private static int prevX, prevY, multiX, multiY;

    public static void init() {
        paint.setColor(Color.LTGRAY);
        paint.setDither(true);
        // Dashes and gaps of 5 pixels each, starting at phase 1.
        DashPathEffect path = new DashPathEffect(new float[]{5, 5, 5, 5}, 1);
        paint.setPathEffect(path);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(2);
        radius = (int) (Math.sqrt(Math.pow(Camera.screen_h, 2) + Math.pow(Camera.screen_w, 2)));
    }

    public static void onDown(int x, int y) {
        prevX = x;
        prevY = y;
        GuideLines.onDown(x, y);
    }

    public static void onMove(int x, int y) {
        if (active) {
            // Angle of the previous ray. If the move is under one whole pixel after int
            // truncation, angle and anchor stay unchanged, so the guide keeps its last direction.
            float angle = line.getAngle();
            line.init(prevX, prevY, x, y);
            int dist = (int) line.getLength();
            if (dist > 0) {
                angle = line.getAngle();
                guideAngle = angle;
                prevX = x;
                prevY = y;
                draw = true;
            }
            // Reuses line for the drawn ray, from the touch point and radius long, treating angle
            // as radians; after a move of (3,4) it points along cos 0.6, sin 0.8.
            line.init(x, y, (float) (x + radius * Math.cos(angle)), (float) (y + radius * Math.sin(angle)));
            GuideLines.onMove(x, y);
        } else {
            GuideLines.onMove(x, y);

            prevX = x;
            prevY = y;
        }
    }

    public static void onUp() {
        draw = false;
        GuideLines.onUp();
    }

    public static void onMultiDown(int x1, int y1, int x2, int y2) {
        if (active || mode == SINGLE) {

            draw = false;
            Symmetry.onMultiDown(x1, y1, x2, y2);

        } else {
            // Inactive guide in MULTI mode: the second touch draws a line from the last anchor to
            // the first pointer, and onMultiUp makes that pointer the new anchor.
            line = new Line(prevX, prevY, x1, y1);
            multiX = x1;
            multiY = y1;
        }
    }

    public static void onMultiMove(int x1, int y1, int x2, int y2) {
        if (active || mode == SINGLE) {

            Symmetry.onMultiMove(x1, y1, x2, y2);

        } else {
            line = new Line(prevX, prevY, x1, y1);
            multiX = x1;
            multiY = y1;
        }
    }

    public static void onMultiUp() {
        if (active || mode == SINGLE) {

            Symmetry.onMultiUp();

        } else {
            prevX = multiX;
            prevY = multiY;
        }
    }

    public static void draw(Canvas canvas) {

        Symmetry.draw(canvas);

    }

    public static void drawCursor(Canvas canvas, int x, int y) {

        if (draw && active) {
            canvas.drawLine(line.x1, line.y1, line.x2, line.y2, paint);
        }
        Symmetry.drawCursor(canvas, x, y);

    }
}
