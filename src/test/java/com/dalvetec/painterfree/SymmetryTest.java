/*
 * Sets a symmetry type through its dialog, draws short strokes at canvas points turned into screen
 * points by Camera.applyMatrix, and checks the layer image for alpha at each mirrored point.
 * assertPainted first requires every target to be blank, so earlier strokes in a test must not
 * reach later targets. It then strokes through the first point only and expects all of the points
 * painted. Targets come from Symmetry's static origin and axis, read after each choice. The axis
 * tests wait out a real long press with Thread.sleep before stepping frames.
 */
package com.dalvetec.painterfree;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.drabelio.sketch.Camera;
import com.drabelio.sketch.LayersManager;
import com.drabelio.sketch.brushes.Symmetry;

import custom.utils.Point;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Main menu › Symmetry and symmetry drawing with its movable axis. */
@RunWith(RobolectricTestRunner.class)
public class SymmetryTest {

	private Host host;

	@Before
	public void start() {
		host = new Host();
	}

	@After
	public void stop() {
		host.stop();
	}

	/** Picks a type (and leaf count) in SymmetryDialog and presses OK. */
	private void choose(int type, int leaves) {
		host.menu("Symmetry");
		// The form's children are used by position: 0 is the type spinner, 2 the leaf seek bar and
		// 3 the OK button.
		ViewGroup content = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
		ViewGroup form = (ViewGroup) content.getChildAt(0);
		((Spinner) form.getChildAt(0)).setSelection(type);
		((SeekBar) form.getChildAt(2)).setProgress(leaves - 2);
		host.click(form.getChildAt(3));
	}

	/**
	 * Opens the menu and returns the resource the Symmetry button's background was made from,
	 * which tells whether symmetry is on.
	 */
	private int icon() {
		host.menu();
		return shadowOf(host.button("Symmetry").getBackground()).getCreatedFromResId();
	}

	/** Screen point of a canvas point. */
	private Point screen(double x, double y) {
		Point p = new Point((float) x, (float) y);
		Camera.applyMatrix(p);
		return p;
	}

	/** A short stroke through the canvas point (x, y). */
	private void strokeAt(double x, double y) {
		float[] xy = new float[12];
		// Six canvas points from x − 10 to x + 10 in steps of 4, so the stroke is centred on x.
		for (int i = 0; i < 6; i++) {
			Point p = screen(x - 10 + 4 * i, y);
			xy[2 * i] = p.x;
			xy[2 * i + 1] = p.y;
		}
		host.stroke(xy);
	}

	private boolean painted(double x, double y) {
		for (int dy = -2; dy <= 2; dy++)
			for (int dx = -2; dx <= 2; dx++)
				if (Color.alpha(LayersManager.image.getPixel((int) Math.round(x) + dx, (int) Math.round(y) + dy)) > 0)
					return true;
		return false;
	}

	/** Canvas point at radius r and angle a (degrees) about the symmetry origin. */
	private double[] polar(double r, double a) {
		double t = Math.toRadians(a);
		// Angle 0 points along +x; canvas y grows downward, so positive angles turn clockwise on
		// screen.
		return new double[] { Symmetry.px + r * Math.cos(t), Symmetry.py + r * Math.sin(t) };
	}

	private void assertPainted(String what, double[]... points) {
		for (double[] p : points) {
			assertFalse(what + " painted before at " + p[0] + "," + p[1], painted(p[0], p[1]));
		}
		strokeAt(points[0][0], points[0][1]);
		for (double[] p : points) {
			assertTrue(what + " not painted at " + p[0] + "," + p[1], painted(p[0], p[1]));
		}
	}

	@Test
	public void dialogSetsTypeAndStrokesAreMirrored() {
		assertEquals(R.drawable.sym, icon());

		choose(Symmetry.X, 2);
		assertEquals(R.drawable.sym_on, icon());
		// The origin is read once after the X choice and reused for the Y targets.
		int px = Symmetry.px, py = Symmetry.py;
		assertPainted("X", new double[] { px - 60, py - 80 }, new double[] { px - 60, py + 80 });

		choose(Symmetry.Y, 2);
		assertPainted("Y", new double[] { px - 80, py + 40 }, new double[] { px + 80, py + 40 });

		choose(Symmetry.ANGULAR, 2);
		// the mirror image of (100, 100) across the angular axis
		float x1 = Symmetry.symLine.x1, y1 = Symmetry.symLine.y1;
		double ux = Symmetry.symLine.x2 - x1, uy = Symmetry.symLine.y2 - y1;
		// t projects (100, 100) onto the axis line; the mirror point is twice the foot of that
		// projection minus the original.
		double t = ((100 - x1) * ux + (100 - y1) * uy) / (ux * ux + uy * uy);
		assertPainted("angular", new double[] { 100, 100 },
				new double[] { 2 * (x1 + t * ux) - 100, 2 * (y1 + t * uy) - 100 });

		choose(Symmetry.RADIAL, 6);
		// One brush per leaf, so the six targets lie 60° apart.
		assertEquals(6, Symmetry.brushes.size());
		assertPainted("radial", polar(150, 0), polar(150, 60), polar(150, 120), polar(150, 180),
				polar(150, 240), polar(150, 300));

		// 3 planes: turned by 120°, and mirrored across the 60° guide
		choose(Symmetry.KALEIDOSCOPIC, 3);
		// The first three targets are 20° and its turns; the mirror of 20° across 60° is 100°,
		// whose turns give 220° and 340°.
		assertPainted("kaleidoscopic", polar(120, 20), polar(120, 140), polar(120, 260),
				polar(120, 100), polar(120, 220), polar(120, 340));

		choose(Symmetry.NONE, 2);
		assertEquals(R.drawable.sym, icon());
	}

	@Test
	public void longPressOnAxisDragsItAndUndoMovesItBack() throws Exception {
		choose(Symmetry.X, 2);
		int py = Symmetry.py;
		// Both points are 100 px left of the origin: one on the horizontal axis and one 60 px
		// below it.
		Point on = screen(Symmetry.px - 100, py);
		Point to = screen(Symmetry.px - 100, py + 60);
		host.touch(MotionEvent.ACTION_DOWN, on.x, on.y);
		Thread.sleep(700); // the 500 ms long press runs on a real Timer thread
		host.frames(2);
		// The drag passes a midpoint, so it arrives in two move steps.
		host.touch(MotionEvent.ACTION_MOVE, on.x, (on.y + to.y) / 2);
		host.touch(MotionEvent.ACTION_MOVE, to.x, to.y);
		host.touch(MotionEvent.ACTION_UP, to.x, to.y);
		host.frames(5);
		// A tolerance of 1 covers the rounding between screen and canvas points.
		assertEquals(py + 60, Symmetry.py, 1);

		host.menu("Corrections", "Undo");
		// Undo must restore the exact previous py.
		assertEquals(py, Symmetry.py);
	}

	@Test
	public void quickStrokeOnAxisLeavesItInPlace() throws Exception {
		choose(Symmetry.X, 2);
		int px = Symmetry.px, py = Symmetry.py;
		Point on = screen(px - 100, py), off = screen(px - 90, py);
		// The finger moves 10 canvas px and lifts before the long press is due, so the touch
		// counts as a stroke and not as grabbing the axis.
		host.touch(MotionEvent.ACTION_DOWN, on.x, on.y);
		host.touch(MotionEvent.ACTION_MOVE, off.x, off.y);
		host.touch(MotionEvent.ACTION_UP, off.x, off.y); // lifted before the long press is due
		Thread.sleep(700);
		host.frames(2);
		// The next stroke still mirrors across the axis, which has not moved.
		assertPainted("next stroke", new double[] { px - 60, py - 80 }, new double[] { px - 60, py + 80 });
		assertEquals(py, Symmetry.py);
	}
}
