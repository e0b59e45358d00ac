/*
 * Paints random straight strokes with a copy of the current brush, inside the bounding box of the
 * region taken from LayersManager at init. onUp toggles paint, so after init strokes run, stop
 * after the first onUp and resume after the next.
 */
package com.drabelio.sketch.brushes;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Region;

import com.drabelio.sketch.BrushManager;
import com.drabelio.sketch.LayersManager;
import com.drabelio.sketch.Pressure;

import custom.utils.Debugger;
import custom.utils.UsefulMethods;

public class Auto
{
	static Region region = new Region();
	static boolean paint = true;
	public static void paint(Canvas canvas)
	{
		if(!paint) return;
		Brush b = BrushManager.brush.copy();
		Rect r = region.getBounds();
		float tx = (float) (r.left + (Math.random() * r.width()));
		float ty = (float) (r.top + (Math.random() * r.height()));
		float a = (float) (Math.PI * 2 * Math.random());
		float m = (float) UsefulMethods.rand(40f, 100f);
		// draw a straight stroke of random direction and length from a random point
		for(int i = 0; i < 20; i++)
		{		
			// d runs from 0 to 19/20, so the last point lies at 0.95 of m from the start.
			float d = i * 1f / 20f;
			float mag = d * m;
			Pressure.pressure = 1;
			if(i == 0) b.onDown((int)tx, (int)ty);
			else b.onMove((int)(tx + mag * Math.cos(a)), (int)(ty + mag * Math.sin(a)));
			b.draw(canvas);
			Pressure.pressure = 0;
		}
		b.onUp();
	}
	public static void init()
	{
		paint = true;
		region = LayersManager.getRegion();
	}
	public static void onUp()
	{
		Debugger.print("here");
		paint = !paint;
		
	}
}
