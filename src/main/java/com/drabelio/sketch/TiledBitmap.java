/*
 * Keeps a static grid of Tile objects positioned relative to Camera, plus the paints that
 * Tile.draw uses. init must run first: it stores the grid size, allocates tiles as
 * [columns][rows], sets up the paints and calls reMap.
 */
package com.drabelio.sketch;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class TiledBitmap
{
	static Tile[][] tiles;
	private static int tileWidth, tileHeight;
	private static int width, height;
	private static int rows, columns;
	static Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
	static Paint marked = new Paint(Paint.ANTI_ALIAS_FLAG);
	static Paint active = new Paint(Paint.ANTI_ALIAS_FLAG);
	static Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
	public static void init(int rows, int columns, int tileWidth, int tileHeight)	//number of tiles
	{
		TiledBitmap.rows = rows;
		TiledBitmap.columns = columns;
		TiledBitmap.tileWidth = tileWidth;
		TiledBitmap.tileHeight = tileHeight;
		TiledBitmap.width = tileWidth * rows;
		TiledBitmap.height = tileHeight * columns;
		tiles = new Tile[columns][rows];
		stroke.setStrokeWidth(1);
		stroke.setStyle(Paint.Style.STROKE);
		stroke.setColor(Color.BLACK);
		marked.setStyle(Paint.Style.FILL);
		marked.setColor(Color.RED);
		marked.setAlpha(100);
		active.setStyle(Paint.Style.FILL);
		active.setColor(Color.DKGRAY);
		active.setAlpha(100);
		text.setTextSize(12);
		text.setColor(Color.BLACK);
		text.setTextAlign(Paint.Align.CENTER);
		reMap();
	}
	public static void draw(Canvas canvas)
	{
	}
	public static void reMap()
	{
		// Start one tile before the camera offset. Integer division truncates toward zero, so
		// Camera.tx 250 with tileWidth 100 gives -2 - 1 = -3, and the first tile sits at x -300.
		int startIndexX = -Camera.tx / tileWidth - 1;
		int startIndexY = -Camera.ty / tileHeight - 1;
		for(int r = 0; r < rows; r++)
		{
			for(int c = 0; c < columns; c++)
			{
				int ix = c + startIndexX;
				int iy = r + startIndexY;
				int tx = ix * tileWidth;
				int ty = iy * tileHeight;
				// Each call builds fresh Tile objects, so marked and active flags do not survive a
				// reMap.
				tiles[c][r] = new Tile(ix, iy, tx, ty, tileWidth, tileHeight);
			}
		}
	}

	public static void mark(float x, float y, float r)
	{
	}
}
