/*
 * Represents a line through two public endpoints, caching slope m and intercept b at init for the
 * slope-based methods: intersection, parallel and perpendicular tests, and y/x lookups. Vertical
 * lines get a slope of ±10000 instead of an infinite one. getAngle gives the direction from the
 * first point to the second in [0, 2π).
 */
package custom.utils;

import android.graphics.Canvas;
import android.graphics.Paint;

public class Line {
	
	public float x1, x2, y1, y2;
	/**
	 * These are computed only in init, so writing the endpoint fields directly leaves m and b
	 * stale.
	 */
	public float m, b;
	
	public Line(float x1, float y1, float x2, float y2) {
		init(x1, y1, x2, y2);
	}
	
	public Line(Point pt1, Point pt2) {
		init(pt1, pt2);
	}
	
	public void init(float x1, float y1, float x2, float y2) {
		this.x1 = x1;
		this.x2 = x2;
		this.y1 = y1;
		this.y2 = y2;
		
		// Order matters: getYIntercept reads m, so the slope must be set first.
		m = getSlope();
		b = getYIntercept();
	}
	
	public void init(Point pt1, Point pt2) {
		x1 = pt1.x;
		x2 = pt2.x;
		y1 = pt1.y;
		y2 = pt2.y;
		
		m = getSlope();
		b = getYIntercept();
	}
	
	/**
	 * atan only covers (-π/2, π/2), so quadrant checks on dx and dy shift the angle. For
	 * (0,0)→(-1,-1), m=1 and atan=π/4, and since dx<0, dy<0 and theta>0, the result is 5π/4.
	 */
	public float getAngle() {
		float theta = (float) Math.atan(m);
		
		if(m == Float.POSITIVE_INFINITY) {
			theta = (float)(Math.PI/2);
		}
		
		else if(m == Float.NEGATIVE_INFINITY) {
			theta = (float)((3*Math.PI)/2);
		}
		
		else if(!((x1 == x2) && (y1 == y2))) {
					
			// Vertical segments get exactly π/2 or 3π/2 rather than atan(±10000).
			if(((x2 - x1) == 0) && ((y2 - y1) > 0)) {
				theta =(float)(Math.PI/2);
			}
			
			if(((x2 - x1) == 0) && ((y2 - y1) < 0)) {
				theta =(float)((3 * Math.PI)/2);
			}
			
			// For a leftward horizontal segment, m is -0.0, so atan gives -0 and this sets π.
			if(((y2 - y1) == 0) && ((x2 - x1) < 0)) {
				theta = (float)Math.PI;
			}
			
			if
			(
				((x2 - x1) < 0) && 
				((y2 - y1) > 0) &&
				(theta < 0)
			){
				theta += Math.PI;
			}
			
			if
			(
				((x2 - x1) < 0) && 
				((y2 - y1) < 0) &&
				(theta > 0)
			){
				theta += Math.PI;
			}
			
			if
			(
				((x2 - x1) > 0) && 
				((y2 - y1) < 0) &&
				(theta < 0)
			){
				theta += (2 * Math.PI);
			}
		}
		
		else {
			//both end points are the same
			theta = 0.0f;
		}
		
		return theta;
	}
	
	public float getLength()
	{
		return (float)Math.sqrt(Math.pow((x2 - x1), 2) + Math.pow((y2 - y1), 2));
	}
	
	public float getSlope() {
		// Identical endpoints also land here and get slope 10000.
		if((x2 == x1) && (y2 - y1 >= 0)) {
			return 10000.0f;
		}
		
		if((x2 == x1) && (y2 - y1 < 0)) {
			return -10000.0f;
		}
		
		return (y2 - y1)/(x2 - x1);
	}
	
	public float getYIntercept() {
		return y1 - (m * x1);
	}
	
	public boolean isParallel(Line l) {
		return (l.m == m);
	}
	
	public boolean isPerpendicular(Line l) {
		return (l.m == (-1.0f/m));
	}
	
	public Point intersectsAt(Line l) {
		if(isParallel(l)) {
			return null;
		}
		
		// Solves m1·x+b1 = m2·x+b2 for the infinite lines, ignoring segment bounds. For y=x and
		// y=-x+2, x=(2-0)/(1+1)=1 and y=1.
		float x = (l.b - this.b)/(this.m - l.m);
		float y = (this.m * x) + b;
		
		return new Point(x,y);
	}
	
	public Point getCenter()
	{
		float xCen = x1 + ((x2 - x1)/2.0f);
		float yCen = y1 + ((y2 - y1)/2.0f);
		
		return new Point(xCen, yCen);
	}
	
	public float getYfromX(float x) {
		return (m * x) + b;
	}
	
	public float getXfromY(float y) {
		return (y - b)/m;
	}
	
	public void draw(Canvas c, Paint p) {
		c.drawLine(x1, y1, x2, y2, p);
	}
	
	@Override
	public String toString() {
		String toRet = "";
		toRet += ("{ " + x1 + ", " + y1 + ", " + x2 + ", " + y2 + " }");
		toRet += "\nSlope = " + m;
		toRet += "\nAngle = " + getAngle();
		toRet += "\nY = " + m + "X + " + b;
		
		return toRet;
	}
}
