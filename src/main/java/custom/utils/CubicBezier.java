/*
 * Models a cubic Bézier curve through four public control points. getPointAtT evaluates the curve,
 * cut uses it to build sub-curves, and draw renders the curve on an Android Canvas through a Path.
 */
package custom.utils;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import java.util.LinkedList;
import java.util.List;

public class CubicBezier {
	
	public float x1, y1;
	public float x2, y2;
	public float x3, y3;
	public float x4, y4;

	public CubicBezier(float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4) {
		this.x1 = x1;
		this.y1 = y1;
		this.x2 = x2;
		this.y2 = y2;
		this.x3 = x3;
		this.y3 = y3;
		this.x4 = x4;
		this.y4 = y4;
	}
	
	public Point getPointAtT(float t) {
		float x, y;
		
		// Bernstein form (1-t)^3·P1 + 3t(1-t)^2·P2 + 3t^2(1-t)·P3 + t^3·P4, so t=0 returns P1 and
		// t=1 returns P4.
		x = (float) ((x1 * Math.pow((1.0f - t), 3.0)) + 
					 (3.0f * (t * x2 * Math.pow((1.0f - t), 2.0))) + 
					 (3.0f * (1.0f - t) * x3 * Math.pow((t), 2.0)) + 
					 ((x4 * Math.pow((t), 3.0))));
		y = (float) ((y1 * Math.pow((1.0f - t), 3.0)) + 
					 (3.0f * (t * y2 * Math.pow((1.0f - t), 2.0))) + 
					 (3.0f * (1.0f - t) * y3 * Math.pow((t), 2.0)) + 
					 ((y4 * Math.pow((t), 3.0))));
		
		return new Point(x, y);
	}
	
	/**
	 * Each t gives a curve from this curve's start to the point at t, not consecutive pieces, and
	 * the whole curve is appended last; cut(0.5) returns [first half, this].
	 */
	public List<CubicBezier> cut(float... tVals) {
		List<CubicBezier> curves = new LinkedList<CubicBezier>();
		for(Float t : tVals) {
			float x1 = this.x1, y1 = this.y1;
			Point end = getPointAtT(t);
			float x4 = end.x, y4 = end.y;
			
			//calculate the control points of the new curve
			float x2 = this.x1 + (this.x2 - this.x1) * t, y2 = this.y1 + (this.y2 - this.y1) * t;
			float a = this.x2 + (this.x3 - this.x2) * t, b = this.y2 + (this.y3 - this.y2) * t;
			// De Casteljau step: with P1=(0,0), P2=(2,0), P3=(2,2) and t=0.5, the step gives
			// x2,y2=(1,0), a,b=(2,1) and x3,y3=(1.5,0.5).
			float x3 = x2 + (a - x2) * t, y3 = y2 + (b - y2) * t;
			
			curves.add(new CubicBezier(x1, y1, x2, y2, x3, y3, x4, y4));
		}
		//add self
		curves.add(this);
		return curves;
	}
	
	public List<QuadraticBezier> toQuads() {
		return null;
	}
	
	/**
	 * A new Path is built on every call, so the control-point fields can change freely between
	 * draws.
	 */
	public void draw(Canvas c, Paint p) {
		Path PATH = new Path();
		PATH.moveTo(x1, y1);
		PATH.cubicTo(x2, y2, x3, y3, x4, y4);
		c.drawPath(PATH, p);
	}
}
