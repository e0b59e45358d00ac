/*
 * Tests the Corrections menu against a live Host. Each test draws horizontal strokes with line,
 * then applies undo, redo, BACK, the eraser, the knife, the pen's eraser end or Clear, through
 * menu taps, key events or tool type. It then counts the screen pixels in a rectangle that differ
 * from the blank canvas using ink. A new Host is built in start and stopped in stop around every
 * test.
 */
package com.dalvetec.painterfree;

import static org.junit.Assert.*;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.drabelio.sketch.BrushManager;
import com.drabelio.sketch.LayersManager;
import com.drabelio.sketch.MainView;
import com.drabelio.sketch.brushes.Brush;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Main menu › Corrections: undo/redo (and BACK), eraser, knife and clear; the pen's eraser end. */
@RunWith(RobolectricTestRunner.class)
public class CorrectionsTest {

	/**
	 * Replaced for each test by start, so no test sees another's Host.
	 */
	private Host host;

	@Before
	public void start() {
		host = new Host();
	}

	@After
	public void stop() {
		host.stop();
	}

	/** Screen pixels in the rectangle that differ from the blank canvas. */
	private int ink(int x0, int y0, int x1, int y1) {
		// The reference pixel at (160, 200) lies outside every stroke drawn here, for example
		// between the lines at y=100 and y=300, so it keeps the canvas colour.
		int bg = host.screen.getPixel(160, 200), n = 0;
		for (int y = y0; y < y1; y++)
			for (int x = x0; x < x1; x++)
				if (host.screen.getPixel(x, y) != bg) n++;
		// Zero means the rectangle matches the blank canvas everywhere.
		return n;
	}

	/** A horizontal stroke across the screen at height y. */
	private void line(int y) {
		// Twenty-one points: x runs from 60 to 260 in steps of 10, which is why the checked
		// rectangles span 40..280.
		float[] xy = new float[42];
		for (int i = 0; i < 21; i++) {
			xy[2 * i] = 60 + 10 * i;
			xy[2 * i + 1] = y;
		}
		// Ten frames are advanced after the stroke so the screen reflects it before any ink count.
		host.stroke(xy).frames(10);
	}

	private void back() {
		// A full key press, down then up, is sent to the activity; both halves are needed for BACK
		// to act.
		host.main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		host.main.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		host.frames(10);
	}

	@Test
	public void undoRedoAndBack() {
		line(100);
		line(300);
		host.menu("Corrections", "Undo").frames(10);
		// Undo removed only the later stroke at y=300; the one at y=100 remains.
		assertTrue(ink(40, 90, 280, 110) > 0);
		assertEquals(0, ink(40, 290, 280, 310));
		host.click(host.button("Redo"));
		host.frames(10);
		assertTrue(ink(40, 290, 280, 310) > 0);

		host.click(host.main.findViewById(R.id.menu_button)); // closes the menu
		back(); // opens Corrections
		assertEquals(View.VISIBLE, host.main.findViewById(R.id.menu_bar).getVisibility());
		// Checks that BACK showed the Corrections bar with its Undo button.
		host.button("Undo");
		// That first BACK only opened the menu: the second stroke is still there.
		assertTrue(ink(40, 290, 280, 310) > 0);
		back(); // undoes
		assertTrue(ink(40, 90, 280, 110) > 0);
		assertEquals(0, ink(40, 290, 280, 310));
	}

	@Test
	public void eraserToggle() {
		line(100);
		// Kept so the test can check that leaving the eraser restores this very brush instance.
		Brush brush = BrushManager.brush;
		host.menu("Corrections", "Eraser");
		// A vertical stroke at x=160 crosses the line at y=100. Only the narrow strip around x=160
		// must be cleared, while the part at 60..140 keeps its ink.
		host.stroke(160, 60, 160, 80, 160, 100, 160, 120, 160, 140);
		assertEquals(0, ink(158, 90, 163, 110));
		assertTrue(ink(60, 90, 140, 110) > 0);
		host.click(host.button("Eraser"));
		assertSame(brush, BrushManager.brush);
		// Leaving the eraser returns mode to 0, the same value the knife test expects after
		// leaving the knife.
		assertEquals(0, MainView.mode);
		line(300);
		assertTrue(ink(40, 290, 280, 310) > 0);
	}

	/** The pen's eraser end erases; a finger with Alt held paints as usual. */
	@Test
	public void penEraserEndErases() {
		// With Alt held, a finger stroke must still paint rather than erase.
		host.meta = KeyEvent.META_ALT_ON;
		line(100);
		assertTrue(ink(60, 90, 140, 110) > 0);
		host.meta = 0;
		// Only the tool type changes here, so the erasing comes from the eraser end and not from a
		// menu mode.
		host.tool = MotionEvent.TOOL_TYPE_ERASER;
		host.stroke(160, 60, 160, 80, 160, 100, 160, 120, 160, 140);
		assertEquals(0, ink(158, 90, 163, 110));
	}

	@Test
	public void knifeCutsLasso() {
		line(95);
		line(100);
		line(105);
		host.menu("Corrections", "Knife");
		// 41 points trace the rectangle edge by edge, ten per side, with d going 0..72. Side 1
		// climbs y from 70 to 124 (72*3/4 = 54).
		float[] xy = new float[82];
		for (int i = 0; i <= 40; i++) { // a closed rectangle 120..200 x 70..130
			int d = (i % 10) * 8, side = i / 10;
			xy[2 * i] = side == 0 ? 120 + d : side == 1 ? 200 : side == 2 ? 200 - d : 120;
			xy[2 * i + 1] = side == 0 ? 70 : side == 1 ? 70 + d * 3 / 4 : side == 2 ? 130 : 130 - d * 3 / 4;
		}
		// At i=40 the side index is 4, which falls to the last branches and gives (120, 130). This
		// point is overwritten with the start (120, 70) to close the loop.
		xy[80] = 120;
		xy[81] = 70;
		host.stroke(xy);
		// The inside of the lasso is cut, while the line's ends outside it at 60..100 and 220..250
		// remain.
		assertEquals(0, ink(135, 90, 185, 110));
		assertTrue(ink(60, 90, 100, 110) > 0);
		assertTrue(ink(220, 90, 250, 110) > 0);
		host.click(host.button("Knife")); // back to the brush
		assertEquals(0, MainView.mode);
	}

	@Test
	public void clearAfterConfirmation() {
		line(100);
		host.menu("Layers", "New");
		assertEquals(2, LayersManager.layers.size());
		host.click(host.main.findViewById(R.id.menu_button)); // closes the Layers menu
		host.menu("Corrections", "Clear");
		// Clear acts only after its confirmation dialog's positive button is pressed.
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		host.frames(10);
		// Clear collapses the two layers to one with a height of 600, leaves the screen blank and
		// makes the redo and undo counters equal.
		assertEquals(1, LayersManager.layers.size());
		assertEquals(600, LayersManager.image.getHeight());
		assertEquals(0, ink(0, 0, 320, 380));
		assertEquals(LayersManager.redoCount, LayersManager.undoCount);
		host.menu("Corrections", "Undo").frames(10);
		// Undo right after Clear does not bring back the cleared strokes.
		assertEquals(0, ink(0, 0, 320, 380));
	}

	/** Undo once the ring of ten snapshots has wrapped round. */
	@Test
	public void undoAfterTheSnapshotRingWraps() {
		// Lines at y=100 are drawn until the snapshot file undo10 appears, so the next stroke's
		// snapshot has wrapped.
		while (!new File(host.main.getFilesDir(), "undo10").exists())
			line(100);
		line(300); // its snapshot goes to undo0
		host.menu("Corrections", "Undo").frames(10);
		assertTrue(ink(40, 90, 280, 110) > 0);
		assertEquals(0, ink(40, 290, 280, 310));
	}
}
