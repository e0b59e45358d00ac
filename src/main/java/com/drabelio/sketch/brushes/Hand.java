/*
 * Turns touch gestures into Camera.update calls, with all gesture state in static fields so one
 * gesture is tracked at a time. With one finger, mode picks the action: NORMAL drags the view,
 * while ROTATE, ZOOM_IN and ZOOM_OUT anchor a line at the touch point and turn its angle or length
 * into rotation or zoom. Two fingers pinch-zoom and pan, and add rotation only after a clear
 * twist. The down calls record the baselines that moves are measured against, and releases pass
 * the result to Camera.applyMatrixToPaths.
 */
package com.drabelio.sketch.brushes;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.drabelio.sketch.Camera;

import custom.utils.Line;
import custom.utils.Point;

import java.text.DecimalFormat;

public class Hand
{
	/**
	 * In one-finger modes this runs from the touch anchor (x1,y1) to the current finger (x2,y2);
	 * while pinching it joins the two fingers. drawControls reads it.
	 */
	private static Line transform = new Line(0,0,0,0);

	private static float prevZoom;
	private static float prevAngle;
	
	private static float pZoom;

	private static int prevPX;
	private static int prevPY;

	private static float ptx;
	private static float pty;
	private static float prevTX;
	private static float prevTY;
	private static float tX;
	private static float tY;

	/**
	 * Pi/10 radians, or 18 degrees: the twist of the finger pair needed before a pinch starts
	 * rotating.
	 */
	private static final float R_THRESHOLD = 0.31415927f;

	private static boolean rotate;

	public static int mode = Hand.NORMAL;
	
	public static final int NORMAL = 0;
	public static final int ROTATE = 1;
	public static final int ZOOM_IN = 2;
	public static final int ZOOM_OUT = 3;
	
	/**
	 * Set by onMultiDown and cleared only by onDown, so single-finger moves that arrive after a
	 * pinch are ignored instead of panning.
	 */
	public static boolean multi = false;

	private static boolean draw;
	private static float zoom;

	// Matrix transform
	private static Matrix matrix = new Matrix();

	private static float na;
	
	/**
	 * A fifth of the smallest of screen width, screen height and 480. For example, a 1080x1920
	 * screen gives 480, so size is 96, the dial and activation radius is 48 px and the text is 24
	 * px.
	 */
	private static int size;

	static Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
	static Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
	static Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	public static void init()
	{
		// BORDERS
		stroke.setColor(Color.LTGRAY);
		stroke.setDither(true);
		stroke.setStyle(Paint.Style.STROKE);
		stroke.setStrokeJoin(Paint.Join.ROUND);
		stroke.setStrokeCap(Paint.Cap.ROUND);
		stroke.setStrokeWidth(3);
		stroke.setShadowLayer(2, 1, 1, Color.DKGRAY);

		fill.setColor(Color.LTGRAY);

		int w = Math.min(Camera.screen_w,854);
		w = Math.min(w,480);
		w = Math.min(w,Camera.screen_h);
		size = w / 5;
		
		text.setTextSize(size / 4);
		text.setTextAlign(Paint.Align.CENTER);
		text.setColor(Color.BLACK);
	}
	
	public static void onDown(int x, int y)
	{
		switch(mode)
		{
			case NORMAL:
			{
				ptx = x;
				pty = y;
				tX = Camera.tx;
				tY = Camera.ty;
				
				break;
			}
			case ROTATE:
			{
				// The touch is mapped through the camera matrix to become Camera.px/py, the pivot
				// that the zoom updates pass back.
				Point point = new Point(x,y);
				Camera.applyMatrixToTouch(point);
				Camera.px = (int)point.x;
				Camera.py = (int)point.y;

				prevZoom = Camera.zoom;
				transform = new Line(x, y, x, y);
				break;
			}
			case ZOOM_IN:
			case ZOOM_OUT:
			{
				Point point = new Point(x,y);
				Camera.applyMatrixToTouch(point);
				Camera.px = (int)point.x;
				Camera.py = (int)point.y;

				prevZoom = Camera.zoom;
				transform = new Line(x, y, x, y);
				break;
			}
		}
		
		multi = false;
		draw = true;
	}

	public static void onMove(int x, int y)
	{
		if (!multi)
		{
			switch(mode)
			{
				case NORMAL:
				{
					// Dividing by zoom keeps content under the finger: at zoom 2, a 10 px drag
					// adds 5. tX and tY stay floats so fractions add up across moves, even though
					// Camera.update receives ints.
					tX += (x - ptx) / Camera.zoom;
					tY += (y - pty) / Camera.zoom;
					ptx = x;
					pty = y;
					Camera.update((int) tX, (int) tY, Camera.zoom);
					break;
				}
				case ROTATE:
				{
					transform.x2 = x;
					transform.y2 = y;
					transform.init(transform.x1,transform.y1,transform.x2,transform.y2);
					
					// Nothing turns until the finger leaves the dial of radius size/2. The angle
					// is then sent in whole degrees, with the anchor as the pivot.
					if (transform.getLength() >= size/2)
					{
						Camera.update(Camera.tx, Camera.ty, Camera.zoom, (int) Math.toDegrees(transform.getAngle()), (int) transform.x1, (int) transform.y1);
					}
					break;
				}
				case ZOOM_IN:
				{
					transform.x2 = x;
					transform.y2 = y;
					
					// Zoom grows with the square root of the distance in dial radii: with size 96,
					// a distance of 48 px adds 1.0 and 192 px adds 2.0. Moving back inside the
					// dial restores the starting zoom, and ZOOM_OUT subtracts the same amount.
					if (transform.getLength() >= size/2)
					{
						Camera.update(Camera.tx, Camera.ty, prevZoom + (float)Math.pow(transform.getLength()/(size/2),0.5), 0, Camera.px, Camera.py);
					}
					else
					{
						Camera.update(Camera.tx, Camera.ty, prevZoom, 0, Camera.px, Camera.py);
					}
					
					break;
				}
				case ZOOM_OUT:
				{
					transform.x2 = x;
					transform.y2 = y;
					
					if (transform.getLength() >= size/2)
					{
						Camera.update(Camera.tx, Camera.ty, prevZoom - (float)Math.pow(transform.getLength()/(size/2),0.5), 0, Camera.px, Camera.py);
					}
					else
					{
						Camera.update(Camera.tx, Camera.ty, prevZoom, 0, Camera.px, Camera.py);
					}
					
					break;
				}
			}
		}
	}

	public static void onUp()
	{
		draw = false;
		Camera.applyMatrixToPaths(true);
	}

	public static void onMultiDown(int x1, int y1, int x2, int y2)
	{
		multi = true;
		
		// All baselines are taken here so that onMultiMove works each update out from the gesture
		// start rather than adding up per-event changes.
		transform.init(x1, y1, x2, y2);
		prevAngle = transform.getAngle();
		prevZoom = Camera.zoom;
		pZoom = transform.getLength();
		prevTX = Camera.tx;
		prevTY = Camera.ty;
		Point center = transform.getCenter();
		prevPX = Camera.px;
		prevPY = Camera.py;
		ptx = center.x;
		pty = center.y;
		
		rotate = false;
	}

	public static void onMultiMove(int x1, int y1, int x2, int y2)
	{
		transform.init(x1,y1,x2,y2);
		
		// Once set, rotate stays on for the rest of the pinch, even if the twist falls back below
		// the threshold.
		if (!rotate && Math.abs(transform.getAngle() - prevAngle) > R_THRESHOLD)
		{
			rotate = true;
		}
		
		if (rotate)
		{
			Point center = transform.getCenter();
			// Zoom is prevZoom + (L - L0)/L: spreading the fingers from 200 px to 400 px at zoom 1
			// gives 1.5, and pinching to 150 px gives about 0.67. Pan is the midpoint shift
			// divided by zoom, and the pivot is the current midpoint.
			Camera.update
			(
				(int)(prevTX + (center.x - ptx) / Camera.zoom),
				(int)(prevTY + (center.y - pty) / Camera.zoom),
				prevZoom + (transform.getLength()-pZoom)/transform.getLength(), 
				(int)Math.toDegrees(transform.getAngle() - prevAngle),
				(int)(center.x),
				(int)(center.y)
			);
		}
		else
		{
			// Without rotation, the pivot moves from the stored pivot toward the starting midpoint
			// by their gap over zoom: a pivot of 100, a midpoint of 300 and zoom 2 give 200.
			Point center = transform.getCenter();
			Camera.update
			(
				(int)(prevTX + (center.x - ptx) / Camera.zoom),
				(int)(prevTY + (center.y - pty) / Camera.zoom),
				prevZoom + (transform.getLength()-pZoom)/transform.getLength(), 
				0,
				(int)(prevPX + (ptx-prevPX)/Camera.zoom),
				(int)(prevPY + (pty-prevPY)/Camera.zoom)
			);
		}
	}

	public static void onMultiUp()
	{
		Camera.applyMatrixToPaths(true);
	}

	public static void draw(Canvas canvas)
	{
		drawControls(canvas);
	}

	public static void drawControls(Canvas canvas)
	{
		// NORMAL has no case, so it draws nothing. The other modes draw a line to the finger, a
		// knob of radius size/4 at the finger and a disc of radius size/2 at the anchor, each
		// filled and then outlined.
		if (draw)
		{
			// This pattern drops trailing zeros: zoom 1.5 shows 150%, and zoom 1.23456 shows
			// 123.46%.
			DecimalFormat format = new DecimalFormat("##.##");
			
			switch(mode)
			{
				case Hand.ROTATE:
				{
					canvas.drawLine(transform.x1,transform.y1,transform.x2,transform.y2,stroke);
					
					canvas.drawCircle(transform.x2,transform.y2, size/4, fill);
					canvas.drawCircle(transform.x2,transform.y2, size/4, stroke);
					
					canvas.drawCircle(transform.x1,transform.y1, size/2, fill);
					canvas.drawCircle(transform.x1,transform.y1, size/2, stroke);

					canvas.drawText(((int)Math.toDegrees(transform.getAngle()))+"\u00b0",transform.x1, transform.y1 + text.getTextSize() / 4, text);

					break;
				}
				case Hand.ZOOM_IN:
				{
					canvas.drawLine(transform.x1,transform.y1,transform.x2,transform.y2,stroke);

					canvas.drawCircle(transform.x2,transform.y2, size/4, fill);
					canvas.drawCircle(transform.x2,transform.y2, size/4, stroke);
					
					canvas.drawCircle(transform.x1,transform.y1, size/2, fill);
					canvas.drawCircle(transform.x1,transform.y1, size/2, stroke);
					
					// Shows the zoom as a percentage with at most two decimals.
					canvas.drawText(format.format(Camera.zoom * 100)+"%",transform.x1, transform.y1 + text.getTextSize() / 4, text);
					
					break;
				}
				case Hand.ZOOM_OUT:
				{
					canvas.drawLine(transform.x1,transform.y1,transform.x2,transform.y2,stroke);

					canvas.drawCircle(transform.x2,transform.y2, size/4, fill);
					canvas.drawCircle(transform.x2,transform.y2, size/4, stroke);

					canvas.drawCircle(transform.x1,transform.y1, size/2, fill);
					canvas.drawCircle(transform.x1,transform.y1, size/2, stroke);
					
					canvas.drawText("" + format.format(Camera.zoom * 100)+"%", transform.x1, transform.y1 + text.getTextSize() / 4, text);

					break;
				}
			}
		}
	}
}
