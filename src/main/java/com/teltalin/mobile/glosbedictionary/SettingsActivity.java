/*
 * A preference screen inflated from R.xml.preferences. It publishes itself as the current context
 * before inflating. When a dictionary preference reports changed attributes, it refreshes the
 * summary of the flip-languages preference.
 */
package com.teltalin.mobile.glosbedictionary;

import android.os.Bundle;
import android.preference.Preference;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.teltalin.mobile.glosbedictionary.util.InfrastructureUtil;

/**
 * The settings screen: the language pair, its flip, online and offline use and the cache.
 */
public class SettingsActivity extends SherlockPreferenceActivity
		implements
			ChooseDictionaryPreference.PreferenceAttributesChangedListener {

	/**
	 * Must equal the flip preference's key in R.xml.preferences; otherwise findPreference returns
	 * null and the summary is never refreshed.
	 */
	private static final String FLIP_LANGUAGES_PREF = "flip_languages";

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before inflation, so any code run while the preferences are built gets this activity
		// from InfrastructureUtil.
		InfrastructureUtil.setCurrentContext(this);
		addPreferencesFromResource(R.xml.preferences);
	}

	/**
	 * A changed language renames the pair that the flip preference shows.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onPreferenceAttributesChanged(Preference preference) {
		// On the first run the language defaults are stored while addPreferencesFromResource is
		// still inflating, before the screen is set; the flip preference reads the pair itself
		// when it is built.
		FlipDictionaryPreference flip = (FlipDictionaryPreference) findPreference(FLIP_LANGUAGES_PREF);
		if (flip != null) {
			flip.updateSummary();
		}
	}
}
