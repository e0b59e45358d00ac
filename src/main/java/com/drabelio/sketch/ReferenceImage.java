/*
 * Eyedropper over a reference picture. loadReference decodes the file named by
 * ImageManager.imageUri into LayersManager.temp, downsampled toward screen size. onDown and onMove
 * map each touch through im into image pixels and preview the sampled colour in
 * ColorButton.newPaint. onUp then copies it into PaintManager and ColorButton and rebuilds the
 * brush and symmetry, so picks need a loaded image and take effect only on release.
 */
package com.drabelio.sketch;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;

import com.drabelio.sketch.brushes.Symmetry;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class ReferenceImage {
	private static boolean touched;
	/**
	 * im maps touch points into bitmap pixel coordinates.
	 */
	private static Matrix m = new Matrix(), im = new Matrix();
	private static boolean changeColor=false;
	private static boolean eyeDropper;
	private static int prevX, prevY;
	public static BitmapDrawable thumb = null;
	private static Rect shadow = null;
	private static Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public static void loadReference() {
		if (ImageManager.imageUri!=null && ImageManager.imageUri.compareTo("")!=0) {
			LayersManager.temp = Bitmap.createBitmap(Camera.image_w, Camera.image_h, Bitmap.Config.ARGB_8888);
			LayersManager.tCanvas = new Canvas(LayersManager.temp);
			try {
				File f = new File(ImageManager.imageUri);
				Uri uri = Uri.fromFile(f);
				BitmapFactory.Options options = new BitmapFactory.Options();
				// The first pass reads only the dimensions, so the sample size can be chosen
				// before any pixels are decoded.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(ImageManager.imageUri, options);
				options.inJustDecodeBounds = false;
				int minSize = Math.min(options.outWidth, options.outHeight);
				int sampleSize = 1;
				int maxSize = Math.min(Camera.screen_w, Camera.screen_h);
				if (minSize>maxSize) {
					// smallest power of two that brings the image down to the screen size
					for (sampleSize=2; minSize/sampleSize>maxSize; sampleSize*=2) {
					}
				}
				// Example: a shorter side of 3000 on a 720 screen gives 1500, then 750, then 375,
				// so sampleSize is 8; images already within the screen keep 1.
				options.inSampleSize=sampleSize;
				// The file path is opened as a file Uri through the content resolver. A missing
				// file is caught and only logged, which leaves LayersManager.temp as the blank
				// bitmap created above.
				InputStream is = ImageManager.contentResolver.openInputStream(uri);
				try {
					LayersManager.temp = BitmapFactory.decodeStream(is, null, options);
				} finally {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	public static void draw(Canvas canvas) {
	}

	public static void onDown( int x, int y ) {
		touched = true;
		prevX = x;
		prevY = y;
		float[] xy = new float[] {x, y};
		// Maps the touch into image coordinates, truncated to whole pixels before the bounds
		// check.
		im.mapPoints(xy);
		x=(int)xy[0]; y=(int)xy[1];
		Bitmap image = LayersManager.temp;
		int w = image.getWidth();
		int h = image.getHeight();
		int color;
		if (x>=0 && x<w && y>=0 && y<h) {
			int temp = LayersManager.temp.getPixel(x, y);
			// Transparent pixels take the background colour and the result is forced opaque;
			// touches off the image pick black.
			if (Color.alpha(temp)==0) temp=LayersManager.background;
			color = Color.argb(255, Color.red(temp), Color.green(temp), Color.blue(temp));
		}
		else color = Color.argb(255, 0, 0, 0);
		ColorButton.newPaint.setColor(color);
		eyeDropper=true;
		changeColor=true;
	}

	public static void onMove( int x, int y ) {
		touched = true;
		prevX = x;
		prevY = y;
		float[] xy = new float[] {x, y};
		im.mapPoints(xy);
		x=(int)xy[0]; y=(int)xy[1];
		Bitmap image = LayersManager.temp;
		int w = image.getWidth();
		int h = image.getHeight();
		int color;
		if (x>=0 && x<w && y>=0 && y<h) {
			int temp = LayersManager.temp.getPixel(x, y);
			if (Color.alpha(temp)==0) temp=LayersManager.background;
			color = Color.argb(255, Color.red(temp), Color.green(temp), Color.blue(temp));
		}
		else color = Color.argb(255, 0, 0, 0);
		ColorButton.newPaint.setColor(color);
		eyeDropper=true;
		changeColor=true;
	}

	public static void onUp() {
		touched = false;
		// The alpha comes from PaintManager.alpha, because the colour picked above is opaque.
		if (changeColor) {
			PaintManager.color=ColorButton.newPaint.getColor();
			PaintManager.paint.setColor(ColorButton.newPaint.getColor());
			PaintManager.paint.setAlpha(PaintManager.alpha);
			ColorButton.paint.setColor(ColorButton.newPaint.getColor());
			ColorButton.paint.setAlpha(PaintManager.alpha);
			// The brush and symmetry are rebuilt only after the paint colours are set.
			BrushManager.create();
			Symmetry.init();
			eyeDropper=false;
		}
	}

	public static void drawThumb(Canvas canvas) {
		
	}
}
