/*
 * Opens Preferences the way Main starts it for a result, builds that activity with Robolectric and
 * drives its list rows through tap and choose. The main looper is idled after each step so dialogs
 * and preference writes settle. The first test hands a cancelled result back to Main and checks
 * that the stored fill, double-tap, orientation, wheel and canvas-size values take effect there.
 * Other tests check the intents the developer rows start, the Help dialogs that long presses open,
 * and that a long Back press or Exit finishes Main, with Exit saving temp.paint once the activity
 * pauses.
 */
package com.dalvetec.painterfree;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.drabelio.sketch.FileManager;
import com.drabelio.sketch.Help;
import com.drabelio.sketch.LayersManager;
import com.drabelio.sketch.MainView;
import com.drabelio.sketch.PaintManager;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Main menu › Settings (Preferences), the developer links, Help pages and Exit. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * A fresh Host per test from start; exitAndLongBackFinish stops and replaces it midway.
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

	/** Main menu › Settings: the Preferences screen Main starts for result 8. */
	private Preferences openSettings() {
		host.menu("Settings");
		// Main must start Preferences for a result, and the recorded intent is reused so the built
		// activity gets the same extras.
		ShadowActivity.IntentForResult r = shadowOf(host.main).getNextStartedActivityForResult();
		assertEquals(8, r.requestCode);
		assertEquals(Preferences.class.getName(), r.intent.getComponent().getClassName());
		// setup runs the activity through create, start and resume, so the list view and its
		// adapter exist before tap is used.
		return Robolectric.buildActivity(Preferences.class, r.intent).setup().get();
	}

	/** Taps the settings row with the given key. */
	private static void tap(Preferences p, String key) {
		// Rows are found by preference key; every adapter item is cast to Preference.
		ListAdapter a = p.getListView().getAdapter();
		for (int i = 0; i < a.getCount(); i++)
			if (key.equals(((Preference) a.getItem(i)).getKey())) {
				// The looper is idled so any dialog or intent the click posts has run before the
				// caller looks for it.
				p.getListView().performItemClick(null, i, i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		// A missing key fails the test by name instead of passing silently.
		throw new AssertionError("no setting " + key);
	}

	/** Opens a list setting and picks an entry. */
	private static void choose(Preferences p, String key, int entry) {
		tap(p, key);
		// Picks the entry by its position in the list dialog that the tap just opened.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(entry);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void settingsAreStoredAndApplied() {
		Preferences p = openSettings();
		choose(p, "PREF_CANVAS_SIZE", 0); // 400
		choose(p, "PREF_ORIENTATION", 2); // landscape
		choose(p, "PREF_WHEEL_MODE", 1); // opacity sweep
		tap(p, "PREF_FILL_ON");
		tap(p, "PREF_DOUBLE_TAP_ZOOM");
		// Values are read with getInt, so the chosen entries must be stored as integers.
		android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(p);
		assertEquals(400, prefs.getInt("PREF_CANVAS_SIZE", 0));
		assertEquals(2, prefs.getInt("PREF_ORIENTATION", 0));
		assertEquals(1, prefs.getInt("PREF_WHEEL_MODE", 0));
		// The orientation applies at once to the Preferences screen itself.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, p.getRequestedOrientation());

		p.finish();
		// Main gets a cancelled result with no data; the checks that follow expect it to apply the
		// new settings anyway.
		shadowOf(host.main).receiveResult(new Intent(host.main, Preferences.class), Activity.RESULT_CANCELED, null);
		host.frames(2);
		assertTrue(host.view.fill);
		assertTrue(MainView.doubleTapZoom);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, host.main.getRequestedOrientation());

		// a sweep from the colour button now sets the opacity (0.8 of the quarter → alpha 51)
		host.touch(0, 36, 434);
		host.touch(2, 100, 420);
		host.touch(2, 175, 392);
		host.touch(1, 175, 392);
		// A tolerance of 3 allows for rounding in the sweep.
		assertEquals(51, PaintManager.alpha, 3);

		// the next new canvas has the chosen size
		host.menu("Corrections", "Clear");
		// Confirming the clear dialog makes the new canvas, whose longer side must be the chosen
		// 400.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.frames(5);
		assertEquals(400, Math.max(LayersManager.image.getWidth(), LayersManager.image.getHeight()));
	}

	@Test
	public void developerLinksAndWhatsNew() {
		Preferences p = openSettings();
		tap(p, "PREF_EMAIL_DEV");
		// Each tap records one started activity, and getNextStartedActivity takes them in order,
		// so each check has to follow its own tap.
		Intent chooser = shadowOf(p).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the send intent in EXTRA_INTENT.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("developer@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).contains(" Free (Version"));

		tap(p, "PREF_VISIT_DEV");
		Intent visit = shadowOf(p).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, visit.getAction());
		assertEquals("http://www.developer.example", visit.getDataString());

		tap(p, "PREF_RATE_APP");
		Intent rate = shadowOf(p).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("market://details?id=com.example.painterfree", rate.getDataString());

		// The dialog shown before the tap is kept to prove that the tap opened a new one.
		Dialog before = ShadowDialog.getLatestDialog();
		tap(p, "PREF_SHOW_CHANGES");
		Dialog news = ShadowDialog.getLatestDialog();
		assertNotSame(before, news);
		assertTrue(news.isShowing());
		// The first child of the dialog's view holds the notes, and their first TextView is the
		// newest version heading.
		ViewGroup notes = (ViewGroup) ((ViewGroup) shadowOf((android.app.AlertDialog) news).getView()).getChildAt(0);
		assertEquals("Version 2.0:", ((TextView) notes.getChildAt(0)).getText().toString());
	}

	/** The heading of a Help page. */
	private static String heading(Dialog d) {
		// Returns the text of the first TextView child of help_linear, or null when it has none.
		ViewGroup linear = (ViewGroup) d.findViewById(R.id.help_linear);
		for (int i = 0; i < linear.getChildCount(); i++)
			if (linear.getChildAt(i) instanceof TextView)
				return ((TextView) linear.getChildAt(i)).getText().toString();
		return null;
	}

	/** Opens a menu from the main menu and long-presses each of its buttons; each opens its own Help page. */
	private void longPressAll(String menu, Set<String> headings) {
		// A null menu presses the bar that is already open; otherwise the open menu is closed
		// before the named one opens.
		if (menu != null) {
			host.click(host.main.findViewById(R.id.menu_button)); // closes the open menu
			host.menu(menu);
		}
		ViewGroup bar = (ViewGroup) host.main.findViewById(R.id.menu_container);
		for (int i = 0; i < bar.getChildCount(); i++) {
			ViewGroup item = (ViewGroup) bar.getChildAt(i);
			// Child 1 of each item is its label; child 0 is the button that takes the long press.
			if (((TextView) item.getChildAt(1)).getText().toString().equals("Blend Mode"))
				continue; // its long press shows no page
			Dialog before = ShadowDialog.getLatestDialog();
			assertTrue(item.getChildAt(0).performLongClick());
			Dialog d = ShadowDialog.getLatestDialog();
			assertNotSame(before, d);
			assertTrue(d instanceof Help && d.isShowing());
			// Set.add returns false for a repeated heading, so two buttons sharing a page fail
			// with that heading as the message.
			assertTrue(heading(d), headings.add(heading(d)));
			d.dismiss();
		}
	}

	@Test
	public void helpPages() {
		Dialog welcome = ShadowDialog.getLatestDialog(); // the first-run tutorial
		host.menu("Help");
		Dialog d = ShadowDialog.getLatestDialog();
		assertNotSame(welcome, d);
		assertTrue(d instanceof Help && d.isShowing());
		assertTrue(heading(d).startsWith("Welcome to "));
		d.dismiss();

		Set<String> headings = new HashSet<String>();
		// null presses the buttons of the bar left open after the Help pick.
		longPressAll(null, headings);
		for (String menu : new String[] {"Corrections", "Navigation", "Guides", "Layers"})
			longPressAll(menu, headings);
		// Every page reached from the main bar and the four submenus must have its own heading, 36
		// in all.
		assertEquals(36, headings.size());
	}

	private boolean tempSaved() {
		// True when temp.paint is among the names FileManager lists for Projects.
		return Arrays.asList(FileManager.getFiles("Projects", false)).contains("temp.paint");
	}

	@Test
	public void exitAndLongBackFinish() {
		// A key-down followed by a long press of Back must finish Main on its own.
		host.main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		host.main.onKeyLongPress(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(host.main.isFinishing());
		host.stop();

		host = new Host();
		// Deleted first, so the later check proves that Exit wrote the file.
		FileManager.delete("Projects", "temp.paint");
		assertFalse(tempSaved());
		host.menu("Exit");
		assertTrue(host.main.isFinishing());
		host.controller.pause(); // as Android pauses a finishing activity
		// Twenty frames let the pause's save run before tempSaved is checked.
		host.frames(20);
		assertTrue(tempSaved());
	}
}
