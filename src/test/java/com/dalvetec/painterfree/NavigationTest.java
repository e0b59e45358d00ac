/*
 * Checks the static Camera values (tx, ty, zoom, fullZoom) and screen pixels after hand-mode
 * strokes, key presses, timed taps and pinches built from raw multi-pointer MotionEvents. fingers
 * builds each event and dispatches it straight to the Host's view. The field down keeps the
 * ACTION_DOWN time so the later events of a gesture share it. pinch and the double-tap test chain
 * fingers calls in the order Android sends them. pause sleeps in real time and then steps frames,
 * because the app's timers do not follow the test clock.
 */
package com.dalvetec.painterfree;

import static org.junit.Assert.*;

import android.graphics.Color;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.drabelio.sketch.Camera;
import com.drabelio.sketch.MainView;
import com.drabelio.sketch.brushes.Hand;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Navigation: the camera follows hand, zoom, fit and key gestures. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

	/**
	 * Assigned inside each test, after any preferences it needs have been written.
	 */
	private Host host;
	/**
	 * Down time of the current gesture. It is set on ACTION_DOWN and passed as downTime on every
	 * later event until the next ACTION_DOWN.
	 */
	private long down;

	@Before
	public void freshProcess() {
		// a new process starts in draw mode; statics outlive the activity within this JVM
		MainView.mode = MainView.MODE_DRAW;
	}

	@After
	public void stop() {
		host.stop();
	}

	/** One touch event with a pointer per x,y pair; a POINTER_DOWN/UP concerns the last pair. */
	private void fingers(int action, float... xy) {
		// Pointer count is half the array length; with an odd length the last value is dropped.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
			coords[i].pressure = 1;
		}
		long now = SystemClock.uptimeMillis();
		if (action == MotionEvent.ACTION_DOWN) down = now;
		// For pointer down or up, the pointer index goes into the action's index bits. With two
		// pairs, index 1 is shifted in, so the second finger is the one going down or up.
		if (action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_UP)
			action |= (n - 1) << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		// Precision 1 and zero meta, button, edge, device, source and flags. The event is recycled
		// after dispatch, so the view must not keep a reference to it.
		MotionEvent e = MotionEvent.obtain(down, now, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		host.view.dispatchTouchEvent(e);
		e.recycle();
	}

	/** Two fingers go down at the first two pairs, move to the next two, and lift. */
	private void pinch(float x1, float y1, float x2, float y2, float tox1, float toy1, float tox2, float toy2) {
		fingers(MotionEvent.ACTION_DOWN, x1, y1);
		fingers(MotionEvent.ACTION_POINTER_DOWN, x1, y1, x2, y2);
		// Four move steps, each a quarter of the way, with one frame after each, so f ends at 1 on
		// the targets; for example 110 to 60 passes 97.5, 85, 72.5 and 60.
		for (int i = 1; i <= 4; i++) {
			float f = i / 4f;
			fingers(MotionEvent.ACTION_MOVE, x1 + (tox1 - x1) * f, y1 + (toy1 - y1) * f, x2 + (tox2 - x2) * f, y2 + (toy2 - y2) * f);
			host.frames(1);
		}
		// The second finger lifts first and then the first, the reverse of the down order.
		fingers(MotionEvent.ACTION_POINTER_UP, tox1, toy1, tox2, toy2);
		fingers(MotionEvent.ACTION_UP, tox1, toy1);
		host.frames(5);
	}

	/**
	 * The interruption is rethrown as an AssertionError so the callers need no throws clause.
	 */
	private void pause(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		host.frames(2);
	}

	/** The fit of the 408x600 canvas on the 320x470 screen, as at launch. */
	private void assertFit() {
		assertEquals(Camera.fullZoom, Camera.zoom, 0f);
		// The canvas is centred: integer division of the overflow gives -(408 − 320) / 2 = −44 for
		// tx and -(600 − 470) / 2 = −65 for ty.
		assertEquals(-(Camera.image_w - Camera.screen_w) / 2, Camera.tx);
		assertEquals(-(Camera.image_h - Camera.screen_h) / 2, Camera.ty);
		// The fitted canvas covers (50, 300) with white, while the first test expects black there
		// after panning.
		assertEquals(Color.WHITE, host.screen.getPixel(50, 300));
	}

	@Test
	public void handPansWithOneFingerAndZoomsWithTwo() {
		host = new Host();
		host.menu("Navigation");
		assertEquals(MainView.MODE_HAND, MainView.mode);
		assertEquals(Hand.NORMAL, Hand.mode);
		int tx = Camera.tx, ty = Camera.ty;
		float zoom = Camera.zoom;
		// The drag totals 100 px right and 150 px down; the camera must move by those distances
		// divided by zoom, within 1 for the int truncation.
		host.stroke(100, 100, 150, 150, 200, 250);
		assertEquals(tx + (int) (100 / zoom), Camera.tx, 1);
		assertEquals(ty + (int) (150 / zoom), Camera.ty, 1);
		assertEquals(Color.BLACK, host.screen.getPixel(50, 300)); // left of the moved canvas
		pinch(110, 300, 210, 300, 60, 300, 260, 300); // spread 100 -> 200 px
		// Doubling the finger spread adds 0.5 to the zoom rather than doubling it.
		assertEquals(zoom + .5f, Camera.zoom, 1e-4);
	}

	@Test
	public void fullscreenSearchLongPressAndHandHoldFitTheCanvas() {
		// Written before the Host so the activity reads fill as on at launch.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("PREF_FILL_ON", true).commit();
		host = new Host();
		host.menu("Navigation");
		assertFit();
		// Each stroke pans away from the fit so the next fit action has something to undo.
		host.stroke(100, 100, 200, 250);
		host.click(host.button("Fullscreen"));
		assertFit();
		host.stroke(100, 100, 200, 250);
		host.key(KeyEvent.KEYCODE_SEARCH, true);
		assertFit();
		host.stroke(100, 100, 200, 250);
		fingers(MotionEvent.ACTION_DOWN, 150, 150);
		pause(1300); // held for more than a second
		fingers(MotionEvent.ACTION_UP, 150, 150);
		host.frames(2);
		assertFit();
	}

	@Test
	public void searchKeyTogglesNavigationMenu() {
		host = new Host();
		View bar = host.main.findViewById(R.id.menu_bar);
		host.key(KeyEvent.KEYCODE_SEARCH, false);
		assertEquals(View.VISIBLE, bar.getVisibility());
		host.click(host.button("Zoom In"));
		assertEquals(Hand.ZOOM_IN, Hand.mode);
		host.key(KeyEvent.KEYCODE_SEARCH, false);
		assertEquals(View.GONE, bar.getVisibility());
	}

	@Test
	public void zoomInAndZoomOutDrags() {
		host = new Host();
		float fit = Camera.zoom;
		host.menu("Navigation", "Zoom In");
		assertEquals(MainView.MODE_HAND, MainView.mode);
		// The drag is along one row, so only its 90 px length matters.
		host.stroke(160, 235, 200, 235, 250, 235); // 90 px, beyond the 32 px dead zone
		// Zoom in adds sqrt(distance / 32) to the fitted zoom: 90 / 32 = 2.8125, whose root is
		// about 1.677.
		assertEquals(fit + (float) Math.sqrt(90 / 32f), Camera.zoom, 1e-3);
		host.click(host.button("Zoom Out"));
		assertEquals(Hand.ZOOM_OUT, Hand.mode);
		host.stroke(160, 235, 160, 300, 160, 400);
		assertEquals(fit * .6f, Camera.zoom, 1e-4); // down to the smallest zoom
		// At the smallest zoom the canvas no longer reaches the corner, so (5, 5) shows black.
		assertEquals(Color.BLACK, host.screen.getPixel(5, 5));
	}

	@Test
	public void secondFingerWhileDrawingPansAndZooms() {
		host = new Host();
		assertEquals(MainView.MODE_DRAW, MainView.mode);
		float zoom = Camera.zoom;
		int tx = Camera.tx;
		pinch(110, 300, 210, 300, 100, 300, 300, 300); // spread 100 -> 200 px, centre 40 px right
		assertEquals(zoom + .5f, Camera.zoom, 1e-4);
		assertTrue(Camera.tx > tx);
	}

	@Test
	public void doubleTapFitsThenRestoresTheView() {
		// Double-tap zoom is off unless this preference is written before launch.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("PREF_DOUBLE_TAP_ZOOM", true).commit();
		host = new Host();
		host.menu("Navigation");
		host.stroke(100, 100, 200, 250);
		pause(300); // the app's timers run in real time
		// Offsets after the pan, kept so the second double tap can be checked to restore them.
		int tx = Camera.tx, ty = Camera.ty;
		// Two quick down and up pairs make one double tap; the first fits the canvas and, after
		// the pause, the second must return to the saved offsets.
		for (int i = 0; i < 2; i++) {
			fingers(MotionEvent.ACTION_DOWN, 150, 150);
			fingers(MotionEvent.ACTION_UP, 150, 150);
		}
		pause(300);
		assertFit();
		for (int i = 0; i < 2; i++) {
			fingers(MotionEvent.ACTION_DOWN, 150, 150);
			fingers(MotionEvent.ACTION_UP, 150, 150);
		}
		assertEquals(tx, Camera.tx);
		assertEquals(ty, Camera.ty);
	}
}
