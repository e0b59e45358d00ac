/*
 * Draws a plain stroke from touch input: each move appends the point to a path, as a straight
 * segment or through quadSmooth when smooth is set. At release the whole path is painted onto the
 * image canvas unless in test mode, then saved in a Stroke before destroy() clears it.
 */
package com.drabelio.sketch.brushes;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.drabelio.sketch.Attributes;
import com.drabelio.sketch.LayersManager;
import com.drabelio.sketch.PaintTracer;
import com.drabelio.sketch.PathTracer;
import com.drabelio.sketch.Stroke;

import custom.utils.Point;

public class Simple extends Brush
{
	public Simple(PaintTracer paint, boolean smooth)
	{
		type = 18;
		this.smooth = smooth;
		
		this.paint.set(paint);
			
		cursor.setColor(Color.DKGRAY);
       	cursor.setDither(true);
       	cursor.setStrokeJoin(Paint.Join.ROUND);
       	cursor.setStrokeCap(Paint.Cap.ROUND);
       	cursor.setStrokeWidth(1);
       	cursor.setShadowLayer(1, 1, 1, Color.LTGRAY);
       	
	}
	
	public void onDown(int x, int y) 
	{
		destroy();
		
		prevX = x;
		prevY = y;
		
		if (blend)
		{
			// When blending, the color sampled at the touch point replaces the stroke color.
			int c = this.getBlendColor(x, y, this.paint.getColor(), (int)(this.paint.getStrokeWidth()), paint.getAlpha());
			paint.setColor(Color.argb(Color.alpha(c), Color.red(c), Color.green(c), Color.blue(c)));
		}
		
		path.moveTo(prevX, prevY);

		attributes.paint.set(paint);
		
		points.add(new Point(x, y));
		paint.applyShadowLayer();
	}

	public void onMove(int x, int y) 
	{
		points.add(new Point(x, y));
		
		if (smooth)
			quadSmooth(points, path);
		else
			path.lineTo(x, y);
		
		prevX = x;
		prevY = y;
	}

	public Stroke onUp() 
	{
		Stroke l = null;
		
		if (!test)
			this.draw(LayersManager.imageCanvas);
		
		if (!path.isEmpty())
		{
			paint.clearShadowLayer();
			l = getStroke();
		}
		
		destroy();
		
		return l;
	}
	
	public void onMultiDown(int x1, int y1, int x2, int y2) 
	{
		// A second finger drops the stroke in progress; only index 0 hands the gesture to Hand.
		destroy();
		
		if (index == 0)
		{
			Hand.onMultiDown(x1, y1, x2, y2);
		}
	}

	public void onMultiMove(int x1, int y1, int x2, int y2) 
	{
		if (index == 0)
		{
			Hand.onMultiMove(x1, y1, x2, y2);
		}
	}

	public void onMultiUp() 
	{
		if (index == 0)
		{
			Hand.onMultiUp();
		}
	}
	
	public void draw(Canvas canvas) 
	{
		// Paints the entire path on each call, not just the newest part.
		canvas.drawPath(path, paint);
	}

	@Override
	public Brush copy() 
	{
		PaintTracer pa = new PaintTracer(Paint.ANTI_ALIAS_FLAG);
		pa.set(paint);
		return new Simple(pa, smooth);
	}

	@Override
	public void destroy() 
	{
		points.clear();
		path.rewind();
		attributes.reset();
	}

	@Override
	public Stroke getStroke() 
	{
		Attributes attr = attributes.copy();
		
		// The stroke gets its own PathTracer set from the path, because destroy() rewinds the
		// brush's path right after.
		PathTracer p = new PathTracer();
		p.set(path);
		
		attr.path = p;
		
		Stroke l = new Stroke(copy(), attr);
		
		return l;
	}

	public void drawCursor(Canvas canvas, int x, int y) 
	{
		// A 10-pixel cross centred on the pointer.
		canvas.drawLine(x - 5, y, x + 5, y, cursor);
		canvas.drawLine(x, y - 5, x, y + 5, cursor);
	}
}
