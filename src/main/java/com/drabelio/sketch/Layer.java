/*
 * Holds one drawing layer's display settings (visibility, opacity and Porter-Duff blend mode) and
 * paints its bitmap onto a canvas through a shader built from those settings. drawImage is the
 * blended path: it combines the layer image with an optional composite bitmap and an opacity mask,
 * then fills the canvas using the shared paint. drawTransform is the plain path and ignores both
 * opacity and blending. createFromString rebuilds a layer from a colon-separated record, takes its
 * id from the LayersManager counter and writes the record's second field to the app-private file
 * for that id. Layers sort by ascending id.
 */
package com.drabelio.sketch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff.Mode;
import android.graphics.RectF;
import android.graphics.Shader;

import custom.utils.Point;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public class Layer implements Comparable<Layer>{

	public int id;
	public boolean loaded;
	public boolean visible = true;
	/**
	 * Alpha multiplier in the range 0 to 1. drawImage skips the layer at 0 or below and applies a
	 * mask only below 1.
	 */
	public float opacity = 1f;
	public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public boolean drawing = false;
	/**
	 * Static, so every Layer instance shares this one flag.
	 */
	public static boolean locked;
	/**
	 * Index into the constants below. 0 means no blending, and getBlendMode maps 1 to 18 to
	 * PorterDuff modes.
	 */
	public int blendMode = 0;
	public static final int NONE = 0, CLEAR = 1, 
			ADD = 2, DARKEN = 3,
			DST = 4, DST_ATOP = 5, 
			DST_IN = 6, DST_OUT = 7,
			DST_OVER = 8, LIGHTEN = 9,
			MULTIPLY = 10, OVERLAY = 11,
			SCREEN = 12, SRC = 13, 
			SRC_ATOP = 14, SRC_IN = 15,
			SRC_OUT = 16, SRC_OVER = 17, XOR = 18;
	
	public Layer(int id){
		this.id = id;
	}
	
	synchronized public void draw(Canvas canvas, boolean rendered, Context context){
	}
	
	synchronized public void add(final StrokeList stroke){
	}
	
	synchronized public void drawStamp(){
	}
	
	synchronized public void drawOffset(Canvas canvas, int offset){
	}
	
	@Override
	synchronized public String toString(){
		return "";
	}
	
	synchronized public void save(BufferedWriter buf) throws IOException{
	}
	
	public static synchronized Layer createLayerFromString(final String id){
		return null;
	}
	
	public static synchronized Layer createFromString(final String data, final Context context){
		// Reads and then advances the shared counter, so each parsed layer gets a new id and a new
		// file name.
		int id = LayersManager.id;
		Layer out = new Layer(id);
		LayersManager.id++;
		int start = 0;
		int index = 0;
		List<String> list = new LinkedList<String>();
		boolean quote = false;
		// split on ':' outside of quoted sections
		for(char c : data.toCharArray()){
			// index counts the characters read so far, so at a colon substring(start, index - 1)
			// stops just before it. For "0.5:abc" the colon comes at index 4, which gives "0.5"
			// and sets start to 4. Quote characters stay inside the pieces.
			index++;
			if(c == '"'){
				if(quote){
					quote = false;
				} else {
					quote = true;
				}
			} else if(c == ':' && !quote){
				list.add(data.substring(start, index - 1));
				start = index;
			}
		}
		// The text after the last colon is always added, so the list has at least one entry. If
		// there is only one, the second remove below throws IndexOutOfBoundsException.
		list.add(data.substring(start, index));
		out.opacity = Float.parseFloat(list.remove(0));
		// getBytes uses the platform default charset, and the raw field text, quotes included,
		// becomes the file contents.
		byte[] bytes = list.remove(0).getBytes();
		String name = "layer" + id;
		FileOutputStream fos = null;
		try {
			fos = context.openFileOutput(name, Context.MODE_PRIVATE);
			fos.write(bytes);
			fos.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if(fos != null){
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return out;
	}
	
	@Override
	public int compareTo(Layer another) {
		return this.id - another.id;
	}
	
	synchronized public void computeBounds(final RectF rect, final boolean surface){
	}
	
	synchronized public void transform(final Matrix matrix, final boolean on_surface, final float w){
	}
	
	synchronized public void transformPerspective(final Matrix matrix){
	}
	
	synchronized public void set(final Layer layer){
	}
	
	public static synchronized PathTracer getPath(final Layer layer){
		return null;
	}
	
	synchronized public void transformPaints(final float zoom){
	}
	
	public PathTracer getPath(final int x, final int y){
		return null;
	}
	
	synchronized public List<Point> getPoints(){
		return new LinkedList<Point>();
	}
	
	synchronized public void reconstruct(){
	}
	
	synchronized public boolean isEmpty(){
		return true;
	}
	
	public int size(){
		return 0;
	}
	
	public void remove(final int last){
	}
	
	public StrokeList getLastStroke(){
		return null;
	}
	
	public void drawImage(final Canvas canvas, final Bitmap image, final Bitmap composite){
		if(image != null){
			// Nothing is drawn when the image is null, the layer is hidden or opacity is zero or
			// less.
			if(visible && opacity > 0){
				// Below full opacity, each path wraps its shader in DST_IN against a gradient
				// whose two stops share one color with alpha (int)(opacity * 255). For example,
				// 0.5 gives 127, which scales the result's alpha evenly.
				if(opacity < 1f){
					if(composite != null && blendMode != 0){
						// ComposeShader treats its first shader as the destination and its second
						// as the source. The blend mode therefore runs with the composite below
						// and the layer image on top, and the outer DST_IN keeps that result
						// scaled by the mask alpha.
						paint.setShader(new ComposeShader(
								new ComposeShader(
										new BitmapShader(composite, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP), 
										new BitmapShader(image, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP),
										getBlendMode()),
										new LinearGradient(
												0f, 
												0f, 
												Camera.screen_w, 
												Camera.screen_h, 
												Color.argb((int)(opacity * 255f), 0, 0, 0), 
												Color.argb((int)(opacity * 255f), 0, 0, 0),
												Shader.TileMode.CLAMP),
												Mode.DST_IN));
					} else {
						paint.setShader(new ComposeShader(
								new BitmapShader(image, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP),
								new LinearGradient(0f, 
										0f, 
										Camera.screen_w, 
										Camera.screen_h, 
										Color.argb((int)(opacity * 255f), 0, 0, 0), 
										Color.argb((int)(opacity * 255f), 0, 0, 0),
										Shader.TileMode.CLAMP),
										Mode.DST_IN));
					}
				} else {
					if(composite != null && blendMode != 0){
						paint.setShader(new ComposeShader(
								new BitmapShader(composite, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP), 
								new BitmapShader(image, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP),
								getBlendMode()));
					} else {
						// At full opacity with no blend mode, the image shader is used alone.
						paint.setShader(new BitmapShader(image, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
					}
				}
				// drawPaint fills the whole clip with the shader, so the bitmaps sit at the canvas
				// origin unscaled and CLAMP repeats their edge pixels beyond their bounds.
				canvas.drawPaint(paint);
			}
		}
	}
	
	public void drawTransform(final Canvas canvas, final Bitmap image, final Matrix matrix){
		if(image != null){
			if(visible){
				// A null Paint draws the bitmap unchanged, so opacity and blendMode have no effect
				// here.
				canvas.drawBitmap(image, matrix, null);
			}
		}
	}
	
	public Mode getBlendMode(){
		Mode mode = null;
		// NONE and any value outside 1 to 18 fall through and return null.
		switch(blendMode){
		case 1: mode = Mode.CLEAR; break;
		case 2: mode = Mode.ADD; break;
		case 3: mode = Mode.DARKEN; break;
		case 4: mode = Mode.DST; break;
		case 5: mode = Mode.DST_ATOP; break;
		case 6: mode = Mode.DST_IN; break;
		case 7: mode = Mode.DST_OUT; break;
		case 8: mode = Mode.DST_OVER; break;
		case 9: mode = Mode.LIGHTEN; break;
		case 10: mode = Mode.MULTIPLY; break;
		case 11: mode = Mode.OVERLAY; break;
		case 12: mode = Mode.SCREEN; break;
		case 13: mode = Mode.SRC; break;
		case 14: mode = Mode.SRC_ATOP; break;
		case 15: mode = Mode.SRC_IN; break;
		case 16: mode = Mode.SRC_OUT; break;
		case 17: mode = Mode.SRC_OVER; break;
		case 18: mode = Mode.XOR; break;
		}
		return mode;
	}
	
	public CharSequence getBlendModeName(){
		String name = "No Blend";
		switch(blendMode){
		case 1: name = "Clear"; break;
		case 2: name = "Add"; break;
		case 3: name = "Darken"; break;
		case 4: name = "Dst"; break;
		case 5: name = "Dst_atop"; break;
		case 6: name = "Dst_in"; break;
		case 7: name = "Dst_out"; break;
		case 8: name = "Dst_over"; break;
		case 9: name = "Lighten"; break;
		case 10: name = "Multiply"; break;
		case 11: name = "Overlay"; break;
		case 12: name = "Screen"; break;
		case 13: name = "Src"; break;
		case 14: name = "Src_atop"; break;
		// SRC_IN keeps the layer image only where the composite beneath already has alpha, and
		// this label names that effect for the user.
		case 15: name = "Lock Transparency"; break;
		case 16: name = "Src_out"; break;
		case 17: name = "Src_over"; break;
		case 18: name = "Xor"; break;
		}
		return name;
	}

}
