package com.dalvetec.painterfree;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.preference.CheckBoxPreference;

import com.drabelio.sketch.Camera;
import com.drabelio.sketch.LayersManager;
import com.drabelio.sketch.brushes.CircleGuide;
import com.drabelio.sketch.brushes.LineGuide;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Guides: line and ellipse guides with their handles, strokes snapping to them, and their settings. */
@RunWith(RobolectricTestRunner.class)
public class GuidesTest {

	private Host host;

	@Before
	public void start() {
		host = new Host();
	}

	@After
	public void stop() {
		host.stop();
	}

	/** Drags from (x0, y0) to (x1, y1) in four steps. */
	private void drag(double x0, double y0, double x1, double y1) {
		float[] xy = new float[10];
		for (int i = 0; i <= 4; i++) {
			xy[2 * i] = (float) (x0 + (x1 - x0) * i / 4);
			xy[2 * i + 1] = (float) (y0 + (y1 - y0) * i / 4);
		}
		host.stroke(xy);
	}

	/** A 13-point stroke from (x, y) by steps of (dx, dy). */
	private void stroke(double x, double y, double dx, double dy) {
		float[] xy = new float[26];
		for (int i = 0; i < 13; i++) {
			xy[2 * i] = (float) (x + dx * i);
			xy[2 * i + 1] = (float) (y + dy * i);
		}
		host.stroke(xy);
	}

	/** Layer pixels the last stroke changed, as x,y pairs in the guides' space (the fitted screen). */
	private float[] painted(Bitmap before) {
		Bitmap after = LayersManager.image;
		float[] xy = new float[after.getWidth() * after.getHeight() * 2];
		int n = 0;
		for (int y = 0; y < after.getHeight(); y++)
			for (int x = 0; x < after.getWidth(); x++)
				if (after.getPixel(x, y) != before.getPixel(x, y)) {
					xy[n++] = x * Camera.fullZoom;
					xy[n++] = y * Camera.fullZoom;
				}
		assertTrue(n > 200);
		return java.util.Arrays.copyOf(xy, n);
	}

	private boolean guideDrawnAt(int x, int y) {
		for (int dy = -2; dy <= 2; dy++)
			if (host.screen.getPixel(x, y + dy) != Color.WHITE) return true;
		return false;
	}

	@Test
	public void lineGuideHandlesAndSnapping() {
		assertFalse(guideDrawnAt(300, 235));
		host.menu("Guides", "Line"); // horizontal through (160, 235): move handle at +53 px, rotate at -53, remove at -106
		assertTrue(LineGuide.active);
		assertTrue(guideDrawnAt(300, 235));
		drag(213, 235, 213, 285); // move: down 50 px
		double a = Math.toRadians(-30), cx = 160, cy = 284;
		drag(107, 284, cx - 53 * Math.cos(a), cy - 53 * Math.sin(a)); // rotate to -30 degrees
		Bitmap before = LayersManager.image.copy(Bitmap.Config.ARGB_8888, false);
		stroke(300, cy + 140 * Math.tan(a) + 30, -20, -20 * Math.tan(a)); // 30 px below the guide
		float[] p = painted(before);
		for (int i = 0; i < p.length; i += 2) {
			double off = (p[i + 1] - cy) * Math.cos(a) - (p[i] - cx) * Math.sin(a); // distance from the guide
			assertEquals(0, off, 8);
		}
		drag(cx - 106 * Math.cos(a), cy - 106 * Math.sin(a), cx - 106 * Math.cos(a), cy - 106 * Math.sin(a)); // remove
		assertFalse(LineGuide.active);
	}

	@Test
	public void ellipseGuideHandlesAndSnapping() {
		assertFalse(guideDrawnAt(160, 129));
		host.menu("Guides", "Ellipse"); // circle of radius 106 about (160, 235); scale handle at (266, 129)
		assertTrue(CircleGuide.active);
		assertTrue(guideDrawnAt(160, 129));
		drag(266, 129, 286, 169); // scale: semi-axes 126 x 66
		double a = Math.toRadians(30), cos = Math.cos(a), sin = Math.sin(a);
		drag(286, 235, 160 + 126 * cos, 235 + 126 * sin); // rotate handle (end of the long axis) to 30 degrees
		drag(160 - 126 * cos, 235 - 126 * sin, 180 - 126 * cos, 265 - 126 * sin); // move handle: centre to (180, 265)
		Bitmap before = LayersManager.image.copy(Bitmap.Config.ARGB_8888, false);
		float[] xy = new float[26];
		for (int i = 0; i < 13; i++) { // an arc 1.25 times out, around the far side from the handles
			double t = 2 * Math.PI * (.65 + i * .01), u = 1.25 * 126 * Math.cos(t), v = 1.25 * 66 * Math.sin(t);
			xy[2 * i] = (float) (180 + u * cos - v * sin);
			xy[2 * i + 1] = (float) (265 + u * sin + v * cos);
		}
		host.stroke(xy);
		float[] p = painted(before);
		for (int i = 0; i < p.length; i += 2) {
			double dx = p[i] - 180, dy = p[i + 1] - 265, u = dx * cos + dy * sin, v = -dx * sin + dy * cos;
			assertEquals(1, Math.hypot(u / 126, v / 66), .1); // on the ellipse
		}
		drag(180 - 66 * sin, 265 + 66 * cos, 180 - 66 * sin, 265 + 66 * cos); // remove handle, end of the short axis
		assertFalse(CircleGuide.active);
	}

	@Test
	public void settingsOpenGuidePreferences() {
		host.menu("Guides", "Settings");
		Intent intent = shadowOf(host.main).getNextStartedActivity();
		assertEquals(GuidePreferences.class.getName(), intent.getComponent().getClassName());
		GuidePreferences prefs = Robolectric.buildActivity(GuidePreferences.class, intent).setup().get();
		assertTrue(((CheckBoxPreference) prefs.findPreference(GuidePreferences.PREF_SNAP_ON)).isChecked());
	}
}
