/*
 * An on-screen elliptical drawing guide held entirely in static state: a centre point, a handle
 * point whose offsets from the centre give the two semi-axes, and a rotation angle in degrees.
 * init places it, draw paints the ellipse, its snap band and its control icons, and the touch
 * handlers onDown, onMove and onUp let the user lock the centre, resize, rotate, move or remove
 * the guide. Handles are kept in the unrotated frame and are rotated about the centre whenever
 * they are drawn or hit-tested. snap pulls a point onto the ellipse when it lies within
 * GuideLines.SNAP_DISTANCE of it, and transform carries the guide along with a view matrix.
 */
package com.drabelio.sketch.brushes;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.dalvetec.painterfree.R;
import com.drabelio.sketch.Camera;
import com.drabelio.sketch.Container;
import com.drabelio.sketch.GuideLines;

import custom.utils.Line;
import custom.utils.Point;

public class CircleGuide {

    /**
     * Values of type, recording which handle the current press grabbed; REMOVE only has an effect
     * in onUp.
     */
    private static final int MOVE = 0;

    private static final int ROTATE = 1;

    private static final int REMOVE = 2;

    public static boolean active = false;

    /**
     * Rotation of the ellipse about close, in degrees, as passed to Matrix.setRotate.
     */
    static float angle = 0;

    /**
     * Ellipse centre; the same object is the lock handle, and the touch handlers recognise it by
     * reference through adjust.
     */
    static Point close = new Point(0, 0);

    /**
     * Resize handle, kept in the unrotated frame: |scale.x - close.x| is the horizontal semi-axis
     * and |scale.y - close.y| the vertical one.
     */
    static Point scale = new Point(0, 0);

    /**
     * Snapshot taken when the move handle is pressed: the centre's start position and scale's
     * polar offset from it, with scaleAngle treated as radians.
     */
    private static float startCloseX, startCloseY, scaleR, scaleAngle;

    /**
     * When true only the centre control is drawn and onDown ignores every other handle.
     */
    private static boolean closed;

    /**
     * Handle grabbed by the current press, or null; compared by identity with close and scale.
     */
    private static Point adjust;

    static int type = MOVE;

    /**
     * Touch position, in guide coordinates, where a move drag began.
     */
    private static int startX, startY;

    /**
     * Example: on a 1080 by 1920 screen radius is 1080, close becomes (540, 960) and scale (900,
     * 600), giving a circle with both semi-axes 360.
     */
    public static void init() {
        active = true;
        int radius = Math.min(Camera.screen_w, Camera.screen_h);
        angle = 0;
        close = new Point(Camera.screen_w / 2, Camera.screen_h / 2);
        scale = new Point(Camera.screen_w / 2 + radius / 3,
                Camera.screen_h / 2 - radius / 3);
        closed = false;
    }

    public static void draw(Canvas canvas) {
        // Drawing uses the same coordinates that touches are mapped into with
        // Camera.applyInitialMatrix; that matrix is put back at the end of the active branch.
        Camera.removeInitialMatrix(canvas);
        Point c = new Point(close.x, close.y);
        Point s = new Point(scale.x, scale.y);
        if (active) {
            Path circ = new Path();
            // Bounding box of the unrotated ellipse; t lies below b, so the RectF has a negative
            // height, which the snap checks below rely on.
            float l = c.x - Math.abs(s.x - c.x);
            float t = c.y + Math.abs(s.y - c.y);
            float r = c.x + Math.abs(s.x - c.x);
            float b = c.y - Math.abs(s.y - c.y);
            circ.addOval(new RectF(l, t, r, b), Path.Direction.CW);
            Matrix m = new Matrix();
            // One rotation about the centre is shared by the outline, the snap ovals and every
            // control position.
            m.setRotate(angle, c.x, c.y);
            circ.transform(m);
            canvas.drawPath(circ, GuideLines.paint);

            //snap arcs
            Path snap = new Path();
            // Two ovals offset by SNAP_DISTANCE on each side of the outline mark the band within
            // which snap pulls a point onto the ellipse; outerSnap shrinks the box and innerSnap
            // grows it.
            RectF outerSnap = new RectF(l + GuideLines.SNAP_DISTANCE,
                    t - GuideLines.SNAP_DISTANCE, r - GuideLines.SNAP_DISTANCE,
                    b + GuideLines.SNAP_DISTANCE);
            RectF innerSnap = new RectF(l - GuideLines.SNAP_DISTANCE,
                    t + GuideLines.SNAP_DISTANCE, r + GuideLines.SNAP_DISTANCE,
                    b - GuideLines.SNAP_DISTANCE);
            // An oval is added only while its box keeps positive width and negative height; for
            // the shrunken box this needs both semi-axes above SNAP_DISTANCE, so a semi-axis
            // smaller than that flips its sign and the oval is skipped.
            if (innerSnap.width() > 0 && innerSnap.height() < 0) {
                snap.addOval(innerSnap, Path.Direction.CW);
            }
            if (outerSnap.width() > 0 && outerSnap.height() < 0) {
                snap.addOval(outerSnap, Path.Direction.CW);
            }
            snap.transform(m);
            canvas.drawPath(snap, GuideLines.snapPaint);

            // A closed guide shows only its centre control, using the closed icon.
            if (closed) {
                Drawable control = Container.res
                        .getDrawable(R.drawable.closed_control);
                control.setBounds(-20, -20, 20, 20);
                canvas.save();
                canvas.translate(c.x, c.y);
                control.draw(canvas);
                canvas.restore();
            } else {
                Drawable control = Container.res
                        .getDrawable(R.drawable.open_control);
                control.setBounds(-20, -20, 20, 20);
                canvas.save();
                canvas.translate(c.x, c.y);
                control.draw(canvas);
                canvas.restore();

                // The resize handle is stored unrotated, so it is mapped through m before its icon
                // is placed.
                float[] ns = new float[] { s.x, s.y };
                m.mapPoints(ns);
                int sx = (int) ns[0], sy = (int) ns[1];
                control = Container.res.getDrawable(R.drawable.resize_control);
                control.setBounds(-20, -20, 20, 20);
                canvas.save();
                canvas.translate(sx, sy);
                control.draw(canvas);
                canvas.restore();

                control = Container.res.getDrawable(R.drawable.rotate_control);
                control.setBounds(-20, -20, 20, 20);
                canvas.save();
                // Controls sit on the ellipse at fractions of a turn: rotate at 0 (right end of
                // the horizontal axis), remove at .25 and move at .5 (left end), each then rotated
                // with the ellipse.
                Point p = getEllipticalPoint(0);
                float[] nr = new float[] { p.x, p.y };
                m.mapPoints(nr);
                int rx = (int) nr[0], ry = (int) nr[1];
                canvas.translate(rx, ry);
                control.draw(canvas);
                canvas.restore();

                control = Container.res.getDrawable(R.drawable.move_control);
                control.setBounds(-20, -20, 20, 20);
                canvas.save();
                Point p2 = getEllipticalPoint(.5);
                float[] nm = new float[] { p2.x, p2.y };
                m.mapPoints(nm);
                int mx = (int) nm[0], my = (int) nm[1];
                canvas.translate(mx, my);
                control.draw(canvas);
                canvas.restore();

                control = Container.res.getDrawable(R.drawable.close_control);
                control.setBounds(-20, -20, 20, 20);
                canvas.save();
                Point p3 = getEllipticalPoint(.25);
                float[] nx = new float[] { p3.x, p3.y };
                m.mapPoints(nx);
                int xx = (int) nx[0], xy = (int) nx[1];
                canvas.translate(xx, xy);
                control.draw(canvas);
                canvas.restore();
            }

            Camera.applyInitialMatrix(canvas);
        }
    }

    public static boolean onDown(int x, int y) {
        if (!active) {
            return false;
        }
        Point p = new Point(x, y);
        // The touch is mapped with Camera.applyInitialMatrix into the space the handles are
        // compared in.
        Camera.applyInitialMatrix(p);
        int px = (int) p.x;
        int py = (int) p.y;
        // Handle positions are computed the same way draw places them, so hit areas line up with
        // the icons.
        Matrix m = new Matrix();
        m.setRotate(angle, close.x, close.y);
        float[] ns = new float[] { scale.x, scale.y };
        m.mapPoints(ns);
        int sx = (int) ns[0], sy = (int) ns[1];
        // Cleared first so a press that hits nothing returns false and later moves do nothing.
        adjust = null;
        Point rotate = getEllipticalPoint(0);
        float[] nr = new float[] { rotate.x, rotate.y };
        m.mapPoints(nr);
        int rx = (int) nr[0], ry = (int) nr[1];
        Point move = getEllipticalPoint(.5);
        float[] nm = new float[] { move.x, move.y };
        m.mapPoints(nm);
        int mx = (int) nm[0], my = (int) nm[1];
        Point remove = getEllipticalPoint(.25);
        float[] nx = new float[] { remove.x, remove.y };
        m.mapPoints(nx);
        int xx = (int) nx[0], xy = (int) nx[1];
        // The centre is tested before any other handle and is the only one tested while closed;
        // each hit radius is 40 divided by Camera.zoom.
        if (dist(px, py, close.x, close.y) < 40 / Camera.zoom) {
            adjust = close;
        } else {
            if (!closed) {
                if (dist(px, py, sx, sy) < 40 / Camera.zoom) {
                    // type is reset here so onUp does not act on an earlier press; onMove checks
                    // adjust == scale before it looks at type.
                    adjust = scale;
                    type = MOVE;
                } else if (dist(px, py, rx, ry) < 40 / Camera.zoom) {
                    // rotate, move and remove are fresh points, so they never equal close or scale
                    // by reference; onMove and onUp tell them apart by type.
                    adjust = rotate;
                    type = ROTATE;
                } else if (dist(px, py, mx, my) < 40 / Camera.zoom) {
                    adjust = move;
                    // Stores scale's offset from the centre as length and angle so onMove can
                    // re-place it after shifting the centre without changing the size.
                    Line ms = new Line(close, scale);
                    scaleR = ms.getLength();
                    scaleAngle = ms.getAngle();
                    startX = px;
                    startY = py;
                    startCloseX = close.x;
                    startCloseY = close.y;
                    type = MOVE;
                } else if (dist(px, py, xx, xy) < 40 / Camera.zoom) {
                    adjust = remove;
                    type = REMOVE;
                }
            }
        }
        return adjust != null;
    }

    /**
     * Euclidean distance between the two points.
     */
    private static float dist(float x1, float y1, float x2, float y2) {
        return (float) Math.sqrt(Math.pow(x1 - x2, 2) + Math.pow(y1 - y2, 2));
    }

    public static boolean onMove(int x, int y) {
        boolean ret = false;
        if (active) {
            Point p = new Point(x, y);
            Camera.applyInitialMatrix(p);
            int px = (int) p.x;
            int py = (int) p.y;
            if (adjust != null) {
                // Dragging the centre changes nothing but reports the event as handled; the lock
                // toggle happens in onUp.
                if (adjust == close) {
                    ret = true;
                } else {
                    if (adjust == scale) {
                        // The finger is rotated back by -angle so scale stays in the unrotated
                        // frame; writing adjust writes scale itself, truncated to whole units.
                        Matrix m = new Matrix();
                        m.setRotate(-angle, close.x, close.y);
                        float[] ns = new float[] { px, py };
                        m.mapPoints(ns);
                        int sx = (int) ns[0], sy = (int) ns[1];
                        adjust.x = sx;
                        adjust.y = sy;
                    } else if (type == MOVE) {
                        // Example: pressed at (100, 100) with the centre at (540, 960), a finger
                        // at (130, 80) puts the centre at (570, 940), and scale keeps its distance
                        // and direction from it.
                        close.x = startCloseX + (px - startX);
                        close.y = startCloseY + (py - startY);
                        scale.x = (float) (close.x + scaleR
                                * Math.cos(scaleAngle));
                        scale.y = (float) (close.y + scaleR
                                * Math.sin(scaleAngle));
                    } else if (type == ROTATE) {
                        // The rotate handle sits at angle zero of the unrotated ellipse, so making
                        // angle the direction from centre to finger keeps that handle under the
                        // finger.
                        Line rm = new Line(close, new Point(px, py));
                        angle = (float) Math.toDegrees(rm.getAngle());
                    }
                    ret = true;
                }
            }
        }
        return ret;
    }

    public static boolean onUp() {
        boolean ret = false;
        if (active) {
            if (adjust != null) {
                // Releasing on the centre toggles the lock and releasing on the remove handle
                // hides the guide; the other handles already acted in onMove.
                if (adjust == close) {
                    closed = !closed ? true : false;
                } else if (type == REMOVE) {
                    active = false;
                }
                ret = true;
            }
        }
        return ret;
    }

    public static void transform(Matrix matrix) {
        if (active) {
            // Puts the centre, the rotated resize handle and the rotated rotate handle into
            // current coordinates, then maps all three through matrix.
            Matrix m = new Matrix();
            m.setRotate(angle, close.x, close.y);
            float[] ns = new float[] { scale.x, scale.y };
            m.mapPoints(ns);
            int sx = (int) ns[0], sy = (int) ns[1];
            Point rotate = getEllipticalPoint(0);
            float[] nr = new float[] { rotate.x, rotate.y };
            m.mapPoints(nr);
            int rx = (int) nr[0], ry = (int) nr[1];
            Line mr = new Line(close, new Point(rx, ry));
            // The change in direction from centre to rotate handle, in radians, is added to angle
            // in degrees, so a matrix that rotates the view also rotates the guide.
            float prevAngle = mr.getAngle();
            float[] pts = new float[] { close.x, close.y, sx, sy, rx, ry };
            matrix.mapPoints(pts);
            close.x = pts[0];
            close.y = pts[1];
            Point r = new Point(pts[4], pts[5]);
            mr = new Line(close, r);
            float newAngle = mr.getAngle();
            angle += Math.toDegrees(newAngle - prevAngle);
            m = new Matrix();
            // The mapped resize handle is rotated back by the new angle to store it unrotated; its
            // coordinates are truncated to whole units.
            m.setRotate(-angle, close.x, close.y);
            float[] ns1 = new float[] { pts[2], pts[3] };
            m.mapPoints(ns1);
            scale.x = (int) ns1[0];
            scale.y = (int) ns1[1];
        }
    }

    public static void snap(Point p) {
        if (active) {

            // p is changed in place: it is mapped into guide coordinates, possibly replaced, then
            // mapped back with removeInitialMatrix.
            Camera.applyInitialMatrix(p);

            Matrix m = new Matrix();
            // Rotating by -angle puts the point in the ellipse's own frame, where
            // getCentroidIntersect works with axis-aligned semi-axes.
            m.setRotate(-angle, close.x, close.y);
            float[] pt = new float[] { p.x, p.y };
            m.mapPoints(pt);
            Point np = new Point(pt[0], pt[1]);

            Point intersect = getCentroidIntersect(np);
            Line ip = new Line(intersect, np);

            float length = ip.getLength();
            // Only points within SNAP_DISTANCE of the ellipse, measured along the ray from the
            // centre, are moved onto it; a point exactly at the centre gives NaN from the
            // projection, the comparison fails and p is left unchanged.
            if (length < GuideLines.SNAP_DISTANCE) {
                Matrix m2 = new Matrix();
                m2.setRotate(angle, close.x, close.y);
                float[] ni = new float[] { intersect.x, intersect.y };
                m2.mapPoints(ni);
                p.x = ni[0];
                p.y = ni[1];
            }

            Camera.removeInitialMatrix(p);
        }
    }

    /**
     * t is a fraction of a full turn in the unrotated frame: 0 gives (close.x + a, close.y), .25
     * gives (close.x, close.y + b) and .5 gives (close.x - a, close.y).
     */
    public static Point getEllipticalPoint(double t) {
        float x = (float) (close.x + getA() * Math.cos(2 * Math.PI * t));
        float y = (float) (close.y + getB() * Math.sin(2 * Math.PI * t));
        return new Point(x, y);
    }

    /**
     * Both semi-axes come from the unrotated resize handle's offset from the centre.
     */
    private static float getB() {
        float[] norm = new float[] { scale.x, scale.y };
        return Math.abs(norm[1] - close.y);
    }

    private static float getA() {
        float[] norm = new float[] { scale.x, scale.y };
        return Math.abs(norm[0] - close.x);
    }

    /**
     * @param target the point to project onto the ellipse
     * @return the point where the line from the centre towards target meets
     *         the ellipse
     */
    public static Point getCentroidIntersect(Point target) {
        // The local angle is zero, so both rotation steps below reduce to the identity and the
        // projection works in the frame the caller supplies.
        float angle = 0;
        float x0 = target.x - close.x;
        float y0 = target.y - close.y;
        float xRot = (float) (x0 * Math.cos(-angle / 360.f) + y0
                * Math.sin(-angle / 360.f));
        float yRot = (float) (-x0 * Math.sin(-angle / 360.f) + y0
                * Math.cos(-angle / 360.f));
        float a = getA();
        float b = getB();
        // Scaling the offset (x0, y0) by a*b / sqrt(a*a*y0*y0 + b*b*x0*x0) lands it on x*x/(a*a) +
        // y*y/(b*b) = 1; e.g. a = b = 360 and an offset of (720, 0) give xTerm 360 and yTerm 0.
        float denom = (float) Math.sqrt(a * a * yRot * yRot + b * b * xRot
                * xRot);
        float xTermRot = a * b * xRot / denom;
        float yTermRot = a * b * yRot / denom;
        float xTerm = (float) (xTermRot * Math.cos(angle / 360.f) + yTermRot
                * Math.sin(angle / 360.f));
        float yTerm = (float) (-xTermRot * Math.sin(angle / 360.f) + yTermRot
                * Math.cos(angle / 360.f));
        Point xNeg = new Point(-xTerm + close.x, -yTerm + close.y);
        Point xPos = new Point(close.x + xTerm, close.y + yTerm);
        float d1 = dist(xNeg.x, target.y, xNeg.y, target.y);
        float d2 = dist(xPos.x, target.y, xPos.y, target.y);
        Line cp = new Line(close, target);

        Point ret;
        // With angle zero this branch always returns xPos, the intersection on the same side of
        // the centre as target.
        if (angle > 225 || angle < 45)
        {
            ret = xPos;
        } else {
            ret = xNeg;
        }
        return ret;
    }
}
