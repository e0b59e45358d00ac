/*
 * Tests saving, opening and autosave, the locked actions and NewCanvas, on a Host. The static
 * helpers file, ink, answer and line are shared with CustomBrushTest. Saves and loads run on other
 * threads, so saved waits on LayersManager's class lock and settle waits for Main's progress flag.
 * shows polls frames until the layer matches a bitmap. Some tests stop one Host and start another
 * to check what carries over between launches.
 */
package com.dalvetec.painterfree;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.SystemClock;
import android.widget.EditText;
import android.widget.Spinner;

import com.drabelio.sketch.FileManager;
import com.drabelio.sketch.FullDialog;
import com.drabelio.sketch.LayersManager;
import com.drabelio.sketch.LoadProjectDialog;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Files and canvas: save, open, autosave, the locks, the hand-over project and NewCanvas. */
@RunWith(RobolectricTestRunner.class)
public class FilesTest {

	/** A file in FileManager's folder: on external storage, or its flattened app-private copy. */
	static File file(String folder, String name) throws Exception {
		// ROOT is a private static in FileManager, read by reflection.
		java.lang.reflect.Field root = FileManager.class.getDeclaredField("ROOT");
		root.setAccessible(true);
		String p = Environment.getExternalStorageDirectory() + "/" + root.get(null) + "/" + folder + "/" + name;
		File ext = new File(p);
		// If the external file is missing, the app-private file is named by the whole path with
		// each '/' turned into '_', so a/b/c becomes a_b_c.
		return ext.exists() ? ext : RuntimeEnvironment.getApplication().getFileStreamPath(p.replace('/', '_'));
	}

	/**
	 * Only every second pixel of every second row is tested, so the count is roughly a quarter of
	 * the painted pixels. It counts any nonzero alpha regardless of colour.
	 */
	static int ink(Bitmap b) {
		int n = 0;
		for (int y = 0; y < b.getHeight(); y += 2)
			for (int x = 0; x < b.getWidth(); x += 2)
				if (Color.alpha(b.getPixel(x, y)) > 0) n++;
		return n;
	}

	/** Types the text into the latest alert's field and presses its positive button. */
	static void answer(Host host, String text) {
		// The alert's custom view is taken to be the EditText of the name prompt.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(d).getView()).setText(text);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Ten frames let the positive button's work run before the caller checks files or state.
		host.frames(10);
	}

	/** A straight stroke of ten steps. */
	static void line(Host host, float x0, float y0, float x1, float y1) {
		// Eleven points include both ends. For line(60,100,260,150) each step adds 20 to x and 5
		// to y, and i=10 lands on (260, 150).
		float[] xy = new float[22];
		for (int i = 0; i <= 10; i++) {
			xy[2 * i] = x0 + (x1 - x0) * i / 10;
			xy[2 * i + 1] = y0 + (y1 - y0) * i / 10;
		}
		host.stroke(xy);
	}

	static void item(Host host, int i) {
		// Two frames follow the tap so the dialog opened by the item is on screen before the next
		// lookup.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
		host.frames(2);
	}

	static void saveProject(Host host, String name) {
		host.menu("Save");
		// Item 0 of the Save list asks for a project name; items 1 to 3 are the locked actions
		// tested below.
		item(host, 0);
		answer(host, name);
		saved();
	}

	/** Waits for the save threads: LayersManager's save, saveLastProject and loadLastProject hold its class lock. */
	static void saved() {
		// The pause gives the save thread time to take the lock; the empty synchronized block then
		// waits until that thread releases it.
		SystemClock.sleep(100);
		synchronized (LayersManager.class) {
		}
	}

	/** Main menu › Open › "No" (don't save first), then picks the saved project at the position. */
	static LoadProjectDialog open(Host host, int position) {
		host.menu("Open");
		// Settling here waits out the save of the current project before the "save first?" alert
		// is answered.
		settle(host); // the current project is saved as temp
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		host.frames(5);
		LoadProjectDialog load = (LoadProjectDialog) ShadowDialog.getLatestDialog();
		// setSelection(int) would also call the listener from Robolectric's shadow: two loads at once
		((Spinner) load.findViewById(R.id.project_spinner)).setSelection(position, false);
		settle(host);
		return load;
	}

	/** Waits for Main's progress indicator (msgs 8/9, shown while a project is saved or loaded) to come and go. */
	static void settle(Host host) {
		// Waits up to 200 frames for the indicator to appear, then as long as it stays on.
		for (int i = 0; i < 200 && !host.main.progress; i++) {
			host.frames(1);
		}
		while (host.main.progress) {
			host.frames(1);
		}
	}

	@Test
	public void saveProjectWritesBackgroundThenLayers() throws Exception {
		Host host = new Host();
		try {
			line(host, 60, 100, 260, 150);
			// A distinct opacity makes the layer's float in the file easy to check.
			LayersManager.getSelected().opacity = 0.5f;
			saveProject(host, "sketch");
			try (DataInputStream in = new DataInputStream(new FileInputStream(file("Projects", "sketch.paint")))) {
				// The file holds the background int, then for each layer its opacity float and a
				// PNG length followed by that many bytes. read returning -1 proves exactly one
				// layer was written.
				assertEquals(LayersManager.background, in.readInt());
				assertEquals(0.5f, in.readFloat(), 0);
				byte[] png = new byte[in.readInt()];
				in.readFully(png);
				Bitmap layer = BitmapFactory.decodeByteArray(png, 0, png.length);
				assertTrue(ink(layer) > 0);
				assertTrue(layer.sameAs(LayersManager.image));
				assertEquals(-1, in.read());
			}
		} finally {
			host.stop();
		}
	}

	/** Waits (up to about 5 s) for the selected layer to hold the given pixels. */
	static boolean shows(Host host, Bitmap b) {
		for (int i = 0; i < 500 && !b.sameAs(LayersManager.image); i++) {
			host.frames(1);
		}
		return b.sameAs(LayersManager.image);
	}

	@Test
	public void openLoadsKeepsCancelsAndDeletes() throws Exception {
		Host host = new Host();
		try {
			line(host, 60, 100, 260, 150);
			// A copy, so the later strokes do not change the expected pixels.
			Bitmap a = LayersManager.image.copy(Bitmap.Config.ARGB_8888, false);
			LayersManager.getSelected().opacity = 0.4f;
			LayersManager.background = Color.YELLOW;
			saveProject(host, "first");
			LayersManager.getSelected().opacity = 1f;
			LayersManager.background = Color.WHITE;
			line(host, 60, 250, 260, 300);

			assertFalse(a.sameAs(LayersManager.image));

			// Selecting position 1 previews the saved project at once: its pixels, opacity and
			// yellow background replace the current ones.
			LoadProjectDialog load = open(host, 1);
			assertTrue(shows(host, a));
			assertEquals(0.4f, LayersManager.getSelected().opacity, 0);
			assertEquals(Color.YELLOW, LayersManager.background);
			load.findViewById(R.id.ok_btn).performClick();
			// OK closes the dialog and records "first" as the loaded name.
			assertFalse(load.isShowing());
			assertEquals("first", LoadProjectDialog.loadedName);

			line(host, 150, 80, 170, 350);
			// The state just before opening, which Cancel must bring back.
			Bitmap c = LayersManager.image.copy(Bitmap.Config.ARGB_8888, false);
			load = open(host, 1);
			assertTrue(shows(host, a));
			load.findViewById(R.id.delete_btn).performClick();
			// Delete removes the project file while the dialog stays open.
			assertFalse(file("Projects", "first.paint").exists());
			load.findViewById(R.id.cancel_btn).performClick();
			// Cancel restores the pre-open drawing c instead of the previewed project.
			assertTrue(shows(host, c));
		} finally {
			host.stop();
		}
	}

	@Test
	public void projectNamesKeepTheirUnderscores() throws Exception {
		Host host = new Host();
		try {
			line(host, 60, 100, 260, 150);
			Bitmap a = LayersManager.image.copy(Bitmap.Config.ARGB_8888, false);
			saveProject(host, "my_sketch");
			line(host, 60, 250, 260, 300);
			host.menu("Open");
			settle(host);
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			host.frames(5);
			Spinner projects = (Spinner) ShadowDialog.getLatestDialog().findViewById(R.id.project_spinner);
			// The spinner lists the name with its underscore intact at position 1, and loading it
			// shows the saved pixels.
			assertEquals("my_sketch", projects.getItemAtPosition(1).toString());
			projects.setSelection(1, false);
			settle(host);
			assertTrue(shows(host, a));
		} finally {
			host.stop();
		}
	}

	@Test
	public void leavingTheAppSavesTheSessionForTheNextStart() throws Exception {
		Host host = new Host();
		Bitmap drawn;
		try {
			line(host, 60, 100, 260, 150);
			drawn = LayersManager.image.copy(Bitmap.Config.ARGB_8888, false);
		} finally {
			// Stopping the Host autosaves the session; saved then waits for that save before
			// temp.paint and layer0 are checked.
			host.stop();
		}
		saved();
		assertTrue(file("Projects", "temp.paint").length() > 0);
		assertTrue(RuntimeEnvironment.getApplication().getFileStreamPath("layer0").exists());
		// A new Host reloads that session, and its layer must match the drawing from the first
		// run.
		host = new Host();
		try {
			saved(); // loadLastProject runs on a thread under the same lock
			assertTrue(ink(drawn) > 0);
			assertTrue(drawn.sameAs(LayersManager.image));
		} finally {
			host.stop();
		}
	}

	@Test
	public void lockedActionsShowFullDialogAndWriteNothing() throws Exception {
		Host host = new Host();
		try {
			line(host, 60, 100, 260, 150);
			// Save items 1 to 3 each open a FullDialog instead of acting; closing it hides it.
			for (int i = 1; i <= 3; i++) {
				host.menu("Save");
				item(host, i);
				Dialog full = ShadowDialog.getLatestDialog();
				assertTrue(full instanceof FullDialog);
				full.findViewById(R.id.close).performClick();
				assertFalse(full.isShowing());
			}
			host.frames(10);
			// No file was written to Paintings by those locked items.
			assertEquals(0, FileManager.getFiles("Paintings", false).length);

			host.menu("Save");
			item(host, 1);
			Dialog full = ShadowDialog.getLatestDialog();
			// The buy button starts an ACTION_VIEW intent with a store link.
			full.findViewById(R.id.buy_btn).performClick();
			Intent store = shadowOf(host.main).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, store.getAction());
			assertEquals("market://details?id=com.example.painterfull", store.getDataString());

			try {
				host.button("Share");
				fail("Share button shown while locked");
			} catch (AssertionError expected) {
			}
			host.click(host.button("Inspire"));
			// While locked, Inspire offers viewing the online gallery but not uploading, and
			// Main.lock stays true.
			List<CharSequence> items = Arrays.asList(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems());
			assertTrue(items.contains("VIEW ONLINE GALLERY"));
			assertFalse(items.contains("UPLOAD TO ONLINE GALLERY"));
			assertTrue(Main.lock);
		} finally {
			host.stop();
		}
	}

	@Test
	public void startedWithExtrasLoadsTheExportProject() throws Exception {
		Host host = new Host();
		Bitmap exported;
		try {
			line(host, 60, 100, 260, 150);
			exported = LayersManager.image.copy(Bitmap.Config.ARGB_8888, false);
			saveProject(host, "export");
			line(host, 60, 250, 260, 300);
		} finally {
			host.stop();
		}
		saved();
		// Started with the "from" extra, the app loads the saved "export" project instead of the
		// last session, so the layer matches the copy taken before the later stroke.
		host = new Host(new Intent(Intent.ACTION_VIEW).putExtra("from", "design"));
		try {
			settle(host);
			assertTrue(exported.sameAs(LayersManager.image));
		} finally {
			host.stop();
		}
	}

	@Test
	public void newCanvasTilesResetToTheChosenShape() throws Exception {
		Host host = new Host();
		try {
			line(host, 60, 100, 260, 150);
			int[] tiles = {R.id.portrait, R.id.square, R.id.landscape};
			for (int i = 0; i < 3; i++) {
				// Each pass builds a fresh NewCanvas activity; tapping a tile finishes it and
				// resets the canvas to one empty layer.
				NewCanvas chooser = Robolectric.buildActivity(NewCanvas.class).setup().get();
				chooser.findViewById(tiles[i]).performClick();
				host.frames(5);
				assertTrue(chooser.isFinishing());
				assertEquals(0, ink(LayersManager.image));
				assertEquals(1, LayersManager.layers.size());
				int w = LayersManager.image.getWidth(), h = LayersManager.image.getHeight();
				// signum(w - h) + 1 is 0 when the layer is taller than wide, 1 when square and 2
				// when wider, matching the order portrait, square, landscape in tiles.
				assertEquals(i, Integer.signum(w - h) + 1);
			}
		} finally {
			host.stop();
		}
	}
}
