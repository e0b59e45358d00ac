/*
 * One cell of the TiledBitmap grid: a pixel rectangle plus its grid indices, drawn with the shared
 * paints from TiledBitmap and labelled "{x, y}" at its centre. Marking outranks active when
 * choosing the fill.
 */
package com.drabelio.sketch;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

public class Tile
{
	int xIndex;
	int yIndex;
	Rect rect;
	Bitmap bitmap;
	boolean active;
	boolean marked;
	
	public Tile(int ix, int iy, int tx, int ty, int width, int height)
	{
		this.xIndex = ix;
		this.yIndex = iy;
		rect = new Rect(tx, ty, tx + width, ty + height);
	}
	
	public void draw(Canvas canvas)
	{
		if(marked) canvas.drawRect(rect, TiledBitmap.marked);
		else if(active) canvas.drawRect(rect, TiledBitmap.active);
		else canvas.drawRect(rect, TiledBitmap.stroke);
		canvas.drawText("{"+xIndex+", "+yIndex+"}", rect.centerX(), rect.centerY(), TiledBitmap.text);		
	}
	
	public void mark(float x, float y, float r)
	{
		// Marks when the point lies inside the rect or within r of any of its four corners.
		// Coordinates are truncated to int first, and once set, marked stays true.
		if(!marked && (rect.contains((int)x, (int)y) || dist(rect.left, rect.top, (int)x, (int)y) < r || dist(rect.right, rect.top, (int)x, (int)y) < r || dist(rect.right, rect.bottom, (int)x, (int)y) < r || dist(rect.left, rect.bottom, (int)x, (int)y) < r))
			marked = true;
	}
	
	private static float dist(float x1, float y1, float x2, float y2)
	{
		return (float) (Math.sqrt(Math.pow(x1 - x2, 2) + Math.pow(y1 - y2, 2)));
	}

}
