/*
 * Lazily builds one shared list of languages by parsing the raw JSON resource once, each entry
 * supplying iso, code, englishName and localName; entries flagged popular are also kept in a
 * second list. The constructor reads through InfrastructureUtil's current context, so that must be
 * set before the first getInstance.
 */
package com.teltalin.mobile.glosbedictionary.util;

import com.teltalin.mobile.glosbedictionary.R;
import com.teltalin.mobile.glosbedictionary.model.Language;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The languages the application knows, read once from the language list shipped with it
 * (res/raw/languages.json).
 */
public class LanguagesUtils {

	private static LanguagesUtils instance;

	private final List<Language> languages = new ArrayList<Language>();
	private final List<Language> mostPopularLanguages = new ArrayList<Language>();

	private LanguagesUtils() {
		InputStream in = InfrastructureUtil.getCurrentContext().getResources()
				.openRawResource(R.raw.languages);
		try {
			// The \A delimiter makes next() return the whole stream as one token.
			JSONArray array = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				Language language = new Language(item.getString("iso"), item.getString("code"),
						item.getString("englishName"), item.getString("localName"));
				languages.add(language);
				// optBoolean gives false when the popular key is absent, so only entries marked
				// true join the popular list.
				if (item.optBoolean("popular")) {
					mostPopularLanguages.add(language);
				}
			}
			in.close();
		} catch (JSONException e) {
			// A malformed list escapes getInstance as an unchecked exception.
			throw new IllegalStateException("Broken language list", e);
		} catch (IOException e) {
			throw new IllegalStateException("Can't read language list", e);
		}
	}

	/**
	 * Synchronized so that two threads calling it first cannot both build the list.
	 */
	public static synchronized LanguagesUtils getInstance() {
		if (instance == null) {
			instance = new LanguagesUtils();
		}
		return instance;
	}

	/**
	 * A new list each time, so callers may sort or change it.
	 */
	public List<Language> getMostPopularLanguages() {
		return new ArrayList<Language>(mostPopularLanguages);
	}

	/**
	 * Null when the code is not known.
	 */
	public Language getLanguageForIsoCode(String iso) {
		// Linear search in file order; the first entry with that ISO wins, and a null iso matches
		// nothing.
		for (Language language : languages) {
			if (language.getIso().equals(iso)) {
				return language;
			}
		}
		return null;
	}
}
