/*
 * Robolectric tests that drive the Brush Ops dialog through Host. The first test changes the
 * pressure mode and the Pressure dialog sliders. It turns the helper toggles on and off and
 * enables a 100 px FatFinger offset. It then checks that a stroke lands shifted and that Cancel,
 * even after Restore, keeps the values OK saved. The second test picks the Chalk brush and checks
 * that OK with no edits stores Chalk's spread and particle size. Each test builds its own Host,
 * and stop() shuts it down afterwards.
 */
package com.dalvetec.painterfree;

import static org.junit.Assert.*;

import android.graphics.Color;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.drabelio.sketch.BrushDialog;
import com.drabelio.sketch.BrushManager;
import com.drabelio.sketch.LayersManager;
import com.drabelio.sketch.Pressure;
import com.drabelio.sketch.PressureDialog;
import com.drabelio.sketch.brushes.Chalk;
import com.drabelio.sketch.brushes.FatFinger;
import com.drabelio.sketch.brushes.LazyFinger;
import com.drabelio.sketch.brushes.TangentGuide;
import com.drabelio.sketch.brushes.TouchFilter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Main menu › Brush Ops: the BrushDialog and its Pressure dialog. */
@RunWith(RobolectricTestRunner.class)
public class BrushOpsTest {

	private Host host;

	@After
	public void stop() {
		// If a test throws before creating its Host, host is still null, so the null check keeps
		// stop() from failing.
		if (host != null) host.stop();
	}

	private BrushDialog open() {
		host.menu("Brush Ops");
		// Choosing the menu item shows the dialog, so the most recently shown dialog is the one
		// under test.
		return (BrushDialog) ShadowDialog.getLatestDialog();
	}

	/** Painted pixels of the selected layer in a column range around layer row 191 (screen 150). */
	private static int painted(int x0, int x1) {
		int n = 0;
		// Rows 170 to 214 span about 22 rows on each side of layer row 191.
		for (int y = 170; y < 215; y++)
			for (int x = x0; x < x1; x++)
				if (Color.alpha(LayersManager.image.getPixel(x, y)) > 0) n++;
		return n;
	}

	@Test
	public void brushOpsSetPressureAndHelpers() {
		host = new Host();
		BrushDialog d = open();
		// The third child row of the attributes table is expected to be the roll type row.
		TableRow roll = (TableRow) ((TableLayout) d.findViewById(R.id.brush_attributes_table)).getChildAt(2);
		assertEquals("Roll Type:", ((TextView) roll.getChildAt(0)).getText().toString());
		Spinner mode = (Spinner) d.findViewById(R.id.pressure_spinner);
		assertEquals("Both", mode.getItemAtPosition(2));
		// Position 1 is expected to select Pressure.FADE. The two frames let queued work run
		// before the checks.
		mode.setSelection(1);
		host.frames(2);
		assertEquals(Pressure.FADE, Pressure.mode);
		// The preference stores the spinner position, 1.
		assertEquals(1, ColorButtonTest.prefs().getInt("PREF_BRUSH_PRESSURE_2", 0));

		host.click(d.findViewById(R.id.press_btn));
		PressureDialog p = (PressureDialog) ShadowDialog.getLatestDialog();
		((SeekBar) p.findViewById(R.id.amp_seek)).setProgress(50);
		((SeekBar) p.findViewById(R.id.mul_seek)).setProgress(20);
		((SeekBar) p.findViewById(R.id.buf_seek)).setProgress(4);
		host.click(p.findViewById(R.id.press_close));
		assertFalse(p.isShowing());
		// Amp progress 50 is saved as 5, a tenth of the progress. Buffer progress 4 is saved as 5,
		// one more than the progress.
		assertEquals(5, ColorButtonTest.prefs().getInt("PREF_PRESSURE_AMP", 0));
		assertEquals(20, ColorButtonTest.prefs().getInt("PREF_PRESSURE_MUL", 0));
		assertEquals(5f, ColorButtonTest.prefs().getFloat("PREF_PRESSURE_BUFFER", 0), 0);
		assertEquals(5, Pressure.amp);

		// One click turns each helper on. The second loop clicks them again to turn them off, so
		// only FatFinger moves the stroke below.
		for (int id : new int[] { R.id.lazy_toggle, R.id.touch_toggle, R.id.tan_toggle }) {
			host.click(d.findViewById(id));
		}
		assertTrue(LazyFinger.active && TouchFilter.active && TangentGuide.active);
		for (int id : new int[] { R.id.lazy_toggle, R.id.touch_toggle, R.id.tan_toggle }) {
			host.click(d.findViewById(id));
		}
		host.click(d.findViewById(R.id.fat_toggle));
		((SeekBar) d.findViewById(R.id.fat_seek)).setProgress(50); // 100 px
		host.click(d.findViewById(R.id.ok_btn));
		assertFalse(d.isShowing());
		assertTrue(FatFinger.active);
		// the stroke lands 100 layer px to the right of the finger (screen 60..200 → layer 77..255)
		ColorButtonTest.line(host, 60, 200, 150);
		// Layer 77..255 shifted by 100 becomes 177..355. Columns 0..159 must therefore stay blank,
		// while 270..349 lie inside the stroke.
		assertEquals(0, painted(0, 160));
		assertTrue(painted(270, 350) > 100);

		// Cancel, even after Restore, keeps what OK set
		d = open();
		// Clicking the toggle turns FatFinger off at once, before OK or Cancel.
		host.click(d.findViewById(R.id.fat_toggle));
		assertFalse(FatFinger.active);
		host.click(d.findViewById(R.id.restore_btn));
		host.click(d.findViewById(R.id.cancel_btn));
		assertFalse(d.isShowing());
		// Cancel brings back the state OK saved, undoing both the toggle and Restore.
		assertTrue(FatFinger.active);
	}

	@Test
	public void okWithoutChangesKeepsTheBrushSettings() {
		host = new Host();
		// Tile 7 of the brush picker is expected to be Chalk, as the next line asserts.
		DrawingTest.pick(host, DrawingTest.openPicker(host), 7);
		assertTrue(BrushManager.brush instanceof Chalk);
		host.click(open().findViewById(R.id.ok_btn));
		// With no fields edited, OK is expected to store spread 0.3 and particle size 10.
		assertEquals(0.3f, ColorButtonTest.prefs().getFloat("PREF_CHALK_SPREAD", 0), 0.01f);
		assertEquals(10f, ColorButtonTest.prefs().getFloat("PREF_CHALK_PARTICLE_SIZE", 0), 0);
	}
}
