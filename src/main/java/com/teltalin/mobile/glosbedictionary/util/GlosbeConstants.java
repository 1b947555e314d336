/*
 * Holds the default languages, the preference keys with their defaults, and the server addresses
 * used across the app.
 */
package com.teltalin.mobile.glosbedictionary.util;

public class GlosbeConstants {
	public final static String FROM_LANGUAGE_DEFAULT = "en";

	public final static String TO_LANGUAGE_DEFAULT = "pl";

	/**
	 * Keys under which settings are stored in preferences; each *_DEFAULT constant below pairs
	 * with one of them by name.
	 */
	public static final String LANGUAGE_FROM_PREF = "language_from";

	public static final String LANGUAGE_DEST_PREF = "language_dest";

	public static final String USE_ONLINE_DICTIONARY_PREF = "use_online_dictionary";

	public static final String USE_OFFLINE_DICTIONARY_IF_AVAILABLE_PREF = "use_offline_dictionary_if_available";

	public static final String CACHE_ENABLED = "cache_enabled";

	public static final String MAX_CACHE_ENTRIES = "max_cache_entries";

	public static final String LANGUAGE_FROM_JSON_PREF = "language_from_json";

	public static final String LANGUAGE_DEST_JSON_PREF = "language_dest_json";

	public static final boolean CACHE_ENABLED_DEFAULT = true;

	public static final int MAX_CACHE_ENTRIES_DEFAULT = 1000;

	public static final boolean USE_OFFLINE_DICTIONARY_IF_AVAILABLE_DEFAULT = true;

	public static final boolean USE_ONLINE_DICTIONARY_DEFAULT = true;

	/**
	 * Either server address can be overridden by a JVM system property, and the built-in address
	 * is used otherwise. DictionariesManager appends its info and download paths to this one.
	 */
	public static final String GLOSBE_OFFDICT_REMOTE_URL = System.getProperty("dictionary.offdict.url", "https://offdict2.glosbe.com");

	public static final String GLOSBE_API_REMOTE_URL = System.getProperty("dictionary.api.url", "https://mapi.glosbe.com");

	public static final String ENDPOINT_REPORT_ERROR = "/reportError";

	/**
	 * <code>true</code> if only single dictionary should be available for the
	 * app
	 */
	public static final boolean IN_SINGLE_DICTIONARY_MODE = false;

}
