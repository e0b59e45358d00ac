/*
 * Tests the layers menu under Robolectric by resetting LayersManager's static layer list,
 * selection and background and the static modes, then driving a Host through strokes and menu-bar
 * buttons chosen by label. Layer contents are compared through ink() statistics rather than exact
 * pixels, so small antialiasing differences pass. Every layer action is followed by idle(), which
 * waits until MainView.touch is true again before any frame is drawn. paint() leaves the menu to
 * draw and reopens Layers afterwards, so each test starts its checks from the layers menu.
 */
package com.dalvetec.painterfree;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabelio.sketch.Camera;
import com.drabelio.sketch.LayersManager;
import com.drabelio.sketch.MainView;
import com.drabelio.sketch.brushes.Hand;
import com.drabelio.sketch.brushes.Transformer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LayersTest {

	private Host host;

	/**
	 * These fields are static, so without this reset one test's layers, selection and modes would
	 * carry over into the next test in the same run.
	 */
	@Before
	public void start() {
		// a fresh data dir each test, as a fresh install: a new process would start with these
		LayersManager.layers.clear();
		LayersManager.selected = 0;
		LayersManager.background = Color.WHITE;
		MainView.mode = MainView.MODE_DRAW;
		Hand.mode = Hand.NORMAL;
		// The Host is built only after the reset, so the activity starts from these values.
		host = new Host();
	}

	@After
	public void stop() {
		host.stop();
	}

	/** {painted pixels, mean x, mean y, mean alpha, sd x, sd y} of a bitmap, sampled every 2 px. */
	static float[] ink(Bitmap b) {
		// Only every second pixel in each direction is sampled, and a pixel counts as painted when
		// its alpha is above 20; n is the sampled count, not the true pixel count.
		float n = 0, sx = 0, sy = 0, sa = 0, sxx = 0, syy = 0;
		for (int y = 0; y < b.getHeight(); y += 2)
			for (int x = 0; x < b.getWidth(); x += 2) {
				int a = Color.alpha(b.getPixel(x, y));
				if (a > 20) { n++; sx += x; sy += y; sa += a; sxx += x * x; syy += y * y; }
			}
		// A blank bitmap gives all zeros, which lets tests assert that element 0 equals 0 for an
		// empty layer.
		if (n == 0) return new float[6];
		float mx = sx / n, my = sy / n;
		// Standard deviation is sqrt(mean of squares minus squared mean): painted samples at x =
		// 100 and 102 give mean 101 and sqrt(10202 − 10201) = 1.
		return new float[] {n, mx, my, sa / n, (float) Math.sqrt(sxx / n - mx * mx), (float) Math.sqrt(syy / n - my * my)};
	}

	static float[] layer(int i) {
		return ink(LayersManager.getLayer(i));
	}

	private void layers() {
		host.menu("Layers");
		idle();
	}

	private void click(String label) {
		host.button(label).performClick();
		idle();
	}

	/**
	 * Waits for the app's worker: its progress (msg 8 .. msg 9) blocks touch meanwhile. As on a
	 * device, no frame is drawn meanwhile (a frame would share the layer's Paint with the worker).
	 */
	private void idle() {
		// At least five rounds run even when touch is already true, so a worker that has not yet
		// cleared it gets time to start; the loop gives up after 1000 rounds of 20 ms.
		for (int i = 0; i < 1000 && (i < 5 || !MainView.touch); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// Frames are drawn only after the wait ends, so no frame overlaps the worker.
		host.frames(3);
	}

	/** Leaves layers mode (Menu button), paints a stroke on the selected layer, comes back. */
	private void paint(float x0, float y0, float x1, float y1) {
		// The menu button is clicked first only when mode is 2.
		if (MainView.mode == 2) {
			host.click(host.main.findViewById(R.id.menu_button));
		}
		float[] xy = new float[16];
		for (int i = 0; i < 8; i++) {
			// Dividing by 7 spreads eight points so the first is (x0, y0) and the last is exactly
			// (x1, y1).
			xy[2 * i] = x0 + (x1 - x0) * i / 7;
			xy[2 * i + 1] = y0 + (y1 - y0) * i / 7;
		}
		host.stroke(xy);
		layers();
	}

	private void confirm() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Delete only opens this dialog; the layer is removed once its positive button is pressed.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void newDuplicateAndLimit() {
		paint(100, 300, 300, 380);
		float[] a = layer(0);
		assertTrue(a[0] > 50);
		click("Duplicate");
		assertEquals(2, LayersManager.layers.size());
		assertArrayEquals(a, layer(1), 0.01f);
		click("New"); // above the selected layer 0, below the copy
		assertEquals(3, LayersManager.layers.size());
		assertEquals(1, LayersManager.selected);
		assertEquals(0, layer(1)[0], 0);
		assertArrayEquals(a, layer(0), 0.01f);
		assertArrayEquals(a, layer(2), 0.01f);
		// From three layers, four presses reach only six, so the fourth is refused with the toast.
		for (int i = 0; i < 4; i++) click("New");
		assertEquals(6, LayersManager.layers.size());
		assertEquals("Cannot add more layers.", ShadowToast.getTextOfLatestToast());
		click("Duplicate");
		assertEquals(6, LayersManager.layers.size());
	}

	@Test
	public void moveUpAndDown() {
		paint(100, 300, 300, 380);
		float[] a = layer(0);
		click("New");
		// The selection follows the moved layer, so the empty layer ends at index 0 under the
		// painted one.
		click("Move Down");
		assertEquals(0, LayersManager.selected);
		assertEquals(0, layer(0)[0], 0);
		assertArrayEquals(a, layer(1), 0.01f);
		click("Move Up");
		assertEquals(1, LayersManager.selected);
		assertArrayEquals(a, layer(0), 0.01f);
		assertEquals(0, layer(1)[0], 0);
	}

	@Test
	public void deleteAfterConfirmation() {
		paint(100, 300, 300, 380);
		float[] a = layer(0);
		click("New");
		click("Move Down");
		click("Delete");
		assertEquals(2, LayersManager.layers.size()); // not yet confirmed
		confirm();
		assertEquals(1, LayersManager.layers.size());
		assertArrayEquals(a, layer(0), 0.01f);
		// Deleting the only layer keeps one layer but leaves it empty.
		click("Delete");
		confirm();
		assertEquals(1, LayersManager.layers.size());
		assertEquals(0, ink(LayersManager.image)[0], 0);
	}

	@Test
	public void visibleToggle() {
		paint(100, 300, 300, 380);
		// dark() reads the composed screen, so hiding the layer must lower the count and showing
		// it must restore it exactly.
		int before = dark(host.screen);
		click("Visible");
		assertFalse(LayersManager.getSelected().visible);
		assertTrue(dark(host.screen) < before);
		click("Visible");
		assertTrue(LayersManager.getSelected().visible);
		assertEquals(before, dark(host.screen), 0);
	}

	/** Non-white pixels of the screen. */
	static int dark(Bitmap b) {
		int n = 0;
		for (int y = 0; y < b.getHeight(); y += 2)
			for (int x = 0; x < b.getWidth(); x += 2)
				if ((b.getPixel(x, y) & 0xffffff) != 0xffffff && Color.alpha(b.getPixel(x, y)) == 255) n++;
		return n;
	}

	/** The n-th menu-bar button with the given label (both flips are labelled "Flip"). */
	private View button(String label, int n) {
		ViewGroup bar = (ViewGroup) host.main.findViewById(R.id.menu_container);
		for (int i = 0; i < bar.getChildCount(); i++) {
			ViewGroup item = (ViewGroup) bar.getChildAt(i);
			// Because of &&, n is decremented only on a matching label, so n = 1 returns the
			// second "Flip".
			if (((TextView) item.getChildAt(1)).getText().toString().equals(label) && n-- == 0) {
				return item.getChildAt(0);
			}
		}
		throw new AssertionError(label);
	}

	@Test
	public void opacityBarAndMergeDown() {
		paint(60, 150, 150, 150);
		click("New");
		paint(60, 300, 150, 300);
		float[] b = layer(1);
		// The rounded mean of layer 1's stroke, in layer pixels, is sampled again after the merge.
		int x = Math.round(b[1]), y = Math.round(b[2]);
		View bar = host.main.findViewById(R.id.alpha_bar);
		assertEquals(View.VISIBLE, bar.getVisibility());
		ImageView thumb = (ImageView) ((ViewGroup) host.main.findViewById(R.id.layer_container)).getChildAt(0);
		Drawable before = thumb.getDrawable();
		long t = SystemClock.uptimeMillis();
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
			// The event goes straight to the bar, so x is relative to it; half the bar's width
			// must give opacity 0.5.
			MotionEvent e = MotionEvent.obtain(t, t, action, bar.getWidth() / 2f, 5, 0);
			bar.dispatchTouchEvent(e);
			e.recycle();
			if (action == MotionEvent.ACTION_MOVE) assertEquals(0.5f, LayersManager.getSelected().opacity, 0.01f);
		}
		host.frames(5);
		assertNotSame(before, thumb.getDrawable()); // msg 21 refreshed the thumbnail
		click("Merge Down");
		assertEquals(1, LayersManager.layers.size());
		assertTrue(layer(0)[0] > b[0]);
		int a = Color.alpha(LayersManager.image.getPixel(x, y));
		// At opacity 0.5, a fully opaque stroke merges to alpha near 128, hence the 100 to 160
		// window.
		assertTrue("alpha " + a, a > 100 && a < 160);
	}

	@Test
	public void blendModeComposites() {
		paint(60, 150, 150, 150);
		float[] a = layer(0);
		click("New");
		paint(60, 300, 150, 300); // disjoint: Lock Transparency hides it
		int screen = dark(host.screen);
		host.click(host.button("Blend Mode"));
		// Index 7 in the list is the item the next lines check by its stored blendMode and by the
		// button's new label.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(7);
		host.frames(10);
		assertEquals(15, LayersManager.getSelected().blendMode);
		assertEquals("Lock Transparency", ((TextView) host.button("Blend Mode")).getText().toString());
		assertTrue(dark(host.screen) < screen);
		click("Merge Down");
		assertEquals(1, LayersManager.layers.size());
		// The upper stroke lies only where layer 0 is transparent, so with Lock Transparency the
		// merge leaves layer 0's ink unchanged.
		assertArrayEquals(a, layer(0), 0.01f);
	}

	@Test
	public void layerBarAndVolumeKeys() {
		paint(60, 150, 150, 150);
		float[] a = layer(0);
		click("New");
		ViewGroup thumbs = (ViewGroup) host.main.findViewById(R.id.layer_container);
		assertEquals(2, thumbs.getChildCount());
		// Thumbnails are listed top layer first, so child 1 is the bottom layer.
		thumbs.getChildAt(1).performClick(); // the bottom layer
		idle();
		assertEquals(0, LayersManager.selected);
		assertArrayEquals(a, ink(LayersManager.image), 0.01f);
		host.click(host.main.findViewById(R.id.menu_button)); // hides the layer bar
		assertEquals(View.GONE, host.main.findViewById(R.id.layer_bar).getVisibility());
		// Volume up selects the layer above and shows the layer bar again even though it was
		// hidden.
		key(KeyEvent.KEYCODE_VOLUME_UP);
		assertEquals(1, LayersManager.selected);
		assertEquals(0, ink(LayersManager.image)[0], 0);
		assertEquals(View.VISIBLE, host.main.findViewById(R.id.layer_bar).getVisibility());
		assertEquals("Moved Up a layer.", ShadowToast.getTextOfLatestToast());
		key(KeyEvent.KEYCODE_VOLUME_DOWN);
		assertEquals(0, LayersManager.selected);
		assertArrayEquals(a, ink(LayersManager.image), 0.01f);
		assertEquals("Moved Down a Layer.", ShadowToast.getTextOfLatestToast());
	}

	private void key(int code) {
		// Unlike Host.key, this goes through the activity's dispatchKeyEvent rather than calling
		// onKeyDown directly.
		host.main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		host.main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		idle();
	}

	@Test
	public void backgroundColour() {
		layers();
		host.click(host.button("Background"));
		Dialog d = ShadowDialog.getLatestDialog();
		View wheel = d.findViewById(R.id.colorwheel);
		long t = SystemClock.uptimeMillis();
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
			MotionEvent e = MotionEvent.obtain(t, t, action, wheel.getWidth() / 2f, wheel.getHeight() / 2f, 0);
			wheel.dispatchTouchEvent(e);
			e.recycle();
		}
		host.frames(5);
		int black = Color.BLACK; // the wheel starts at brightness 1
		// The centre touch is expected to pick black, which must reach LayersManager, the saved
		// preference and the drawn background.
		assertEquals(black, LayersManager.background);
		assertEquals(black, PreferenceManager.getDefaultSharedPreferences(host.main).getInt("PREF_LAYER_COLOR", 0));
		assertEquals(black, host.screen.getPixel(host.screen.getWidth() / 2, host.screen.getHeight() / 3));
	}

	@Test
	public void flipHorizontalAndVertical() {
		paint(60, 150, 150, 150);
		float[] a = layer(0);
		click("Flip");
		float[] h = layer(0);
		// A horizontal flip keeps the pixel count within 5% and mirrors the mean x about the
		// width: for a width of 320, a mean of 105 becomes 215.
		assertEquals(a[0], h[0], a[0] / 20);
		assertEquals(Camera.image_w - a[1], h[1], 3);
		assertEquals(a[2], h[2], 3);
		// The second "Flip" button flips vertically, so mean x stays at h's value and mean y
		// mirrors about the image height.
		button("Flip", 1).performClick();
		idle();
		float[] v = layer(0);
		assertEquals(h[1], v[1], 3);
		assertEquals(Camera.image_h - a[2], v[2], 3);
	}

	/** A two-finger gesture: both down at p, moved to q in steps, both up. */
	private void pinch(float[] p, float[] q) {
		long t = SystemClock.uptimeMillis();
		touch2(t, MotionEvent.ACTION_DOWN, 1, p);
		// The pointer index 1 is shifted into the action, which adds the second finger; p holds
		// the first finger in p[0..1] and the second in p[2..3].
		touch2(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, p);
		for (int s = 1; s <= 5; s++) {
			float[] r = new float[4];
			// Step s = 5 lands exactly on q, so the last move matches the positions used for the
			// lift.
			for (int k = 0; k < 4; k++) r[k] = p[k] + (q[k] - p[k]) * s / 5;
			touch2(t, MotionEvent.ACTION_MOVE, 2, r);
		}
		touch2(t, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, q);
		touch2(t, MotionEvent.ACTION_UP, 1, q);
	}

	private void touch2(long down, int action, int n, float[] xy) {
		MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[n];
		for (int k = 0; k < n; k++) {
			pp[k] = new MotionEvent.PointerProperties();
			pp[k].id = k;
			pc[k] = new MotionEvent.PointerCoords();
			pc[k].x = xy[2 * k];
			pc[k].y = xy[2 * k + 1];
			pc[k].pressure = 1;
		}
		// Every event shares the same down time, so the view sees them as one gesture.
		MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, n, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0);
		host.view.dispatchTouchEvent(e);
		e.recycle();
		host.frames(1);
	}

	@Test
	public void panAndTransform() {
		paint(100, 200, 200, 200);
		float[] a = layer(0);
		int ty = Camera.ty;
		host.stroke(160, 260, 160, 300, 160, 340); // Transform off: one finger pans
		// An 80 px screen drag moves ty by 80 / zoom image units; the tolerance of 21 allows for
		// the snap to 0.
		assertEquals(ty + 80 / Camera.zoom, Camera.ty, 21); // |ty| < 20 snaps to 0
		assertArrayEquals(a, layer(0), 0.01f);

		click("Transform");
		assertTrue(MainView.transform);
		// While Transform is on, the stroke moves the layer, but the bitmap changes only when
		// Transform is pressed again.
		host.stroke(160, 300, 180, 320, 200, 340); // moves the layer, committed by Transform
		assertArrayEquals(a, layer(0), 0.01f);
		click("Transform");
		float[] m = layer(0);
		assertEquals(a[1] + 40 / Camera.zoom, m[1], 3);
		assertEquals(a[2] + 40 / Camera.zoom, m[2], 3);

		click("Transform"); // two fingers about the stroke, now at (190, 320): twice the spread, turned a quarter
		// The fingers go from 80 px apart horizontally to 160 px apart vertically, so the spread
		// doubles and turns a quarter: the new vertical sd must exceed 1.6 times the old
		// horizontal sd.
		pinch(new float[] {150, 320, 230, 320}, new float[] {190, 240, 190, 400});
		click("Transform");
		float[] r = layer(0);
		assertTrue(r[5] > 1.6f * m[4] && r[4] < m[4] / 2);

		// Transform is turned on again and the menu button then leaves layers mode, which must
		// drop the pending move, reset the matrix and keep the layer as r.
		click("Transform"); // leaving layers mode discards
		host.stroke(160, 300, 180, 320, 200, 340);
		host.click(host.main.findViewById(R.id.menu_button));
		assertFalse(MainView.transform);
		assertTrue(Transformer.matrix.isIdentity());
		assertArrayEquals(r, ink(LayersManager.image), 0.01f);
	}
}
