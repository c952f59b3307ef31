/*
 * Shows the preference screen and listens to the default shared preferences for as long as the
 * activity lives, registering in onCreate and unregistering in onDestroy. Only a changed location
 * frequency restarts TriggerService at once. List settings such as prefDoneItems and prefOrder
 * take effect when ActivityList next resumes and reads them.
 */
package com.lanridex.apps.rethink;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The settings from R.xml.settings. A new location frequency restarts TriggerService with it.
 */
public class ActivitySettings extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener {

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onDestroy() {
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		if ("prefLocationFrequency".equals(key)) {
			Common.startService(this, Integer.parseInt(prefs.getString(key, "300000")));
		}
	}
}
