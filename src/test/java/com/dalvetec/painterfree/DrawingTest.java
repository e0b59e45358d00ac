package com.dalvetec.painterfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.drabelio.sketch.BrushManager;
import com.drabelio.sketch.BrushPicker;
import com.drabelio.sketch.Camera;
import com.drabelio.sketch.LayersManager;
import com.drabelio.sketch.brushes.TouchFilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Strokes with every stock brush, the picker's order, and the touch filter. */
@RunWith(RobolectricTestRunner.class)
public class DrawingTest {

	/** Every other pixel of every other row of the selected layer. */
	private static int[] sample() {
		Bitmap b = LayersManager.image;
		int w = (b.getWidth() + 1) / 2, h = (b.getHeight() + 1) / 2;
		int[] px = new int[w * h];
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				px[y * w + x] = b.getPixel(2 * x, 2 * y);
		return px;
	}

	/** Sampled pixels of the selected layer in the paint's hue (red, the first-run colour). */
	private static int red() {
		int n = 0;
		for (int c : sample())
			if (Color.alpha(c) > 0 && Color.red(c) > Color.green(c) + 40 && Color.red(c) > Color.blue(c) + 40)
				n++;
		return n;
	}

	/** Taps ColorButton's brush button (the size button, mirrored to the bottom right) and returns the picker's tiles. */
	static LinearLayout openPicker(Host host) {
		int base = Math.min(Math.min(Camera.screen_w, 460), Camera.screen_h);
		int bh = base / 4, bw = bh * 352 / 211;
		float x = Camera.screen_w - 0.27272728f * bw, y = Camera.screen_h - 0.44549763f * bh;
		host.touch(MotionEvent.ACTION_DOWN, x, y);
		host.touch(MotionEvent.ACTION_UP, x, y);
		assertTrue(ShadowDialog.getLatestDialog() instanceof BrushPicker);
		return (LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.stroke_layout);
	}

	/** Taps the k-th stock tile (0 = Pencil); the last tile is "Create New Brush". */
	static void pick(Host host, LinearLayout tiles, int k) {
		View tile = tiles.getChildAt(tiles.getChildCount() - 22 + k);
		long t = SystemClock.uptimeMillis();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			MotionEvent e = MotionEvent.obtain(t, t, action, 10, 10, 0);
			tile.dispatchTouchEvent(e);
			e.recycle();
		}
		host.frames(2);
	}

	@Test
	public void everyStockBrushPaintsTheLayer() {
		Host host = new Host();
		try {
			List<Integer> types = new ArrayList<Integer>();
			for (int k = 0; k <= 20; k++) {
				pick(host, openPicker(host), k);
				types.add(BrushManager.type);
				int[] before = sample();
				host.stroke(jitter(40, 30 + k * 18, 20));
				int[] after = sample();
				int changed = 0, near = 0;
				for (int i = 0; i < after.length; i++)
					if (after[i] != before[i]) {
						changed++;
						int c = after[i];
						if (Math.max(255 - Color.red(c), Math.max(Color.green(c), Color.blue(c))) < 64)
							near++;
					}
				// most of the pixels a stroke changes are near the paint colour
				assertTrue("brush " + BrushManager.type + ": " + near + " of " + changed, near > 100 && 2 * near > changed);
			}
			assertEquals(Arrays.asList(41, 0, 1, 2, 3, 4, 5, 6, 21, 22, 23, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39), types);
		} finally {
			host.stop();
		}
	}

	@Test
	public void pickerOrdersStockBrushesByUse() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt("PREF_BRUSH_COUNT_12", 2).putInt("PREF_BRUSH_COUNT_5", 1).putInt("PREF_BRUSH_COUNT_19", 1).commit();
		Host host = new Host();
		try {
			List<Integer> types = new ArrayList<Integer>();
			for (int k : new int[] { 1, 3, 2, 3, 4 }) {
				pick(host, openPicker(host), k);
				types.add(BrushManager.type);
			}
			// Marker (12) leads; Tube (19) ties with Standard 5 and follows it, then overtakes it by use
			assertEquals(Arrays.asList(31, 38, 38, 4, 0), types);
		} finally {
			host.stop();
		}
	}

	@Test
	public void touchFilterDropsCloseMoves() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("PREF_TOUCH_ACTIVE", true).putInt("PREF_LAZY_FILTER", 100).commit();
		Host host = new Host();
		try {
			host.stroke(jitter(60, 100, 5)); // every move within 100 px of the last one kept
			assertEquals(0, red());
			host.stroke(jitter(20, 200, 60));
			int far = red();
			assertTrue(far > 100);
			TouchFilter.active = false; // BrushDialog's Touch Filter toggle
			host.stroke(jitter(60, 300, 5));
			assertTrue(red() > far + 100);
		} finally {
			host.stop();
		}
	}

	/** A 13-point zigzag stroke going right from (x, y) in the given steps. */
	private static float[] jitter(float x, float y, float step) {
		float[] xy = new float[26];
		for (int i = 0; i < 13; i++) {
			xy[2 * i] = x + step * i;
			xy[2 * i + 1] = y + (i % 2) * 3;
		}
		return xy;
	}
}
