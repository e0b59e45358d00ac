/*
 * Draws and edits one straight guide line on the sketch canvas, set by a center point and an angle
 * in radians, all held in static fields. init must run before draw or onDown, since both read the
 * center point and only init creates it. draw renders the line across the screen, with two
 * parallel snap lines when GuideLines.snap is on, plus handles placed along it. onDown, onMove and
 * onUp form a touch gesture: onDown records which handle was grabbed, onMove drags it, and onUp
 * toggles or removes the guide. snap pulls stroke points onto the line, and transform carries the
 * guide through a canvas matrix.
 */
package com.drabelio.sketch.brushes;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;

import com.dalvetec.painterfree.R;
import com.drabelio.sketch.Camera;
import com.drabelio.sketch.Container;
import com.drabelio.sketch.GuideLines;

import custom.utils.Line;
import custom.utils.Point;

public class LineGuide {
	
	public static boolean active = false;
	private static float angle = 0;
	/**
	 * When true, only the center handle is drawn or can be grabbed.
	 */
	private static boolean closed = false;
	
	static Point close;
	/**
	 * Handle grabbed by the current gesture. It is compared by identity with close, so a center
	 * grab is told apart without reading type.
	 */
	private static Point adjust;
	
	private static final int MOVE = 0;
	private static final int ROTATE = 1;
	private static final int REMOVE = 2;
	/**
	 * Only meaningful when adjust is not close, because a center grab does not set it.
	 */
	private static int type;
	
	private static float startX, startY, startCloseX, startCloseY;
	
	public static void init(){
		active = true;
		close = new Point(Camera.screen_w / 2, Camera.screen_h / 2);
		angle = 0;
		closed = false;
	}
	
	public static void draw(Canvas canvas){
		if(active){
			// Handle offsets come from the smaller screen side with integer division: on
			// 1080x1920, r is 1080, so move and rotate sit 180 px either side of the center and
			// remove sits 360 px out.
			int r = Math.min(Camera.screen_w, Camera.screen_h);
			int moveX = (int) (close.x + (r / 6) * Math.cos(angle));
			int moveY = (int) (close.y + (r / 6) * Math.sin(angle));
			int rotateX = (int) (close.x - (r / 6) * Math.cos(angle));
			int rotateY = (int) (close.y - (r / 6) * Math.sin(angle));
			int removeX = (int) (close.x - (r * 2 / 6) * Math.cos(angle));
			int removeY = (int) (close.y - (r * 2 / 6) * Math.sin(angle));
			Point move = new Point(moveX, moveY),
					rotate = new Point(rotateX, rotateY),
					remove = new Point(removeX, removeY);
			// The handle points are truncated to ints, so this vertical test, and the horizontal
			// one after it, only match when the truncated coordinates are equal.
			if(move.x == rotate.x){
				canvas.drawLine(move.x, 0, move.x, Camera.screen_h, GuideLines.paint);
				if(GuideLines.snap){
					canvas.drawLine(move.x - GuideLines.SNAP_DISTANCE, 0, 
							move.x - GuideLines.SNAP_DISTANCE, Camera.screen_h, GuideLines.snapPaint);
					canvas.drawLine(move.x + GuideLines.SNAP_DISTANCE, 0, 
							move.x + GuideLines.SNAP_DISTANCE, Camera.screen_h, GuideLines.snapPaint);
				}
			} else if(move.y == rotate.y){
				canvas.drawLine(0, move.y, Camera.screen_w, move.y, GuideLines.paint);
				if(GuideLines.snap){
					canvas.drawLine(0, move.y - GuideLines.SNAP_DISTANCE, 
							Camera.screen_w, move.y - GuideLines.SNAP_DISTANCE, GuideLines.snapPaint);
					canvas.drawLine(0, move.y + GuideLines.SNAP_DISTANCE, 
							Camera.screen_w, move.y + GuideLines.SNAP_DISTANCE, GuideLines.snapPaint);
				}
			} else {
				Line l = new Line(move.x, move.y, rotate.x, rotate.y);
				Point a, b;
				// This local angle shadows the field and is read from the segment between the move
				// and rotate handles.
				float angle = l.getAngle();
				// Lines whose angle remainder is at most π/4 are clipped against the left and
				// right edges. All others are clipped against the top and bottom, so each line
				// spans the screen.
				if(angle % (Math.PI / 2) <= Math.PI / 4){
					a = l.intersectsAt(new Line(0, 0, 0, Camera.screen_h));
					b = l.intersectsAt(new Line(Camera.screen_w, 0, 
							Camera.screen_w, Camera.screen_h));
				} else {
					a = l.intersectsAt(new Line(0, 0, Camera.screen_w, 0));
					b = l.intersectsAt(new Line(0, Camera.screen_h, 
							Camera.screen_w, Camera.screen_h));
				}
				if(a != null && b != null){
					canvas.drawLine(a.x, a.y, b.x, b.y, GuideLines.paint);
					if(GuideLines.snap){
						// Both snap lines are the guide shifted by SNAP_DISTANCE along each
						// perpendicular, then clipped the same way as the guide.
						float ax = (float) (move.x + GuideLines.SNAP_DISTANCE * Math.cos(angle + Math.PI / 2));
						float ay = (float) (move.y + GuideLines.SNAP_DISTANCE * Math.sin(angle + Math.PI / 2));
						float bx = (float) (rotate.x + GuideLines.SNAP_DISTANCE * Math.cos(angle + Math.PI / 2));
						float by = (float) (rotate.y + GuideLines.SNAP_DISTANCE * Math.sin(angle + Math.PI / 2));
						float cx = (float) (move.x + GuideLines.SNAP_DISTANCE * Math.cos(angle - Math.PI / 2));
						float cy = (float) (move.y + GuideLines.SNAP_DISTANCE * Math.sin(angle - Math.PI / 2));
						float dx = (float) (rotate.x + GuideLines.SNAP_DISTANCE * Math.cos(angle - Math.PI / 2));
						float dy = (float) (rotate.y + GuideLines.SNAP_DISTANCE * Math.sin(angle - Math.PI / 2));
						Line ab, cd;
						ab = new Line(ax, ay, bx, by);
						cd = new Line(cx, cy, dx, dy);
						Point a2, b2, c2, d2;
						if(angle % (Math.PI / 2) <= Math.PI / 4){
							a2 = ab.intersectsAt(new Line(0, 0, 0, Camera.screen_h));
							b2 = ab.intersectsAt(new Line(Camera.screen_w, 0, 
									Camera.screen_w, Camera.screen_h));
							c2 = cd.intersectsAt(new Line(0, 0, 0, Camera.screen_h));
							d2 = cd.intersectsAt(new Line(Camera.screen_w, 0, 
									Camera.screen_w, Camera.screen_h));
						} else {
							a2 = ab.intersectsAt(new Line(0, 0, Camera.screen_w, 0));
							b2 = ab.intersectsAt(new Line(0, Camera.screen_h, 
									Camera.screen_w, Camera.screen_h));
							c2 = cd.intersectsAt(new Line(0, 0, Camera.screen_w, 0));
							d2 = cd.intersectsAt(new Line(0, Camera.screen_h, 
									Camera.screen_w, Camera.screen_h));
						}
						if(a2 != null && b2 != null){
							canvas.drawLine(a2.x, a2.y, b2.x, b2.y, GuideLines.snapPaint);
						}
						if(c2 != null && d2 != null){
							canvas.drawLine(c2.x, c2.y, d2.x, d2.y, GuideLines.snapPaint);
						}
					}
				}
			}
			if(closed){
				Drawable buttonClosed = Container.res.getDrawable(R.drawable.closed_control);
				// Every handle icon is 40x40 and centered on its point, because the canvas is
				// translated there before drawing.
				buttonClosed.setBounds(-20, -20, 20, 20);
				canvas.save();
				canvas.translate(close.x, close.y);
				buttonClosed.draw(canvas);
				canvas.restore();
			} else {
				
				Drawable buttonOpen = Container.res.getDrawable(R.drawable.open_control);
				buttonOpen.setBounds(-20, -20, 20, 20);
				canvas.save();
				canvas.translate(close.x, close.y);
				buttonOpen.draw(canvas);
				canvas.restore();
				
				Drawable buttonMove = Container.res.getDrawable(R.drawable.move_control);
				buttonMove.setBounds(-20, -20, 20, 20);
				canvas.save();
				canvas.translate(move.x, move.y);
				buttonMove.draw(canvas);
				canvas.restore();
				
				Drawable buttonRotate = Container.res.getDrawable(R.drawable.rotate_control);
				buttonRotate.setBounds(-20, -20, 20, 20);
				canvas.save();
				canvas.translate(rotate.x, rotate.y);
				buttonRotate.draw(canvas);
				canvas.restore();
				
				Drawable buttonRemove = Container.res.getDrawable(R.drawable.close_control);
				buttonRemove.setBounds(-20, -20, 20, 20);
				canvas.save();
				canvas.translate(remove.x, remove.y);
				buttonRemove.draw(canvas);
				canvas.restore();
			}
		}
	}
	
	public static boolean onDown(int x, int y){
		adjust = null;
		if(!active) return false;
		Point p = new Point(x, y);
		// The touch is converted into the same coordinate space that snap uses before it is tested
		// against the handles.
		Camera.applyInitialMatrix(p);
		x = (int) p.x;
		y = (int) p.y;
		int r = Math.min(Camera.screen_w, Camera.screen_h);
		int moveX = (int) (close.x + (r / 6) * Math.cos(angle));
		int moveY = (int) (close.y + (r / 6) * Math.sin(angle));
		int rotateX = (int) (close.x - (r / 6) * Math.cos(angle));
		int rotateY = (int) (close.y - (r / 6) * Math.sin(angle));
		int removeX = (int) (close.x - (r * 2 / 6) * Math.cos(angle));
		int removeY = (int) (close.y - (r * 2 / 6) * Math.sin(angle));
		Point move = new Point(moveX, moveY),
				rotate = new Point(rotateX, rotateY),
				remove = new Point(removeX, removeY);
		// The hit radius shrinks as zoom grows. The center is tested first, so it wins when
		// handles overlap, and the other handles are only tested while the guide is open.
		if(dist(x, y, close.x, close.y) < 40 / Camera.zoom){
			adjust = close;
		} else if(!closed){
			if(dist(x, y, move.x, move.y) < 40 / Camera.zoom){
				adjust = move;
				type = MOVE;
				// The touch start and the center start are saved so a move drag shifts the center
				// by the finger's offset, not to the finger itself.
				startX = x;
				startY = y;
				startCloseX = close.x;
				startCloseY = close.y;
			} else if(dist(x, y, rotate.x, rotate.y) < 40 / Camera.zoom){
				adjust = rotate;
				type = ROTATE;
			} else if(dist(x, y, remove.x, remove.y) < 40 / Camera.zoom){
				adjust = remove;
				type = REMOVE;
			}
		}
		return adjust != null;
	}
	
	private static float dist(float x1, float y1, float x2, float y2){
		return (float) Math.sqrt(Math.pow(x1 - x2, 2) + Math.pow(y1 - y2, 2));
	}
	
	public static boolean onMove(int x, int y){
		if(adjust != null){
			Point p = new Point(x, y);
			Camera.applyInitialMatrix(p);
			x = (int) p.x;
			y = (int) p.y;
			// Center and remove grabs do nothing during the drag but still consume the event.
			// Their action happens in onUp.
			if(adjust == close || type == REMOVE) return true;
			if(type == MOVE){
				close.x = startCloseX + (x - startX);
				close.y = startCloseY + (y - startY);
			} else if(type == ROTATE){
				// The new angle is the angle of the line from the touch to the center, so the
				// guide turns to pass through the finger.
				Line ca = new Line(x, y, close.x, close.y);
				angle = ca.getAngle();
			}
			return true;
		}
		return false;
	}
	
	public static void transform(Matrix matrix){
		if(active){
			// A far point, 10000 px away on the guide, is mapped with the center. Truncating it to
			// ints then barely changes the angle rebuilt from the two mapped points.
			int r = 10000;
			int rotateX = (int) (close.x - r * Math.cos(angle));
			int rotateY = (int) (close.y - r * Math.sin(angle));
			float[] moveXY = new float[]{close.x, close.y, rotateX, rotateY};
			matrix.mapPoints(moveXY);
			close.x = moveXY[0];
			close.y = moveXY[1];
			Line cr = new Line(moveXY[2], moveXY[3], close.x, close.y);
			angle = cr.getAngle();
		}
	}
	
	public static void snap(Point p){
		if(active){
			// p is moved into the initial space for the test and moved back at the end, so callers
			// keep their own coordinates.
			Camera.applyInitialMatrix(p);
			int r = 10000;
			int rotateX = (int) (close.x - r * Math.cos(angle));
			int rotateY = (int) (close.y - r * Math.sin(angle));
			Point rotate = new Point(rotateX, rotateY);
			if(close.x == rotate.x){
				int x = (int) ((int) close.x - p.x);
				if(Math.abs(x) < GuideLines.SNAP_DISTANCE){
					p.x += x;
				}
			} else if(close.y == rotate.y){
				int y = (int) ((int) close.y - p.y);
				if(Math.abs(y) < GuideLines.SNAP_DISTANCE){
					p.y += y;
				}
			} else {
				Line l = new Line(close, rotate);
				// The perpendicular distance is truncated to an int before being compared with
				// SNAP_DISTANCE.
				int dist = (int) closestPoint(l, p);
				if(dist < GuideLines.SNAP_DISTANCE){
					float nextAngle = (float) (l.getAngle() + Math.PI / 2);
					// A 10 px segment from p along the perpendicular meets the guide at the foot
					// of the perpendicular, and p is shifted there in whole pixels.
					int newX = (int) (p.x + 10 * Math.cos(nextAngle));
					int newY = (int) (p.y + 10 * Math.sin(nextAngle));
					Point np = l.intersectsAt(new Line(p.x, p.y, newX, newY));
					if(np != null){
						int diffX = (int) (np.x - p.x);
						int diffY = (int) (np.y - p.y);
						p.x += diffX;
						p.y += diffY;
					}
				}
			}
			Camera.removeInitialMatrix(p);
		}
	}
	
	// Perpendicular distance from p to the infinite line through l.
	public static float closestPoint(Line l, Point p){
		// This returns sqrt(|v|² − (u·v)²/|u|²), where u runs along the line and v runs to p. For
		// the line (0,0)-(4,0) and the point (1,3): dot is 4, a is 10 and b is 16, so d is
		// sqrt(9), which is 3. The endpoints must differ, because b is a divisor.
		float x1 = l.x1;
	    float y1 = l.y1;
	    float x2 = l.x2;
	    float y2 = l.y2;
	    float x3 = p.x;
	    float y3 = p.y;

	    float ux = x2 - x1;
	    float uy = y2 - y1;
	    float vx = x3 - x1;
	    float vy = y3 - y1;
	    float dot = ux * vx + uy * vy;
	    float a = (float) (Math.pow(vx, 2) + Math.pow(vy, 2));
	    float b = (float) (Math.pow(ux, 2) + Math.pow(uy, 2));
	    float d = (float) Math.sqrt(a - Math.pow(dot, 2) / b);
	    
	    return d;
	}
	
	public static boolean onUp(){
		// adjust is not cleared here, so onUp returns true after any grab until the next onDown
		// resets it.
		if(active && adjust != null){
			if(adjust == close){
				closed = !closed;
			} else if(type == REMOVE){
				active = false;
			}
			return true;
		}
		return false;
	}
}
