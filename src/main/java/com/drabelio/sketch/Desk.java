/*
 * Sets up the shared drawing state once and then forwards drawing and touch to static managers.
 * The constructor seeds Random, starts the paint, pressure, hand, layer, camera and brush-head
 * image managers, and starts the brushes and guides only when no paths exist yet. draw renders
 * through the camera matrix: black background, then layers, then guide lines. Single-finger
 * touches are mapped into canvas coordinates before reaching FatFinger, while multi-touch
 * coordinates are passed on unmapped.
 */
package com.drabelio.sketch;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.preference.PreferenceManager;

import com.dalvetec.painterfree.Main;
import com.drabelio.sketch.brushes.FatFinger;
import com.drabelio.sketch.brushes.Hand;
import com.drabelio.sketch.brushes.LazyFinger;
import com.drabelio.sketch.brushes.Symmetry;
import com.drabelio.sketch.brushes.TangentGuide;
import com.drabelio.sketch.brushes.TouchFilter;

import custom.utils.Debugger;
import custom.utils.Line;
import custom.utils.Point;

public class Desk
{
	 SharedPreferences prefs;

	public Desk(Context context)
	{
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		// A fixed seed, so brush randomness repeats the same way on each start.
		Random.init(53);
		
		PaintManager.init(context);
		Pressure.init(1, 0.5f);
		Hand.init();
		
		int color = prefs.getInt("PREF_LAYER_COLOR", Color.WHITE);
		
		// Forces the saved layer colour opaque, for example stored 0x80FF0000 becomes 0xFFFF0000.
		color = Color.argb(255, Color.red(color), Color.green(color), Color.blue(color));
		LayersManager.init(color, context);
		// With the scale factor 1 the offset works out to 0 on both axes.
		Camera.tx = (int) (-(Camera.screen_w * 1f - Camera.screen_w)/2f);
		Camera.ty = (int) (-(Camera.screen_h * 1f - Camera.screen_h)/2f);
		
		Camera.zoom = 1;
		
		Debugger.print("desk_load");
		
		ImageManager.image = "s1";
		// Picks the image that CustomStrokeView later draws as the brush-head icon.
		ImageManager.setDrawable();
		
		//initialise brushes and guides only when no paths exist yet
		if(LayersManager.getNumberOfPaths() == 0)
		{
			BrushManager.init(context);

			Symmetry.type = 0;
			Symmetry.init();
			Symmetry.draw = true;
			// The symmetry axis is the screen diagonal from the top-right corner to the
			// bottom-left corner.
			Symmetry.setAngleSymmetry(new Line(Camera.screen_w, 0, 0, Camera.screen_h));

			TangentGuide.init();
			TouchFilter.init();
			LazyFinger.init();
			FatFinger.init();
		}
	}
	
	public void draw(Canvas canvas)
	{
		canvas.save();
		// The camera transform is applied after save, so restore removes it for anything drawn
		// afterwards.
		Camera.applyMatrix(canvas);
		// drawColor ignores the matrix and fills the whole clip.
		canvas.drawColor(Color.BLACK);
		LayersManager.draw(canvas);// render layers
		GuideLines.draw(canvas);
		canvas.restore();
	}
	
	public void onDown(int x, int y)
	{
		Point xy = new Point(x, y);
		// Converts the screen point into canvas space in place before FatFinger sees it.
		Camera.applyMatrixToTouch(xy);
		FatFinger.onDown((int) xy.x, (int) xy.y);
	}
	
	public void onMove(int x, int y)
	{
		Point xy = new Point(x, y);
		Camera.applyMatrixToTouch(xy);
		FatFinger.onMove((int) xy.x, (int) xy.y);		
	}
	
	public void onUp()
	{
		FatFinger.onUp();
	}
	
	public void onMultiDown(int x1, int y1, int x2, int y2)
	{
		// Both points stay in raw screen coordinates here.
		FatFinger.onMultiDown(x1, y1, x2, y2);
	}
	
	public void onMultiMove(int x1, int y1, int x2, int y2)
	{
		FatFinger.onMultiMove(x1, y1, x2, y2);
	}
	
	public void onMultiUp()
	{
		FatFinger.onMultiUp();
	}
	

	public static void reset()
	{
		// Only posts a message; the new-canvas dialog is opened by whatever handles it on
		// Container.handler.
		Container.handler.sendEmptyMessage(Main.LAUNCH_NEW_CANVAS_DIALOG);
	}
}
