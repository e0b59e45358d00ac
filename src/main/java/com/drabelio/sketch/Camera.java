/*
 * Holds the drawing view's state in static fields: translation tx/ty, zoom, pivot px/py, and the
 * screen and image sizes. Forward transforms translate by (tx, ty) and then scale by zoom about
 * (px, py); the touch and path mappings invert that order. limitMatrix clamps and snaps zoom
 * before drawing and before touch mapping. doubleTap toggles between a saved view and a centered
 * fit-to-screen view. fullscreen sets fullZoom, which the clamp and the initial-matrix helpers
 * read.
 */
package com.drabelio.sketch;

import android.graphics.Canvas;
import android.graphics.Matrix;

import com.drabelio.sketch.brushes.Symmetry;

import custom.utils.Point;

public class Camera {
	public static float W_RATIO, H_RATIO;
	public static final float TEST_SCREEN_W = 854, TEST_SCREEN_H = 480;
	
	public static int screen_w = 0, screen_h = 0; //The Screen Size
	public static int canvas_w = 0, canvas_h = 0; //The Canvas Size
	public static int image_w = 0, image_h = 0; //Current Image Size
	public static float zoom = 1;
	public static int tx = 0, ty = 0, deg = 0, px = 0, py = 0;
	public static float prevZoom = 1; public static int prevTx = 0, prevTy = 0, prevDeg = 0, prevPx = 0, prevPy = 0;
	/**
	 * Zoom at which the image fits the screen; fullscreen sets it.
	 */
	public static float fullZoom = 1;
	/**
	 * True while the fitted view from doubleTap is showing; each update call clears it.
	 */
	public static boolean doubleTapped = false;
	
	public static void applyMatrix(Canvas canvas){
		limitMatrix();
		
		Matrix matrix = new Matrix();
		
		// Example: with tx 10, zoom 2 and px 100, image x 0 becomes 10 and then 100 + (10 - 100) *
		// 2 = -80.
		matrix.setTranslate(tx, ty);
		matrix.postScale(zoom, zoom, px, py);
		
		canvas.setMatrix(matrix);
	}
	
	private static void limitMatrix(){
		// A fit zoom below 1 means the image is larger than the screen: the floor is 60% of
		// fullZoom, and zoom near 1 snaps to 1. Otherwise the floor is 0.6, and zoom near fullZoom
		// snaps to it; for example, with fullZoom 2, a zoom of 2.08 becomes 2.
		if(fullZoom < 1){
			if(zoom < fullZoom * .6f)
				zoom = fullZoom * .6f;
			
			if(zoom > .95f && zoom < 1.1f)
				zoom = 1.0f;
		}
		else{
			if(zoom < .6f)
				zoom = .6f;
			
			if(zoom > fullZoom - .05f && zoom < fullZoom + .1f)
				zoom = fullZoom;
		}
		
		if(zoom > 10)
			zoom = 10;
		
		// At exactly the fitted zoom, offsets within 20 pixels snap to zero.
		if(zoom == fullZoom){
			if(Math.abs(tx + 0) < 20)
				tx = 0;
			if(Math.abs(ty + 0) < 20)
				ty = 0;
		}
	}
	
	public static synchronized void applyMatrixToPaths(boolean animate){
		TiledBitmap.reMap();
	}
	
	public static synchronized void applyMatrixToPaths(int x, int y, float s, boolean animate){
	}
	
	/**
	 * Leaves the pivot alone and does not clamp; clamping waits for the next applyMatrix call.
	 */
	public static void update(int x, int y, float s){
		tx = x;
		ty = y;
		zoom = s;
		
		doubleTapped = false;
	}
	
	public static void update(int x, int y, float s, int r, int p, int q){
		tx = x;
		ty = y;
		zoom = s;
		px = p;
		py = q;
		
		limitMatrix();
		
		doubleTapped = false;
	}
	
	/**
	 * Undoes the scale about the pivot and then the translation; the -80 from the applyMatrix
	 * example maps back to 100 + (-80 - 100) / 2 - 10 = 0.
	 */
	public static void applyMatrixToTouch(Point point){
		limitMatrix();
		float[] results = {point.x, point.y};
		Matrix matrix = new Matrix();
		matrix.postScale(1.0f/zoom, 1.0f/zoom, px, py);
		matrix.postTranslate(-tx, -ty);
		matrix.mapPoints(results);
		point.x = results[0];
		point.y = results[1];
	}
	
	/**
	 * The first call saves the view and fits the image; the second restores the saved values.
	 */
	public static void doubleTap(){
		if(doubleTapped){
			doubleTapped = false;
			zoom = prevZoom;
			tx = prevTx;
			ty = prevTy;
			deg = prevDeg;
			px = prevPx;
			py = prevPy;
		}
		else{
			doubleTapped = true;
			prevZoom = zoom;
			prevTx = tx;
			prevTy = ty;
			prevDeg = deg;
			prevPx = px;
			prevPy = py;
			center();
			fullscreen();
		}
	}
	
	/**
	 * Builds the same matrix as applyMatrix(Canvas) but skips clamping.
	 */
	public static Matrix getMatrix(){
		Matrix matrix = new Matrix();
		
		matrix.setTranslate(tx, ty);
		matrix.postScale(zoom, zoom, px, py);
		
		return matrix;
	}
	
	public static void pivotToTranslate(){
		float width = screen_w;
		float height = screen_h;
		float zoomWidth = width * zoom;
		float zoomHeight = height * zoom;
		
		// Folds the pivot into the translation. For example, width 800, zoom 2, px 400 gives tx -=
		// 200.
		tx = (int) (tx - px / width * (zoomWidth-width) / zoom);
		ty = (int) (ty - py / height * (zoomHeight-height) / zoom);
		
		// The pivot is now folded into tx and ty, so it is reset.
		px = 0;
		py = 0;
	}
	
	public static void center(){
		px = 0;
		py = 0;
		zoom = 1;
		// Centers the image at zoom 1; for example an image 1000 wide on an 800 screen gives tx
		// -100.
		tx = -(image_w-screen_w)/2;
		ty = -(image_h-screen_h)/2;
	}
	
	public static void fullscreen(){
		px = screen_w / 2;
		py = screen_h / 2;
		
		// Fits by the screen's longer side; for example a 480 by 854 portrait screen and an image
		// 960 tall give zoom 854/960.
		if(screen_w < screen_h)
			zoom = (float) screen_h / (float) image_h;
		else
			zoom = (float) screen_w / (float) image_w;
		
		fullZoom = zoom;
		
		// These are re-created only after fullZoom has its new value.
		PaintManager.create();
		BrushManager.create();
		
		Symmetry.init();
	}
	
	public static void removeInitialMatrix(Canvas canvas){
		canvas.scale(1.0f/fullZoom, 1.0f/fullZoom);
	}
	
	public static void applyInitialMatrix(Canvas canvas){
		canvas.scale(fullZoom, fullZoom);
	}
	
	/**
	 * Restores only a save that the caller made, since applyMatrix itself does not save.
	 */
	public static void removeMatrix(Canvas canvas){
		canvas.restore();
	}
	
	public static void applyMatrix(Point point){
		Matrix matrix = new Matrix();
		
		matrix.setTranslate(tx, ty);
		matrix.postScale(zoom, zoom, Camera.px, Camera.py);
		
		float[] results = {point.x, point.y};
		
		matrix.mapPoints(results);
		
		point.x = results[0];
		point.y = results[1];
	}
	
	public static void removeInitialMatrix(Point point){
		Matrix matrix = new Matrix();
		
		matrix.setScale(1.0f/fullZoom, 1.0f/fullZoom);
		
		float[] results = {point.x, point.y};
		
		matrix.mapPoints(results);
		
		point.x = results[0];
		point.y = results[1];
	}
	
	public static void applyInitialMatrix(Point point){
		Matrix matrix = new Matrix();
		
		matrix.setScale(fullZoom, fullZoom);
		
		float[] results = {point.x, point.y};
		
		matrix.mapPoints(results);
		
		point.x = results[0];
		point.y = results[1];
	}
	
	/**
	 * Maps a screen path into image space. Translating by -zoom*tx before dividing by zoom about
	 * the pivot equals the inverse used by applyMatrixToTouch. The result is a new PathTracer.
	 */
	public static PathTracer applyMatrix(PathTracer tracer){
		Matrix matrix = new Matrix();
		
		matrix.setTranslate(zoom * -Camera.tx, zoom * -Camera.ty);
		matrix.postScale(1.0f/zoom, 1.0f/zoom, Camera.px, Camera.py);
		
		PathTracer output = new PathTracer(); 
		
		tracer.transform(matrix, output);
		
		return output;
	}
}
