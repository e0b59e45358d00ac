/*
 * Launches Main in a Host, first writing the server system property into PREF_SERVER when it is
 * set, and runs 20 frames. It then composes a screenshot: the Host's screen bitmap, each visible
 * child of the main layout after the first drawn at its own position, and every showing dialog's
 * decor view centred on top. The image is written as PNG to the path in the screen property, or
 * under target by default, and the absolute path is printed.
 */
package com.dalvetec.painterfree;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The start command (mvn -Pstart test): launches Main under Robolectric and saves its screen. */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		// The empty default skips the write and leaves any stored server preference as it is.
		String server = System.getProperty("server", "");
		if (!server.isEmpty()) {
			PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
					.putString("PREF_SERVER", server).commit();
		}
		Host host = new Host().frames(20);
		// the window's other views lie over MainView's surface, as on a display
		Bitmap shot = host.screen.copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(shot);
		ViewGroup root = (ViewGroup) host.main.findViewById(R.id.main);
		// Child 0 is skipped; only the later visible children are painted over the copy.
		for (int i = 1; i < root.getChildCount(); i++) {
			View v = root.getChildAt(i);
			if (v.getVisibility() == View.VISIBLE) {
				canvas.save();
				canvas.translate(v.getLeft(), v.getTop());
				v.draw(canvas);
				canvas.restore();
			}
		}
		// then the dialogs' windows, centred as Android places them
		for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
			View decor = d.getWindow().getDecorView();
			// A decor view with zero width has no layout to draw and is skipped.
			if (d.isShowing() && decor.getWidth() > 0) {
				canvas.save();
				// Integer centring: a 280 px wide window on a 320 px shot lands at x 20.
				canvas.translate((shot.getWidth() - decor.getWidth()) / 2, (shot.getHeight() - decor.getHeight()) / 2);
				decor.draw(canvas);
				canvas.restore();
			}
		}
		File png = new File(System.getProperty("screen", "target/screen.png")).getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality 100 has no effect.
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen: " + png);
		host.stop();
	}
}
