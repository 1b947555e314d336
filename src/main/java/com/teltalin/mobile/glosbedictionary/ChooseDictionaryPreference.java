/*
 * Shows the current language for its key as its summary, and on click opens
 * ChooseDictionaryActivity with that key. It listens to the default shared preferences, so when
 * the chosen language is written back under its key it reloads the value, refreshes the summary
 * and notifies the hosting context if that context implements PreferenceAttributesChangedListener.
 */
package com.teltalin.mobile.glosbedictionary;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;

import com.teltalin.mobile.glosbedictionary.model.Language;
import com.teltalin.mobile.glosbedictionary.util.GlosbeConstants;
import com.teltalin.mobile.glosbedictionary.util.LanguagesUtils;

/**
 * Choose dictionary preference. Allows user to open a screen with a list of
 * dictionaries to choose from.
 */
public class ChooseDictionaryPreference extends Preference
		implements
			SharedPreferences.OnSharedPreferenceChangeListener {

	public static final String DEFAULT_VALUE = "en";
    public static final String EXTRA_PREFERENCE_KEY = "PREFERENCE_KEY";

	/**
	 * Set only when the constructing context implements the interface; otherwise it stays null and
	 * no notification is sent.
	 */
	private PreferenceAttributesChangedListener changeListener;

	private String currentValue = DEFAULT_VALUE;

	public static interface PreferenceAttributesChangedListener {
		public void onPreferenceAttributesChanged(Preference preference);
	}

	public ChooseDictionaryPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		PreferenceManager.getDefaultSharedPreferences(context)
				.registerOnSharedPreferenceChangeListener(this);
		if (context instanceof PreferenceAttributesChangedListener) {
			changeListener = (PreferenceAttributesChangedListener) context;
		}
	}

	@Override
	public void onClick() {
        Intent intent = new Intent(getContext(), ChooseDictionaryActivity.class);
        intent.putExtra(EXTRA_PREFERENCE_KEY, getKey());
        getContext().startActivity(intent);
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return a.getString(index);
	}

	@Override
	protected void onSetInitialValue(boolean restorePersistedValue,
			Object defaultValue) {
		currentValue = getPersistedString(DEFAULT_VALUE);
		// When not restoring, the key picks the default. The from-language key gets
		// FROM_LANGUAGE_DEFAULT and any other key gets TO_LANGUAGE_DEFAULT, which is then
		// persisted.
		if (!restorePersistedValue) {
			if (getKey().equals(GlosbeConstants.LANGUAGE_FROM_PREF)) {
				currentValue = GlosbeConstants.FROM_LANGUAGE_DEFAULT;
			} else {
				currentValue = GlosbeConstants.TO_LANGUAGE_DEFAULT;
			}
			persistString(currentValue);
		}
		updateSummary();
	}

	/**
	 * Update summary to reflect dict currently used
	 */
	public void updateSummary() {
		// Looks up the stored ISO code and prefers the local name, falling back to the English
		// name when it is null.
		Language currentLang = LanguagesUtils.getInstance().getLanguageForIsoCode(
				currentValue);
		String summary = currentLang.getLocalName();
		if (summary == null) {
			summary = currentLang.getEnglishName();
		}
		setSummary(summary);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// The listener hears changes to every key, so only this preference's own key is handled.
		if (key.equals(getKey())) {
			currentValue = sharedPreferences.getString(key, DEFAULT_VALUE);
			updateSummary();
			if (changeListener != null) {
				changeListener.onPreferenceAttributesChanged(this);
			}
		}
	}

}
