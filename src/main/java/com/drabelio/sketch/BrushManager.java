/*
 * Keeps the app's brush selection and brush settings in static fields, and builds the active Brush
 * from them. init loads the settings from the default SharedPreferences into these fields and into
 * the draw-assistant classes, then calls create. create asks getBrush for a brush of the current
 * type and writes every setting back. getBrush maps a type id to a brush instance and, as it does
 * so, rewrites global state in PaintManager, ImageManager and Pressure. saveBrush, loadBrush,
 * loadStrokeView and loadHead share one binary ".brush" layout: big-endian ints for version, type
 * and count, then a length-prefixed PNG of the brush head, then a length-prefixed PNG stroke
 * preview, then the brush's own parameters. Most getBrush cases read prefs, so init must run
 * before them.
 */
package com.drabelio.sketch;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.preference.PreferenceManager;

import com.drabelio.sketch.brushes.Bristle;
import com.drabelio.sketch.brushes.Brush;
import com.drabelio.sketch.brushes.Chalk;
import com.drabelio.sketch.brushes.CustomBrush;
import com.drabelio.sketch.brushes.Eraser;
import com.drabelio.sketch.brushes.FatFinger;
import com.drabelio.sketch.brushes.FeltPen;
import com.drabelio.sketch.brushes.Fur;
import com.drabelio.sketch.brushes.GraphicPen;
import com.drabelio.sketch.brushes.Knife;
import com.drabelio.sketch.brushes.LazyFinger;
import com.drabelio.sketch.brushes.Marker;
import com.drabelio.sketch.brushes.Pencil;
import com.drabelio.sketch.brushes.Rake;
import com.drabelio.sketch.brushes.Sprayer;
import com.drabelio.sketch.brushes.Standard;
import com.drabelio.sketch.brushes.Symmetry;
import com.drabelio.sketch.brushes.TangentGuide;
import com.drabelio.sketch.brushes.TouchFilter;
import com.drabelio.sketch.brushes.TubeBrush;
import com.drabelio.sketch.brushes.Watercolor;
import com.drabelio.sketch.brushes.ZenBrush;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * Holds only static members and is never instantiated here, so every caller shares one brush state
 * and one preferences handle.
 */
public class BrushManager {
	
	/**
	 * Persisted under PREF_FREE_SMOOTH. It is passed to the Standard, Marker, Watercolor, Pencil
	 * and TubeBrush constructors, so a change only takes effect once getBrush builds the next
	 * brush.
	 */
	public static boolean freeSmooth;
	/**
	 * Cumulative scale factor that transform multiplies into. Nothing in this class resets it, so
	 * it drifts over successive transforms, for example 1 × 1.5 × 2 = 3.
	 */
	public static float sizeMul = 1;
	/**
	 * The active brush. create replaces it with whatever getBrush returns, and that can be null
	 * for type ids that have no case.
	 */
	public static Brush brush;
	public static Brush prevBrush;
	/**
	 * Current brush type id, matched against the switch in getBrush. Persisted under
	 * PREF_BRUSH_TYPE, and init falls back to BRUSH_3 when the key is absent.
	 */
	public static int type;	
	public static int eraserBrush;
	public static boolean eraserUseCurrent;
	
	//prefs
	public static final String PREF_BRUSH_TYPE = "PREF_BRUSH_TYPE";
	private static final String PREF_MIX_AMOUNT = "PREF_MIX_AMOUNT";
	private static final String PREF_MIX = "PREF_MIX";
	private static final String PREF_BLEND_STRENGTH = "PREF_BLEND_STRENGTH";
	private static final String PREF_BLEND_BACK_TREATMENT = "PREF_BLEND_BACK_TREATMENT";
	private static final String PREF_BLEND_POINTS = "PREF_BLEND_POINTS";
	private static final String PREF_BLEND_SIZE = "PREF_BLEND_SIZE";
	
	public static final String PREF_FREE_SMOOTH = "PREF_FREE_SMOOTH";
	public static final String PREF_TAPER_MAG = "PREF_TAPER_MAG";
	public static final String PREF_IMAGE_PATH = "PREF_IMAGE_PATH";
	public static final String PREF_SPRAY_SIZE = "PREF_SPRAY_SIZE";
	public static final String PREF_SPRAY_DOTS = "PREF_SPRAY_DOTS";
	public static final String PREF_SPRAY_ANGLE = "PREF_SPRAY_ANGLE";
	public static final String PREF_SPRAY_RANDOM = "PREF_SPRAY_RANDOM";
	public static final String PREF_SPRAY_HAIR = "PREF_SPRAY_HAIR";
	public static final String PREF_SHADE_RADIUS = "PREF_SHADE_RADIUS";
	public static final String PREF_SHADE_BACK = "PREF_SHADE_BACK";
	public static final String PREF_SHADE_OFFSET = "PREF_SHADE_OFFSET";
	public static final String PREF_STANDARD_BRUSH ="PREF_STANDARD_BRUSH";
	public static final String PREF_CUSTOM ="PREF_CUSTOM";
	public static final String PREF_TANGENT_ACTIVE = "PREF_TANGENT_ACTIVE";
	public static final String PREF_LAZY_ACTIVE = "PREF_LAZY_ACTIVE";
	public static final String PREF_LAZY_MAG = "PREF_LAZY_MAG";
	public static final String PREF_TOUCH_ACTIVE = "PREF_TOUCH_ACTIVE";
	public static final String PREF_LAZY_FILTER = "PREF_LAZY_FILTER";
	public static final String PREF_FAT_ACTIVE = "PREF_FAT_ACTIVE";
	public static final String PREF_FAT_MODE = "PREF_FAT_MODE";
	public static final String PREF_FAT_ANGLE = "PREF_FAT_ANGLE";
	public static final String PREF_FAT_MAG = "PREF_FAT_MAG";
	public static final String PREF_SYM_TYPE = "PREF_SYM_TYPE";
	public static final String PREF_SYM_RCOUNT = "PREF_SYM_RCOUNT";
	public static final String PREF_SYM_SWEEP = "PREF_SYM_SWEEP";
	public static final String PREF_SYM_PLANES = "PREF_SYM_PLANES";
	public static final String PREF_STANDARD_TYPE = "PREF_STANDARD_TYPE";
	
	/**
	 * A prefix to which getBrush appends the brush type id. For example, BRUSH_3 (value 2) gives
	 * "PREF_BRUSH_PRESSURE_2". STANDARD and TEST_BRUSH both append 99, and BRUSH_20 appends 0, so
	 * BRUSH_20 shares its key with BRUSH_1.
	 */
	public static final String PREF_BRUSH_PRESSURE = "PREF_BRUSH_PRESSURE_";
	public static final String PREF_BRISTLES_AMOUNT = "PREF_BRISTLES_AMOUNT";
	public static final String PREF_BRISTLES_ALPHA_DECAY = "PREF_BRISTLES_ALPHA_DECAY";
	public static final String PREF_BRISTLES_MIX_RATE = "PREF_BRISTLES_MIX_RATE";
	public static final String PREF_BRISTLES_METALLICITY = "PREF_BRISTLES_METALLICITY";
	public static final String PREF_BRISTLES_METALLIC_DECAY = "PREF_BRISTLES_METALLIC_DECAY";

	/**
	 * Keys with a trailing 2 configure the ZenBrush built for BRUSH_20, separately from the
	 * Bristle brush built for BRUSH_1.
	 */
	public static final String PREF_BRISTLES_AMOUNT2 = "PREF_BRISTLES_AMOUNT2";	
	public static final String PREF_BRISTLES_ALPHA_DECAY2 = "PREF_BRISTLES_ALPHA_DECAY2";	
	public static final String PREF_BRISTLES_MIX_RATE2 = "PREF_BRISTLES_MIX_RATE2";	
	public static final String PREF_BRISTLES_METALLICITY2 = "PREF_BRISTLES_METALLICITY2";	
	public static final String PREF_BRISTLES_METALLIC_DECAY2 = "PREF_BRISTLES_METALLIC_DECAY2";	
	
	/**
	 * Prefixes keyed by type id, like the pressure key. For example, BRUSH_10 (value 23) reads
	 * "PREF_STANDARD_ROLL_23" and "PREF_STANDARD_SPREAD_23".
	 */
	public static final String PREF_STANDARD_ROLL = "PREF_STANDARD_ROLL_";
	public static final String PREF_STANDARD_SPREAD = "PREF_STANDARD_SPREAD_";
	public static final String PREF_CHALK_SPREAD = "PREF_CHALK_SPREAD";
	public static final String PREF_CHALK_PARTICLES = "PREF_CHALK_PARTICLES";
	public static final String PREF_CHALK_PARTICLE_SIZE = "PREF_CHALK_PARTICLE_SIZE";
	public static final String PREF_CHALK_JITTER = "PREF_CHALK_JITTER";
	public static final String PREF_BRUSH_COUNT_ = "PREF_BRUSH_COUNT_";	
	public static final String PREF_FUR_SPREAD = "PREF_FUR_SPREAD";
	public static final String PREF_FUR_PARTICLES = "PREF_FUR_PARTICLES";
	public static final String PREF_FUR_PARTICLE_SIZE = "PREF_FUR_PARTICLE_SIZE";
	public static final String PREF_FUR_JITTER = "PREF_FUR_JITTER";
	public static final String PREF_FUR_METALLICITY = "PREF_FUR_METALLICITY";
	public static final String PREF_FUR_SWEEP = "PREF_FUR_SWEEP";
	public static final String PREF_PEN_CAP = "PREF_PEN_CAP";
	public static final String PREF_PENCIL_SPREAD = "PREF_PENCIL_SPREAD";
	public static final String PREF_PENCIL_TAPER = "PREF_PENCIL_TAPER";
	public static final String PREF_DOT_TYPE = "PREF_DOT_TYPE";
	public static final String PREF_DOT_SPREAD = "PREF_DOT_SPREAD";
	public static final String PREF_DOT_PARTICLES = "PREF_DOT_PARTICLES";
	public static final String PREF_DOT_PARTICLE_SIZE = "PREF_DOT_PARTICLE_SIZE";
	public static final String PREF_DOT_JITTER = "PREF_DOT_JITTER";
	public static final String PREF_GRAPHIC_ANGLE = "PREF_GRAPHIC_ANGLE";
	public static final String PREF_GRAPHIC_SPREAD = "PREF_GRAPHIC_SPREAD";
	public static final String PREF_GRAPHIC_PARTICLES = "PREF_GRAPHIC_PARTICLES";
	public static final String PREF_GRAPHIC_PARTICLE_SIZE = "PREF_GRAPHIC_PARTICLE_SIZE";
	public static final String PREF_HASH_SPREAD = "PREF_HASH_SPREAD";
	public static final String PREF_HASH_PARTICLES = "PREF_HASH_PARTICLES";
	public static final String PREF_HASH_PARTICLE_SIZE = "PREF_HASH_PARTICLE_SIZE";
	public static final String PREF_HASH_JITTER = "PREF_HASH_JITTER";
	public static final String PREF_NAPKIN_SPREAD = "PREF_NAPKIN_SPREAD";
	public static final String PREF_NAPKIN_PARTICLES = "PREF_NAPKIN_PARTICLES";
	public static final String PREF_NAPKIN_PARTICLE_SIZE = "PREF_NAPKIN_PARTICLE_SIZE";
	public static final String PREF_NAPKIN_JITTER = "PREF_NAPKIN_JITTER";
	public static final String PREF_RAKE_SPREAD = "PREF_RAKE_SPREAD";
	public static final String PREF_RAKE_PARTICLES = "PREF_RAKE_PARTICLES";
	public static final String PREF_RAKE_PARTICLE_SIZE = "PREF_RAKE_PARTICLE_SIZE";
	public static final String PREF_RAKE_JITTER = "PREF_RAKE_JITTER";
	public static final String PREF_MARKER_TAPER = "PREF_MARKER_TAPER";
	public static final String PREF_MARKER_INITIAL = "PREF_MARKER_INITIAL";
	public static final String PREF_WATERCOLOR_TAPER = "PREF_WATERCOLOR_TAPER";
	public static final String PREF_WATERCOLOR_INITIAL = "PREF_WATERCOLOR_INITIAL";
	
	/**
	 * Fallback values handed to prefs getters when a key has never been stored. Each one is used
	 * only by the getBrush case for its brush.
	 */
	public static final float CHALK_SPREAD = 0.3f;
	public static final int CHALK_PARTICLES = 16;
	public static final float CHALK_PARTICLE_SIZE = 10;
	public static final float CHALK_JITTER = 8;	
	public static final float WATERCOLOR_INITIAL = 0;
	public static final int WATERCOLOR_TAPER = 20;
	public static final float MARKER_INITIAL = 0.5f;	
	public static final float TUBE_SPREAD = 0.1f;

	public static final float RAKE_SPREAD = 0.3f;
	public static final int RAKE_PARTICLES = 10;
	public static final float RAKE_PARTICLE_SIZE = 10;
	public static final float RAKE_JITTER = 8;		
	public static final float DOT_SPREAD = 1;
	public static final int DOT_PARTICLES = 4;
	public static final float DOT_PARTICLE_SIZE = 3;
	public static final float DOT_JITTER = 2;	
	public static final int GRAPHIC_ANGLE = 45;
	public static final float GRAPHIC_SPREAD = 0.3f;
	public static final int GRAPHIC_PARTICLES = 10;
	public static final float GRAPHIC_PARTICLE_SIZE = 10;
	
	public static final int DOT_TYPE = 0;
	/**
	 * Default spread values for the Standard-based cases, each named after the type constant whose
	 * case reads it.
	 */
	public static final float BRUSH_14_SPREAD = 1.2f;
	public static final float BRUSH_10_SPREAD = 0.8f;
	public static final float BRUSH_18_SPREAD = 0.8f;
	public static final float BRUSH_20_SPREAD = 0.8f;
	
	public static final float BRUSH_15_SPREAD = 1.2f;
	
	public static final float BRUSH_2_SPREAD = 0.6f;
	public static final float BRUSH_3_SPREAD = 1f;
	public static final float BRUSH_4_SPREAD = 1f;
	public static final float BRUSH_5_SPREAD = 1.2f;
	public static final float BRUSH_6_SPREAD = 1.2f;
	
	public static final float FUR_JITTER = 8;
	public static final float FUR_METALLICITY = 40;
	public static final float FUR_SWEEP = .25f;
	
	public static final int BRISTLES_AMOUNT = 50;	
	public static final int BRISTLES_AMOUNT2 = 16;
	public static final float BRISTLES_MIX_RATE = 2;
	public static final float BRISTLES_MIX_RATE2 = .01f;
	public static final int BRISTLES_ALPHA_DECAY = 0;
	public static final int BRISTLES_METALLICITY = 30;
	public static final int BRISTLES_ALPHA_DECAY2 = 0;
	public static final int BRISTLES_METALLICITY2 = 60;
	public static final int BRISTLES_METALLIC_DECAY = 0;
	public static final int BRISTLES_METALLIC_DECAY2 = 0;
	public static final float FUR_PARTICLE_SIZE = 40;
	public static final int FUR_PARTICLES = 30;
	public static final float FUR_SPREAD = 1;

	/**
	 * The tube case passes TUBE_ROLL, TUBE_SPREAD and TUBE_BRIGHT directly, so unlike the other
	 * Standard-style brushes it has no stored roll or spread.
	 */
	public static final int TUBE_ROLL = 0;
	
	//brush types
	public static final int KNIFE = -1;
	public static final int ERASER = -3;
	public static final int BRUSH_1 = 0;
	public static final int BRUSH_2 = 1;
	public static final int BRUSH_3 = 2;
	public static final int BRUSH_4 = 3;
	public static final int BRUSH_5 = 4;
	public static final int BRUSH_6 = 5;
	public static final int BRUSH_7 = 6;
	public static final int AIRBRUSH = 10;
	public static final int WATER_COLOR = 11;
	public static final int STANDARD = 12;
	public static final int FREE_POLY = 13;
	public static final int BRISTLE = 8;
	public static final int SPRAYER = 9;
	/**
	 * Used as the brightness argument of the BRUSH_2 Standard brush rather than as a switch case;
	 * its value 20 equals SYMMETRY.
	 */
	public static final int BRUSH_2_BRIGHT = 20;
	public static final int BRUSH_8 = 21;
	public static final int BRUSH_9 = 22;
	public static final int  MARKER = 7;
	public static final int IMAGE_RUBBER = 19;
	public static final int CUSTOM = 100;
	public static final int BRUSH_10 = 23;
	public static final int BRUSH_11 = 30;
	public static final int BRUSH_12 = 31;
	
	public static final int BRUSH_13 = 32;
	public static final int BRUSH_14 = 33;
	public static final int BRUSH_15 = 34;
	public static final int BRUSH_16 = 35;
	public static final int BRUSH_17 = 36;
	public static final int BRUSH_18 = 37;
	public static final int BRUSH_19 = 38;
	public static final int BRUSH_20 = 39;
	public static final int FELT_PEN = 40;
	public static final int PENCIL = 41;
	public static final int TUBE_BRUSH = 42;
	
	/**
	 * Default roll values for Standard brushes, overridable per type through the
	 * PREF_STANDARD_ROLL prefix.
	 */
	public static final int BRUSH_14_ROLL = 2;
	public static final int BRUSH_10_ROLL = 1;
	public static final int BRUSH_18_ROLL = 1;
	public static final int BRUSH_20_ROLL = 1;
	public static final int BRUSH_15_ROLL = 2;
	
	public static final int BRUSH_2_ROLL = 2;
	public static final int BRUSH_3_ROLL = 2;
	public static final int BRUSH_4_ROLL = 2;
	public static final int BRUSH_5_ROLL = 2;
	public static final int BRUSH_6_ROLL = 0;
	
	/**
	 * Brightness values passed as the last Standard constructor argument in the matching getBrush
	 * case.
	 */
	public static final int BRUSH_18_BRIGHT = 3;
	public static final int BRUSH_10_BRIGHT = 10;
	public static final int BRUSH_14_BRIGHT = 7;
	public static final int BRUSH_15_BRIGHT = 14;
	public static final int BRUSH_20_BRIGHT = 0;
	
	public static final int BRUSH_5_BRIGHT = 14;
	public static final int BRUSH_4_BRIGHT = 2;
	public static final int BRUSH_6_BRIGHT = 4;
	public static final int BRUSH_3_BRIGHT = 0;
	public static final int TUBE_BRIGHT = 40;
	public static final int SIMPLE = 18;
	public static final int SYMMETRY = 20;
	public static final int TEST_BRUSH = 99;
	public static final int MARKER_TAPER = 20;
	public static final float PENCIL_SPREAD = .2f;
	public static final int PENCIL_TAPER = 0;
	public static final int PEN_CAP = 1;
	
	/**
	 * Assigned only in init. create skips persisting while it is null, but getBrush reads it
	 * unguarded in most cases.
	 */
	private static SharedPreferences prefs;
	
	public static int standardType;
	/**
	 * A brush image name. init copies it into ImageManager.image before the first create, and
	 * create persists it under PREF_STANDARD_BRUSH.
	 */
	public static String standardBrush;
	public static float taperMag;
	public static String imagePath;
	
	//spray can / airbrush
	public static float spraySize;
	public static float sprayAngle;
	public static int sprayDots;
	public static boolean sprayRandom;
	public static boolean sprayHair;
	
	//shade
	public static int shadeRadius;
	
	public static int shadeBack;
	
	public static int shadeOffset;
	
	//custom
	public static String custom;
	
	/**
	 * Must run before the first getBrush call for most types, since prefs is assigned here. It
	 * ends by calling create, which writes all values straight back, including any defaults just
	 * applied.
	 */
	public static void init(Context context){
		
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		type = prefs.getInt(PREF_BRUSH_TYPE, BRUSH_3);
		freeSmooth = prefs.getBoolean(PREF_FREE_SMOOTH, true);
		taperMag = prefs.getFloat(PREF_TAPER_MAG, 10);
		imagePath =  prefs.getString(PREF_IMAGE_PATH, "");
		spraySize = prefs.getFloat(PREF_SPRAY_SIZE, 40);
		sprayDots = prefs.getInt(PREF_SPRAY_DOTS, 10);
		sprayAngle = prefs.getFloat(PREF_SPRAY_ANGLE, 0);
		sprayRandom = prefs.getBoolean(PREF_SPRAY_RANDOM, true);		
		sprayHair = prefs.getBoolean(PREF_SPRAY_HAIR, false);		
		shadeRadius = prefs.getInt(PREF_SHADE_RADIUS, 100);
		shadeBack =  prefs.getInt(PREF_SHADE_BACK, 0);
		shadeOffset =  prefs.getInt(PREF_SHADE_OFFSET, 100);
		standardBrush = prefs.getString(PREF_STANDARD_BRUSH, "s1");
		standardType = prefs.getInt(PREF_STANDARD_TYPE, 0);
		// A stored null is kept, and the CUSTOM check below relies on it.
		custom = prefs.getString(PREF_CUSTOM, null);
		
		//draw assistant
		TangentGuide.active = prefs.getBoolean(PREF_TANGENT_ACTIVE, false);
		LazyFinger.active = prefs.getBoolean(PREF_LAZY_ACTIVE, false);
		LazyFinger.radius = prefs.getInt(PREF_LAZY_MAG, 40);
		TouchFilter.active = prefs.getBoolean(PREF_TOUCH_ACTIVE, false);
		TouchFilter.touchFilter = prefs.getInt(PREF_LAZY_FILTER, 10);
		FatFinger.active = prefs.getBoolean(PREF_FAT_ACTIVE, false);
		FatFinger.mode = prefs.getInt(PREF_FAT_MODE, 0);
		FatFinger.fatMag = prefs.getInt(PREF_FAT_MAG, 100);
		FatFinger.angleOffset = prefs.getInt(PREF_FAT_ANGLE, 0);
		Symmetry.type = prefs.getInt(PREF_SYM_TYPE, 0);
		Symmetry.rCount = prefs.getInt(PREF_SYM_RCOUNT, 10);
		Symmetry.sweep = prefs.getFloat(PREF_SYM_SWEEP, (float)Math.PI * 2);
		Symmetry.planes = prefs.getInt(PREF_SYM_PLANES, 3);
		// The blend and mix fields of Brush are reset to fixed values on every init. None of them
		// is read from preferences here.
		Brush.blendSize = 99;
		Brush.mix = false;
		Brush.mixAmount = 20;
		Brush.backTreatment = 2;
		Brush.blendStrength = 125;
		Brush.blendPoints = 10;
		
		//don't open custom brush if no brush was loaded
		if (type == CUSTOM && custom == null){
			type = PENCIL;
		}
		
		// Seeds the shared image name from the stored value. Cases that set their own image in
		// getBrush will overwrite it.
		ImageManager.image = standardBrush;
		Brush.blend = false;
		BrushManager.create();
	}
	
	/**
	 * Rebuilds the brush first, so side effects from getBrush on PaintManager and ImageManager
	 * happen before the settings are saved. Callers change the static fields and then call this to
	 * both apply and persist them.
	 */
	public static void create(){
		brush = getBrush(type);	
		if (prefs!=null){
			
			SharedPreferences.Editor edit = prefs.edit();
			edit.putInt(PREF_BRUSH_TYPE, type);
			edit.putBoolean(PREF_FREE_SMOOTH, freeSmooth );
			edit.putFloat(PREF_TAPER_MAG, taperMag);
			edit.putString(PREF_IMAGE_PATH, imagePath);
			edit.putFloat(PREF_SPRAY_SIZE, spraySize);
			edit.putInt(PREF_SPRAY_DOTS, sprayDots);
			edit.putFloat(PREF_SPRAY_ANGLE, sprayAngle);
			edit.putBoolean(PREF_SPRAY_RANDOM, sprayRandom);
			edit.putBoolean(PREF_SPRAY_HAIR, sprayHair);			
			edit.putInt(PREF_SHADE_RADIUS, shadeRadius);
			edit.putInt(PREF_SHADE_OFFSET, shadeOffset);
			edit.putInt(PREF_SHADE_BACK, shadeBack);
			edit.putString(PREF_CUSTOM, custom);
			// The same key is written twice in one editor. The later put wins, so the committed
			// value is standardBrush, not ImageManager.image.
			edit.putString(PREF_STANDARD_BRUSH, ImageManager.image);
			edit.putString(PREF_STANDARD_BRUSH, standardBrush);
			edit.putInt(PREF_STANDARD_TYPE, standardType);

			//toys
			edit.putBoolean(PREF_TANGENT_ACTIVE, TangentGuide.active);
			edit.putBoolean(PREF_LAZY_ACTIVE, LazyFinger.active);
			edit.putInt(PREF_LAZY_MAG, LazyFinger.radius);
			edit.putBoolean(PREF_TOUCH_ACTIVE, TouchFilter.active);
			edit.putInt(PREF_LAZY_FILTER, TouchFilter.touchFilter);
			edit.putBoolean(PREF_FAT_ACTIVE, FatFinger.active);
			edit.putInt(PREF_FAT_MODE, FatFinger.mode);
			edit.putInt(PREF_FAT_MAG, FatFinger.fatMag);
			edit.putInt(PREF_FAT_ANGLE, FatFinger.angleOffset);
			edit.putInt(PREF_SYM_TYPE, Symmetry.type);
			edit.putInt(PREF_SYM_RCOUNT, Symmetry.rCount);
			edit.putFloat(PREF_SYM_SWEEP, Symmetry.sweep);
			edit.putInt(PREF_SYM_PLANES, Symmetry.planes);
			// commit writes synchronously on the calling thread, so every brush switch performs
			// disk I/O.
			edit.commit();		
		}
	}
		/**
		 * Most cases follow one order: set PaintManager.style, rebuild the paint with
		 * PaintManager.create, pick and load the tip image, set Pressure.mode from a per-type key,
		 * then construct the brush from PaintManager.paint. The brush must be built last, after
		 * the paint it takes in has been rebuilt.
		 */
		public static Brush getBrush(int b){
		// Cleared on every call, so no brush returned from here starts with the test flag set.
		Brush.test = false;
		Brush brush = null;
		switch(b){
		case ERASER:
			// Eraser and Knife receive the local, which is still null at this point.
			brush = new Eraser(brush);
			break;
		case KNIFE:
			brush = new Knife(brush);
			break;
		case BRUSH_1:
			Pressure.mode = prefs.getInt(PREF_BRUSH_PRESSURE+BRUSH_1, 0);
			brush = new Bristle(prefs.getInt(PREF_BRISTLES_AMOUNT, BRISTLES_AMOUNT), PaintManager.paint, true, prefs.getInt(PREF_BRISTLES_ALPHA_DECAY, BRISTLES_ALPHA_DECAY), prefs.getInt(PREF_BRISTLES_METALLICITY, BRISTLES_METALLICITY), prefs.getInt(PREF_BRISTLES_METALLIC_DECAY, BRISTLES_METALLIC_DECAY), prefs.getFloat(PREF_BRISTLES_MIX_RATE, BRISTLES_MIX_RATE));
			break;
		case BRUSH_2:
			// Style 2 is set before create so that the rebuilt paint, and the tracer copied from
			// it below, reflect it.
			PaintManager.style = 2;
			PaintManager.create();
			ImageManager.image = "s1";
			ImageManager.setDrawable();
			// The tracer copies the freshly rebuilt paint and then doubles its width, so a stroke
			// width of 10 becomes 20. The shared paint itself is not widened.
			PaintTracer tracer = new PaintTracer(1);
			tracer.set(PaintManager.paint);
			// Reads the width from the shared paint, which set above has just copied, and applies
			// the doubled value only to the tracer.
			tracer.setStrokeWidth(PaintManager.paint.getStrokeWidth() * 2);
			Pressure.mode = prefs.getInt(PREF_BRUSH_PRESSURE+BRUSH_2, 1);
			brush = new Standard(tracer, freeSmooth, prefs.getInt(PREF_STANDARD_ROLL+BRUSH_2, BRUSH_2_ROLL), prefs.getFloat(PREF_STANDARD_SPREAD+BRUSH_2, BRUSH_2_SPREAD), 3, BRUSH_2_BRIGHT);
			break;
		case BRUSH_3:
			PaintManager.style = 2;
			PaintManager.create();
			ImageManager.image = "s2";
			ImageManager.setDrawable();
			Pressure.mode = prefs.getInt(PREF_BRUSH_PRESSURE+BRUSH_3, 0);
			brush = new Standard(PaintManager.paint, freeSmooth, prefs.getInt(PREF_STANDARD_ROLL+BRUSH_3, BRUSH_3_ROLL), prefs.getFloat(PREF_STANDARD_SPREAD+BRUSH_3, BRUSH_3_SPREAD), 3, BRUSH_3_BRIGHT);
			break;
		case BRUSH_4:
			PaintManager.style = 2;
			PaintManager.create();
			ImageManager.image = "s3";
			ImageManager.setDrawable();
			Pressure.mode = prefs.getInt(PREF_BRUSH_PRESSURE+BRUSH_4, 0);
			brush = new Standard(PaintManager.paint, freeSmooth, prefs.getInt(PREF_STANDARD_ROLL+BRUSH_4, BRUSH_4_ROLL), prefs.getFloat(PREF_STANDARD_SPREAD+BRUSH_4, BRUSH_4_SPREAD), 3, BRUSH_4_BRIGHT);
			break;
		case BRUSH_5:
			PaintManager.style = 2;
			PaintManager.create();
			ImageManager.image = "s4";
			ImageManager.setDrawable();
			Pressure.mode = prefs.getInt(PREF_BRUSH_PRESSURE+BRUSH_5, 0);
			brush = new Standard(PaintManager.paint, freeSmooth, prefs.getInt(PREF_STANDARD_ROLL+BRUSH_5, BRUSH_5_ROLL), prefs.getFloat(PREF_STANDARD_SPREAD+BRUSH_5, BRUSH_5_SPREAD), 3, BRUSH_5_BRIGHT);
			break;
		case BRUSH_6:
			PaintManager.style = 2;
			PaintManager.create();
			ImageManager.image = "s5";
			ImageManager.setDrawable();
			Pressure.mode = prefs.getInt(PREF_BRUSH_PRESSURE+BRUSH_6, 1);
			brush = new Standard(PaintManager.paint, freeSmooth, prefs.getInt(PREF_STANDARD_ROLL+BRUSH_6, BRUSH_6_ROLL), prefs.getFloat(PREF_STANDARD_SPREAD+BRUSH_6, BRUSH_6_SPREAD), 3, BRUSH_6_BRIGHT);
			break;
		case BRUSH_7:
			PaintManager.style = 2;
			PaintManager.create();
			ImageManager.setDrawable();
			Pressure.mode = prefs.getInt(PREF_BRUSH_PRESSURE+BRUSH_7, 1);
			brush = new Chalk(PaintManager.paint, prefs.getFloat(PREF_CHALK_SPREAD, CHALK_SPREAD), prefs.getInt(PREF_CHALK_PARTICLES, CHALK_PARTICLES), prefs.getFloat(PREF_CHALK_PARTICLE_SIZE, CHALK_PARTICLE_SIZE), prefs.getFloat(PREF_CHALK_JITTER, CHALK_JITTER), 0);
			break;
		// Built with fixed arguments and a pressure key suffix of 99, so none of the per-type
		// roll, spread or brightness settings apply here.
		case STANDARD:
			PaintManager.style = 2;
			PaintManager.create();
			Pressure.mode = prefs.getInt(PREF_BRUSH_PRESSURE+99, 0);
			brush = new Standard(PaintManager.paint, true, 0, 0, 0, 0);
			break;
		case BRUSH_8:
			PaintManager.style = 2;
			PaintManager.create();
			ImageManager.setDrawable();
			Pressure.mode = prefs.getInt(PREF_BRUSH_PRESSURE+BRUSH_8, 1);
			brush = new GraphicPen(PaintManager.paint, prefs.getFloat(PREF_GRAPHIC_SPREAD, GRAPHIC_SPREAD), prefs.getInt(PREF_GRAPHIC_PARTICLES, GRAPHIC_PARTICLES), prefs.getFloat(PREF_GRAPHIC_PARTICLE_SIZE, GRAPHIC_PARTICLE_SIZE), prefs.getInt(PREF_GRAPHIC_ANGLE, GRAPHIC_ANGLE), 0);
			break;
		case BRUSH_9:
			PaintManager.style = 2;
			PaintManager.create();
			ImageManager.setDrawable();
			Pressure.mode = prefs.getInt(PREF_BRUSH_PRESSURE+BRUSH_9, 2);
			brush = new Rake(PaintManager.paint, prefs.getFloat(PREF_RAKE_SPREAD, RAKE_SPREAD), prefs.getInt(PREF_RAKE_PARTICLES, RAKE_PARTICLES), prefs.getFloat(PREF_RAKE_PARTICLE_SIZE, RAKE_PARTICLE_SIZE), prefs.getFloat(PREF_RAKE_JITTER, RAKE_JITTER), 0);
			break;
		case BRUSH_10:
			PaintManager.style = 2;
			PaintManager.create();
			ImageManager.image = "p4";
			ImageManager.setDrawable();
			Pressure.mode = prefs.getInt(PREF_BRUSH_PRESSURE+BRUSH_10, 1);
			brush = new Standard(PaintManager.paint, freeSmooth, prefs.getInt(PREF_STANDARD_ROLL+BRUSH_10, BRUSH_10_ROLL), prefs.getFloat(PREF_STANDARD_SPREAD+BRUSH_10, BRUSH_10_SPREAD), 3, BRUSH_10_BRIGHT);
			break;
		case BRUSH_11:
			PaintManager.style = 2;
			PaintManager.create();
			ImageManager.setDrawable();
			Pressure.mode = prefs.getInt(PREF_BRUSH_PRESSURE+BRUSH_11, 1);
			brush = new Sprayer(PaintManager.paint, prefs.getInt(PREF_DOT_TYPE, DOT_TYPE), prefs.getFloat(PREF_DOT_SPREAD, DOT_SPREAD), prefs.getInt(PREF_DOT_PARTICLES, DOT_PARTICLES), prefs.getFloat(PREF_DOT_PARTICLE_SIZE, DOT_PARTICLE_SIZE), prefs.getFloat(PREF_DOT_JITTER, DOT_JITTER), 0);
			break;
		case BRUSH_12:
			// Style 0 rather than 2, and no tip image is loaded, unlike the image-based cases.
			PaintManager.style = 0;
			PaintManager.create();
			Pressure.mode = prefs.getInt(PREF_BRUSH_PRESSURE+BRUSH_12, 0);
			brush = new Marker(PaintManager.paint, freeSmooth, prefs.getInt(PREF_MARKER_TAPER, MARKER_TAPER), prefs.getFloat(PREF_MARKER_INITIAL, MARKER_INITIAL));
			break;
		case BRUSH_13:
			PaintManager.style = 2;
			PaintManager.create();
			ImageManager.setDrawable();
			Pressure.mode = prefs.getInt(PREF_BRUSH_PRESSURE+BRUSH_13, 1);
			brush = new Fur(PaintManager.paint, prefs.getFloat(PREF_FUR_SPREAD, FUR_SPREAD), prefs.getInt(PREF_FUR_PARTICLES, FUR_PARTICLES), prefs.getFloat(PREF_FUR_PARTICLE_SIZE, FUR_PARTICLE_SIZE),  prefs.getFloat(PREF_FUR_JITTER, FUR_JITTER), prefs.getFloat(PREF_FUR_METALLICITY, FUR_METALLICITY), prefs.getFloat(PREF_FUR_SWEEP, FUR_SWEEP), 0);
			break;
		case BRUSH_14:
			PaintManager.style = 2;
			PaintManager.create();
			ImageManager.image = "s6";
			ImageManager.setDrawable();
			Pressure.mode = prefs.getInt(PREF_BRUSH_PRESSURE+BRUSH_14, 0);
			brush = new Standard(PaintManager.paint, freeSmooth, prefs.getInt(PREF_STANDARD_ROLL+BRUSH_14, BRUSH_14_ROLL), prefs.getFloat(PREF_STANDARD_SPREAD+BRUSH_14, BRUSH_14_SPREAD), 3, BRUSH_14_BRIGHT);
			break;
		case BRUSH_15:
			PaintManager.style = 2;
			PaintManager.create();
			ImageManager.image = "s7";
			ImageManager.setDrawable();
			Pressure.mode = prefs.getInt(PREF_BRUSH_PRESSURE+BRUSH_15, 0);
			brush = new Standard(PaintManager.paint, freeSmooth, prefs.getInt(PREF_STANDARD_ROLL+BRUSH_15, BRUSH_15_ROLL), prefs.getFloat(PREF_STANDARD_SPREAD+BRUSH_15, BRUSH_15_SPREAD), 3, BRUSH_15_BRIGHT);
			break;
		case BRUSH_16:
			PaintManager.style = 0;
			PaintManager.create();
			Pressure.mode = prefs.getInt(PREF_BRUSH_PRESSURE+BRUSH_16, 0);
			brush = new Watercolor(PaintManager.paint, freeSmooth, prefs.getInt(PREF_WATERCOLOR_TAPER, WATERCOLOR_TAPER), prefs.getFloat(PREF_WATERCOLOR_INITIAL, WATERCOLOR_INITIAL));
			break;
		case BRUSH_17:
			// Changes the shared paint directly and then sets the cap before PaintManager.create
			// runs. This case never assigns PaintManager.style.
			PaintManager.paint.setMaskFilter(null);
			PaintManager.paint.setStyle(Paint.Style.STROKE);
			PaintManager.cap = prefs.getInt(PREF_PEN_CAP, PEN_CAP);
			Pressure.mode = prefs.getInt(PREF_BRUSH_PRESSURE+BRUSH_17, 1);
			PaintManager.create();
			brush = new FeltPen(PaintManager.paint, true);
			break;
		case BRUSH_18:
			PaintManager.style = 2;
			PaintManager.create();
			ImageManager.image = "p7";
			ImageManager.setDrawable();
			Pressure.mode = prefs.getInt(PREF_BRUSH_PRESSURE+BRUSH_18, 1);
			brush = new Standard(PaintManager.paint, freeSmooth, prefs.getInt(PREF_STANDARD_ROLL+BRUSH_18, BRUSH_18_ROLL), prefs.getFloat(PREF_STANDARD_SPREAD+BRUSH_18, BRUSH_18_SPREAD), 3, BRUSH_18_BRIGHT);
			break;
		case BRUSH_19:
			PaintManager.style = 2;
			PaintManager.create();
			ImageManager.image = "s9";
			ImageManager.setDrawable();
			// This is the only case that also loads a second image, through image2 and
			// setDrawable2, before building the brush.
			ImageManager.image2 = "s10";
			ImageManager.setDrawable2();
			PaintTracer tubeTracer = new PaintTracer(1);
			tubeTracer.set(PaintManager.paint);
			tubeTracer.setStrokeWidth(PaintManager.paint.getStrokeWidth() * 2);
			Pressure.mode = prefs.getInt(PREF_BRUSH_PRESSURE+BRUSH_19, 0);
			brush = new TubeBrush(tubeTracer, freeSmooth, TUBE_ROLL, TUBE_SPREAD, 4, TUBE_BRIGHT); 
			break;
		case BRUSH_20:
			// Reads the pressure key with suffix 0, the same key as BRUSH_1, and does not rebuild
			// the paint before taking PaintManager.paint.
			Pressure.mode = prefs.getInt(PREF_BRUSH_PRESSURE+0, 0);
			brush = new ZenBrush(prefs.getInt(PREF_BRISTLES_AMOUNT2, BRISTLES_AMOUNT2), PaintManager.paint, true, prefs.getInt(PREF_BRISTLES_ALPHA_DECAY2, BRISTLES_ALPHA_DECAY2), prefs.getInt(PREF_BRISTLES_METALLICITY2, BRISTLES_METALLICITY2), prefs.getInt(PREF_BRISTLES_METALLIC_DECAY2, BRISTLES_METALLIC_DECAY2), prefs.getFloat(PREF_BRISTLES_MIX_RATE2, BRISTLES_MIX_RATE2));
			break;
		case PENCIL:
			PaintManager.style = 2;		
			PaintManager.create();
			ImageManager.image = "s1";
			ImageManager.setDrawable();
			Pressure.mode = prefs.getInt(PREF_BRUSH_PRESSURE+PENCIL, 2);
			brush = new Pencil(PaintManager.paint, freeSmooth, prefs.getFloat(PREF_PENCIL_SPREAD, PENCIL_SPREAD), 4, 3, prefs.getInt(PREF_PENCIL_TAPER, PENCIL_TAPER));
			break;
		// Configures paint and pressure but never assigns a brush, so this case returns null.
		case TEST_BRUSH:
			PaintManager.style = 2;
			PaintManager.create();
			Pressure.mode = prefs.getInt(PREF_BRUSH_PRESSURE+99, 0);
			break;
		// Any IOException from loading, including the one thrown below for a null result, falls
		// back to the BRUSH_2 brush.
		case CUSTOM:
			try {
				brush = loadBrush(custom);
				if (brush == null){
					throw new IOException();
				}
				// A loaded STANDARD brush is wrapped as a CustomBrush. Brushes of any other stored
				// type are returned as loadBrush built them.
				if (brush.type == STANDARD){
					brush = new CustomBrush((Standard)brush);
				}
				
				// Runs after loadBrush, whose inner getBrush call may already have set
				// ImageManager's image for the stored type.
				ImageManager.loadCustom(custom);
			} catch (IOException e) {
				brush = getBrush(BRUSH_2);
			}
			break;
		default:
			break;
		}
		return brush;
	}
	
	/**
	 * Multiplies rather than replaces, so successive gestures accumulate. For example, factors 1.2
	 * and then 0.5 leave sizeMul at 0.6.
	 */
	public static void transform(float scaleFactorAverage) {
		sizeMul *= scaleFactorAverage;
	}
	
	/**
	 * Writes the .brush layout in the exact order that loadBrush, loadStrokeView and loadHead read
	 * it. The suffix is added only when it is missing, so "soft" and "soft.brush" name the same
	 * file.
	 */
	public static void saveBrush(String fileName, Brush brush) throws IOException{
		FileOutputStream out = FileManager.getFileOutputStream("Brushes", fileName + (fileName.endsWith(".brush") ? "" : ".brush"));
		try {
		// ByteBuffer defaults to big-endian, so version 1 is written as the bytes 00 00 00 01. The
		// readers decode with the same default order.
		out.write(ByteBuffer.allocate(4).putInt(CURRENT_VERSION).array());
		out.write(ByteBuffer.allocate(4).putInt(brush.type).array());
		out.write(ByteBuffer.allocate(4).putInt(brush.count).array());
		//write brush head image
		Bitmap image = ImageManager.drawable.getBitmap();
		Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		image.compress(format, 100, stream);
		byte[] byteArray = stream.toByteArray();
		
		// The length prefix lets readers skip the head PNG or size a buffer for it; stream.size()
		// equals byteArray.length.
		out.write(ByteBuffer.allocate(4).putInt(stream.size()).array());
		out.write(byteArray);
		
		//write stroke preview image
		Bitmap img2 = Bitmap.createBitmap(300, 60, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(img2);
		CustomStrokeView.drawStrokePreview(c, 300, 60);
		
		Bitmap.CompressFormat format2 = Bitmap.CompressFormat.PNG;
		ByteArrayOutputStream stream2 = new ByteArrayOutputStream();
		img2.compress(format2, 100, stream2);
		byte[] byteArray2 = stream2.toByteArray();
		
		out.write(ByteBuffer.allocate(4).putInt(stream2.size()).array());
		out.write(byteArray2);
		
		// The brush's own parameters come last, so readers must have consumed both image blocks
		// before loadParameters starts.
		brush.saveParameters(out);
		out.flush();
		} finally {
			out.close();
		}
	}
	
	/**
	 * Returns null when the stream ends at the first byte of any header int, or when the head
	 * length is negative. Otherwise it builds a brush of the stored type through getBrush and lets
	 * it read its parameters from the rest of the stream.
	 */
	public static Brush loadBrush(String file) throws IOException{
		FileInputStream fileIn = FileManager.getFileInputStream("Brushes", file + (file.endsWith(".brush") ? "" : ".brush"));
		BufferedInputStream buf = new BufferedInputStream(fileIn);
		try {
		FileChannel channel = fileIn.getChannel();
		long length = channel.size();
		int val;
		
		// Only the first byte of each int is checked against -1. A -1 read for any of the next
		// three bytes is stored as 0xFF.
		ByteBuffer b1 = ByteBuffer.wrap(new byte[4]); //4 size
		b1.put((byte)(val=buf.read()));
		if (val==-1){
			return null; //no brush
		}
		for (int i=1; i<4; i++){
			b1.put((byte)buf.read());
		}
		b1.rewind(); //version
		// After rewind, getInt decodes big-endian, so the bytes 00 00 00 0C give 12.
		int version = b1.getInt();
		
		b1 = ByteBuffer.wrap(new byte[4]); //4 size
		b1.put((byte)(val=buf.read()));
		if (val==-1){
			return null; //no brush
		}
		for (int i=1; i<4; i++){
			b1.put((byte)buf.read());
		}
		b1.rewind(); //brush type
		int brushType = b1.getInt();
		
		b1 = ByteBuffer.wrap(new byte[4]); //4 size
		b1.put((byte)(val=buf.read()));
		if (val==-1){
			return null; //no brush
		}
		for (int i=1; i<4; i++){
			b1.put((byte)buf.read());
		}
		b1.rewind(); //brush count
		int brushCount = b1.getInt();
		
		b1 = ByteBuffer.wrap(new byte[4]); //4 size
		b1.put((byte)(val=buf.read()));
		if (val==-1){
			return null; //no brush
		}
		for (int i=1; i<4; i++){
			b1.put((byte)buf.read());
		}
		b1.rewind(); //size
		int size = b1.getInt();
		// A zero length yields an empty array, which BitmapFactory cannot decode and answers with
		// null. A negative length would make the array allocation throw, so it returns null first.
		if (size<0){
			return null;
		}
		// Copies byte by byte. Once the stream ends, each further read returns -1, which is stored
		// as 0xFF.
		b1 = ByteBuffer.wrap(new byte[size]); //size
		for (int i=0; i<size; i++){
			b1.put((byte)buf.read());
		}
		byte[] byteArray = b1.array();
		Bitmap tip = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
		
		b1 = ByteBuffer.wrap(new byte[4]); //4 size
		b1.put((byte)(val=buf.read()));
		if (val==-1){
			return null; //no brush
		}
		for (int i=1; i<4; i++){
			b1.put((byte)buf.read());
		}
		b1.rewind(); //size
		size = b1.getInt();
		
		//skip stroke preview
		skipFully(buf, size);
		
		// getBrush first builds the type with its stored-preference defaults and side effects,
		// then loadParameters overrides them from the remaining bytes.
		Brush brush = getBrush(brushType);
		brush.loadParameters(buf);
		return brush;
		} finally {
			// Closing the buffered stream also closes the wrapped file stream, so the second close
			// finds it already closed.
			buf.close();
			fileIn.close();
		}
	} //end load brush
	
	/**
	 * Returns the stored preview PNG as a Bitmap without building any brush. It returns null if
	 * the stream ends at the first byte of a length field, or if the preview length is negative.
	 */
	public static Bitmap loadStrokeView(String file) throws IOException{
		FileInputStream fileIn = FileManager.getFileInputStream("Brushes", file + (file.endsWith(".brush") ? "" : ".brush"));
		BufferedInputStream buf = new BufferedInputStream(fileIn);
		try {
		FileChannel channel = fileIn.getChannel();
		long length = channel.size();
		int val;
		
		ByteBuffer b1 = ByteBuffer.wrap(new byte[4]); //4 size
		// Passes over the version and type ints, 4 bytes each.
		buf.skip(8);
		
		b1 = ByteBuffer.wrap(new byte[4]); //4 size
		b1.put((byte)(val=buf.read()));
		if (val==-1){
			return null; //no brush
		}
		for (int i=1; i<4; i++){
			b1.put((byte)buf.read());
		}
		b1.rewind(); //brush count
		// The count is decoded only to advance past it.
		int brushCount = b1.getInt();
		
		//skip drawable
		b1 = ByteBuffer.wrap(new byte[4]); //4 size
		b1.put((byte)(val=buf.read()));
		if (val==-1){
			return null; //no brush
		}
		for (int i=1; i<4; i++){
			b1.put((byte)buf.read());
		}
		b1.rewind(); //size
		int size = b1.getInt();
		// The head PNG is skipped using its length prefix, leaving the stream at the preview
		// length.
		skipFully(buf, size);
		
		
		b1 = ByteBuffer.wrap(new byte[4]); //4 size
		b1.put((byte)(val=buf.read()));
		if (val==-1){
			return null; //no brush
		}
		for (int i=1; i<4; i++){
			b1.put((byte)buf.read());
		}
		b1.rewind(); //size
		size = b1.getInt();
		
		if (size<0){
			return null;
		}
		b1 = ByteBuffer.wrap(new byte[size]); //size
		for (int i=0; i<size; i++){
			b1.put((byte)buf.read());
		}
		byte[] byteArray = b1.array();
		Bitmap strokeView = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
		
		
		return strokeView;
		} finally {
			buf.close();
			fileIn.close();
		}
	}
	
	/**
	 * Returns only the head PNG as a Bitmap, with the same null cases as loadStrokeView.
	 */
	public static Bitmap loadHead(String file) throws IOException{
		FileInputStream fileIn = FileManager.getFileInputStream("Brushes", file + (file.endsWith(".brush") ? "" : ".brush"));
		BufferedInputStream buf = new BufferedInputStream(fileIn);
		try {
		FileChannel channel = fileIn.getChannel();
		long length = channel.size();
		int val;
		
		ByteBuffer b1 = ByteBuffer.wrap(new byte[4]); //4 size
		// Passes over version, type and count, three ints of 4 bytes each, leaving the stream at
		// the head length.
		buf.skip(12);
		
		b1 = ByteBuffer.wrap(new byte[4]); //4 size
		b1.put((byte)(val=buf.read()));
		if (val == -1){
			return null; //no brush
		}
		for (int i=1; i<4; i++){
			b1.put((byte)buf.read());
		}
		b1.rewind(); //size
		int size = b1.getInt();
		if (size<0){
			return null;
		}
		b1 = ByteBuffer.wrap(new byte[size]); //size
		for (int i=0; i<size; i++){
			b1.put((byte)buf.read());
		}
		byte[] byteArray = b1.array();
		Bitmap head = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
	
		return head;
		} finally {
			buf.close();
			fileIn.close();
		}
	} //end load head
	


	/**
	 * Loops because skip may move fewer bytes than requested; for example, a request of 100 might
	 * skip 60 and then 40. When skip makes no progress, a single read tells a stalled stream (one
	 * byte consumed) from end of stream (stop quietly).
	 */
	private static void skipFully(BufferedInputStream in, long n) throws IOException {
		while (n > 0) {
			long s = in.skip(n);
			if (s <= 0) {
				if (in.read() == -1) {
					return;
				}
				s = 1;
			}
			n -= s;
		}
	}

	//brush file format version
	public static final int CURRENT_VERSION = 1;

}
