/*
 * A click swaps source and destination languages through InfrastructureUtil, and the summary shows
 * the current dictionary name. The summary is refreshed at construction, on initial value and
 * after each flip.
 */
package com.teltalin.mobile.glosbedictionary;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

import com.teltalin.mobile.glosbedictionary.util.InfrastructureUtil;

/**
 * Dictionary flip preference. Swaps source and destination languages.
 */
public class FlipDictionaryPreference extends Preference {

	public static interface PreferenceAttributesChangedListener {
		public void onPreferenceAttributesChanged(Preference preference);
	}

	public FlipDictionaryPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		updateSummary();
	}

	@Override
	public void onClick() {
		InfrastructureUtil.flipLanguages();
		updateSummary();
	}

	@Override
	protected void onSetInitialValue(boolean restorePersistedValue,
			Object defaultValue) {
		updateSummary();
	}

	/**
	 * Update summary to reflect dict currently used
	 */
	public void updateSummary() {
		setSummary(InfrastructureUtil.getCurrentDictionaryName());
	}
}
