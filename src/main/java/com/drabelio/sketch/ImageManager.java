/*
 * Keeps the brush-stamp image as static state and builds it as a BitmapDrawable from a key, a
 * resource, the current canvas picture or an image file. getDrawable(String) decides the source,
 * and each branch that sets a result bounds it to a square of half-side equal to the paint stroke
 * width, centred on the origin. setDrawable stores the result in drawable, and splitDrawable can
 * then cut that into n strips. The no-argument getDrawable hands out either the single drawable or
 * the strips in rotation, so setDrawable must run before splitDrawable.
 */
package com.drabelio.sketch;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;

import com.dalvetec.painterfree.R;

import custom.utils.Debugger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class ImageManager {
	public static final String TEST_1 = "t1";
	public static final String TEST_2 = "t2";
	public static final String PENCIL_4 = "p4";
	public static final String PENCIL_7 = "p7";
	public static final String SPRAY_3 = "s3";
	public static final String SPRAY_1 = "s1";
	public static final String SPRAY_2 = "s2";
	public static final String SPRAY_4 = "s4";
	public static final String SPRAY_5 = "s5";
	public static final String SPRAY_6 = "s6";
	public static final String SPRAY_7 = "s7";
	public static final String SPRAY_8 = "s8";
	public static final String SPRAY_9 = "s9";
	public static final String SPRAY_10 = "s10";
	public static final String FROM_CANVAS = "from_canvas";
	public static final String CUSTOM = "custom";
	
	/**
	 * Opens the image file in the file-path branch of getDrawable(String), so it must be set
	 * before that branch runs.
	 */
	public static ContentResolver contentResolver;

	public static String imageUri = "";
	/**
	 * Key or file path passed to getDrawable(String) by setDrawable.
	 */
	public static String image = "";
	public static String image2 = "";

	/**
	 * Current stamp; setDrawable and loadCustom replace it, and splitDrawable reads it.
	 */
	public static BitmapDrawable drawable = null;
	public static BitmapDrawable drawable2 = null;
	/**
	 * Strips made by splitDrawable; null while in SINGLE mode.
	 */
	public static BitmapDrawable[] drawables = null;

	/**
	 * Returns to single mode and drops old strips first, so getDrawable() stops cycling through
	 * strips cut from the previous image.
	 */
	public static void setDrawable() {
		mode = SINGLE;		
		drawables = null;
		drawable = getDrawable(image);
	}

	/**
	 * Builds the second drawable on its own, leaving mode and strips untouched.
	 */
	public static void setDrawable2() {
		drawable2 = getDrawable(image2);
	}

	public static final int SINGLE = 0;
	public static final int MULTIPLE = 1;
	/**
	 * Chooses what getDrawable() returns: drawable itself, or the next strip from drawables.
	 */
	static int mode = SINGLE;

	/**
	 * Requires n > 0 and a non-null drawable. Integer division drops leftover columns, so width 82
	 * with n = 4 gives strips 20 pixels wide.
	 */
	public static void splitDrawable(int n) {
		multiIndex = 0;
		mode = MULTIPLE;
		int width = drawable.getIntrinsicWidth() / n;
		int height = drawable.getIntrinsicHeight();
		drawables = new BitmapDrawable[n];
		Bitmap bitmap;
		Canvas canvas;
		BitmapDrawable temp;
		for (int i = 0; i < n; i += 1) {
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			canvas = new Canvas(bitmap);
			// The bounds from getDrawable(String) are centred on the origin, so this shift moves
			// them into strip i. With width 20, strip 2 is shifted by 10 - 40 = -30.
			canvas.translate(width / 2 - (i * width), height / 2);

			drawable.draw(canvas);

			temp = new BitmapDrawable(Container.res, bitmap);
			temp.setBounds(0, 0, width, height);

			drawables[i] = temp;
		}
	}

	/**
	 * Index of the next strip to hand out; splitDrawable resets it to 0.
	 */
	static int multiIndex = 0;

	/**
	 * In MULTIPLE mode each call returns the next strip and wraps after the last: with 3 strips
	 * the calls give 0, 1, 2, 0, and so on.
	 */
	public static BitmapDrawable getDrawable() {
		BitmapDrawable result;
		if (mode == MULTIPLE) {
			Debugger.print("" + multiIndex);
			result = drawables[multiIndex];
			multiIndex += 1;
			if (multiIndex > drawables.length - 1) {
				multiIndex = 0;
			}
		} else {
			result = drawable;
		}
		return result;
	}

	/**
	 * Every named key reads the current stroke width when called, so a later width change only
	 * applies after the drawable is built again. Keys with no branch of their own, such as SPRAY_8
	 * or TEST_2, fall through to the last branch and are treated as file paths.
	 */
	@SuppressWarnings("deprecation")
	public static BitmapDrawable getDrawable(String image) {
		BitmapDrawable result = null;
		if (image.compareTo(PENCIL_4) == 0) {
			int size = (int) PaintManager.paint.getStrokeWidth();
			result = (BitmapDrawable) Container.res
					.getDrawable(R.drawable.p4);
			result.setBounds(-size, -size, size, size);
		} else if (image.compareTo(PENCIL_7) == 0) {
			int size = (int) PaintManager.paint.getStrokeWidth();
			result = (BitmapDrawable) Container.res
					.getDrawable(R.drawable.p7);
			result.setBounds(-size, -size, size, size);
		} else if (image.compareTo(SPRAY_1) == 0) {
			int size = (int) PaintManager.paint.getStrokeWidth();
			result = (BitmapDrawable) Container.res
					.getDrawable(R.drawable.s1);
			result.setBounds(-size, -size, size, size);
		} else if (image.compareTo(SPRAY_2) == 0) {
			int size = (int) PaintManager.paint.getStrokeWidth();
			result = (BitmapDrawable) Container.res
					.getDrawable(R.drawable.s2);
			result.setBounds(-size, -size, size, size);
		} else if (image.compareTo(SPRAY_3) == 0) {
			int size = (int) PaintManager.paint.getStrokeWidth();
			result = (BitmapDrawable) Container.res
					.getDrawable(R.drawable.s3);
			result.setBounds(-size, -size, size, size);
		}else if (image.compareTo(SPRAY_4) == 0) {
			int size = (int) PaintManager.paint.getStrokeWidth();
			result = (BitmapDrawable) Container.res
					.getDrawable(R.drawable.s4);
			result.setBounds(-size, -size, size, size);
		}else if (image.compareTo(SPRAY_5) == 0) {
			int size = (int) PaintManager.paint.getStrokeWidth();
			result = (BitmapDrawable) Container.res
					.getDrawable(R.drawable.s5);
			result.setBounds(-size, -size, size, size);
		}else if (image.compareTo(SPRAY_6) == 0) {
			int size = (int) PaintManager.paint.getStrokeWidth();
			result = (BitmapDrawable) Container.res
					.getDrawable(R.drawable.s6);
			result.setBounds(-size, -size, size, size);
		}else if (image.compareTo(SPRAY_7) == 0) {
			int size = (int) PaintManager.paint.getStrokeWidth();
			result = (BitmapDrawable) Container.res
					.getDrawable(R.drawable.s7);
			result.setBounds(-size, -size, size, size);
		}else if (image.compareTo(SPRAY_9) == 0) {
			int size = (int) PaintManager.paint.getStrokeWidth();
			result = (BitmapDrawable) Container.res
					.getDrawable(R.drawable.s9);
			result.setBounds(-size, -size, size, size);
		}else if (image.compareTo(SPRAY_10) == 0) {
			int size = (int) PaintManager.paint.getStrokeWidth();
			result = (BitmapDrawable) Container.res
					.getDrawable(R.drawable.s10);
			result.setBounds(-size, -size, size, size);
		}else if (image.compareTo(TEST_1) == 0) {
			int size = (int) PaintManager.paint.getStrokeWidth();
			result = (BitmapDrawable) Container.res
					.getDrawable(R.drawable.t1);
			result.setBounds(-size, -size, size, size);
		}else if(image.compareTo(FROM_CANVAS) == 0){
			// Draws the layer image into a 100x100 bitmap, scaling its longer side to 100 and
			// centring it along the shorter side.
			int size = (int) PaintManager.paint.getStrokeWidth();
			
			Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
			Canvas bitmapCanvas = new Canvas(bitmap);
			bitmapCanvas.save();
			// Example: a 400x200 image gives scale 0.25. Because the shift comes after the scale,
			// it is 100 image pixels, or 25 output pixels, so the 50-pixel-tall picture sits
			// centred.
			if(Camera.image_w > Camera.image_h){
				float scale = 100f / (float)Camera.image_w;
				bitmapCanvas.scale(scale, scale);
				bitmapCanvas.translate(0, (Camera.image_w - Camera.image_h) / 2f);
			}else{
				float scale = 100f / (float)Camera.image_h;
				bitmapCanvas.scale(scale, scale);
				bitmapCanvas.translate((Camera.image_h - Camera.image_w) / 2f, 0);
			}
			bitmapCanvas.drawBitmap(LayersManager.image, 0, 0, null);
			bitmapCanvas.restore();
			result = new BitmapDrawable(bitmap);
			result.setBounds(-size, -size, size, size);
		}else if(image.compareTo(CUSTOM) == 0){
			int size = (int) PaintManager.paint.getStrokeWidth();
		}else {
			// Any other key is taken as a file path. Only its size is read first, so that a sample
			// size can be picked before the full decode.
			Bitmap bitmap = null;
			try {
				File file = new File(image);
				Uri imageUri = Uri.fromFile(file);
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(image, options);
				options.inJustDecodeBounds = false;
				// Example: a shorter side of 1000 tries 2 (500), 4 (250), then 6 (166), which ends
				// at scale 6. Sides of 200 or less keep scale 1.
				int shortest = Math.min(options.outWidth, options.outHeight);
				// subsample until the shorter side is at most 200 pixels
				int scale = 1;
				int resize = 200;
				if (shortest > resize) {
					scale = 2;
					while (shortest / scale > resize) {
						scale += 2;
					}
				}
				options.inSampleSize = scale;

				// The file is opened through the content resolver as a file Uri, not read directly
				// by path.
				InputStream in = contentResolver.openInputStream(imageUri);
				try {
					// The decoded bitmap also goes into LayersManager.temp, which other code
					// shares and reads.
					LayersManager.temp = BitmapFactory.decodeStream(in, null,
							options);
				} finally {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				bitmap = LayersManager.temp;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			int size = (int) PaintManager.paint.getStrokeWidth();
			result = new BitmapDrawable(bitmap);
			result.setBounds(-size, -size, size, size);
		}

		return result;
	}

	/**
	 * Maps a brush index to its drawable resource. Indices not listed (7 to 20, 24 to 29, 40 and
	 * above 41) give 0.
	 */
	static public int getDrawableId(int i) {
		int id = 0;
		switch (i) {
		case 0:
			id = R.drawable.brush1;
			break;
		case 1:
			id = R.drawable.brush17;
			break;
		case 2:
			id = R.drawable.brush3;
			break;
		case 3:
			id = R.drawable.brush4;
			break;
		case 4:
			id = R.drawable.brush5;
			break;
		case 5:
			id = R.drawable.brush6;
			break;
		case 6:
			id = R.drawable.brush7;
			break;
		case 21:
			id = R.drawable.brush8;
			break;
		case 22:
			id = R.drawable.brush9;
			break;
		case 23:
			id = R.drawable.brush10;
			break;
		case 30:
			id = R.drawable.brush11;
			break;
		case 31:
			id = R.drawable.brush12;
			break;
		case 32:
			id = R.drawable.brush13;
			break;
		case 33:
			id = R.drawable.brush14;
			break;
		case 34:
			id = R.drawable.brush15;
			break;
		case 35:
			id = R.drawable.brush16;
			break;
		case 36:
			id = R.drawable.brush18;
			break;
		case 37:
			id = R.drawable.brush19;
			break;
		case 38:
			id = R.drawable.brush20;
			break;
		case 39:
			id = R.drawable.brush21;
			break;
		case 41:
			id = R.drawable.pencil;
			break;

		}
		return id;
	}
	
	/**
	 * Replaces the drawable with the head image loaded from path. It does not change mode or
	 * bounds, and an IOException leaves drawable null.
	 */
	static public void loadCustom(String path){
		BitmapDrawable bd = null;
		try {
			bd = new BitmapDrawable(Container.res, BrushManager.loadHead(path));
		} catch (IOException e) {
			e.printStackTrace();
		}
		drawable = bd;
	}
	
	static public BitmapDrawable getDrawable2(){
		return drawable2;
	}
}
