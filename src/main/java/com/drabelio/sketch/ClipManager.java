/*
 * Keeps static lists of clip strokes and cut paths. cutAll removes every cut from the canvas clip,
 * and restoreAll undoes those saves. cutSpecial subtracts the cuts from a path's region and
 * returns the remaining outline.
 */
package com.drabelio.sketch;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Region;

import java.util.LinkedList;
import java.util.List;

public class ClipManager {
	public static List<Stroke> clips = new LinkedList<Stroke>();
	public static List<PathTracer> cuts = new LinkedList<PathTracer>();
	public static List<PathTracer> temps = new LinkedList<PathTracer>();
	public static int clipNum = 1;
	
	public static synchronized void drawXfer(Canvas canvas){
	}
	
	public static void restoreAll(Canvas canvas){
		// Pops every save back to the base state, including one save per cut made by cutAll.
		canvas.restoreToCount(1);
	}
	
	public static synchronized void cutAll(Canvas canvas){
		synchronized(clips){
			for(PathTracer cut: cuts){
				canvas.save();
				canvas.clipPath(cut, Region.Op.DIFFERENCE);
			}
		}
	}
	
	public static synchronized Path cutSpecial(Path layer){
		// Regions are clipped to the screen plus a 100-pixel margin; geometry beyond that is
		// dropped.
		Region range = new Region( -100, -100, Camera.screen_w + 100, Camera.screen_h + 100);
		Region region = new Region();
		region.setPath(layer, range);
		
		synchronized(cuts){
			for(PathTracer cut: cuts){
				Region clipper = new Region();
				clipper.setPath(cut, range);
				
				region.op(clipper, Region.Op.DIFFERENCE);
			}
		}
		
		return region.getBoundaryPath();
	}
}
