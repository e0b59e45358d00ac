/*
 * Smooths drawing by letting a lag point trail each finger on a virtual string of length
 * radius/Camera.zoom. The point stays still while the finger moves inside that circle; once the
 * string is taut, the point is dragged along to stay exactly that far behind. TouchFilter receives
 * the lag points instead of the fingers, and it also gets every down, up, draw and cursor call.
 * When active is false, finger positions go to TouchFilter unchanged.
 */
package com.drabelio.sketch.brushes;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;

import com.drabelio.sketch.Camera;

import custom.utils.Line;

public class LazyFinger
{
	/**
	 * Lag points in screen coordinates: pX1/pY1 follows the single or first finger, and pX2/pY2
	 * follows the second.
	 */
	private static int pX1;
	private static int pY1;
	private static int pX2;
	private static int pY2;
	private static boolean multi;

	private static Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private static Paint dashPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private static Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * Each line runs from a lag point to its finger, and drawCursor reuses it.
	 */
	private static Line l1 = new Line(0,0,0,0);
	private static Line l2 = new Line(0,0,0,0);

	public static boolean draw;
	/**
	 * String length in pixels at zoom 1. Every use divides it by Camera.zoom, so zooming in above
	 * 1 shortens it on screen.
	 */
	public static int radius;
	public static boolean active;

	public static int prevRadius;
	public static boolean prevActive;

	public static void init()
	{
		paint.setColor(Color.LTGRAY);
		paint.setDither(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(2);
		paint.setShadowLayer(1, 1, 1, Color.DKGRAY);

		dashPaint.setColor(Color.LTGRAY);
		dashPaint.setDither(true);
		DashPathEffect dash = new DashPathEffect(new float[] { 5, 5, 5, 5 }, 0);
		dashPaint.setPathEffect(dash);
		dashPaint.setStyle(Paint.Style.STROKE);
		dashPaint.setStrokeJoin(Paint.Join.ROUND);
		dashPaint.setStrokeCap(Paint.Cap.ROUND);
		dashPaint.setStrokeWidth(2);
	}

	public static void onDown(int x, int y)
	{
		pX1 = x;
		pY1 = y;
		
		l1.init(x,y,x,y);

		draw = true;

		TouchFilter.onDown(x, y);

		multi = false;
	}

	public static void onMove(int x, int y)
	{
		draw = true;
		
		if(active)
		{
			l1.init(pX1,pY1,x,y);

	    	// Medimos los deltas
			int dx = (int)(Math.pow(x - pX1,2));
			int dy = (int)(Math.pow(y - pY1,2));

			double m1 = Math.sqrt(dx+dy);
			// Two tests must pass: first the raw distance against radius, then the truncated line
			// length against radius/zoom. Example: at zoom 1 with radius 40, a finger 50 px to the
			// right passes both tests at angle 0, so pX1 becomes x - 40 and the point moves 10 px
			// while staying 40 behind.
			if (!(m1 < radius))
			{
				int m = (int)l1.getLength();

				if (m >= radius * 1.0f / Camera.zoom)
				{
					float a1 = l1.getAngle();

					// Stepping back from the finger along the lag-to-finger angle puts the point
					// on the old segment, exactly one string length away.
					pX1 = (int)(x - radius * 1.0f / Camera.zoom * Math.cos(a1));
					pY1 = (int)(y - radius * 1.0f / Camera.zoom * Math.sin(a1));
					
					TouchFilter.onMove(pX1, pY1);
				}
			}
		}
		else
		{
			TouchFilter.onMove(x, y);
			// Keeping the lag point on the finger also places TouchFilter's cursor, which is drawn
			// at pX1/pY1, under the finger.
			pX1 = x;
			pY1 = y;
		}
	}

	public static void onUp()
	{
		draw = false;
		TouchFilter.onUp();
	}

	public static void onMultiDown(int x1, int y1, int x2, int y2)
	{
		draw = true;
		
		pX1 = x1;
		pY1 = y1;
		pX2 = x2;
		pY2 = y2;
		
		l1.init(x1,y1,x1,y1);
		l2.init(x2,y2,x2,y2);

		TouchFilter.onMultiDown(x1, y1, x2, y2);

		multi = true;
	}

	public static void onMultiMove(int x1, int y1, int x2, int y2)
	{
		draw = true;
		
		if(active)
		{
			l1.init(pX1,pY1,x1,y1);
			l2.init(pX2,pY2,x2,y2);

	    	// Medimos los deltas
			int m1 = (int) l1.getLength();
			int m2 = (int) l2.getLength();

			// Each finger's string is checked on its own, and only a taut one pulls its lag point.
			// TouchFilter gets the current pair on every move, even when neither point moved.
			if (m1 >= radius * 1.0f / Camera.zoom && m2 >= radius * 1.0f / Camera.zoom)
			{
				float a1 = l1.getAngle();

				pX1 = (int) (x1 - radius * 1.0f / Camera.zoom * Math.cos(a1));
				pY1 = (int) (y1 - radius * 1.0f / Camera.zoom * Math.sin(a1));
				
				float a2 = l2.getAngle();

				pX2 = (int) (x2 - radius * 1.0f / Camera.zoom * Math.cos(a2));
				pY2 = (int) (y2 - radius * 1.0f / Camera.zoom * Math.sin(a2));
				
				TouchFilter.onMultiMove(pX1, pY1, pX2, pY2);
			}
			else if (m1 >= radius * 1.0f / Camera.zoom)
			{
				float a1 = l1.getAngle();

				pX1 = (int) (x1 - radius * 1.0f / Camera.zoom * Math.cos(a1));
				pY1 = (int) (y1 - radius * 1.0f / Camera.zoom * Math.sin(a1));
				
				TouchFilter.onMultiMove(pX1, pY1, pX2, pY2);
			}
			else if (m2 >= radius * 1.0f / Camera.zoom)
			{
				float a2 = l2.getAngle();

				pX2 = (int) (x2 - radius * 1.0f / Camera.zoom * Math.cos(a2));
				pY2 = (int) (y2 - radius * 1.0f / Camera.zoom * Math.sin(a2));
				
				TouchFilter.onMultiMove(pX1, pY1, pX2, pY2);
			}
			else
			{
				TouchFilter.onMultiMove(pX1, pY1, pX2, pY2);
			}
		}
		else
		{
			TouchFilter.onMultiMove(x1, y1, x2, y2);
		}
	}

	public static void onMultiUp()
	{
		draw = false;
		TouchFilter.onMultiUp();

		multi = false;
	}

	public static void draw(Canvas canvas)
	{
		TouchFilter.draw(canvas);
	}

	public static void drawCursor(Canvas canvas, int x, int y)
	{
		if(draw && active)
		{
			int xa1 = pX1;
			int ya1 = pY1;
			int xb1 = (int) l1.x2;
			int yb1 = (int) l1.y2;

			if (radius > 0)
			{
				float m1 = l1.getLength();
				// A taut string draws a solid line of exactly the string length toward the finger;
				// a slack one draws a dashed line to the finger. Both get a circle showing the
				// string's reach and a dot of radius 5/zoom.
				if (m1 >= radius * 1.0f / Camera.zoom)
				{
					float a = l1.getAngle();
					xb1 = (int)(xa1 + radius * 1.0f / Camera.zoom * Math.cos(a));
					yb1 = (int)(ya1 + radius * 1.0f / Camera.zoom * Math.sin(a));
					canvas.drawLine(xa1,ya1,xb1,yb1,paint);
				}
				else
				{
					canvas.drawLine(xa1,ya1,xb1,yb1,dashPaint);
				}

				canvas.drawCircle(xa1,ya1, radius * 1.0f / Camera.zoom,paint);
				canvas.drawCircle(xa1,ya1, 5   * 1.0f / Camera.zoom,paint);
			}

			if (multi)
			{
				if (radius > 0)
				{
					int xa2 = pX2;
					int ya2 = pY2;
					int xb2 = (int) l2.x2;
					int yb2 = (int) l2.y2;

					float m2 = l2.getLength();
					if (m2 >= radius * 1.0f / Camera.zoom)
					{
						float a = l2.getAngle();
						xb2 = (int)(xa2 + radius * 1.0f / Camera.zoom * Math.cos(a));
						yb2 = (int)(ya2 + radius * 1.0f / Camera.zoom * Math.sin(a));
						canvas.drawLine(xa2,ya2,xb2,yb2,paint);
					}
					else
					{
						canvas.drawLine(xa2,ya2,xb2,yb2,dashPaint);
					}

					canvas.drawCircle(xa2,ya2, radius * 1.0f / Camera.zoom,paint);
					canvas.drawCircle(xa2,ya2, 5   * 1.0f / Camera.zoom,paint);
				}
			}
		}

		// This is called even when smoothing is off; during single-finger moves the lag point then
		// matches the finger.
		TouchFilter.drawCursor(canvas, pX1, pY1);
	}
}
