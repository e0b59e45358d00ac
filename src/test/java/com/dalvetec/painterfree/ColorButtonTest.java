/*
 * Tests of the on-canvas colour, blend, size and pressure controls. Preferences are seeded before
 * Host starts so the wheels open in a known state. drag sends a full gesture to the main view, tap
 * sends a down and up to a dialog view, and line draws a stroke to check against. count and the
 * per-pixel loops then read the selected layer through LayersManager.image. The tests change
 * static Brush fields, so the starting values are captured per instance and restored in stop().
 */
package com.dalvetec.painterfree;

import static org.junit.Assert.*;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import com.drabelio.sketch.ARGBWheelDialog;
import com.drabelio.sketch.BlendDialog;
import com.drabelio.sketch.ColorButton;
import com.drabelio.sketch.LayersManager;
import com.drabelio.sketch.PaintManager;
import com.drabelio.sketch.Pressure;
import com.drabelio.sketch.brushes.Brush;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The on-canvas ColorButton (320x470 screen): colour button centred at (36,434), blend toggle at
 * (97,443), size button at (284,434), pressure toggle at (223,443); both quarter wheels have radius
 * 256 around (32,438) and (288,438). Screen points map to layer pixels by about x/0.78.
 */
@RunWith(RobolectricTestRunner.class)
public class ColorButtonTest {

	private Host host;

	/**
	 * JUnit creates a new instance for each test, so these fields hold the static brush settings
	 * from before the test. stop() can then put them back.
	 */
	private final int bright = Brush.bright, smudge = Brush.smudgeStrength;

	@After
	public void stop() {
		if (host != null) host.stop();
		Brush.bright = bright;
		Brush.smudgeStrength = smudge;
	}

	static SharedPreferences prefs() {
		// Robolectric's application context gives the default preferences the app itself reads, so
		// tests can seed and check them.
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** A gesture on the screen through the given points. */
	private void drag(float... xy) {
		host.touch(MotionEvent.ACTION_DOWN, xy[0], xy[1]);
		// The moves start at the second pair. A single pair is therefore a down and an up with no
		// move, which is a tap.
		for (int i = 2; i < xy.length; i += 2) host.touch(MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]);
		host.touch(MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]);
		// Three frames let the app process the gesture before the assertions run.
		host.frames(3);
	}

	/** A horizontal stroke at screen row y, in 10 px steps. */
	static void line(Host host, int x0, int x1, int y) {
		// One point every 10 px, counting both ends. For example, 60..200 gives 15 points in a
		// 30-slot array.
		float[] xy = new float[((x1 - x0) / 10 + 1) * 2];
		for (int i = 0; i < xy.length; i += 2) {
			// i counts array slots, two per point, so i * 5 advances x by 10 per point. Slot 4 is
			// the third point, at x0 + 20.
			xy[i] = x0 + i * 5;
			xy[i + 1] = y;
		}
		host.stroke(xy);
	}

	/** Pixels of the selected layer near the given colour (each channel within 100), not clear. */
	static int count(int rgb, int x0, int x1, int y0, int y1) {
		int n = 0;
		for (int y = y0; y < y1; y++)
			for (int x = x0; x < x1; x++) {
				int c = LayersManager.image.getPixel(x, y);
				// Requiring alpha above 0 stops clear pixels, whose channels read as 0, from
				// matching a dark target such as black.
				if (Color.alpha(c) > 0 && Math.abs(Color.red(c) - Color.red(rgb)) < 100
						&& Math.abs(Color.green(c) - Color.green(rgb)) < 100
						&& Math.abs(Color.blue(c) - Color.blue(rgb)) < 100) n++;
			}
		return n;
	}

	private static void tap(View v, float x, float y) {
		// Both events share one timestamp, so the press has zero length.
		long t = SystemClock.uptimeMillis();
		for (int a : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			MotionEvent e = MotionEvent.obtain(t, t, a, x, y, 0);
			v.dispatchTouchEvent(e);
			e.recycle();
		}
	}

	@Test
	public void colourButtonTapPicksColourFromWheel() {
		// Hue 4/6 is 240 degrees, which is blue. These values are committed before new Host(), so
		// the wheel opens with them.
		prefs().edit().putFloat(ColorButton.PREF_HUE, 4 / 6f).putFloat(ColorButton.PREF_SATURATION, 1)
				.putFloat(ColorButton.PREF_BRIGHT, 0.5f).putFloat(ColorButton.PREF_ALPHA, 1).commit();
		host = new Host();
		// A drag with no move on the colour button acts as a tap and opens the colour wheel
		// dialog.
		drag(36, 434);
		ARGBWheelDialog wheel = (ARGBWheelDialog) ShadowDialog.getLatestDialog();
		assertEquals(4 / 6f, wheel.getHue(), 1e-4);
		assertEquals(1f, wheel.getFade(), 1e-4);
		View v = wheel.findViewById(R.id.colorwheel);
		// the display draws the dialog between touches (the wheel builds its paints in onDraw)
		Canvas screen = new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888));
		v.draw(screen);
		// the hue ring (radius 80 on this 320 px wheel) at 120 degrees is green; then the centre
		float cx = v.getWidth() / 2f, cy = v.getHeight() / 2f;
		// 80 times cos and sin of 120 degrees gives (-40, 69.28). Screen y grows downward.
		tap(v, cx - 40, cy + 69.28f);
		v.draw(screen);
		// A tap at the centre confirms the choice and closes the dialog.
		tap(v, cx, cy);
		host.frames(2);
		assertFalse(wheel.isShowing());
		int c = PaintManager.color;
		// Each channel is allowed 5 of slack from pure green.
		assertTrue(Color.red(c) < 5 && Color.green(c) > 250 && Color.blue(c) < 5);
		assertEquals(255, PaintManager.alpha);
		assertEquals(c, prefs().getInt(ColorButton.PREF_COLOR, 0));
		// 1/3 of a turn is 120 degrees, the green hue just tapped.
		assertEquals(1f / 3, prefs().getFloat(ColorButton.PREF_HUE, 0), 0.01);
		line(host, 60, 260, 150);
		// At about x/0.78, screen 60..260 on row 150 maps to roughly layer 77..333 on row 192. The
		// counted columns 70..330 and rows 180..204 therefore lie inside the stroke.
		assertTrue(count(Color.GREEN, 70, 330, 180, 205) > 500);
	}

	@Test
	public void saturationArcPicksTheSaturationUnderTheFinger() {
		prefs().edit().putFloat(ColorButton.PREF_HUE, 1 / 3f).putFloat(ColorButton.PREF_SATURATION, 1)
				.putFloat(ColorButton.PREF_BRIGHT, 0.5f).putFloat(ColorButton.PREF_ALPHA, 1).commit();
		host = new Host();
		drag(36, 434);
		View v = ShadowDialog.getLatestDialog().findViewById(R.id.colorwheel);
		Canvas screen = new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888));
		v.draw(screen);
		float cx = v.getWidth() / 2f, cy = v.getHeight() / 2f;
		tap(v, cx, cy - 125); // the saturation arc straight up: its middle, 0.5
		v.draw(screen);
		tap(v, cx, cy);
		host.frames(2);
		int c = PaintManager.color;
		// The expected values match HSL with lightness 0.5 and saturation 0.5: 0.25 and 0.75 of
		// 255 give about 63 and 191.
		assertEquals(63, Color.red(c), 3);
		assertEquals(191, Color.green(c), 3);
		assertEquals(63, Color.blue(c), 3);
	}

	@Test
	public void dragIntoWheelSweepsShadeOpacityAndBlendStrength() {
		host = new Host();
		// 22.5 degrees above the horizontal: three quarters down the white-hue-black ramp
		drag(36, 434, 171, 381);
		int c = PaintManager.color;
		// With the default red, three quarters of the way along white, then red, then black leaves
		// only red at about half strength, 127. Green and blue stay 0.
		assertTrue(Color.red(c) > 110 && Color.red(c) < 145 && Color.green(c) == 0 && Color.blue(c) == 0);
		assertEquals(c, prefs().getInt(ColorButton.PREF_COLOR, 0));
		ColorButton.wheelMode = 1; // Settings › colour-wheel sweep: opacity
		drag(36, 434, 171, 381);
		// 1 minus the 0.75 ramp position is 0.25, so alpha becomes 63. The RGB value from the
		// first drag is kept.
		assertEquals(63, PaintManager.alpha, 2);
		assertEquals(c & 0xffffff, PaintManager.color & 0xffffff);
		drag(97, 443); // blend on
		drag(36, 434, 132, 338); // 45 degrees: half strength
		// Half of 255 truncates to 127, with 3 of slack.
		assertEquals(127, Brush.blendStrength, 3);
	}

	@Test
	public void dragBeyondWheelPicksColourUnderFinger() {
		host = new Host();
		// Fills the bottom layer with a known green. The new layer added above it stays clear.
		LayersManager.image.eraseColor(Color.rgb(0, 160, 80));
		host.menu("Layers", "New"); // a clear layer above: the colour comes from the layer below
		host.click(host.main.findViewById(R.id.menu_button));
		// Ten frames let the menu actions finish before the selected layer is checked.
		host.frames(10);
		assertEquals(1, LayersManager.selected);
		// The drag ends about 431 px from the wheel centre (32,438), beyond the 256 radius, so it
		// samples the image colour under the finger.
		drag(36, 434, 300, 100);
		// OR-ing in full alpha compares the RGB only, since opacity is kept separately in
		// PaintManager.alpha.
		assertEquals(Color.rgb(0, 160, 80), PaintManager.color | 0xff000000);
		// Screen (300,100) maps to about layer (385,128), which falls inside this blue rectangle
		// on the selected layer.
		new Canvas(LayersManager.image).drawRect(300, 0, 408, 200, paint(Color.BLUE));
		drag(36, 434, 300, 100);
		assertEquals(Color.BLUE, PaintManager.color | 0xff000000);
		// Sampling leaves opacity at the default 0.5 preference times 255, truncated to 127.
		assertEquals(127, PaintManager.alpha);
	}

	@Test
	public void blendToggleSmudgesCanvasColour() {
		host = new Host();
		// This drag with no move taps the blend toggle on. The next tap on the colour button then
		// opens the blend dialog instead of the colour wheel.
		drag(97, 443);
		assertTrue(Brush.blend);
		drag(36, 434);
		BlendDialog dialog = (BlendDialog) ShadowDialog.getLatestDialog();
		View v = dialog.findViewById(R.id.blendwheel);
		v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)));
		float cx = v.getWidth() / 2f, cy = v.getHeight() / 2f;
		tap(v, cx + 71.7f, cy + 102.4f); // brightness arc at 55 degrees: 0.25
		tap(v, cx, cy - 125); // smudge arc straight up: 0.5
		tap(v, cx, cy);
		host.frames(2);
		assertFalse(dialog.isShowing());
		// The dialog's choices, 0.25 and 0.5, are expected in the brush fields as 5 and 47, with 1
		// of slack.
		assertEquals(5, Brush.bright, 1);
		assertEquals(47, Brush.smudgeStrength, 1);
		// Screen 100..260 maps to about layer 128..333, so the stroke starts on blue and drags it
		// past column 200.
		new Canvas(LayersManager.image).drawRect(0, 0, 200, 600, paint(Color.BLUE));
		line(host, 100, 260, 150);
		// No red anywhere means the brush laid only smudged canvas colour, not the default red
		// paint.
		assertEquals(0, count(Color.RED, 0, 408, 150, 230));
		assertTrue(count(Color.BLUE, 210, 330, 180, 205) > 50);
		drag(97, 443);
		assertFalse(Brush.blend);
	}

	static Paint paint(int color) {
		Paint p = new Paint();
		p.setColor(color);
		return p;
	}

	@Test
	public void dragOutOfSizeButtonSetsBrushSize() {
		host = new Host();
		line(host, 60, 260, 100);
		drag(284, 434, 188, 338); // 45 degrees: size 50
		assertEquals(50, PaintManager.width, 1);
		line(host, 60, 260, 300);
		int thin = 0, wide = 0;
		// Column 200 crosses both strokes, at about layer rows 128 and 385. Row 250 separates
		// them.
		for (int y = 0; y < 600; y++) {
			if (Color.alpha(LayersManager.image.getPixel(200, y)) > 0) {
				if (y < 250) thin++; else wide++;
			}
		}
		// The wide stroke must cover more than four times as many rows as the thin one.
		assertTrue(thin > 3 && wide > 4 * thin);
	}

	/** A light (pressure 0.3) horizontal stroke at screen row y; returns the painted pixels it adds. */
	private int lightStroke(int y) {
		// The count before the stroke is taken so that only the pixels this stroke adds are
		// returned.
		int before = count(PaintManager.color, 0, 408, 0, 600);
		long t0 = SystemClock.uptimeMillis();
		for (int i = 0; i <= 20; i++) {
			int a = i == 0 ? MotionEvent.ACTION_DOWN : i == 20 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// Pressure is 0.3 and size 1. All 21 events share downTime t0, so they form one
			// gesture from x 60 to 260.
			MotionEvent e = MotionEvent.obtain(t0, SystemClock.uptimeMillis(), a, 60 + i * 10, y, 0.3f, 1f, 0, 1f, 1f, 0, 0);
			host.view.dispatchTouchEvent(e);
			e.recycle();
			// One frame after each event lets the app process each sample before the next.
			host.frames(1);
		}
		host.frames(10);
		return count(PaintManager.color, 0, 408, 0, 600) - before;
	}

	@Test
	public void pressureToggleMakesLightStrokesFaint() {
		host = new Host();
		int off = lightStroke(100);
		drag(223, 443);
		assertTrue(Pressure.on);
		int on = lightStroke(300);
		// With pressure on, the light stroke must paint less than a third of what the same stroke
		// painted without it. The two rows, 100 and 300, keep the strokes from overlapping.
		assertTrue(on * 3 < off);
		drag(223, 443);
		assertFalse(Pressure.on);
	}
}
