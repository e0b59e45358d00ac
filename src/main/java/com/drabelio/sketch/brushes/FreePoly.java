/*
 * Implements a free polygon brush that turns a drag into a closed path. onMove adds points and
 * either appends straight segments or smooths the point list into the path. In round mode, the
 * smoothed list is bracketed by the midpoint of the first and latest points. Drawing and onUp both
 * close the outline, and each Stroke gets its own copies of the paint and path.
 */
package com.drabelio.sketch.brushes;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.drabelio.sketch.Attributes;
import com.drabelio.sketch.PaintManager;
import com.drabelio.sketch.PaintTracer;
import com.drabelio.sketch.PathTracer;
import com.drabelio.sketch.Stroke;

import custom.utils.Line;
import custom.utils.Point;

import java.util.LinkedList;
import java.util.List;

public class FreePoly extends Brush {

	boolean round;
	boolean prevRound;
	
	public FreePoly(PaintTracer paint, boolean smooth, boolean round) {
		type = 13;
		this.paint = paint;
		this.smooth = smooth;
		this.round = round;
		
		this.cursor.setColor(0xFF444444);
		this.cursor.setDither(true);
		this.cursor.setStrokeJoin(Paint.Join.ROUND);
		this.cursor.setStrokeCap(Paint.Cap.ROUND);
		this.cursor.setStrokeWidth(1);
		this.cursor.setShadowLayer(1, 1, 1, 0xFFCCCCCC);
	}

	@Override
	public void onDown(int x, int y) { 
		destroy();
		prevX = x;
		prevY = y;

		// Blending samples with a fixed size of 100 and the global PaintManager.alpha rather than
		// the brush size.
		if(blend) {
			//Blend the brush color with the canvas
			int color = getBlendColor(x, y, paint.getColor(), 100, PaintManager.alpha);
			paint.setColor(Color.argb(Color.alpha(color), Color.red(color),
					Color.green(color), Color.blue(color)));
		}
		
		path.moveTo(prevX, prevY);
		points.add(new Point(x, y));
		attributes.paint.set(paint);
		paint.applyShadowLayer();

	}

	public void onMove(int x, int y) {
		
		points.add(new Point(x, y));

		List<Point> pts = new LinkedList<Point>();
		// The round list starts and ends at the midpoint between the first and latest points, with
		// all points between; for example, first (0,0) and latest (10,4) give a midpoint of (5,2).
		if(round) {
			Point p0 = points.get(0);
			Point p1 = points.get(points.size()-1);
			Line line = new Line(p0, p1);
			Point center = line.getCenter();
			pts.add(center);
			for(Point p: points)
				pts.add(p);
			pts.add(center);
		}

		// In non-smooth mode the round list is not used and the new point is only appended as a
		// straight segment.
		if(smooth) {
			smooth(round ? pts : points, path);	
		}
		else {
			path.lineTo(x, y);
		}
		
		prevX = x;
		prevY = y;
	}
	
	public Stroke onUp() { 
		
		Stroke stroke = null;
		// An empty path produces no stroke, so onUp returns null.
		if(!path.isEmpty()) {
			path.close();
			paint.clearShadowLayer();
			stroke = getStroke();
		}
		
		destroy();
		return stroke;
	}
	
	public void onMultiDown(int x0, int y0, int x1, int y1) {
		destroy();
		if(index == 0) {
			Hand.onMultiDown(x0, y0, x1, y1);
		}
	}
	
	public void onMultiMove(int x0, int y0, int x1, int y1) {
		if(index == 0) {
			Hand.onMultiMove(x0, y0, x1, y1);
		}
	}
	
	public void onMultiUp() {
		if(index == 0) {
			Hand.onMultiUp();
		}
	}
	
	public void draw(Canvas canvas) {
		
		// A temporary copy is closed so that the screen shows the finished polygon while the live
		// path stays open for more points.
		PathTracer temp = new PathTracer();
		temp.set(path);
		temp.close();
		
		PaintTracer.drawPath(canvas, temp, paint);
	}
	
	@Override
	public Brush copy() {
		PaintTracer p = new PaintTracer(Paint.ANTI_ALIAS_FLAG);
		// The paint is copied so that the stroke's brush is not changed by later edits to this
		// brush's paint.
		p.set(paint);
		return new FreePoly(p, smooth, round);
	}
	
	@Override
	public void destroy() {
		path.rewind();
		points.clear();
		attributes.reset();
	}

	@Override
	public Stroke getStroke() {
		Attributes attributes = this.attributes.copy();
		PathTracer path = new PathTracer();
		// The path is copied because destroy() rewinds this brush's path right after getStroke in
		// onUp.
		path.set(this.path);
		attributes.path = path;
		return new Stroke(copy(), attributes);
	} 
	
	@Override
	public void drawCursor(Canvas canvas, int mouseX, int mouseY) {
		canvas.drawLine(mouseX-5, mouseY, mouseX+5, mouseY, cursor);
		canvas.drawLine(mouseX, mouseY-5, mouseX, mouseY+5, cursor);
	}

}
