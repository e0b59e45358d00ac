/*
 * Builds the settings screen from an XML resource and attaches listeners to a few of its entries.
 * The canvas size, orientation and wheel mode lists parse the chosen value as an integer, save it
 * to the default shared preferences with commit, and also update either a static field
 * (LayersManager.size, ColorButton.wheelMode) or this activity's requested orientation. The
 * click-only entries start intents that compose an email, open a web page or open a store listing,
 * or they build a scrolling dialog of new features. All of this wiring runs once in onCreate,
 * after the XML is inflated.
 */
package com.dalvetec.painterfree;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.drabelio.sketch.Camera;
import com.drabelio.sketch.ColorButton;
import com.drabelio.sketch.LayersManager;
import com.drabelio.sketch.NewFeaturesDialog;
import com.drabelio.sketch.StrokeView;

public class Preferences extends PreferenceActivity {

	/**
	 * These keys are passed to findPreference and used for the shared preference values. Each one
	 * must match a key in the inflated XML, or findPreference returns null and the next call on
	 * the result fails.
	 */
	public static final String PREF_TRAIL = "PREF_TRAIL";
	public static final String PREF_LAYERS_ON = "PREF_LAYERS_ON";
	public static final String PREF_VIBRATE_ON = "PREF_VIBRATE_ON";
	public static final String PREF_DOUBLE_TAP_ZOOM = "PREF_DOUBLE_TAP_ZOOM";
	public static final String PREF_FILL_ON = "PREF_FILL_ON";
	public static final String PREF_FILL_SMOOTH = "PREF_FILL_SMOOTH";
	public static final String PREF_FILL_THRESHOLD = "PREF_FILL_THRESHOLD";
	public static final String PREF_FILL_KEEP_SHADING = "PREF_FILL_KEEP_SHADING";
	public static final String PREF_FILL_KEEP_ALPHA = "PREF_FILL_KEEP_ALPHA";
	public static final String PREF_SPEN_FINGER_MODE = "PREF_SPEN_FINGER_MODE";
	public static final String PREF_FILL_SPEED = "PREF_FILL_SPEED";
	public static final String PREF_PRESSURE_AMP = "PREF_PRESSURE_AMP";
	public static final String PREF_PRESSURE_MUL = "PREF_PRESSURE_MUL";
	public static final String PREF_PRESSURE_BUFFER = "PREF_PRESSURE_BUFFER";
	public static final String PREF_PRESSURE_FADE = "PREF_PRESSURE_FADE";
	public static final String PREF_CANVAS_SIZE = "PREF_CANVAS_SIZE";
	public static final String PREF_EMAIL_DEV = "PREF_EMAIL_DEV";
	public static final String PREF_VISIT_DEV = "PREF_VISIT_DEV";
	public static final String PREF_ORIENTATION = "PREF_ORIENTATION";
	public static final String PREF_RATE_APP = "PREF_RATE_APP";
	public static final String PREF_SHOW_CHANGES = "PREF_SHOW_CHANGES";
	public static final String PREF_HIDE_COLOR_BUTTON = "PREF_HIDE_COLOR_BUTTON";
	public static final String PREF_HIDE_SIZE_BUTTON = "PREF_HIDE_SIZE_BUTTON";
	public static final String PREF_IMAGE_SIZE = "PREF_IMAGE_SIZE";
	
	@SuppressWarnings("deprecation")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before any findPreference call below, because lookups only see preferences
		// that are already inflated.
		addPreferencesFromResource(R.xml.prefs);
		
		//Canvas Sizes
		ListPreference sizesList = (ListPreference) findPreference(PREF_CANVAS_SIZE);
		// The listener below maps the parsed values 0 to 5 to a canvas size, and these labels are
		// shown in that order.
		CharSequence[] sizes = {"Screen Width x 400","Screen Width x 600","Screen Width x 800", "Screen Width x 1000", "Screen Width x 1200", "Screen Width x Screen Height"};
		sizesList.setEntries(sizes);
		sizesList.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				// This assumes the entry values are integer strings, since a non-numeric value
				// throws NumberFormatException. A value outside 0..5 matches no case, so
				// LayersManager.size keeps its old value, and that old value is still written
				// back.
				int o = Integer.valueOf((String)newValue);
				SharedPreferences prefs = PreferenceManager
						.getDefaultSharedPreferences(getApplicationContext());
				SharedPreferences.Editor edit = prefs.edit();
				switch(o){
					// For example, choosing value 2 sets the size to 800 and stores 800, not the
					// index 2, under PREF_CANVAS_SIZE.
					case 0: LayersManager.size = 400; break;
					case 1: LayersManager.size = 600; break;
					case 2: LayersManager.size = 800; break;
					case 3: LayersManager.size = 1000; break;
					case 4: LayersManager.size = 1200; break;
					// This takes the larger screen dimension, so on a 720x1280 screen the size is
					// 1280 in either orientation.
					case 5: LayersManager.size = Math.max(Camera.screen_w, Camera.screen_h); break;
				}
				// The static field is set before saving, so code that reads LayersManager.size
				// sees the new value at once.
				edit.putInt(PREF_CANVAS_SIZE, LayersManager.size);
				// commit writes synchronously and returns only after the value is stored.
				edit.commit();
				// Returning true lets the ListPreference accept and show the new selection.
				return true;
			}
		});
		
		
		
		//Orientation
		ListPreference orientList = (ListPreference) findPreference(PREF_ORIENTATION);
		CharSequence[] orients = {"Unspecified", "Portrait", "Landscape"};
		orientList.setEntries(orients);
		orientList.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				int o = Integer.valueOf((String)newValue);
				SharedPreferences prefs = PreferenceManager
						.getDefaultSharedPreferences(getApplicationContext());
				SharedPreferences.Editor edit = prefs.edit();
				// Unlike the canvas size, this stores the raw index 0, 1 or 2 rather than an
				// ActivityInfo constant.
				edit.putInt(PREF_ORIENTATION, o);
				edit.commit();
				switch(o){
					// The choice is applied to this screen at once. The check skips a redundant
					// request when the activity already asks for that orientation.
					case 0: if(getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED); break;
					case 1: if(getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); break;
					case 2: if(getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); break;
				}
				return true;
			}
		});
		
		
		
		//Wheel Mode
		ListPreference sweepList = (ListPreference) findPreference("PREF_WHEEL_MODE");
		CharSequence[] entries = {"Change Shade","Change Opacity"};
		sweepList.setEntries(entries);
		sweepList.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				// The parsed value goes into the static field before it is saved, so readers of
				// ColorButton.wheelMode see it at once.
				ColorButton.wheelMode = Integer.valueOf((String)newValue);
				SharedPreferences prefs = PreferenceManager
						.getDefaultSharedPreferences(getApplicationContext());
				SharedPreferences.Editor edit = prefs.edit();
				edit.putInt("PREF_WHEEL_MODE", ColorButton.wheelMode);
				edit.commit();
				return true;
			}
		});
		
		
		
		//Send dev email
		Preference email = findPreference(PREF_EMAIL_DEV);
		email.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				emailIntent.setType("plain/text");
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "developer@mail.example" });
				try {
					StringBuilder app = new StringBuilder("");
					// Two Main flags choose the subject name: spen picks the variant label, and
					// lock picks the Free label over the full one.
					if(Main.spen)
						app.append(Main.lock ? "Infinite Painter Free (Galaxy Note)" : "Infinite Painter (Galaxy Note)");
					else
						app.append(Main.lock ? "Infinite Painter Free" : "Infinite Painter");
					
					// If the package lookup throws, the exception is caught before the subject
					// extra is added, so the email still opens, just without a subject.
					emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, app.toString()+" (Version "+ getPackageManager().getPackageInfo(getPackageName(), 0).versionName+")");
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				// The body starts empty for the user to fill in.
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
				// createChooser shows an app picker with this title instead of sending straight to
				// a default app.
				startActivity(Intent.createChooser(emailIntent, "Send Bug to the Developer"));
				return true;
			}
		});
		
		
		//Visit the dev web
		Preference visit = findPreference(PREF_VISIT_DEV);
		visit.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				String url = "http://www.developer.example";
				// ACTION_VIEW with an http URI hands the page to whichever app handles web links.
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
				return true;
			}
		});
		
		
		//Rate this App
		Preference rate = findPreference(PREF_RATE_APP);
		rate.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				String uri;
				// The flags are checked in a fixed order: the two store flags before spen, and
				// spen before the default. If several are set, the first matching branch wins.
				// Within each branch, lock picks the first of the two URIs.
				if (Main.samsung) {
					if (Main.lock)
						uri = "samsungapps://ProductDetail/com.example.painter";
					else
						uri = "samsungapps://ProductDetail/com.example.painternote";
				} else if (Main.amazon) {
					if (Main.lock)
						uri = "http://www.amazon.com/gp/mas/dl/android?p=com.example.painterfree";
					else
						uri = "http://www.amazon.com/gp/mas/dl/android?p=com.example.painterfull";
				} else if (Main.spen) {
					if (Main.lock)
						uri = "market://details?id=com.example.painter";
					else
						uri = "market://details?id=com.example.painternote";
				} else {
					if (Main.lock)
						uri = "market://details?id=com.example.painterfree";
					else
						uri = "market://details?id=com.example.painterfull";
				}
				// The chosen URI scheme decides which installed app opens the listing.
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
				startActivity(i);
				return true;
			}
		});
		
		
		//Show New Features
		Preference changes = findPreference(PREF_SHOW_CHANGES);
		changes.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// Preferences.this is needed because a dialog must be built from an activity
				// context, not the listener object.
				AlertDialog.Builder b = new AlertDialog.Builder(Preferences.this);
				b.setCustomTitle(new StrokeView(Preferences.this, R.drawable.features));
				ScrollView scroll = new ScrollView(Preferences.this);
				LinearLayout linear = new LinearLayout(Preferences.this);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT, 
						LinearLayout.LayoutParams.FILL_PARENT);
				linear.setLayoutParams(params);
				linear.setOrientation(LinearLayout.VERTICAL);
				linear.setGravity(Gravity.CENTER_HORIZONTAL);
				// The ScrollView holds one vertical LinearLayout. NewFeaturesDialog.create fills
				// that layout, so scrolling covers all of its content.
				scroll.addView(linear);
				NewFeaturesDialog.create(Preferences.this, linear);
				b.setView(scroll);
				b.setNegativeButton("Close",
						new DialogInterface.OnClickListener() {
							// An empty handler is enough, because an AlertDialog button closes the
							// dialog by default.
							public void onClick(DialogInterface dialog, int whichButton) {}
						});
				b.show();
				return true;
			}
		});
	} 
}
