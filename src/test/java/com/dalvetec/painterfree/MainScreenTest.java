/*
 * Drives the main activity through a Host with menu picks, hardware keys, touches and frame steps,
 * then checks view visibility, the static MainView.mode, the vibrator's recorded time and painted
 * screen pixels. Each test calls start first. start resets the static mode and writes the vibrate
 * and fat-finger preferences before the Host is built, so the activity reads them at launch. The
 * After method stops that Host. The tilt test counts ink by comparing screen pixels with a
 * background sample taken at (300, 20).
 */
package com.dalvetec.painterfree;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.drabelio.sketch.MainView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSensor;

/** The main screen's keys and signals: menu toggle, bars, mode banner, vibration, tilt. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	/**
	 * Assigned only by start, so every test must call start before anything else or stop has
	 * nothing to stop.
	 */
	private Host host;

	@After
	public void stop() {
		host.stop();
	}

	private void start(boolean vibrate, boolean fatFinger) {
		// MainView.mode is static and survives earlier tests in the same JVM, so it is reset
		// before each launch.
		MainView.mode = MainView.MODE_DRAW; // a new process starts in draw mode
		// Written before the Host exists so the activity finds the values at launch; commit rather
		// than apply makes the write finish before the next line.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("PREF_VIBRATE_ON", vibrate).putBoolean("PREF_FAT_ACTIVE", fatFinger).commit();
		host = new Host();
	}

	/**
	 * A shown view must be VISIBLE and a hidden one GONE, so a view left INVISIBLE fails both
	 * checks.
	 */
	private void assertShown(boolean shown, int... ids) {
		for (int id : ids)
			assertEquals(shown ? View.VISIBLE : View.GONE, host.main.findViewById(id).getVisibility());
	}

	@Test
	public void menuButtonAndMenuKeyToggleTheBarAndLeaveModes() {
		start(true, false);
		View menu = host.main.findViewById(R.id.menu_button);
		// Each row is a menu path ending in a mode; expected holds the mode that path must set, at
		// the same index.
		String[][] modes = {{"Corrections", "Eraser"}, {"Navigation"}, {"Layers"}};
		int[] expected = {MainView.MODE_ERASE, MainView.MODE_HAND, MainView.MODE_LAYERS};
		for (int i = 0; i < modes.length; i++) {
			host.menu(modes[i]);
			assertEquals(expected[i], MainView.mode);
			// After each mode is entered, the menu button must both return to draw mode and leave
			// the bar hidden.
			host.click(menu);
			assertEquals(MainView.MODE_DRAW, MainView.mode);
			assertShown(false, R.id.menu_bar);
		}
		// The Menu key shows the bar; after picking Navigation, a second Menu press hides it and
		// the mode is still expected to be draw.
		host.key(KeyEvent.KEYCODE_MENU, false);
		assertShown(true, R.id.menu_bar);
		host.click(host.button("Navigation"));
		host.key(KeyEvent.KEYCODE_MENU, false);
		assertShown(false, R.id.menu_bar);
		assertEquals(MainView.MODE_DRAW, MainView.mode);
	}

	@Test
	public void fingerDownHidesTheBarsAndShowsTheAd() {
		start(true, false);
		host.menu();
		host.key(KeyEvent.KEYCODE_VOLUME_UP, false); // shows the layer and alpha bars
		host.frames(5);
		assertShown(true, R.id.menu_bar, R.id.layer_bar, R.id.alpha_bar);
		assertShown(false, R.id.adView);
		host.touch(MotionEvent.ACTION_DOWN, 160, 150);
		assertShown(false, R.id.menu_bar, R.id.layer_bar, R.id.alpha_bar);
		assertShown(true, R.id.adView);
		// The finger is lifted so the gesture is complete before the Host stops.
		host.touch(MotionEvent.ACTION_UP, 160, 150);
	}

	@Test
	public void modeChangeShowsAFadingBanner() {
		start(true, false);
		TextView banner = (TextView) host.main.findViewById(R.id.mode_text);
		ShadowChoreographer.setPaused(true); // animation steps follow the host's frames
		host.menu("Navigation");
		assertEquals("HAND MODE", banner.getText().toString());
		host.frames(100); // into the 2 s fade in
		assertEquals(View.VISIBLE, banner.getVisibility());
		host.frames(150); // past the 1 s fade out
		assertEquals(View.GONE, banner.getVisibility());
	}

	@Test
	public void searchLongPressVibratesOnlyWhenOn() {
		// Two passes with a fresh Host each: vibration off expects 0 ms, then on expects 50 ms.
		// The first Host is stopped inside the loop and the second is left for the After method.
		for (boolean on : new boolean[] {false, true}) {
			start(on, false);
			host.key(KeyEvent.KEYCODE_SEARCH, true);
			assertEquals(on ? 50 : 0, shadowOf((Vibrator) host.main.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
			if (!on) host.stop();
		}
	}

	@Test
	public void tiltTurnsTheFatFingerOffset() {
		start(true, true); // Fat Finger offset 100 at angle offset 0
		SensorManager sensors = (SensorManager) host.main.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		host.controller.pause().resume(); // registers with the accelerometer now present
		float[][] tilts = {{0, 9.8f, 0}, {0, -9.8f, 0}}; // upright: offset up; upside down: offset down
		// Expected ink height for each tilt. The stroke runs at y 235, so a 20 px band around each
		// value must hold ink while the band from 225 to 245 stays empty.
		int[] inkY = {157, 313};
		for (int i = 0; i < 2; i++) {
			// One accelerometer reading goes to the registered listeners before each stroke, so
			// each stroke uses the latest tilt.
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(tilts[i]).build());
			line(235);
			assertTrue(ink(130, inkY[i] - 10, 190, inkY[i] + 10) > 0);
			assertEquals(0, ink(130, 225, 190, 245));
		}
	}

	/** A stroke of 21 points from x 120 to 200 at height y. */
	private void line(int y) {
		// Even indices hold x = 120 + 2i, so i from 0 to 40 gives 120 to 200 in steps of 4; odd
		// indices hold y.
		float[] xy = new float[42];
		for (int i = 0; i < 42; i++) xy[i] = i % 2 == 0 ? 120 + 2 * i : y;
		// Ten frames run after the stroke so it reaches the screen bitmap before ink reads it.
		host.stroke(xy).frames(10);
	}

	/**
	 * Counts pixels in the half-open box [x0, x1) × [y0, y1) that differ from the sample at (300,
	 * 20); a stroke reaching that sample point would skew every count.
	 */
	private int ink(int x0, int y0, int x1, int y1) {
		int bg = host.screen.getPixel(300, 20), n = 0;
		for (int y = y0; y < y1; y++)
			for (int x = x0; x < x1; x++)
				if (host.screen.getPixel(x, y) != bg) n++;
		return n;
	}
}
