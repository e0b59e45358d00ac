/*
 * Starts Main twice in a row and checks the dialogs Robolectric records. On the first start it
 * expects What's New and then the Welcome help, and it expects the menu button to show the bar.
 * Each Host is stopped in a finally block so that a failed check still tears it down.
 */
package com.dalvetec.painterfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The first start: What's New once, the Welcome help on first run, the menu button. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * Text of child i of the list, which must be a TextView.
	 */
	private static String firstText(ViewGroup list, int i) {
		return ((TextView) list.getChildAt(i)).getText().toString();
	}

	@Test
	public void firstStartShowsWhatsNewAndWelcomeOnce() {
		Host host = new Host();
		try {
			List<Dialog> shown = ShadowDialog.getShownDialogs();
			assertEquals(2, shown.size());
			ViewGroup notes = (ViewGroup) ((ViewGroup) shadowOf((AlertDialog) shown.get(0)).getView()).getChildAt(0);
			assertEquals("Version 2.0:", firstText(notes, 0));
			// In the Welcome help, the second child of help_linear holds the greeting.
			assertTrue(firstText((ViewGroup) shown.get(1).findViewById(R.id.help_linear), 1).startsWith("Welcome"));
			View menu = host.main.findViewById(R.id.menu_button);
			host.click(menu);
			assertEquals(View.VISIBLE, host.main.findViewById(R.id.menu_bar).getVisibility());
		} finally {
			host.stop();
		}
		Host again = new Host();
		try {
			// The shown-dialog list still holds the first start's two dialogs, so a count of 2
			// means the second start showed none.
			assertEquals(2, ShadowDialog.getShownDialogs().size());
		} finally {
			again.stop();
		}
	}
}
