package com.dalvetec.painterfree;

import static org.junit.Assert.*;

import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.drabelio.sketch.Camera;
import com.drabelio.sketch.LayersManager;
import com.drabelio.sketch.PaintManager;

import custom.utils.Point;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Bucket fill and bucket clear by a 1.2 s hold with PREF_FILL_ON, cancelled by BACK. */
@RunWith(RobolectricTestRunner.class)
public class FillTest {

	private Host host;

	/** Starts the app with "Hold to fill" on and the given fill setting. */
	private void start(boolean keepShading) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		prefs.edit().putBoolean("PREF_FILL_ON", true).putBoolean("PREF_FILL_KEEP_SHADING", keepShading).commit();
		host = new Host();
	}

	@After
	public void stop() {
		host.stop();
	}

	private Point screen(float x, float y) {
		Point p = new Point(x, y);
		Camera.applyMatrix(p);
		return p;
	}

	/** A stroke through the given canvas points. */
	private void stroke(float... xy) {
		float[] s = new float[xy.length];
		for (int i = 0; i < xy.length; i += 2) {
			Point p = screen(xy[i], xy[i + 1]);
			s[i] = p.x;
			s[i + 1] = p.y;
		}
		host.stroke(s);
	}

	/** Puts a finger down on the canvas point and holds it still for 1.2 s. */
	private Point hold(float x, float y) throws InterruptedException {
		Point p = screen(x, y);
		host.touch(MotionEvent.ACTION_DOWN, p.x, p.y);
		Thread.sleep(1300); // MainView's hold runs on a real Timer thread
		host.frames(1);
		return p;
	}

	/** Lets the fill thread run until the pixel at (x, y) has the given alpha (or 10 s pass). */
	private void await(int x, int y, boolean opaque) {
		for (int i = 0; i < 500 && (LayersManager.filling
				|| (Color.alpha(LayersManager.image.getPixel(x, y)) > 0) != opaque); i++) {
			host.frames(1);
		}
	}

	private int pixel(int x, int y) {
		return LayersManager.image.getPixel(x, y);
	}

	@Test
	public void holdFillsTheClosedRegionWithThePaintColour() throws Exception {
		start(false);
		// a circle of radius 80 about (200, 300), drawn one and a half times round
		float[] ring = new float[2 * 60];
		for (int i = 0; i < 60; i++) {
			ring[2 * i] = 200 + 80 * (float) Math.cos(i * Math.PI / 20);
			ring[2 * i + 1] = 300 + 80 * (float) Math.sin(i * Math.PI / 20);
		}
		stroke(ring);
		assertEquals(0, Color.alpha(pixel(200, 300)));
		Point p = hold(200, 300);
		await(200, 300, true);
		host.touch(MotionEvent.ACTION_UP, p.x, p.y);
		host.frames(5);
		int inside = pixel(160, 260), colour = PaintManager.color;
		assertEquals(PaintManager.alpha, Color.alpha(inside));
		assertEquals(Color.rgb(Color.red(colour), Color.green(colour), Color.blue(colour)), inside | 0xff000000);
		assertEquals(0, Color.alpha(pixel(50, 100)));
		assertEquals(0, Color.alpha(pixel(350, 500)));
		// a second hold on the filled colour changes nothing and leaves no fill running
		p = hold(200, 300);
		host.touch(MotionEvent.ACTION_UP, p.x, p.y);
		host.frames(5);
		assertFalse(LayersManager.filling);
	}

	/** Keep-shading moves each pixel's hue by the fill's, round the colour circle. */
	@Test
	public void keepShadingShiftsHuesRoundTheCircle() throws Exception {
		start(true);
		int shade = Color.HSVToColor(new float[] {190, 1, 1});
		LayersManager.image.eraseColor(Color.HSVToColor(new float[] {200, 1, 1}));
		Paint paint = new Paint();
		paint.setColor(shade);
		new Canvas(LayersManager.image).drawRect(100, 200, 300, 400, paint);
		Point p = hold(50, 100);
		for (int i = 0; i < 500 && (LayersManager.filling || pixel(200, 300) == shade); i++) {
			host.frames(1);
		}
		host.touch(MotionEvent.ACTION_UP, p.x, p.y);
		host.frames(5);
		float[] hsv = new float[3];
		Color.colorToHSV(pixel(200, 300), hsv); // 190 - 200 + the red fill's 0
		assertEquals(350, hsv[0], 2);
	}

	@Test
	public void holdInEraseModeClearsTheRegion() throws Exception {
		start(true);
		stroke(60, 150, 90, 150, 120, 150, 150, 150, 180, 150, 210, 150, 240, 150, 270, 150, 300, 150);
		assertTrue(Color.alpha(pixel(200, 150)) > 0);
		host.menu("Corrections", "Eraser");
		Point p = hold(90, 150);
		await(200, 150, false);
		host.touch(MotionEvent.ACTION_UP, p.x, p.y);
		host.frames(5);
		assertEquals(0, Color.alpha(pixel(200, 150)));
	}

	@Test
	public void backCancelsARunningFill() throws Exception {
		start(true);
		Point p = hold(200, 300);
		for (int i = 0; i < 500 && !LayersManager.filling; i++) {
			Thread.sleep(10);
		}
		assertTrue(LayersManager.filling);
		back();
		host.touch(MotionEvent.ACTION_UP, p.x, p.y);
		host.frames(50);
		assertEquals(0, Color.alpha(pixel(50, 100)));
		assertEquals(0, Color.alpha(pixel(300, 450)));
		// with no fill running, BACK opens the Corrections menu
		back();
		assertEquals(View.VISIBLE, host.main.findViewById(R.id.menu_bar).getVisibility());
		host.button("Undo");
	}

	private void back() {
		host.main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		host.main.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		host.frames(2);
	}
}
