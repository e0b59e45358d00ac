/*
 * Shows the preference screen built from R.xml.guide_prefs; the constants are key strings other
 * code can use to read those snap settings.
 */
package com.dalvetec.painterfree;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class GuidePreferences extends PreferenceActivity {
	
	public static final String PREF_SNAP_ON = "PREF_SNAP_ON";
	public static final String PREF_SNAP_DISTANCE = "PREF_SNAP_DISTANCE";
	public static final String PREF_SNAP_GRAVITY = "PREF_SNAP_GRAVITY";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		
		addPreferencesFromResource(R.xml.guide_prefs);
	}
	
}
