/*
 * Turns a wrapped brush into an eraser: the constructor switches its paint to the background
 * colour with a CLEAR transfer mode, and every touch, draw and transform call is forwarded to that
 * brush. While drawing, the wrapped brush's path is added to ClipManager.temps. onUp paints the
 * final stroke into LayersManager.imageCanvas and returns a Stroke tagged with copies of both
 * brushes.
 */
package com.drabelio.sketch.brushes;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.drabelio.sketch.ClipManager;
import com.drabelio.sketch.LayersManager;
import com.drabelio.sketch.Stroke;

/**
 * This class is just a wrapper for other brushes, simply allowing us to "erase" with them.
 */

public class Knife extends Brush
{
	private Brush brush;
	
	public Knife(Brush brush)
	{
		this.type = -1;

		this.brush = brush;
		// This changes the paint of the passed brush itself, so the caller's brush becomes an
		// eraser as well.
		this.brush.paint.clearEffects();
		this.brush.paint.setColor(LayersManager.background);
		this.brush.paint.setStyle(Paint.Style.FILL);
		this.brush.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
	}
	
	public static int softness;
	
	@Override
	public void onDown(int x, int y)
	{
		// Resets alpha to 255 and removes the xfermode for the live preview; onUp puts CLEAR back
		// with alpha 0 before the final draw into the layer.
		destroy();

		prevX = x;
		prevY = y;
		
		if(index == 0)
		{
			ClipManager.temps.clear();
		}
		
		brush.onDown(x,y);
		ClipManager.temps.add(brush.path);
		draw = true;
	}

	@Override
	public void onMove(int x, int y)
	{
		if(index == 0)
		{
			ClipManager.temps.clear();
		}

		brush.onMove(x,y);
		ClipManager.temps.add(brush.path);
		
		prevX = x;
		prevY = y;
	}

	@Override
	public Stroke onUp()
	{
		brush.paint.setAlpha(0);
		brush.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		
		// Dibujar la linea final en la capa
		draw(LayersManager.imageCanvas);
		
		if(index == 0)
		{
			ClipManager.temps.clear();
		}
		
		Stroke s = getStroke();
		
		if (s != null)
		{				
			// getStroke has already tagged the stroke; the added step here is giving the stroke's
			// paint a CLEAR xfermode.
			s.attributes.brush = brush.copy();
			s.brush = copy();
			
			s.attributes.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		}
		// El trazo no existe
		else
		{
			// When there is no stroke, the path is kept in temps.
			ClipManager.temps.add(brush.path);
		}

		draw = false;
		return s;
	}

	@Override
	public void onMultiDown(int x1, int y1, int x2, int y2)
	{
		brush.onMultiDown(x1,y1,x2,y2);
	}

	@Override
	public void onMultiMove(int x1, int y1, int x2, int y2)
	{
		brush.onMultiMove(x1,y1,x2,y2);
	}

	@Override
	public void onMultiUp()
	{
		brush.onMultiUp();
		draw = true;
	}

	@Override
	public void draw(Canvas canvas)
	{
		brush.draw(canvas);
	}
	
	@Override
	public void drawCursor(Canvas canvas, int x, int y)
	{
		brush.drawCursor(canvas, x, y);
	}
	
	@Override
	public Brush copy()
	{
		return new Knife(brush.copy());
	}
	
	@Override
	public void destroy()
	{
		brush.paint.setAlpha(255);
		brush.paint.setXfermode(null);
	}
	
	@Override
	public Stroke getStroke()
	{
		Stroke s = brush.getStroke();
		if (s != null)
		{
			s.attributes.brush = brush.copy();
			s.brush = copy();
		}
		return s;
	}
	
	@Override
	public void transform(Matrix matrix)
	{
		brush.transform(matrix);
	}
}
