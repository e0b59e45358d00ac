/*
 * Places an overlay bitmap (LayersManager.temp) over the picture and lets the user move, rotate,
 * zoom, flip and recolor it through a ring of eight buttons drawn around the overlay's pivot. A
 * tap in the ring's centre draws the overlay onto the image canvas; while closed is true, presses
 * instead rub the overlay on stroke by stroke. All state is static and shared: init sets the
 * paints, ring geometry and per-brush roll and spread values, onDown picks a mode from where the
 * press lands relative to the ring centre (rx, ry), onMove updates that mode's value, and onUp
 * commits or ends the gesture and clears buffers through destroy. draw renders the preview and
 * ring and stores rx and ry, so it must have run since the last transform change for onDown to hit
 * the right button.
 */
package com.drabelio.sketch.brushes;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;

import com.dalvetec.painterfree.Main;
import com.dalvetec.painterfree.R;
import com.drabelio.sketch.BrushManager;
import com.drabelio.sketch.Camera;
import com.drabelio.sketch.Container;
import com.drabelio.sketch.ImageManager;
import com.drabelio.sketch.LayersManager;
import com.drabelio.sketch.PaintManager;
import com.drabelio.sketch.PathTracer;
import com.drabelio.sketch.Pressure;
import com.drabelio.sketch.Random;
import com.drabelio.sketch.Stroke;
import com.drabelio.sketch.TouchEvent;

import custom.utils.Debugger;
import custom.utils.Line;
import custom.utils.Point;

import java.util.LinkedList;
import java.util.List;
import java.util.Timer;

/*
 * Ring control for placing, transforming and recoloring an image, and rubbing it onto the image canvas.
 */
public class ImageRubberControl {

	/**
	 * Values of rollType, which sets how each rubbed stamp is turned in draw: not at all, along
	 * the path tangent, or by a random angle.
	 */
	public static final int TRANSLATE = 0;
	public static final int ROTATE = 1;
	public static final int RANDOM = 2;
	
	/**
	 * Values of mode. Several share numbers with the colorMode values below (COLOR and SATURATION
	 * are 2, ROTATION and ALPHA are 4). They are kept in separate fields, so a comparison is only
	 * valid against the field it belongs to.
	 */
	private static final int ROTATION = 4;
	private static final int FLIP_VERTICAL = 6;
	private static final int FLIP_HORIZONTAL = 7;
	private static final int COLOR = 2;
	private static final int BRIGHTNESS = 3;
	private static final int SATURATION = 2;

	/**
	 * Values of colorMode, which picks the slider a drag adjusts while mode is COLOR.
	 */
	private static final int HUE = 1;
	private static final int ALPHA = 4;
	private static final int MOVE = 1;
	private static final int PICK_IMAGE = 8;
	/**
	 * px and py are the pivot in overlay-bitmap coordinates for rotate and scale. deg is the
	 * rotation in degrees, and scale is a uniform factor that is negated per axis when that axis
	 * is flipped.
	 */
	static float px = 0;
	static float py = 0;
	static float deg = 0;
	static float scale = 1;
	/**
	 * tx and ty at the start of a MOVE drag. onMove adds the total finger displacement to these
	 * instead of adding up per-event deltas.
	 */
	private static float prevTx = 0;
	private static float prevTy = 0;
	/**
	 * Screen position of the press. onMove uses it to tell when the finger has left the TOUCH_SIZE
	 * radius.
	 */
	private static int downX = 0;
	private static int downY = 0;
	/**
	 * Pull distance: how far the finger is beyond the inner radius from the ring centre at press
	 * time, clamped at 0. It drives the zoom factor and how far a dragged button is pushed out.
	 */
	private static float rm = 0;
	/**
	 * Ring centre frozen at press time. Distances and angles in onMove are measured from here,
	 * because draw keeps moving rx and ry as the overlay transforms.
	 */
	private static float prevRx = 0;
	private static float prevRy = 0;
	/**
	 * Screen position of the pivot, written by draw. It is the ring centre onDown measures
	 * against.
	 */
	private static float rx = 0;
	private static float ry = 0;
	/**
	 * deg and the finger angle when a rotation drag began. angle holds their running difference
	 * and also turns the filler segments in draw.
	 */
	private static float prevDeg = 0;
	private static float prevAngle = 0;
	private static float angle = 0;
	
	private static int paintColor;
	private static boolean flipVertical = false;
	private static boolean flipHorizontal = false;
	/**
	 * Current ring mode, or RUB while stroking. onUp resets it to NONE except in COLOR, so the
	 * color panel stays open between gestures.
	 */
	private static int mode = 0;
	private static int colorMode = 0;
	private static final int NONE = 0;	
	private static final int ZOOM_IN = 5;
	private static final int ZOOM_OUT = 3;
	private static float prevScale = 0;
	/**
	 * Seven hue stops from red round to red again. interpColor at hue gives the fully saturated
	 * color.
	 */
	private static int[] mTrueColors;
	private static Paint mColorPaint;
	/**
	 * Fraction of a full turn, from 0 to 1.
	 */
	private static float hue = 0;
	private static int rgb;
	private static int satColor;
	/**
	 * Gradient from grey to the pure hue. Its stops at 0 and 0.31111 of a turn (about 112 degrees)
	 * match the sweep of each slider arc.
	 */
	private static int[] mSatColors = new int[2];
	private static final float[] satPeriods = {0, 0.31111f};
	/**
	 * Hue wheel tinted by the current sat and bright. It is rebuilt in init and in updatePaints.
	 */
	private static int[] mWheelColors = new int[7];
	private static Paint mSatPaint;
	/**
	 * White, tinted hue, and black at 0, 56 and 112 degrees along the brightness arc.
	 */
	private static int[] mBWColors = new int[3];
	private static Paint mBWPaint;
	private static final float[] bwPeriods = {0, 0.15555f, 0.31111f};
	/**
	 * sat and bright run from 0 to 1. bright 0.5 gives a channel scale of 1 in updatePaints, which
	 * is neutral.
	 */
	private static float sat = 1;
	private static float bright = 0.5f;
	/**
	 * button is one ring wedge of ±12 degrees between inner and outer, drawn rotated into each
	 * slot. filler is a narrower ±10 degree wedge that reaches halfway out.
	 */
	static Path button;
	static Path filler;
	static float initialOffset = 0;
	/**
	 * True when the press landed inside the inner circle with the ring open and the finger has
	 * stayed within TOUCH_SIZE. onUp then commits the overlay.
	 */
	static boolean inCenter = true;
	private static float r = 0;
	static Paint fillBack = new Paint(Paint.ANTI_ALIAS_FLAG);
	static Paint innerFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	static Paint buttonBack = new Paint(Paint.ANTI_ALIAS_FLAG);
	static Paint selected = new Paint(Paint.ANTI_ALIAS_FLAG);
	static Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
	static Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Smoothed rub path. It is locked on itself because the stamping thread copies it while onMove
	 * rebuilds it.
	 */
	static PathTracer path = new PathTracer();
	/**
	 * Translation of the overlay in image coordinates, applied before rotate and scale.
	 */
	static float tx;
	static float ty;
	private static float ringScale = 1;
	private static Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * points feeds Brush.cubicSmooth. touches records each sample with its pressure and the draw
	 * count since the previous sample.
	 */
	static List<TouchEvent> touches = new LinkedList<TouchEvent>();
	static List<Point> points = new LinkedList<Point>();
	/**
	 * Number of draw frames since the last move event. It is written into each TouchEvent and then
	 * reset.
	 */
	static int drawCount = 0;
	static float prevX;
	static float prevY;
	
	/**
	 * While true, every press becomes a RUB stroke. init sets it false to show the ring.
	 */
	public static boolean closed = true;
	
	/**
	 * Tiled shader from the transparent drawable, painted under the alpha gradient so the
	 * gradient's transparency is visible.
	 */
	private static Paint alphaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private static final float[] alphaPeriods = {0, 0.31111f};
	private static float alpha = 1;
	/**
	 * Ring radii in pixels, computed in init from the smaller screen side.
	 */
	static int inner;
	static int outer;
	private static Paint mAlphaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private static int[] mAlphaColors = new int[2];
	/**
	 * A cancelled java.util.Timer cannot schedule again, so every reset cancels it, purges it and
	 * replaces it.
	 */
	private static Timer longTimer = new Timer();
	/**
	 * Distinct from every ring mode value, so a rub never matches a button mode.
	 */
	private static final int RUB = 10;
	private static final float TOUCH_SIZE = 20;
	static int rollType;
	private static Line line = new Line(0, 0, 0, 0);
	/**
	 * Combined saturation, brightness and hue matrix built by updatePaints. Every draw of the
	 * overlay (preview, commit and stamps) filters through it.
	 */
	private static ColorMatrix cm = new ColorMatrix();
	static int paths = 3;
	
	/**
	 * Per-brush setup keyed by BrushManager.type. Roll type and spread come from default
	 * SharedPreferences with per-type defaults. Types 0, 38 and 41 force no brush, image "s1",
	 * TRANSLATE and a spread of 0.4. Types 31, 35 and 36 take BrushManager.brush, so rubbing is
	 * routed through that brush. Types not listed keep their previous values.
	 */
	public static void init(Context context){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Centre of the overlay bitmap. On the first call, the block below sets px and py back to
		// 0.
		px = LayersManager.temp.getWidth()/2;
		py = LayersManager.temp.getHeight()/2;
		switch(BrushManager.type){
		case 0:
			brush = null;
			ImageManager.image = "s1";
			rollType = TRANSLATE;
			baseSpread = 0.4f;
			break;
		case 1:
			rollType = prefs.getInt("PREF_STANDARD_ROLL_1",RANDOM);
			baseSpread = prefs.getFloat("PREF_STANDARD_SPREAD_1",0.6f);
			break;
		case 2:
			rollType = prefs.getInt("PREF_STANDARD_ROLL_2",RANDOM);
			baseSpread = prefs.getFloat("PREF_STANDARD_SPREAD_2",1.0f);
			break;
		case 3:
			rollType = prefs.getInt("PREF_STANDARD_ROLL_3",RANDOM);
			baseSpread = prefs.getFloat("PREF_STANDARD_SPREAD_3",1.0f);
			break;
		case 4:
			rollType = prefs.getInt("PREF_STANDARD_ROLL_4",RANDOM);
			baseSpread = prefs.getFloat("PREF_STANDARD_SPREAD_4",1.2f);
			break;
		case 5:
			rollType = prefs.getInt("PREF_STANDARD_ROLL_5",TRANSLATE);
			baseSpread = prefs.getFloat("PREF_STANDARD_SPREAD_5",1.2f);
			break;
		case 6:
			rollType = prefs.getInt("PREF_STANDARD_ROLL_6",ROTATE);
			baseSpread = prefs.getFloat("PREF_STANDARD_SPREAD_6",0.8f);
			break;
		case 21:
			rollType = prefs.getInt("PREF_STANDARD_ROLL_21",ROTATE);
			baseSpread = prefs.getFloat("PREF_STANDARD_SPREAD_21",0.8f);
			break;
		case 22:
			rollType = prefs.getInt("PREF_STANDARD_ROLL_22",ROTATE);
			baseSpread = prefs.getFloat("PREF_STANDARD_SPREAD_22",0.8f);
			break;
		case 23:
			rollType = prefs.getInt("PREF_STANDARD_ROLL_23",ROTATE);
			baseSpread = prefs.getFloat("PREF_STANDARD_SPREAD_23",0.8f);
			break;
		case 30:
			rollType = prefs.getInt("PREF_STANDARD_ROLL_30",ROTATE);
			baseSpread = prefs.getFloat("PREF_STANDARD_SPREAD_30",0.8f);
			break;
		case 31:
			brush = BrushManager.brush;
			break;
		case 32:
			rollType = prefs.getInt("PREF_STANDARD_ROLL_32",ROTATE);
			baseSpread = prefs.getFloat("PREF_STANDARD_SPREAD_32",0.8f);
			break;
		case 33:
			rollType = prefs.getInt("PREF_STANDARD_ROLL_33",RANDOM);
			baseSpread = prefs.getFloat("PREF_STANDARD_SPREAD_33",1.2f);
			break;
		case 34:
			rollType = prefs.getInt("PREF_STANDARD_ROLL_34",RANDOM);
			baseSpread = prefs.getFloat("PREF_STANDARD_SPREAD_34",1.2f);
			break;
		case 35:
			brush = BrushManager.brush;
			break;
		case 36:
			brush = BrushManager.brush;
			break;
		case 37:
			rollType = prefs.getInt("PREF_STANDARD_ROLL_37",ROTATE);
			baseSpread = prefs.getFloat("PREF_STANDARD_SPREAD_37",0.8f);
			break;
		case 38:
			brush = null;
			ImageManager.image = "s1";
			rollType = TRANSLATE;
			baseSpread = 0.4f;
			paths = 3;
			break;
		case 41:
			brush = null;
			ImageManager.image = "s1";
			rollType = TRANSLATE;
			baseSpread = 0.4f;
			paths = 3;
			break;
		}
		
		// Opening the control shows the ring, so presses select buttons instead of rubbing.
		closed = false;
		
		// Runs only on the first call. Later calls keep the previous transform, colors and
		// geometry.
		if(!returning){
			
		returning = true;
		mode = 0;
		paint.setStyle(Paint.Style.STROKE);
		// From here paint is the shared PaintManager.paint, and its stroke width is divided by
		// Camera.fullZoom each time this block runs.
		paint = PaintManager.paint;
		paint.setStrokeWidth(paint.getStrokeWidth()/Camera.fullZoom);
		
		fillBack.setColor(Color.DKGRAY);
		fillBack.setDither(true);
		fillBack.setStyle(Paint.Style.FILL);
		fillBack.setAlpha(60);
		innerFill.setColor(Color.BLACK);
		innerFill.setDither(true);
		innerFill.setStyle(Paint.Style.STROKE);
		innerFill.setAlpha(100);
		
		buttonBack.setColor(Color.LTGRAY);
		buttonBack.setDither(true);
		buttonBack.setStyle(Paint.Style.FILL);
		buttonBack.setAlpha(60);
		selected.setColor(Color.rgb(255,168,0));
		selected.setDither(true);
		selected.setStyle(Paint.Style.FILL);
		
		stroke.setColor(Color.LTGRAY);
		stroke.setDither(true);
		stroke.setStyle(Paint.Style.STROKE);
		stroke.setStrokeJoin(Paint.Join.ROUND);
		stroke.setStrokeCap(Paint.Cap.ROUND);
		stroke.setStrokeWidth(3);
		stroke.setShadowLayer(2, 1, 1, Color.DKGRAY);
		
		// Centres the overlay on the image, using integer halves. Example: an image 1000 wide and
		// an overlay 400 wide give tx = 500 - 200 = 300.
		tx = Camera.image_w/2-LayersManager.temp.getWidth()/2;
		ty = Camera.image_h/2-LayersManager.temp.getHeight()/2;
		
		px = 0;
		py = 0;
		deg = 0;
		scale = 1;
		flipVertical = false;
		flipHorizontal = false;
		
		// Smaller screen side capped at 500. Example: 720x1280 gives 500, so inner = 150, outer =
		// 200 and fOuter = 175.
		int miniScreen = Camera.screen_w;
		if(Camera.screen_h < Camera.screen_w) miniScreen = Camera.screen_h;
		if(miniScreen > 500) miniScreen = 500;
		
		inner = miniScreen*3/10;
		outer = miniScreen*4/10;
		int fOuter = inner+(outer-inner)/2;
		
		// Straight edge at +12 degrees from inner to outer, then a cubic bulging to outer+outer/64
		// (203 for outer 200) approximating the outer arc, then back along -12 degrees and an
		// inner arc.
		button = new Path();
		float buttonRadians = (float)Math.toRadians(12);
		button.moveTo((float)(inner*Math.cos(buttonRadians)), (float)(inner*Math.sin(buttonRadians)));
		button.lineTo((float)(outer*Math.cos(buttonRadians)), (float)(outer*Math.sin(buttonRadians)));
		button.cubicTo( (float)((outer+outer/64)*Math.cos(buttonRadians/2)), (float)((outer+outer/64)*Math.sin(buttonRadians/2)) , 
						(float)((outer+outer/64)*Math.cos(-buttonRadians/2)), (float)((outer+outer/64)*Math.sin(-buttonRadians/2)), 
						(float)(outer*Math.cos(-buttonRadians)), (float)(outer*Math.sin(-buttonRadians)));
		button.lineTo((float)(inner*Math.cos(-buttonRadians)), (float)(inner*Math.sin(-buttonRadians)));
		button.cubicTo( (float)((inner+inner/64)*Math.cos(-buttonRadians/2)), (float)((inner+inner/64)*Math.sin(-buttonRadians/2)) , 
						(float)((inner+inner/64)*Math.cos(buttonRadians/2)), (float)((inner+inner/64)*Math.sin(buttonRadians/2)), 
						(float)(inner*Math.cos(buttonRadians)), (float)(inner*Math.sin(buttonRadians)));
		button.close();
		
		// Same wedge shape at ±10 degrees, reaching only to fOuter.
		filler = new Path();
		buttonRadians = (float)Math.toRadians(10);
		filler.moveTo((float)(inner*Math.cos(buttonRadians)), (float)(inner*Math.sin(buttonRadians)));
		filler.lineTo((float)(fOuter*Math.cos(buttonRadians)), (float)(fOuter*Math.sin(buttonRadians)));
		filler.cubicTo( (float)((fOuter/64+fOuter)*Math.cos(buttonRadians/2)), (float)((fOuter/64+fOuter)*Math.sin(buttonRadians/2)) , 
						(float)((fOuter/64+fOuter)*Math.cos(-buttonRadians/2)), (float)((fOuter/64+fOuter)*Math.sin(-buttonRadians/2)), 
						(float)(fOuter*Math.cos(-buttonRadians)), (float)(fOuter*Math.sin(-buttonRadians)));
		filler.lineTo((float)(inner*Math.cos(-buttonRadians)), (float)(inner*Math.sin(-buttonRadians)));
		filler.cubicTo( (float)((inner+inner/64)*Math.cos(-buttonRadians/2)), (float)((inner+inner/64)*Math.sin(-buttonRadians/2)) , 
						(float)((inner+inner/64)*Math.cos(buttonRadians/2)), (float)((inner+inner/64)*Math.sin(buttonRadians/2)), 
						(float)(inner*Math.cos(buttonRadians)), (float)(inner*Math.sin(buttonRadians)));
		filler.close();
			    
	    alphaPaint.setShader(new BitmapShader( BitmapFactory.decodeResource(Container.res, R.drawable.transparent), 
				Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
		
      mTrueColors = new int[] {
    	Color.argb(255, 255,   0,   0),
		Color.argb(255, 255, 255,   0),
		Color.argb(255,   0, 255,   0),
		Color.argb(255,   0, 255, 255),
		Color.argb(255,   0,   0, 255),
		Color.argb(255, 255,   0, 255),
		Color.argb(255, 255,   0,   0) };
      
      // Starting color state. With hue 0, sat 1 and bright 0.5, the overlay keeps its colors.
      hue = 0;
      sat = 1;
      bright = 0.5f;
      alpha = 0.5f;
      
      	// Simplifies to r = 255(1-bright)(1+sat) and g = r - 255*sat. Example: sat 1 and bright
      	// 0.5 give r = 255 and g = 0, a fully saturated wheel. sat 0 gives r = g, a grey wheel.
      	int r = (int)(-128f*sat + 255f * (1f - bright) + 255f * (1f - bright) * sat + 128f*sat);
		int g = (int)(-128f*sat + 255f * (1f - bright) + 255f * (1f - bright) * sat - 127f*sat);
		if(r>255) r = 255;
		if(g<0) g = 0;      
      
    // Same six hues as mTrueColors, built from the two levels r and g.
    mWheelColors[0] = Color.argb(255, r, g, g);
    mWheelColors[1] = Color.argb(255, r, r, g);
    mWheelColors[2] = Color.argb(255, g, r, g);
    mWheelColors[3] = Color.argb(255, g, r, r);
    mWheelColors[4] = Color.argb(255, g, g, r);
    mWheelColors[5] = Color.argb(255, r, g, r);
    mWheelColors[6] = Color.argb(255, r, g, g);
    

  	// Seeds the slider gradients. The interpolated paintColor is replaced just below by
  	// PaintManager.color.
  	rgb = interpColor(mTrueColors, hue);
	satColor = interpColor(mWheelColors, hue);
	mSatColors[0] = Color.argb(255,127,127,127);
	mSatColors[1] = Color.argb(Color.alpha(rgb),Color.red(rgb),Color.green(rgb),Color.blue(rgb));
	mBWColors[0] = Color.argb(255,255,255,255);
	mBWColors[1] = Color.argb(255,Color.red(satColor),Color.green(satColor),Color.blue(satColor));
	mBWColors[2] = Color.argb(255,0,0,0);
	paintColor = interpColor(mBWColors, bright);
	
    paintColor = PaintManager.color;
    mColorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    mColorPaint.setStyle(Paint.Style.STROKE);
    
    // Shaders for these paints are assigned by updatePaints on each color-panel frame.
    mSatPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    mSatPaint.setStyle(Paint.Style.FILL);
    mBWPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    mBWPaint.setStyle(Paint.Style.FILL);
    
    mAlphaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    mAlphaPaint.setStyle(Paint.Style.FILL);
		
		}
	}

	/**
	 * Picks what the press does from its distance and angle to the ring centre (rx, ry). It clears
	 * the previous gesture's buffers first.
	 */
	public static void onDown(int screenX, int screenY){
		destroy();
		Line l = new Line(rx, ry, screenX, screenY);
		
		prevRx = rx;
		prevRy = ry;
		
		downX = screenX;
		downY = screenY;
		
		Point xy = new Point(screenX, screenY);
		// Converts the point in place to image coordinates, which MOVE and rubbing use.
		Camera.applyMatrixToTouch(xy);
		int x = (int)xy.x;
		int y = (int)xy.y;
		
		int length = (int)l.getLength();
		int angle = (int) Math.toDegrees(l.getAngle());
		
		// With the color panel open, a press on the ring within 22.5 degrees of the hue-position
		// button closes the panel. Adding 675 and taking %360 - 180 wraps angle - (225 + hue*360)
		// into -180..180. Example: hue 0 and angle 230 give 905%360 - 180 = 5.
		if(mode == COLOR && !closed){
			
			if(length > inner && length < outer && Math.abs((angle-hue*360+675)%360-180) < 22.5f) mode = NONE;
			else{
			
				// Hue band from inner to inner+outer/4 (150 to 200 for the example radii). Beyond
				// it, the 120-degree sectors select brightness, alpha or saturation.
				if(length < inner+outer/4 && length > inner){
					colorMode = HUE;
					hue = angle / 360.0f;
				}else if(length > inner){
					if(angle >= 150 && angle < 270) colorMode = BRIGHTNESS;
					else if(angle >= 30 && angle < 150) colorMode = ALPHA;
					else if(angle >= 270 || angle < 30) colorMode = SATURATION;
				}
				// Brightness arc runs from 154 to 266 degrees. Angles outside it snap to the
				// nearer end, and the result maps to 0..1. Example: angle 210 gives (210 -
				// 154)/112 = 0.5.
				if(colorMode == BRIGHTNESS){
					float newAngle = angle;
					if(newAngle < 154 && newAngle > 30) newAngle = 154;
					if(newAngle > 266 || newAngle <= 30) newAngle = 266;
					bright = (newAngle - 154)/112f;
				}else if(colorMode == SATURATION){
					float newAngle = angle;
					if(newAngle < 274 && newAngle > 150) newAngle = 274;
					if(newAngle > 26 && newAngle <= 150) newAngle = 26;
					newAngle -= 274;
					if(newAngle < 0) newAngle += 360;
					sat = newAngle/112f;
				}else if(colorMode == ALPHA){
					float newAngle = angle;
					if(newAngle > 146 && newAngle < 270) newAngle = 146;
					if(newAngle < 34 || newAngle > 270) newAngle = 34;
					alpha = (newAngle - 34)/112f;
				}
			}
			
		}else if(!closed && length > inner && length < outer){
			
				float buttonAngle = (float)Math.toDegrees(l.getAngle());
				if(buttonAngle > 22.5f && buttonAngle < 67.5f){
					mode = ROTATION;
					prevDeg = deg;
					prevAngle = (float) Math.toDegrees(l.getAngle());
				}
				else if(buttonAngle > 67.5f && buttonAngle < 112.5f){
					mode = FLIP_VERTICAL;
					flipVertical = !flipVertical;
				}
				else if(buttonAngle > 112.5f && buttonAngle < 157.5f){
					mode = ZOOM_OUT;
					prevScale = scale;
				}
				else if(buttonAngle > 157.5f && buttonAngle < 202.5f){
					mode = FLIP_HORIZONTAL;
					flipHorizontal = ! flipHorizontal;
				}
				else if(buttonAngle > 202.5f && buttonAngle < 247.5f){
					if(mode == COLOR){
						mode = NONE;
					}else{
						mode = COLOR;
					}
				}
				else if(buttonAngle > 247.5f && buttonAngle < 292.5f){
					// Posts a vibration and an image request to the UI handler. This class does
					// not load the picked image.
					mode = PICK_IMAGE;
					Container.handler.sendEmptyMessage(Main.LIGHT_VIBRATE);
					Container.handler.sendEmptyMessage(Main.GET_IMAGE);
				}
				else if(buttonAngle > 292.5f && buttonAngle < 337.5f){
					mode = ZOOM_IN;
					prevScale = scale;
				}
				else{
					// MOVE keeps the starting translation and finger position, so onMove can apply
					// the total offset.
					mode = MOVE;
					prevTx = tx;
					prevTy = ty;
					prevX = x;
					prevY = y;
				}
		}else{
			// Presses inside the inner circle arm the commit-on-up. When closed, any press starts
			// a rub.
			if(length < inner && !closed) inCenter = true;
			if(closed){
				mode = RUB;
			}
			
			// Renders the transformed, recolored overlay into LayersManager.last in the same order
			// as draw, then gives the brush a clamped shader of it, so the brush's strokes reveal
			// the overlay where it lies.
			if(mode == RUB){
				if(brush != null){
					
					Bitmap bit = LayersManager.last;
					bit.eraseColor(0);
					Canvas bitCanvas = new Canvas(bit);
					bitCanvas.save();
					BitmapDrawable b = new BitmapDrawable(LayersManager.temp);
					b.setColorFilter(new ColorMatrixColorFilter(cm));
					int w = LayersManager.temp.getWidth();
					int h = LayersManager.temp.getHeight();
					b.setBounds(0, 0, w, h);
					b.setAlpha((int)(alpha*255));
					bitCanvas.translate(tx, ty);
					bitCanvas.rotate(deg,px,py);
					bitCanvas.scale(flipHorizontal ? -scale : scale,flipVertical ? -scale : scale, px, py);
					b.draw(bitCanvas);
					bitCanvas.restore();
					
					brush.paint.setShader(new BitmapShader(bit, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
					brush.onDown((int)xy.x, (int)xy.y);
					
				}
			}
			// Starts the rub path and buffers at the press point, with a draw count of 0.
			x = (int)xy.x;
			y = (int)xy.y;
			prevX = x;
			prevY = y;
			
			synchronized(path){ path.moveTo(prevX, prevY); }
			points.add(new Point(x, y));
			touches.add(new TouchEvent(x, y, Pressure.pressure, 0));
		}
		
		
	}
	
	/**
	 * Stamp spacing as a fraction of half the stamp size.
	 */
	static float baseSpread = 0.5f;
	/**
	 * Set while a stamping thread runs, so draw does not start another.
	 */
	protected static boolean drawing = false;
	/**
	 * Path length already stamped. Each pass resumes from here, and destroy resets it.
	 */
	protected static float prevDistance = 0;
	
	public static void onMove(int screenX, int screenY){
		Line l = new Line(prevRx, prevRy, screenX, screenY);
		
		// Example: inner 150 with the finger 250 px from the press-time centre gives rm = 100.
		rm = l.getLength()-inner;//pull distance
		
		if(rm < 0) rm = 0;

		// Once the finger leaves the 20 px radius around the press, the centre tap is cancelled.
		if((float)Math.sqrt(Math.pow(screenX-downX, 2)+Math.pow(screenY-downY,2)) > TOUCH_SIZE){
			inCenter = false;
			longTimer.cancel();
			longTimer.purge();
			longTimer = new Timer();
		}
		
		Point xy = new Point(screenX, screenY);
		Camera.applyMatrixToTouch(xy);
		int x = (int)xy.x;
		int y = (int)xy.y;
		int touchAngle = (int)Math.toDegrees(l.getAngle());
		switch(mode){
		case MOVE: 
			// Example: prevTx 300, press x 500 and current x 540 give tx = 300 - (500 - 540) =
			// 340.
			tx = prevTx - (prevX-x);
			ty = prevTy - (prevY-y);
			break;
		case COLOR: 
			if(colorMode == BRIGHTNESS){
				// Same arc mappings as onDown, so the slider follows the finger.
				float newAngle = touchAngle;
				if(newAngle < 154 && newAngle > 30) newAngle = 154;
				if(newAngle > 266 || newAngle <= 30) newAngle = 266;
				bright = (newAngle - 154)/112f;
			}else if(colorMode == SATURATION){
				float newAngle = touchAngle;
				if(newAngle < 274 && newAngle > 150) newAngle = 274;
				if(newAngle > 26 && newAngle <= 150) newAngle = 26;
				newAngle -= 274;
				if(newAngle < 0) newAngle += 360;
				sat = newAngle/112f;
			}else if(colorMode == ALPHA){
				float newAngle = touchAngle;
				if(newAngle > 146 && newAngle < 270) newAngle = 146;
				if(newAngle < 34 || newAngle > 270) newAngle = 34;
				alpha = (newAngle - 34)/112f;
			}else if(colorMode == HUE){
				hue =  touchAngle / 360.0f;
			}
			break;
		case ZOOM_OUT: 
			// Example: inner 150 and rm 100 give 150/200, so scale shrinks to 0.75 of its starting
			// value. ZOOM_IN uses the reciprocal, 1.33.
			scale = prevScale * (inner/(inner + rm/2.0f));
			ringScale = (float)inner/(inner + rm/2.0f);
			break;
		case ZOOM_IN: 
			scale = prevScale * ((inner + rm/2.0f)/inner);
			ringScale = (inner + rm/2.0f)/inner;
			break;
		case ROTATION: 
			// deg becomes prevDeg plus the change in finger angle since the press, in whole
			// degrees. The snaps below catch values within 4 degrees of each multiple of 45, for
			// example 43 becomes 45.
			angle = prevAngle - (int)Math.toDegrees(l.getAngle());
			deg = prevDeg - angle;
			// snap to multiples of 45 degrees
			if(deg > 356 && deg <= 360 || deg < 4 && deg >= 0) deg = 0;
			else if(deg < 49 && deg > 41) deg = 45;
			else if(deg < 94 && deg > 86) deg = 90;
			else if(deg < 139 && deg > 131) deg = 135;
			else if(deg < 184 && deg > 176) deg = 180;
			else if(deg < 229 && deg > 221) deg = 225;
			else if(deg < 274 && deg > 266) deg = 270;
			else if(deg < 319 && deg > 311) deg = 315;
			else if(deg < -41 && deg > -49) deg = -45;
			else if(deg < -86 && deg > -94) deg = -90;
			else if(deg < -131 && deg > -139) deg = -135;
			else if(deg < -176 && deg > -184) deg = -180;
			else if(deg < -221 && deg > -229) deg = -225;
			else if(deg < -266 && deg > -274) deg = -270;
			else if(deg < -311 && deg > -319) deg = -315;
			break;
		case RUB: 
			// Adds the point and re-smooths the whole path under lock, forwards the move to the
			// brush, and records the frames drawn since the last sample.
			points.add(new Point(x, y));
			synchronized(path){ Brush.cubicSmooth(points, path); }
			if(brush != null) brush.onMove((int)xy.x, (int)xy.y);
			prevX = x;
			prevY = y;
			touches.add(new TouchEvent(x, y, Pressure.pressure, drawCount));
			drawCount = 0;
			break;
		}
		}
		
	/**
	 * Ends the gesture. It returns null; no Stroke is built here.
	 */
	public static Stroke onUp(){
		longTimer.cancel();
		longTimer.purge();
		longTimer = new Timer();
		if(mode == RUB){
			if(brush != null){
				brush.onUp();
			}
		}
		// Centre tap: draws the overlay onto the image canvas with the same transform but no
		// camera. There is no setAlpha call, unlike in the preview. It then asks the UI to return
		// to draw mode.
		if(inCenter){
			Container.handler.sendEmptyMessage(Main.LIGHT_VIBRATE);
			Canvas canvas = LayersManager.imageCanvas;
			BitmapDrawable b = new BitmapDrawable(LayersManager.temp);
			b.setColorFilter(new ColorMatrixColorFilter(cm));
			int w = LayersManager.temp.getWidth();
			int h = LayersManager.temp.getHeight();
			b.setBounds(0, 0, w, h);
			canvas.save();
			canvas.translate(tx, ty);

			canvas.rotate(deg,px,py);
			canvas.scale(flipHorizontal ? -scale : scale,flipVertical ? -scale : scale, px, py);
			b.draw(canvas);
			canvas.restore();
			inCenter = false;
			Container.handler.sendEmptyMessage(Main.CHANGE_TO_DRAW_MODE);
		}
		
		// Resets per-gesture state. COLOR mode survives, so the panel stays open.
		rm = 0;
		angle = 0;
		inCenter = false;
		if(mode != COLOR){
			mode = NONE;
		}
		colorMode = NONE;
		ringScale = 1;
		Stroke stroke = null;
			
		touches.add(new TouchEvent(prevX, prevY, Pressure.pressure, drawCount));

		destroy();
		 return stroke;
	}
	
	/**
	 * Clears per-gesture buffers, the path and the stamping progress. The transform and color
	 * values are left unchanged.
	 */
	public static void destroy(){

		inCenter = false;
		longTimer.cancel();
		longTimer.purge();
		longTimer = new Timer();
		touches.clear();
		initialOffset = 0;
		points.clear();
		synchronized(path){ path.rewind(); }
		drawCount = 0;
		prevDistance = 0;
	}
	public static void drawCursor(Canvas canvas, int x, int y) {
		
	}

	/**
	 * Rotates hue about the luminance axis, using luminance weights 0.213, 0.715 and 0.072. value
	 * is in degrees, clamped to ±180 and converted to radians. The rotation is concatenated after
	 * cm's existing effect, and 0 leaves cm unchanged. Example: 90 gives cos 0 and sin 1.
	 */
	public static void adjustHue(ColorMatrix cm, float value) {
		value = cleanValue(value, 180f) / 180f * (float) Math.PI;
		if (value != 0) {
			float cosVal = (float) Math.cos(value);
			float sinVal = (float) Math.sin(value);
			float lumR = 0.213f;
			float lumG = 0.715f;
			float lumB = 0.072f;
			float[] mat = new float[] {
					lumR + cosVal * (1 - lumR) + sinVal * (-lumR), lumG + cosVal * (-lumG) + sinVal * (-lumG), lumB + cosVal * (-lumB) + sinVal * (1 - lumB), 0, 0,
					lumR + cosVal * (-lumR) + sinVal * (0.143f), lumG + cosVal * (1 - lumG) + sinVal * (0.140f), lumB + cosVal * (-lumB) + sinVal * (-0.283f), 0, 0,
					lumR + cosVal * (-lumR) + sinVal * (-(1 - lumR)), lumG + cosVal * (-lumG) + sinVal * (lumG), lumB + cosVal * (1 - lumB) + sinVal * (lumB), 0, 0,
					0, 0, 0, 1, 0,
					0, 0, 0, 0, 1 };
			cm.postConcat(new ColorMatrix(mat));
		}
	}
	/**
	 * Clamps to ±p_limit. Example: (250, 180) gives 180.
	 */
	protected static float cleanValue(float p_val, float p_limit) {
		return Math.min(p_limit, Math.max(-p_limit, p_val));
	}
	 /**
	  * Rebuilds the slider gradients and cm from hue, sat, bright and alpha on each color-panel
	  * frame. satColor is read from mWheelColors before they are rebuilt below, so it reflects the
	  * previous call's sat and bright.
	  */
	 private static void updatePaints() {
			
		 	  interpColor(mBWColors, bright);
		  	  rgb = interpColor(mTrueColors, hue);
			  satColor = interpColor(mWheelColors, hue);
			  mSatColors[0] = Color.argb(255,127,127,127);
			  mSatColors[1] = Color.argb(Color.alpha(rgb),Color.red(rgb),Color.green(rgb),Color.blue(rgb));
			  // Sweep gradients are centred at the origin because draw translates to the ring
			  // centre and rotates each arc to start where its gradient starts.
			  Shader satShader = new SweepGradient(0, 0, mSatColors, satPeriods);
			  mSatPaint.setShader(satShader);

	      	int r = (int)(-128f*sat + 255f * (1f - bright) + 255f * (1f - bright) * sat + 128f*sat);
			int g = (int)(-128f*sat + 255f * (1f - bright) + 255f * (1f - bright) * sat - 127f*sat);
			if(r>255) r = 255;
			if(g<0) g = 0;      

			  mWheelColors[0] = Color.argb(255, r, g, g);
		      mWheelColors[1] = Color.argb(255, r, r, g);
		      mWheelColors[2] = Color.argb(255, g, r, g);
		      mWheelColors[3] = Color.argb(255, g, r, r);
		      mWheelColors[4] = Color.argb(255, g, g, r);
		      mWheelColors[5] = Color.argb(255, r, g, r);
		      mWheelColors[6] = Color.argb(255, r, g, g);
		      
			  Shader colorShader = new SweepGradient(0, 0, mWheelColors, null);
			  mColorPaint.setShader(colorShader);
			  
			  mBWColors[0] = Color.argb(255,255,255,255);
			  mBWColors[1] = Color.argb(255,Color.red(satColor),Color.green(satColor),Color.blue(satColor));
			  mBWColors[2] = Color.argb(255,0,0,0);
			  Shader bwShader = new SweepGradient(0, 0, mBWColors, bwPeriods);
			  mBWPaint.setShader(bwShader);
			  
			  int color = interpColor(mBWColors, bright);
			  paintColor = color;

			  mAlphaColors[0] = Color.argb(0, Color.red(color), Color.green(color), Color.blue(color));
			  mAlphaColors[1] = color;
			  Shader alphaShader = new SweepGradient(0, 0, mAlphaColors, alphaPeriods);
			  mAlphaPaint.setShader(alphaShader);
			  
			  // Saturation first, then every RGB channel scaled by 2(1-bright). bright 0.5 gives
			  // 1, bright 0.25 gives 1.5, and bright 1 gives 0, which is black.
			  ColorMatrix satMatrix = new ColorMatrix();
			  satMatrix.setSaturation(sat);
			  ColorMatrix hueMatrix = new ColorMatrix();
			  hueMatrix.setScale(2f*(1f-bright), 2f*(1f-bright), 2f*(1f-bright), 1f);
			  cm.set(satMatrix);
			  cm.postConcat(hueMatrix);
			  // Hues from 0.5 upward map to the equivalent negative shift, so cleanValue's 180 cap
			  // still leaves the whole wheel reachable.
			  adjustHue(cm, hue >= 0.5f ? hue*360f - 360f : hue*360f);
		}
	 
	 /**
	  * Linear blend from s to d, rounded. Example: ave(0, 255, 0.5) = 128.
	  */
	 private static int ave(int s, int d, float p) {
			return Math.round((d - s) * p) + s;
		}
	 /**
	  * Interpolates evenly spaced stops. Example: seven stops with unit 0.25 give p = 1.5, i = 1
	  * and a fraction of 0.5, halfway between yellow and green, which is (128, 255, 0). Units
	  * outside 0..1 clamp to the end stops.
	  */
	 private static int interpColor(int colors[], float unit) {
			if (unit <= 0) {
				return colors[0];
			}
			if (unit >= 1) {
				return colors[colors.length - 1];
			}
			float p = unit * (colors.length - 1);
			int i = (int)p;
			p -= i;
			// now p is just the fractional part [0...1) and i is the index
			int c0 = colors[i];
			int c1 = colors[i+1];
			int a = ave(Color.alpha(c0), Color.alpha(c1), p);
			int r = ave(Color.red(c0), Color.red(c1), p);
			int g = ave(Color.green(c0), Color.green(c1), p);
			int b = ave(Color.blue(c0), Color.blue(c1), p);
			return Color.argb(a, r, g, b);
		}

	/**
	 * Maps four edge points of the overlay (x 0 and width, y ±height/2) onto ellipses around (tx,
	 * ty) and (tx+width, ty) at angles t±0.25 and t±0.75 radians, with semi-axes height/8 and
	 * height/2. It prints both point sets through Debugger and appends the resulting perspective
	 * matrix to m.
	 */
	private static void applyXRotation(Matrix m, float t){
		float height = LayersManager.temp.getHeight();
		float width = LayersManager.temp.getWidth();
		float[] initials = {0, height/2, width, height/2, 0, -height/2, width, -height/2};
		float e1x = tx;
		float e1y = ty;
		float e2x = tx+width;
		float e2y = ty;
		float bxs = height/2;
		float axs = bxs/4;
		float a = 0.25f;
		float b = 0.25f;
		float c = 0.75f;
		float d = 0.75f;
		float[] points = {(float)(e1x+axs*Math.cos(t+a)), (float)(e1y+bxs*Math.sin(t+a)),
				(float)(e2x+axs*Math.cos(t-b)), (float)(e2y+bxs*Math.sin(t-b)),
				(float)(e1x+axs*Math.cos(t+c)), (float)(e1y+bxs*Math.sin(t+c)),
				(float)(e2x+axs*Math.cos(t-d)), (float)(e2y+bxs*Math.sin(t-d))};
		for(float f : initials){
			Debugger.print(""+f);
		}
		Debugger.printBorder();
		for(float f : points){
			Debugger.print(""+f);
		}
		Matrix n = new Matrix();
		n.setPolyToPoly(initials, 0, points, 0, 4);
		m.postConcat(n);
	}

	/**
	 * Returns eight coordinates on an ellipse with semi-axes width and width/2 at angles t±0.25
	 * and t±0.75 radians.
	 */
	private float[] getYRotationMatrix(float t){
		float axs = LayersManager.temp.getWidth();
		float bxs = axs/2;
		float a = 0.25f;
		float b = 0.25f;
		float c = 0.75f;
		float d = 0.75f;
		float[] points = {(float)(axs*Math.cos(t+a)), (float)(bxs*Math.sin(t+a)),
				(float)(axs*Math.cos(t-b)), (float)(bxs*Math.sin(t-b)),
				(float)(axs*Math.cos(t+c)), (float)(bxs*Math.sin(t+c)),
				(float)(axs*Math.cos(t-d)), (float)(bxs*Math.sin(t-d))};
		return points;
	}

	/**
	 * Locked on the class. In RUB mode it shows a faint preview and runs background stamping.
	 * Otherwise it shows the overlay at alpha, stores the ring centre, and draws the ring.
	 */
	public static synchronized void draw(Canvas canvas) {
		if(mode == RUB){
			if(LayersManager.temp != null){
				
				float[] xy = new float[2];
				xy[0] = px;
				xy[1] = py;
				canvas.save();
					BitmapDrawable b = new BitmapDrawable(LayersManager.temp);
					b.setColorFilter(new ColorMatrixColorFilter(cm));
					// 40 of 255, so the overlay stays faintly visible while rubbing.
					b.setAlpha(40);
					int w = LayersManager.temp.getWidth();
					int h = LayersManager.temp.getHeight();
					b.setBounds(0, 0, w, h);
				// Camera zoom and pan come first, then the overlay transform, so the preview lines
				// up with the image it would be drawn into.
				canvas.scale(Camera.zoom, Camera.zoom, Camera.px, Camera.py);
				canvas.translate(Camera.tx, Camera.ty);
				
				canvas.translate(tx, ty);
				canvas.rotate(deg,px,py);
				
				canvas.scale(flipHorizontal ? -scale : scale,flipVertical ? -scale : scale, px, py);
				
				b.draw(canvas);
		
				Matrix m = canvas.getMatrix();
				m.mapPoints(xy);
				
				
				canvas.restore();
			}
			
			// drawing is set before the thread starts, so the next frame cannot launch a second
			// stamper before run() begins.
			if(!drawing){
				Runnable runner = new Runnable(){
					@Override
					public void run() {
						drawing = true;
						
						if(brush != null){
							brush.draw(LayersManager.imageCanvas);
						}else{
							
							// Stamp size is the paint width times pressure, at least 1. Example:
							// width 40 and pressure 0.5 give s = 20, and with baseSpread 0.6 the
							// spacing is 6.
							int s = (int)(PaintManager.width*Pressure.pressure);
							if(s == 0) s = 1;
							int spread = (int)(baseSpread*s/2);
							Canvas canvas = LayersManager.imageCanvas;
							Path snapshot;
							// Copies under lock so onMove's re-smoothing cannot change the path
							// while it is measured.
							synchronized(path){ snapshot = new Path(path); }
							PathMeasure pm = new PathMeasure(snapshot, false);
				   			float pathLength = pm.getLength();
				   			
				   			float[] tan = new float[2];
				   			float[] pos = new float[2];
				   			
				   			// Spacing of at least 1 px keeps the loop moving. The cap below stops
				   			// each pass at prevDistance + Brush.TRAIL, so a fast stroke is
				   			// finished over several frames.
				   			float step = spread;
				   			if(step < 1) step = 1;
				   			// limit how much of the path is stamped per pass
				   			if(pathLength-prevDistance > Brush.TRAIL) pathLength = prevDistance+Brush.TRAIL;
				   			// Walks from 0 but stamps only at or beyond prevDistance, advancing it
				   			// one step per stamp, so each pass continues where the last stopped.
				   			for(int i = 0; i < pathLength; i+=step){
				   				if(i >= prevDistance){
				   					pm.getPosTan(i, pos, tan);
				   				
				   					Line l = new Line(pos[0], pos[1], pos[0]+10*tan[0], pos[1]+10*tan[1]);
				   					angle = 0;
				   					// TRANSLATE leaves the angle at 0. This writes the shared
				   					// angle field that the ring drawing also reads.
				   					if(rollType == RANDOM){
				   						angle = (int) Math.toDegrees(Random.get() * 2 * Math.PI);
				   					}else if(rollType == ROTATE){
				   						angle = (int) Math.toDegrees(l.getAngle());
				   					}
				   					
				   					canvas.save();
				   					canvas.translate(l.x1, l.y1);
				   					// Draws the rotated stamp shape into an s-by-s bitmap, then
				   					// draws the overlay with SRC_IN and cm, so only overlay pixels
				   					// inside the shape remain. The translate puts the overlay
				   					// pixel under the path point at the bitmap's centre.
				   					BitmapDrawable bit = ImageManager.getDrawable();
				   					bit.setBounds(-s/2, -s/2, s/2, s/2);
				   					Bitmap b = Bitmap.createBitmap(s, s, Bitmap.Config.ARGB_8888);
				   					Canvas onePixel = new Canvas(b);
				   					Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
				   					p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
				   					
				   					p.setColorFilter(new ColorMatrixColorFilter(cm));
						   			
				   					// stamp shape, then the transformed image masked into it
				   					onePixel.save();
				   					onePixel.translate(s/2, s/2);
				   					
				   					onePixel.rotate(angle);
				   					bit.draw(onePixel);
				   					onePixel.restore();
				   					onePixel.save();
				   					onePixel.translate(-l.x1+s/2+tx,-l.y1+s/2+ty);
				   					onePixel.rotate(deg,px,py);
				   					onePixel.scale(flipHorizontal ? -scale : scale,flipVertical ? -scale : scale, px, py);
				   					
				   					if(LayersManager.temp != null) onePixel.drawBitmap(LayersManager.temp, 0, 0, p);
				   					onePixel.restore();
				   					// Places the masked stamp centred on the path point at the
				   					// paint's alpha.
				   					BitmapDrawable bit1 = new BitmapDrawable(b);
					   	   			bit1.setBounds(-s/2, -s/2, s/2, s/2);
					   	   			bit1.setAlpha(PaintManager.alpha);
				   					
				   					bit1.draw(canvas);
				   					canvas.restore();
				   					prevDistance += step;
				   				}
				   			}
						}
			   			
			   			drawing = false;
					}
					
				};
				drawing = true;
				new Thread(runner).start();
			}
			// Counts frames between move events, stored with the next touch.
			drawCount++;
		}else if(LayersManager.temp != null){
			float[] xy = new float[2];
			xy[0] = px;
			xy[1] = py;
			
			canvas.save();
			BitmapDrawable b = new BitmapDrawable(LayersManager.temp);
			b.setColorFilter(new ColorMatrixColorFilter(cm));
			int w = LayersManager.temp.getWidth();
			int h = LayersManager.temp.getHeight();
			b.setBounds(0, 0, w, h);
			b.setAlpha((int)(alpha*255));
			canvas.scale(Camera.zoom, Camera.zoom, Camera.px, Camera.py);
			canvas.translate(Camera.tx, Camera.ty);
			
			canvas.translate(tx, ty);
			
			canvas.rotate(deg,px,py);
			canvas.scale(flipHorizontal ? -scale : scale,flipVertical ? -scale : scale, px, py);
			b.draw(canvas);
			// Maps the pivot through the full canvas transform into screen space. The result is
			// the ring centre onDown measures against.
			Matrix m = canvas.getMatrix();
			m.mapPoints(xy);
			
			
			canvas.restore();
			rx = xy[0];
			ry = xy[1];
			float prx = rx;
			float pry = ry;
			// During zoom, the ring stays at its press-time centre, so it does not slide while the
			// overlay scales.
			if(mode == ZOOM_IN || mode == ZOOM_OUT){
				prx = prevRx;
				pry = prevRy;
			}
			
			if(!closed){
			// Clips out the inner circle, so ring art never covers the centre tap area.
			Path circ = new Path();
		    circ.addCircle(prx, pry, inner, Path.Direction.CCW);
		    canvas.save();
		    canvas.clipPath(circ, Region.Op.DIFFERENCE);
		    
			w = outer;
			innerFill.setStrokeWidth(w/32);
			
			
			// The hue ring's stroke is w/4 with radius r = 7w/8. For outer 200 that gives a band
			// from 150 to 200, and slider arcs out to r + 3w/8 = 250.
			if(mode == COLOR){
					mColorPaint.setStrokeWidth(w/4);
					updatePaints();
					r = (float)w-mColorPaint.getStrokeWidth()*0.5f;
					canvas.save();
					canvas.translate(prx, pry);
					Path marker = new Path();
					marker.moveTo(2, r+w/8);
					marker.lineTo(4, r+w*3/8+5);
					marker.lineTo(-4, r+w*3/8+5);
					marker.lineTo(-2, r+w/8);
					marker.close();
					Path path = new Path();
					path.addCircle(0, 0, r+w/8, Path.Direction.CW);
					
					canvas.save();
					// Same 274..26 degree arc that onDown reads for saturation.
					canvas.rotate(274);
					canvas.drawArc(new RectF(-r-(float)(w*3/8),-r-(float)(w*3/8),r+(float)(w*3/8),r+(float)(w*3/8)),0,112,true,mSatPaint);
					canvas.drawArc(new RectF(-r-(float)(w*3/8),-r-(float)(w*3/8),r+(float)(w*3/8),r+(float)(w*3/8)),0,112,true,stroke);
					canvas.restore();
					
					//sat
					canvas.save();
					// Markers point along +y, which is 90 degrees on the canvas. Rotating by 184 +
					// sat*112 places one at 274 + sat*112, and likewise brightness at 154 + ...
					// and alpha at 34 + ....
					canvas.rotate(184+sat*112);
					canvas.drawPath(marker, stroke);
					canvas.restore();
					
					canvas.save();
					canvas.rotate(154);
					canvas.drawArc(new RectF(-r-(float)(w*3/8),-r-(float)(w*3/8),r+(float)(w*3/8),r+(float)(w*3/8)),0,112,true,mBWPaint);
					canvas.drawArc(new RectF(-r-(float)(w*3/8),-r-(float)(w*3/8),r+(float)(w*3/8),r+(float)(w*3/8)),0,112,true,stroke);
					canvas.restore();
					
					//bright
					canvas.save();
					canvas.rotate(64+bright*112);
					canvas.drawPath(marker, stroke);
					canvas.restore();
					
					canvas.save();
					canvas.rotate(34);
					canvas.drawArc(new RectF(-r-(float)(w*3/8),-r-(float)(w*3/8),r+(float)(w*3/8),r+(float)(w*3/8)),0,112,true,alphaPaint);
					canvas.drawArc(new RectF(-r-(float)(w*3/8),-r-(float)(w*3/8),r+(float)(w*3/8),r+(float)(w*3/8)),0,112,true,mAlphaPaint);
					canvas.drawArc(new RectF(-r-(float)(w*3/8),-r-(float)(w*3/8),r+(float)(w*3/8),r+(float)(w*3/8)),0,112,true,stroke);
					canvas.drawPath(path, clearPaint);
					canvas.restore();
					
					//alpha
					canvas.save();
					canvas.rotate(-56+alpha*112);
					canvas.drawPath(marker, stroke);
					canvas.restore();
					
					// Hue ring, whose sweep gradient is rebuilt each frame from sat and bright.
					canvas.drawOval(new RectF(-r, -r, r, r), mColorPaint);
					
					
					canvas.drawCircle(0, 0, r+w/8, stroke);
					canvas.drawCircle(0, 0, r-w/8, stroke);
					
					Path hueMarker = new Path();
					hueMarker.moveTo(2, r-w/8);
					hueMarker.lineTo(4, r+w/8+5);
					hueMarker.lineTo(-4, r+w/8+5);
					hueMarker.lineTo(-2, r-w/8);
					hueMarker.close();
					
					canvas.save();
					canvas.rotate((-90)+hue*360);
					
					canvas.drawPath(hueMarker, stroke);
					canvas.restore();
					
					canvas.restore();

			}
			canvas.restore();
			
			canvas.drawPath(circ, stroke);
			canvas.drawCircle(prx, pry, inner-(float)(w/64), innerFill);
			canvas.drawCircle(prx, pry, inner-(float)(w/32), stroke);//boundary
			canvas.drawCircle(prx, pry, inner/2-(float)(w/32), stroke);//pivot 
			
			canvas.save();
			canvas.translate(prx, pry);
			
			// The filler segments sit between buttons (offset 22.5 degrees) and turn with a
			// rotation drag. The -22.5 below realigns the buttons to their press sectors.
			if(mode != COLOR){
			canvas.rotate(22.5f-angle);
			
			for(int i = 0; i < 8; i++){
				canvas.save();
				canvas.rotate(i * 360/8);
				canvas.drawPath(filler, fillBack);
				canvas.drawPath(filler, stroke);
				canvas.restore();
			}
			
			canvas.rotate(-22.5f);
			
			Drawable moveBit = Container.res.getDrawable(R.drawable.move);
			// Icon size equals the band width, so each icon spans from inner to outer along its
			// button's axis.
			int s = outer-inner;
			
			canvas.save();
			canvas.rotate(0);
			canvas.drawPath(button, mode == MOVE ? selected : buttonBack);
			moveBit = Container.res.getDrawable(R.drawable.move2);
			moveBit.setBounds(inner, -s/2, inner+s, s/2);
			moveBit.draw(canvas);
			canvas.drawPath(button, stroke);
			
			canvas.restore();
			
			canvas.save();
			// Moves the button out by rm along its own axis by rotating about the original centre,
			// and links it to the inner edge with a line. ZOOM_OUT and ZOOM_IN use the same
			// technique.
			if(mode == ROTATION){
				canvas.translate(rm, 0);
				canvas.rotate(45, -rm, 0);
				canvas.drawLine(inner-rm, 0, inner, 0, stroke);
			}else canvas.rotate(45);
			
			canvas.drawPath(button, mode == ROTATION ? selected : buttonBack);
			moveBit = Container.res.getDrawable(R.drawable.rotate);
			moveBit.setBounds(inner, -s/2, inner+s, s/2);
			moveBit.draw(canvas);
			canvas.drawPath(button, stroke);
			
			canvas.restore();
			
			canvas.save();
			canvas.rotate(90);
			canvas.drawPath(button, mode == FLIP_VERTICAL ? selected : buttonBack);
			moveBit = Container.res.getDrawable(R.drawable.flip_vertical2);
			moveBit.setBounds(inner, -s/2, inner+s, s/2);
			moveBit.draw(canvas);
			canvas.drawPath(button, stroke);
			
			canvas.restore();
			
			canvas.save();
			if(mode == ZOOM_OUT){
				canvas.translate(rm, 0);
				canvas.rotate(135f, -rm, 0);
				canvas.drawLine(inner-rm, 0, inner, 0, stroke);
			
			}else canvas.rotate(135f);
			
			canvas.drawPath(button, mode == ZOOM_OUT ? selected : buttonBack);
			moveBit = Container.res.getDrawable(R.drawable.zoom_out2);
			moveBit.setBounds(inner, -s/2, inner+s, s/2);
			moveBit.draw(canvas);
			canvas.drawPath(button, stroke);
			
			canvas.restore();
			
			canvas.save();
			canvas.rotate(180);
			canvas.drawPath(button, mode == FLIP_HORIZONTAL ? selected : buttonBack);
			moveBit = Container.res.getDrawable(R.drawable.flip_horizontal2);
			moveBit.setBounds(inner, -s/2, inner+s, s/2);
			moveBit.draw(canvas);
			canvas.drawPath(button, stroke);
			
			canvas.restore();
			
			canvas.save();
			canvas.rotate(225);
			canvas.drawPath(button, mode == COLOR ? selected : buttonBack);
			moveBit = Container.res.getDrawable(R.drawable.recolor);
			moveBit.setBounds(inner, -s/2, inner+s, s/2);
			moveBit.draw(canvas);
			canvas.drawPath(button, stroke);
			
			canvas.restore();
			
			
			canvas.save();
			canvas.rotate(270);
			canvas.drawPath(button, mode == PICK_IMAGE ? selected : buttonBack);
			moveBit = Container.res.getDrawable(R.drawable.images2);
			
			moveBit.setBounds(inner, -s/2, inner+s, s/2);
			moveBit.draw(canvas);
			canvas.drawPath(button, stroke);
			
			canvas.restore();
			
			canvas.save();
			if(mode == ZOOM_IN){
				canvas.translate(rm, 0);
				canvas.rotate(315f, -rm, 0);
				canvas.drawLine(inner-rm, 0, inner, 0, stroke);
			}else canvas.rotate(315f);
			
			canvas.drawPath(button, mode == ZOOM_IN ? selected : buttonBack);
			moveBit = Container.res.getDrawable(R.drawable.zoom_in2);
			moveBit.setBounds(inner, -s/2, inner+s, s/2);
			moveBit.draw(canvas);
			canvas.drawPath(button, stroke);
			
			canvas.restore();
			
			canvas.restore();
			
			}else{
				// In COLOR mode only the hue-position button is drawn, at 225 + hue*360, the same
				// angle onDown tests to close the panel.
				int s = outer-inner;
				canvas.save();
		
				canvas.rotate(225+hue*360);
				
				canvas.drawPath(button, mode == COLOR ? selected : buttonBack);
				Drawable moveBit = Container.res.getDrawable(R.drawable.position);
				moveBit.setBounds(inner, -s/2, inner+s, s/2);
				moveBit.draw(canvas);
				canvas.drawPath(button, stroke);
				
				canvas.restore();
			}
			}
		}
	}
	
	/**
	 * Set by the first init, so later opens skip the one-time setup.
	 */
	public static boolean returning = false;
	/**
	 * When non-null, rubbing is done by this brush using the shader set in onDown instead of by
	 * stamping.
	 */
	private static Brush brush = null;
	int tail = 0;
	
	/**
	 * Two-finger gestures go to Hand. Clearing buffers and setting mode to NONE ends any ring drag
	 * or rub in progress.
	 */
	public static void onMultiDown(int screenX1, int screenY1, int screenX2, int screenY2){
		destroy();
		Hand.onMultiDown(screenX1, screenY1, screenX2, screenY2);
		mode = NONE;
	}

	public static void onMultiUp(){
		Hand.onMultiUp();
	}

	public static void onMultiMove(int x1, int y1, int x2, int y2){
		Hand.onMultiMove(x1, y1, x2, y2);
	}

	
}
