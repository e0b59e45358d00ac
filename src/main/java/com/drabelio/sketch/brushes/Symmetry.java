/*
 * Mirrors one finger's brush input onto several Brush copies, so a single stroke is drawn
 * reflected across a horizontal, vertical or slanted axis, rotated around a centre (RADIAL), or
 * rotated and reflected into sectors (KALEIDOSCOPIC). All state is static: init builds the brush
 * list for the current type, the touch handlers feed each brush a transformed coordinate, and draw
 * paints the guides and the brushes' paths. Every handler runs in the same order: it saves px and
 * py in ppx and ppy, works, then restores them, so only adjust mode moves the axis or centre. A
 * 500 ms long press near the axis or centre starts adjust mode, and onUp records the move as an
 * undoable action.
 */
package com.drabelio.sketch.brushes;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.dalvetec.painterfree.Main;
import com.drabelio.sketch.ActionManager;
import com.drabelio.sketch.BrushManager;
import com.drabelio.sketch.Camera;
import com.drabelio.sketch.Container;
import com.drabelio.sketch.LayersManager;
import com.drabelio.sketch.MainView;
import com.drabelio.sketch.Pointer;
import com.drabelio.sketch.Stroke;
import com.drabelio.sketch.StrokeList;

import custom.utils.Line;
import custom.utils.Point;

import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class Symmetry {

	public static final int NONE = 0;
	public static final int X = 1;
	public static final int Y = 2;
	public static final int ANGULAR = 3;
	public static final int RADIAL = 4;
	public static final int KALEIDOSCOPIC = 5;
	/**
	 * Selects one of the six constants above; init, every touch handler and draw branch on it, and
	 * transform can switch it among X, Y and ANGULAR.
	 */
	public static int type = NONE;
	/**
	 * A brush's position in this list fixes its role, e.g. in X, Y and ANGULAR index 0 is
	 * BrushManager.brush itself and index 1 its reflected copy; draw and drawCursor also lock on
	 * this list.
	 */
	public static List<Brush> brushes = new LinkedList<Brush>();
	/** when set, the paths of all brushes are drawn joined through connectBrush */
	public static boolean connect = false;
	/**
	 * When true, the brush at the untransformed touch (index 0, or the middle brush in RADIAL)
	 * gets no onDown or onMove, so only the copies draw; init resets it to false.
	 */
	public static boolean assist = false;
	public static Brush brush;
	public static Brush connectBrush;
	/**
	 * Mirror axis for ANGULAR, kept extended from y = 0 to y = Camera.screen_h; transform also
	 * builds it from py or px for X and Y before mapping it.
	 */
	public static Line symLine = new Line(0, 0, 0, 0);
	public static Line kLine = new Line(0, 0, 0, 0);
	/**
	 * A cancelled java.util.Timer cannot schedule again, so every cancel below is followed by a
	 * new Timer.
	 */
	private static Timer longTimer = new Timer();
	/**
	 * Gates brush painting in draw, while draw gates drawCursor; onDown sets both and onUp clears
	 * both.
	 */
	public static boolean drawBrushes;
	public static boolean draw;
	public static boolean prevMerge;
	/** copy of origin point */
	public static int ppx, ppy;
	/** location of origin */
	public static int px, py;
	/** drawing help values */
	public static int x, y, downX, downY;
	public static int prevX, prevY;
	/** alter origin along x or y axis */ // or symmetry line
	private static boolean adjust;
	private static int oldPX, oldPY;
	/** for angular symmetry only */
	public static boolean drawAngle;
	/** rotation of the kaleidoscopic planes */
	public static float angle;
	/** used while rotating the kaleidoscopic planes */
	public static float pAngle, prevAngle;
	/**
	 * Number of RADIAL copies; the copies are spread sweep / rCount radians apart.
	 */
	public static int rCount;
	public static float sweep;
	/**
	 * KALEIDOSCOPIC sector count; init creates planes * 2 brushes, the first half rotated and the
	 * second half reflected.
	 */
	public static int planes;
	/** draw fan when adjusting radial symmetry */
	private static boolean drawFan;
	public static Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public static Paint cPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Grab distance in onDown, divided by Camera.zoom there, e.g. zoom 2 gives a band of 10 units
	 * on each side of the axis.
	 */
	public static final int TOUCH_SIZE = 20;
	
	/**
	 * Call after type, rCount or planes change; transform calls it after switching type. In X, Y,
	 * ANGULAR and NONE the live BrushManager.brush stays in the list, while RADIAL and
	 * KALEIDOSCOPIC hold only copies.
	 */
	public static void init(){
		brush = BrushManager.brush;
		brushes.clear();
		if(type == X){
			brushes.add(brush);
			brushes.add(brush.copy());
		}else if(type == Y){
			brushes.add(brush);
			brushes.add(brush.copy());
		}else if(type == ANGULAR){
			brushes.add(brush);
			brushes.add(brush.copy());
		}else if(type == RADIAL){
			for(int i = 0; i < rCount; i++){
				brushes.add(brush.copy());
			}
		}else if(type == KALEIDOSCOPIC){
			for(int i = 0; i < planes*2; i++){
				brushes.add(brush.copy());
			}
		}else{
			brushes.add(brush);
		}
		for(int i = 0; i < brushes.size(); i++){
			brushes.get(i).index = i;
		}
		// paint draws the dashed guides and the RADIAL fan; cPaint is configured here but only
		// read by other code.
		paint.setColor(Color.LTGRAY);
		paint.setDither(true);
		DashPathEffect dash = new DashPathEffect(new float[]{5, 5, 5, 5}, 1);
		paint.setPathEffect(dash);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(2);
		cPaint.setColor(Color.DKGRAY);
		cPaint.setDither(true);
		cPaint.setStyle(Paint.Style.STROKE);
		cPaint.setStrokeJoin(Paint.Join.ROUND);
		cPaint.setStrokeCap(Paint.Cap.ROUND);
		cPaint.setStrokeWidth(1);
		cPaint.setShadowLayer(1, 1, 1, Color.LTGRAY);
		assist = false;
	}

	/**
	 * Starts a stroke on every brush at its own transformed point and arms the long press that
	 * enters adjust mode when the touch is near the axis or centre.
	 */
	public static void onDown(int mx, int my) {
		drawBrushes = true;
		prevX = mx;
		prevY = my;
		downX = mx;
		downY = my;
		ppy = py;
		ppx = px;
		if(type != ANGULAR){
			drawAngle = false;
		}
		if(!drawAngle){
			if (type == X){
				if(my < py+TOUCH_SIZE / Camera.zoom && my > py-TOUCH_SIZE / Camera.zoom){
					// The task runs on the Timer's own thread; it sets adjust so the next onMove
					// drags the axis instead of drawing, and posts the vibration request through
					// Container.handler.
					longTimer.schedule(new TimerTask() {
						@Override
						public void run() {
							MainView.longPress = false;
							adjust = true;
							oldPY = py;
							Container.handler.sendEmptyMessage(Main.LIGHT_VIBRATE);
						}
					}, 500);
				}
				if(!assist) brushes.get(0).onDown(mx, my);
				// Reflects across the line y = py, e.g. py = 300 and my = 250 give 350.
				brushes.get(1).onDown(mx, py * 2 - my);
				brushes.get(1).angle = (float) Math.PI;
				brushes.get(1).vFlip = true;
			}else if (type == Y){
				if(mx < px+TOUCH_SIZE / Camera.zoom && mx > px-TOUCH_SIZE / Camera.zoom){
					longTimer.schedule(new TimerTask() {
						@Override
						public void run() {
							MainView.longPress = false;
							adjust = true;
							oldPX = px;
							Container.handler.sendEmptyMessage(Main.LIGHT_VIBRATE);
						}
					}, 500);
				}
				if(!assist) brushes.get(0).onDown(mx, my);
				brushes.get(1).onDown(px * 2 - mx, my);
				brushes.get(1).angle = (float) Math.PI;
				brushes.get(1).vFlip = true;
			}else if (type == ANGULAR) {
				float x1 = symLine.x1;
				float y1 = symLine.y1;
				float x2 = symLine.x2;
				float y2 = symLine.y2;
				float x3 = mx;
				float y3 = my;
				float ux = x2-x1;
				float uy = y2-y1;
				float vx = x3-x1;
				float vy = y3-y1;
				float dot = ux*vx + uy*vy;
				float a = (float) (Math.pow(vx, 2) + Math.pow(vy, 2));
				float b = (float) (Math.pow(ux, 2) + Math.pow(uy, 2));
				// Distance from the touch to symLine: squared length of v minus the squared
				// projection of v on u, e.g. u = (10, 0) and v = (3, 4) give sqrt(25 - 9) = 4.
				float dist = (float) Math.sqrt(a - Math.pow(dot, 2)/b);
				if(dist < TOUCH_SIZE / Camera.zoom){
					longTimer.schedule(new TimerTask() {
						@Override
						public void run() {
							MainView.longPress = false;
							adjust = true;
							oldPY = py;
							Container.handler.sendEmptyMessage(Main.LIGHT_VIBRATE);
						}
					}, 500);
				}
				if(!assist) brushes.get(0).onDown(mx, my);
				float angle = symLine.getAngle();
				// A short perpendicular from the touch meets symLine at its foot point; stepping
				// twice the offset to that foot lands on the reflected point.
				int xt = (int) (mx + 10 * Math.cos(angle + Math.PI / 2));
				int yt = (int) (my + 10 * Math.sin(angle + Math.PI / 2));
				Line line = new Line(mx, my, xt, yt);
				Point pt = line.intersectsAt(symLine);
				int xi = (int)pt.x;
				int yi = (int)pt.y;
				int dx = xi - mx;
				int dy = yi - my;
				int xs = mx + dx * 2;
				int ys = my + dy * 2;
				brushes.get(1).onDown(xs, ys);
				brushes.get(0).angle = angle;
				float sAngle = symLine.getAngle();
				brushes.get(1).angle = (float) (sAngle + (sAngle - angle - Math.PI));
				brushes.get(1).vFlip = true;
			}else if (type == RADIAL) {
				if(my < py+TOUCH_SIZE / Camera.zoom && my > py-TOUCH_SIZE / Camera.zoom &&
						mx < px+TOUCH_SIZE / Camera.zoom && mx > px-TOUCH_SIZE / Camera.zoom){
					longTimer.schedule(new TimerTask() {
						@Override
						public void run() {
							MainView.longPress = false;
							adjust = true;
							oldPX = px;
							oldPY = py;
							Container.handler.sendEmptyMessage(Main.LIGHT_VIBRATE);
						}
					}, 500);
				}
				// prevX and prevY equal the touch here. With 5 brushes, brushes 0, 1, 2 get
				// offsets 2, 1, 0 times sweepAngle and brushes 3, 4 get -1, -2, so brush size / 2
				// always sits at the touch itself.
				float sweepAngle = sweep / rCount;
				int pR = (int) Math.sqrt(Math.pow(prevX - px, 2) + Math.pow(prevY - py, 2));
				float pAngle = new Line(px, py, prevX, prevY).getAngle();
				int size = brushes.size();
				for(int i = 0; i < size / 2 + 1; i++){
					int j = size / 2 - i;
					int rPX = (int) (pR * Math.cos(j*sweepAngle + pAngle));
					int rPY = (int) (pR * Math.sin(j*sweepAngle + pAngle));
					if(!assist || i != size / 2)brushes.get(i).onDown(px + rPX, py + rPY);
					brushes.get(i).angle = j*sweepAngle;
				}
				int max = size / 2;
				if(size % 2 != 0) max++;
				for(int i = 1; i < max; i++){
					int rPX = (int) (pR * Math.cos(pAngle - i * sweepAngle));
					int rPY = (int) (pR * Math.sin(pAngle - i * sweepAngle));
					brushes.get(size / 2 + i).onDown(px + rPX, py + rPY );
					brushes.get(size / 2 + i).angle = -i*sweepAngle;
				}
			}else if (type == KALEIDOSCOPIC) {
				if(my < py+TOUCH_SIZE / Camera.zoom && my > py-TOUCH_SIZE / Camera.zoom &&
						mx < px+TOUCH_SIZE / Camera.zoom && mx > px-TOUCH_SIZE / Camera.zoom){
					longTimer.schedule(new TimerTask() {
						@Override
						public void run() {
							MainView.longPress = false;
							adjust = true;
							oldPX = px;
							oldPY = py;
							Container.handler.sendEmptyMessage(Main.LIGHT_VIBRATE);
						}
					}, 500);
				}
				// Sectors split the full circle, e.g. planes = 6 gives 60 degrees; the first
				// planes brushes are the touch rotated into each sector.
				float sweepAngle = (float) (2*Math.PI / planes);
				int pR = (int) Math.sqrt(Math.pow(mx - px, 2) + Math.pow(my - py, 2));
				float pAngle = new Line(px, py, mx, my).getAngle();
				for(int i = 0; i < planes; i++){
					int rPX = (int) (pR * Math.cos(i*sweepAngle + pAngle));
					int rPY = (int) (pR * Math.sin(i*sweepAngle + pAngle));
					if(!assist || i != 0)brushes.get(i).onDown(px + rPX, py + rPY);
					brushes.get(i).angle = i*sweepAngle;
				}
				Line mLine = null;
				// Only checks that the touch angle lies in some sector; the line built does not
				// depend on i. If no sector matches, mLine stays null and the reflected half gets
				// no onDown.
				for(int i = 0; i < planes+1; i++){
					if(pAngle >= i * sweepAngle-sweepAngle / 2.0f && 
							pAngle < i * sweepAngle+sweepAngle / 2.0f){
						int x = (int) (px + 1000 * Math.cos(angle + sweepAngle));
						int y = (int) (py + 1000 * Math.sin(angle + sweepAngle));
						mLine = new Line(px, py, x, y);
						break;
					}
				}
				if(mLine != null){
					// With m the angle of mLine, the new pAngle is m + angle - pAngle, which is
					// the touch angle reflected about (m + angle) / 2.
					pAngle = mLine.getAngle() - pAngle + angle;
					for(int i = planes; i < planes*2; i++){
						int rPX = (int) (pR * Math.cos(i*sweepAngle + pAngle));
						int rPY = (int) (pR * Math.sin(i*sweepAngle + pAngle));
						brushes.get(i).onDown(px + rPX, py + rPY);
						if(i % 2 != 0) {
							brushes.get(i).angle = (float) (i*sweepAngle + Math.PI);
							brushes.get(i).vFlip = true;
						}else{
							brushes.get(i).angle = i*sweepAngle;
							brushes.get(i).vFlip = true;
						}
					}
				}
			}else{
				adjust = false;
				brushes.get(0).onDown(mx, my);
			}
		}
		draw = true;
		py = ppy;
		px = ppx;
	}

	/**
	 * Feeds each brush its transformed point, or, in adjust or axis-drawing mode, moves px, py or
	 * symLine instead of drawing.
	 */
	public static void onMove(int mx, int my) {
		if(!adjust){
			ppy = py;
			ppx = px;
		}
		if(drawAngle){
			// prevX and prevY are not updated on this path, so the new axis always runs from the
			// down point through the finger; py takes the line's intercept.
			symLine.init(prevX, prevY, mx, my);
			int x1 = (int) symLine.getXfromY(0.0f);
			int y1 = (int) symLine.getYfromX(x1);
			int x2 = (int) symLine.getXfromY(Camera.screen_h);
			int y2 = (int) symLine.getYfromX(x2);
			symLine.init(x1, y1, x2, y2);
			py = ((int)symLine.b);
		}else{
			if(adjust == true) {
				// Any stroke in progress is dropped once the axis starts moving.
				for(Brush brush : brushes){
					brush.destroy();
				}
				if (type == X) {
					py = my;
				}else if (type == Y) {
					px = mx;
				}else if (type == ANGULAR) {
					// Shifts symLine by the finger's movement since the last event, then stretches
					// it back to full screen height.
					int xi = mx - prevX;
					int yi = my - prevY;
					Line line = new Line(symLine.x1 + xi, symLine.y1 + yi,
							symLine.x2 + xi, symLine.y2 + yi);
					symLine = line;
					int x1 = (int) symLine.getXfromY(0.0f);
					int y1 = (int) symLine.getYfromX(x1);
					int x2 = (int) symLine.getXfromY(Camera.screen_h);
					int y2 = (int) symLine.getYfromX(x2);
					symLine.init(x1, y1, x2, y2);
					py = ((int)symLine.b);
				}else if (type == RADIAL) {
					py = my;
					px = mx;
				}else if (type == KALEIDOSCOPIC) {
					py = my;
					px = mx;
				}
			}else {
				new Pointer(0);
				float distance = (float) Math.sqrt(Math.pow(mx - downX, 2) + Math.pow(my - downY, 2));
				// Moving more than TOUCH_SIZE from the down point cancels the pending long press;
				// unlike onDown, this distance is not scaled by zoom.
				if(distance > TOUCH_SIZE){
					longTimer.cancel();
					longTimer.purge();
					longTimer = new Timer();
				}
				if (type == NONE) {
					brushes.get(0).onMove(mx, my);
				}else if (type == X) {
					if(!assist) brushes.get(0).onMove(mx, my);
					brushes.get(1).onMove(mx, py * 2 - my);
				}else if (type == Y) {
					if(!assist) brushes.get(0).onMove(mx, my);
					brushes.get(1).onMove(px * 2 - mx, my);
				}else if (type == ANGULAR) {
					if(!assist) brushes.get(0).onMove(mx, my);
					float angle = symLine.getAngle();
					int x2 = (int) (mx + 1000 * Math.cos(angle + Math.PI / 2));
					int y2 = (int) (my + 1000 * Math.sin(angle + Math.PI / 2));
					Line line = new Line(mx, my, x2, y2);
					Point point = line.intersectsAt(symLine);
					int xi = (int)point.x;
					int yi = (int)point.y;
					int dx = xi - mx;
					int dy = yi - my;
					int xs = mx + dx * 2;
					int ys = my + dy * 2;
					brushes.get(1).onMove(xs, ys);
				}else if (type == RADIAL) {
					float sweepAngle = sweep / rCount;
					// Same layout as onDown, measured from the current touch.
					int pR = (int) Math.sqrt(Math.pow(mx - px, 2) + Math.pow(my - py, 2));
					float pAngle = new Line(px, py, mx, my).getAngle();
					int size = brushes.size();
					for(int i = 0; i < size / 2 + 1; i++){
						int j = size / 2 - i;
						int rPX = (int) (pR * Math.cos(j*sweepAngle + pAngle));
						int rPY = (int) (pR * Math.sin(j*sweepAngle + pAngle));
						if(!assist || i != size / 2)brushes.get(i).onMove(px + rPX, py + rPY);
					}
					int max = size / 2;
					if(size % 2 != 0) max++;
					for(int i = 1; i < max; i++){
						int rPX = (int) (pR * Math.cos(pAngle - i * sweepAngle));
						int rPY = (int) (pR * Math.sin(pAngle - i * sweepAngle));
						brushes.get(size / 2 + i).onMove(px + rPX, py + rPY );
					}
				}else if (type == KALEIDOSCOPIC) {
					float sweepAngle = (float) (2*Math.PI / planes);
					int pR = (int) Math.sqrt(Math.pow(mx - px, 2) + Math.pow(my - py, 2));
					float pAngle = new Line(px, py, mx, my).getAngle();
					for(int i = 0; i < planes; i++){
						int rPX = (int) (pR * Math.cos(i*sweepAngle + pAngle));
						int rPY = (int) (pR * Math.sin(i*sweepAngle + pAngle));
						if(!assist || i != 0) brushes.get(i).onMove(px + rPX, py + rPY);
					}
					Line mLine = null;
					for(int i = 0; i < planes+1; i++){
						if(pAngle >= i * sweepAngle-sweepAngle / 2.0f && 
								pAngle < i * sweepAngle+sweepAngle / 2.0f){
							int x = (int) (px + 1000 * Math.cos(angle + sweepAngle));
							int y = (int) (py + 1000 * Math.sin(angle + sweepAngle));
							mLine = new Line(px, py, x, y);
							break;
						}
					}
					if(mLine != null){
						pAngle = mLine.getAngle() - pAngle + angle;
						for(int i = planes; i < planes*2; i++){
							int rPX = (int) (pR * Math.cos(i*sweepAngle + pAngle));
							int rPY = (int) (pR * Math.sin(i*sweepAngle + pAngle));
							brushes.get(i).onMove(px + rPX, py + rPY);
						}
					}
				}else {
					brushes.get(0).onMove(mx, my);
				}
			}
			// Gives the next ANGULAR adjust step its movement delta.
			prevX = mx;
			prevY = my;
		}
		// Outside adjust mode, px and py return to their saved values; in adjust mode the new axis
		// or centre persists.
		if(!adjust){
			py = ppy;
			px = ppx;
		}
	}

	/**
	 * Ends the gesture: finishes axis drawing, commits the brushes' strokes as one group, or
	 * records an axis or centre move for undo.
	 */
	public static void onUp() {
		longTimer.cancel();
		longTimer.purge();
		longTimer = new Timer();
		Brush.refreshSmudge = true;
		draw = false;
		drawBrushes = false;
		if(drawAngle){
			drawAngle = false;
		}else if (adjust == false) {
			List<Stroke> strokes = new LinkedList<Stroke>();
			boolean close = false;
			// Every brush after the first that returns a stroke is flagged close before its onUp.
			for (Brush brush : brushes) {
				if (close) {
					brush.close = true;
				}
				Stroke stroke = brush.onUp();
				if (stroke != null) {
					close = true;
					strokes.add(stroke);
				}
			}
			// All non-null strokes go to LayersManager as one StrokeList; when no brush returned a
			// stroke, nothing is committed.
			if (!strokes.isEmpty()) {
				LayersManager.setLastStrokes(new StrokeList(strokes));
				LayersManager.onUp();
			}
		}else{
			// Each action captures the old and new axis or centre; ANGULAR has no branch here, so
			// its moves add no action.
			if (type == X) {
				final int temp1 = py;
				final int temp2 = oldPY;
				ActionManager.add(new ActionManager.Action() {
					public void undo() {
						py = temp2;
					}
					public void redo() {
						py = temp1;
					}
				});
			}else if (type == Y) {
				final int temp1 = px;
				final int temp2 = oldPX;
				ActionManager.add(new ActionManager.Action() {
					public void undo() {
						px = temp2;
					}
					public void redo() {
						px = temp1;
					}
				});
			}else if (type == RADIAL) {
				final int temp1 = py;
				final int temp2 = oldPY;
				final int temp3 = px;
				final int temp4 = oldPX;
				ActionManager.add(new ActionManager.Action() {
					public void undo() {
						py = temp2;
						px = temp4;
					}
					public void redo() {
						py = temp1;
						px = temp3;
					}
				});
			}else if (type == KALEIDOSCOPIC) {
				final int temp1 = py;
				final int temp2 = oldPY;
				final int temp3 = px;
				final int temp4 = oldPX;
				ActionManager.add(new ActionManager.Action() {
					public void undo() {
						py = temp2;
						px = temp4;
					}
					public void redo() {
						py = temp1;
						px = temp3;
					}
				});
			}
		}
		adjust = false;
	}

	/**
	 * The first condition reduces to !adjust, so brushes receive the two-finger event only outside
	 * adjust mode; in adjust mode ANGULAR, RADIAL and KALEIDOSCOPIC instead discard their strokes
	 * and set up their own gesture.
	 */
	public static void onMultiDown(int mx1, int my1, int mx2, int my2) {
		ppy = py;
		ppx = px;
		// Equals (px + tx) * zoom, putting the centre in the same space as the finger coordinates
		// for this call only.
		px = (int) (px * Camera.zoom + Camera.tx * Camera.zoom);
		py = (int) (py * Camera.zoom + Camera.ty * Camera.zoom);
		if((type != ANGULAR && type != RADIAL && type != KALEIDOSCOPIC && !adjust) || !adjust){
			for (Brush brush : brushes) {
				brush.onMultiDown(mx1, my1, mx2, my2);
			}
		}else if(type == ANGULAR && adjust){
			for(Brush brush : brushes){
				brush.destroy();
			}
		}else if(type == RADIAL && adjust){
			for(Brush brush : brushes){
				brush.destroy();
			}
			drawFan = true;
		}else if(type == KALEIDOSCOPIC && adjust){
			for(Brush brush : brushes){
				brush.destroy();
			}
			// Stores the starting angle of the second finger around the centre and the current
			// rotation, as the base for onMultiMove.
			Line pLine = new Line(px, py, mx2, my2);
			pAngle = pLine.getAngle();
			prevAngle = angle;
		}
		py = ppy;
		px = ppx;
	}

	public static void onMultiMove(int mx1, int my1, int mx2, int my2) {
		ppy = py;
		ppx = px;
		px = (int) (px * Camera.zoom + Camera.tx * Camera.zoom);
		py = (int) (py * Camera.zoom + Camera.ty * Camera.zoom);
		if(adjust && type == ANGULAR){
			symLine.init(mx1, my1, mx2, my2);
			int x1 = (int) symLine.getXfromY(0.0f);
			int y1 = (int) symLine.getYfromX(x1);
			int x2 = (int) symLine.getXfromY(Camera.screen_h);
			int y2 = (int) symLine.getYfromX(x2);
			symLine.init(x1, y1, x2, y2);
		}else if(adjust && type == RADIAL){
			// The finger span sets the fan width: a span of 200 or less gives 200 and sweep = 2
			// pi; a span of 400 becomes 400 * 2^2 = 1600, so sweep = 2 pi * 200 / 1600 = pi / 4.
			Line line = new Line(mx1, my1, mx2, my2);
			float length = line.getLength();
			if(length < 200) length = 200;
			length = (float) (length * Math.pow(length / 200.0f, length / 200.0f));
			sweep = (float) ((200.0f / length * Math.PI) * 2);
		}else if(adjust && type == KALEIDOSCOPIC){
			// Rotates the sectors by the second finger's angular change around the centre since
			// onMultiDown.
			Line pLine = new Line(px, py, mx2, my2);
			float da = pLine.getAngle() - pAngle;
			angle = prevAngle + da;
		}else if((type != ANGULAR && type != RADIAL) || !adjust){
			Line line = new Line(downX, downY, mx1, my1);
			float angle = line.getAngle();
			if (type == X) {
				brushes.get(0).angle = angle;
				brushes.get(1).angle = (float) (Math.PI * 2 - angle + Math.PI * 1.5);
			}else if (type == Y) {
				brushes.get(0).angle = angle;
				brushes.get(1).angle = (float) (Math.PI * 2 - angle + Math.PI / 2);
			}else if (type == ANGULAR) {
				brushes.get(0).angle = angle;
				float sAngle = symLine.getAngle();
				brushes.get(1).angle = (float) (sAngle + (sAngle - angle - Math.PI / 2));
			}else if (type == RADIAL){
				float ang = sweep / rCount;
				for(int i = 0; i < brushes.size(); i++){
					brushes.get(i).angle = angle + i*ang;
				}
			}else if (type != KALEIDOSCOPIC){
				brushes.get(0).angle = angle;
			}
			for(Brush brush : brushes){
				brush.onMultiMove(mx1, my1, mx2, my2);
			}
		}
		py = ppy;
		px = ppx;
	}

	/**
	 * Same reduced condition as onMultiDown; it also hides the RADIAL fan shown while adjusting.
	 */
	public static void onMultiUp() {
		if((type != ANGULAR && type != RADIAL && type != KALEIDOSCOPIC && !adjust) || !adjust){
			for (Brush brush : brushes) {
				brush.onMultiUp();
			}
		}else if(type == RADIAL && adjust){
			drawFan = false;
		}
	}

	/**
	 * Paints the fan while the RADIAL width is being adjusted, then the guide for the type, then
	 * the brushes' paths.
	 */
	public static synchronized void draw(Canvas canvas) {
		if(drawFan){
			canvas.drawLine(px, py, prevX, prevY, paint);
			new Line(prevX, prevY, px, py);
			float a = sweep / rCount;
			// Rays start at 3 pi / 2, straight up on a canvas whose y axis grows downward, and are
			// 200 units long.
			float angle = 3 * (float)Math.PI / 2;
			float mag = 200;
			for(int i = 0; i < rCount; i++){
				int x = (int) (px + mag * Math.cos((float)i * a + angle));
				int y = (int) (py+ mag * Math.sin((float)i * a + angle));
				canvas.drawLine(px, py, x, y, paint);
			}
		}
		if (type == X) {
			canvas.drawLine(0, py, Camera.canvas_w, py, paint);
		}else if (type == Y) {
			canvas.drawLine(px, 0, px, Camera.canvas_h, paint);
		}else if (type == ANGULAR) {
			canvas.drawLine(symLine.x1, symLine.y1, symLine.x2, symLine.y2, paint);
		}else if (type == RADIAL) {
			canvas.drawLine(px-10, py, px+10, py, paint);
			canvas.drawLine(px, py-10, px, py + 10, paint);
			canvas.drawCircle(px, py, 20, paint);
		}else if (type == KALEIDOSCOPIC) {
			// For each sector it draws a boundary ray and a ray at its midline, both 2 * screen_h
			// long so they reach past the screen edges.
			float sweepAngle = (float) (Math.PI * 2 / planes);
			for(int i = 0; i < planes; i++){
				int x = (int) (px + Camera.screen_h * 2 * Math.cos((float)i * sweepAngle + angle));
				int y = (int) (py + Camera.screen_h * 2 * Math.sin((float)i * sweepAngle + angle));
				canvas.drawLine(px, py, x, y, paint);
				x = (int) (px + Camera.screen_h * 2 * Math.cos((float)i * sweepAngle + sweepAngle / 2.0f + angle));
				y = (int) (py + Camera.screen_h * 2 * Math.sin((float)i * sweepAngle + sweepAngle / 2.0f + angle));
				canvas.drawLine(px, py, x, y, paint);
			}
		}
		if(drawBrushes){
			synchronized (brushes) {
				// Joins every brush's path onto connectBrush.path in list order, ending with brush
				// 0's path again, and draws the result as one path; connectBrush must be set
				// before connect is enabled.
				if (connect && type != NONE) {
					connectBrush.path.set(brushes.get(0).path);
					for(int i = 1; i < brushes.size(); i++){
						connectBrush.path.linearConcat(brushes.get(i).path);
					}
					connectBrush.path.linearConcat(brushes.get(0).path);
					connectBrush.draw(canvas);
				}else {
					for(Brush brush: brushes){
						brush.draw(canvas);
					}
				}
			}
		}
	}

	/**
	 * Draws each brush's cursor at its transformed position, only between onDown and onUp;
	 * KALEIDOSCOPIC draws no cursor.
	 */
	public static synchronized void drawCursor(Canvas canvas, int x, int y){
		synchronized (brushes) {
			if(draw){
				if (type == X) {
					brushes.get(0).drawCursor(canvas, x, y);
					brushes.get(1).drawCursor(canvas, x, py * 2 - y);
				}else if (type == Y) {
					brushes.get(0).drawCursor(canvas, x, y);
					brushes.get(1).drawCursor(canvas, px * 2 - x, y);
				}else if (type == ANGULAR) {
					brushes.get(0).drawCursor(canvas, x, y);
					float angle = symLine.getAngle();
					int x2 = (int) (x + 1000 * Math.cos(angle + Math.PI / 2));
					int y2 = (int) (y + 1000 * Math.sin(angle + Math.PI / 2));
					Line line = new Line(x, y, x2, y2);
					Point point = line.intersectsAt(symLine);
					int xi = (int)point.x;
					int yi = (int)point.y;
					int dx = xi - x;
					int dy = yi - y;
					int xs = x + dx * 2;
					int ys = y + dy * 2;
					brushes.get(1).drawCursor(canvas, xs, ys);
				}else if (type == RADIAL) {
					float sweepAngle = sweep / rCount;
					int r = (int) Math.sqrt(Math.pow(x - px, 2) + Math.pow(y - py, 2));
					Line rLine = new Line(px, py, x, y);
					float mAngle = rLine.getAngle();
					int size = brushes.size();
					for(int i = 0; i < size / 2 + 1; i++){
						int rPX = (int) (r * Math.cos(i*sweepAngle + mAngle));
						int rPY = (int) (r * Math.sin(i*sweepAngle + mAngle));
						brushes.get(i).drawCursor(canvas, px + rPX, py + rPY);
					}
					int max = size / 2;
					if(size % 2 != 0) max++;
					for(int i = 1; i < max; i++){
						int rPX = (int) (r * Math.cos(mAngle - i * sweepAngle));
						int rPY = (int) (r * Math.sin(mAngle - i * sweepAngle));
						brushes.get(size / 2 + i).drawCursor(canvas, px + rPX, py + rPY );
					}
				}else if (type != KALEIDOSCOPIC) {
					brushes.get(0).drawCursor(canvas, x, y);
				}
			}
		}
	}
	
	/**
	 * Keeps the passed Line itself and re-inits it to span y = 0 to screen_h, so the caller's
	 * object is changed; py takes the line's intercept.
	 */
	public static void setAngleSymmetry(Line line){
		symLine = line;
		int x1 = (int) symLine.getXfromY(0.0f);
		int y1 = (int) symLine.getYfromX(x1);
		int x2 = (int) symLine.getXfromY(Camera.screen_h);
		int y2 = (int) symLine.getYfromX(x2);
		symLine.init(x1, y1, x2, y2);
		py = ((int)symLine.b);
		
	}
	
	/**
	 * Applies a camera change: brushes and centres are mapped through matrix, and a mapped X or Y
	 * axis is reclassified by its angle.
	 */
	public static void transform(Matrix matrix){
		for(Brush brush : brushes){
			brush.transform(matrix);
		}
		BrushManager.transform(Camera.zoom);
		if(type != NONE){
			if(type == RADIAL){
				float[] points = new float[]{px, py};
				matrix.mapPoints(points);
				px = (int)points[0];
				py = (int)points[1];
			}else if(type == KALEIDOSCOPIC){
				float[] points = new float[]{px, py};
				matrix.mapPoints(points);
				px = (int)points[0];
				py = (int)points[1];
				angle += Math.toRadians(Camera.deg);
			}else{
				switch (type) {
				case X:
					symLine = new Line(0, py, Camera.screen_w, py);
					break;
				case Y:
					symLine = new Line(px, 0, px, Camera.screen_h);
					break;
				default:
					break;
				}
				float[]points = new float[]{symLine.x1, symLine.y1, symLine.x2, symLine.y2};
				matrix.mapPoints(points);
				Line line = new Line(points[0], points[1], points[2], points[3]);
				float ang = (float) Math.toDegrees(line.getAngle());
				// Only exact angles switch back to X or Y; any other rotation, e.g. 45 degrees,
				// makes the axis ANGULAR.
				if (ang == 0 || ang == 180) {
					type = X;
					py = (int) line.y1;
				}else if (ang == 90 || ang == 270) {
					type = Y;
					px = (int) line.x1;
				}else{
					type = ANGULAR;
					setAngleSymmetry(line);
				}
				// The brush is recreated and init rebuilds the list for the possibly new type.
				BrushManager.create();
				init();
			}
		}
	}
	
	/**
	 * Puts the origin under the screen centre, mapped through the camera's touch transform.
	 */
	public static void center(){
		Point p = new Point(Camera.screen_w / 2, Camera.screen_h / 2);
		Camera.applyMatrixToTouch(p);
		px = (int) p.x;
		py = (int) p.y;
	}
	
}
