/*
 * Holds the shared static paint settings. init reads colour and opacity from the default
 * preferences and then calls create, which copies each field into the single PaintTracer. After
 * any field changes, create has to run again before brushes see the change.
 */
package com.drabelio.sketch;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.preference.PreferenceManager;

/**
 * The current paint every brush is built from; width is a percent, stroked as width * fullZoom.
 */
public class PaintManager {
	public static PaintTracer paint = new PaintTracer(Paint.ANTI_ALIAS_FLAG);
	public static int color;
	public static int alpha;
	public static float width = 10;
	public static int style = 2;
	public static int cap = 1;
	public static boolean cut;
	
	public static void init(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		color = prefs.getInt(ColorButton.PREF_COLOR, Color.RED);
		// Opacity is stored as a 0..1 fraction. The default 0.5 becomes (int) 127.5 = 127.
		alpha = (int) (prefs.getFloat(ColorButton.PREF_ALPHA, 0.5f) * 255);
		create();
	}
	
	public static void create() {
		paint.setColor(color);
		paint.setAlpha(alpha);
		paint.setStrokeWidth(width * Camera.fullZoom);
		// Style code 0 means fill, 1 means fill and stroke, and any other value means stroke.
		paint.setStyle(style == 0 ? Paint.Style.FILL : style == 1 ? Paint.Style.FILL_AND_STROKE : Paint.Style.STROKE);
		// cap indexes Paint.Cap in declaration order (BUTT, ROUND, SQUARE), so the default 1 is
		// ROUND.
		paint.setStrokeCap(Paint.Cap.values()[cap]);
	}
}
