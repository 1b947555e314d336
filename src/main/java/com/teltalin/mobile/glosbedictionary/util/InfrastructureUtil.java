/*
 * Keeps the application context in a static field and answers everything else through it: the from
 * and destination languages and other settings in the default shared preferences, connectivity,
 * screen size, keyboard, strings, storage space and background error reports. init must run first,
 * since LanguagesUtils reads its resource through getCurrentContext and every preference or system
 * service call uses the same field. Storing languages always rewrites both sides together and then
 * posts a DictionaryChangedEvent so listeners reload.
 */
package com.teltalin.mobile.glosbedictionary.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.cloudinside.encoding.Encoder;
import com.teltalin.mobile.glosbedictionary.EventBusService;
import com.teltalin.mobile.glosbedictionary.GlosbeService;
import com.teltalin.mobile.glosbedictionary.R;
import com.teltalin.mobile.glosbedictionary.events.DictionaryChangedEvent;
import com.teltalin.mobile.glosbedictionary.model.Language;
import com.teltalin.mobile.glosbedictionary.util.helpers.FsSpaceInfo;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static access to what the whole application shares: the current context, the chosen languages
 * and the other settings, network and screen state, and error reporting.
 */
public class InfrastructureUtil {

	/**
	 * Set by init or setCurrentContext; the other methods use it without a null check, so it must
	 * be set before any of them runs.
	 */
	private static Context currentContext;

	/**
	 * One shared instance for the whole application, created when the class loads.
	 */
	private static final Encoder encoder = new Encoder();

	/**
	 * Creates the singletons and joins them: the languages, the dictionaries manager (which asks
	 * for dictionary information) and the service answering the bus, with its data providers.
	 */
	public static void init(Context context) {
		// The context comes first because the LanguagesUtils constructor reads the language list
		// through it.
		setCurrentContext(context);
		LanguagesUtils.getInstance();
		DictionariesManager.getInstance();
		GlosbeService.getInstance();
	}

	public static Context getCurrentContext() {
		return currentContext;
	}

	public static void setCurrentContext(Context context) {
		currentContext = context;
	}

	private static SharedPreferences getPreferences() {
		return PreferenceManager.getDefaultSharedPreferences(currentContext);
	}

	public static Language getFromLanguage() {
		return getLanguage(GlosbeConstants.LANGUAGE_FROM_PREF, GlosbeConstants.LANGUAGE_FROM_JSON_PREF,
				GlosbeConstants.FROM_LANGUAGE_DEFAULT);
	}

	public static Language getDestLanguage() {
		return getLanguage(GlosbeConstants.LANGUAGE_DEST_PREF, GlosbeConstants.LANGUAGE_DEST_JSON_PREF,
				GlosbeConstants.TO_LANGUAGE_DEFAULT);
	}

	/**
	 * The preference holds the ISO code that ChooseDictionaryPreference shows; a language that the
	 * shipped list lacks is read back from its JSON form.
	 */
	private static Language getLanguage(String key, String jsonKey, String defaultIso) {
		// The ISO code picks a language from the shipped list; the JSON copy is read only when the
		// list has none.
		String iso = getPreferences().getString(key, defaultIso);
		Language language = LanguagesUtils.getInstance().getLanguageForIsoCode(iso);
		if (language == null) {
			try {
				// With no JSON stored, "{}" is parsed and getString("iso") throws, so the default
				// language is used; a missing localName becomes null.
				JSONObject json = new JSONObject(getPreferences().getString(jsonKey, "{}"));
				language = new Language(json.getString("iso"), json.getString("code"),
						json.getString("englishName"), json.optString("localName", null));
			} catch (JSONException e) {
				// If the default ISO is also missing from the list, null is returned.
				language = LanguagesUtils.getInstance().getLanguageForIsoCode(defaultIso);
			}
		}
		return language;
	}

	public static void setFromLanguage(Language language) {
		// Reads the current other side first so that both keys and their JSON copies are rewritten
		// together.
		storeLanguages(language, getDestLanguage());
	}

	public static void setDestLanguage(Language language) {
		storeLanguages(getFromLanguage(), language);
	}

	public static void flipLanguages() {
		// Both getters run before storing, so the swap uses the old values; e.g. from en to pl
		// becomes from pl to en.
		storeLanguages(getDestLanguage(), getFromLanguage());
	}

	private static void storeLanguages(Language from, Language dest) {
		// commit writes synchronously, so the event posted afterwards sees the new languages.
		getPreferences().edit()
				.putString(GlosbeConstants.LANGUAGE_FROM_PREF, from.getIso())
				.putString(GlosbeConstants.LANGUAGE_FROM_JSON_PREF, toJson(from))
				.putString(GlosbeConstants.LANGUAGE_DEST_PREF, dest.getIso())
				.putString(GlosbeConstants.LANGUAGE_DEST_JSON_PREF, toJson(dest)).commit();
		// Posted on every store, even when nothing changed.
		EventBusService.post(new DictionaryChangedEvent());
	}

	private static String toJson(Language language) {
		try {
			// Writes the same four keys getLanguage reads back; a null localName removes its key,
			// which optString turns back into null.
			return new JSONObject().put("iso", language.getIso()).put("code", language.getCode())
					.put("englishName", language.getEnglishName())
					.put("localName", language.getLocalName()).toString();
		} catch (JSONException e) {
			// The keys are literals and the values strings, so put is not expected to throw; the
			// catch exists because JSONException is checked.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * For example "English - polski".
	 */
	public static String getCurrentDictionaryName() {
		return getFromLanguage().getLocalName() + " - " + getDestLanguage().getLocalName();
	}

	public static String getCurrentDictionaryLocation() {
		// Follows the providers GlosbeService has chosen, not the offline preference alone.
		return getLocalizedString(isUsingLocalDatabase() ? R.string.offline : R.string.online);
	}

	public static String getCurrentDictionaryNameAndLocation() {
		return getCurrentDictionaryName() + " (" + getCurrentDictionaryLocation() + ")";
	}

	public static boolean isOnlineDictionaryEnabled() {
		return getPreferences().getBoolean(GlosbeConstants.USE_ONLINE_DICTIONARY_PREF,
				GlosbeConstants.USE_ONLINE_DICTIONARY_DEFAULT);
	}

	public static boolean isOfflineDictionaryEnabled() {
		return getPreferences().getBoolean(GlosbeConstants.USE_OFFLINE_DICTIONARY_IF_AVAILABLE_PREF,
				GlosbeConstants.USE_OFFLINE_DICTIONARY_IF_AVAILABLE_DEFAULT);
	}

	public static boolean isCacheEnabled() {
		return getPreferences().getBoolean(GlosbeConstants.CACHE_ENABLED,
				GlosbeConstants.CACHE_ENABLED_DEFAULT);
	}

	/**
	 * The preference is edited as text; a value that is not a number gives the default.
	 */
	public static int getMaxCacheEntries() {
		try {
			// E.g. "500" gives 500, while "abc" gives the default.
			return Integer.parseInt(getPreferences().getString(GlosbeConstants.MAX_CACHE_ENTRIES,
					String.valueOf(GlosbeConstants.MAX_CACHE_ENTRIES_DEFAULT)));
		} catch (NumberFormatException e) {
			return GlosbeConstants.MAX_CACHE_ENTRIES_DEFAULT;
		}
	}

	/**
	 * Uses the online dictionary only; GlosbeService follows the changed settings.
	 */
	public static void forceOnlineDictionary() {
		// Also turns offline use off, leaving the online dictionary as the only one allowed.
		getPreferences().edit().putBoolean(GlosbeConstants.USE_ONLINE_DICTIONARY_PREF, true)
				.putBoolean(GlosbeConstants.USE_OFFLINE_DICTIONARY_IF_AVAILABLE_PREF, false).commit();
	}

	public static void forceOfflineDictionary() {
		// Only enables offline use; the online preference keeps its value.
		getPreferences().edit()
				.putBoolean(GlosbeConstants.USE_OFFLINE_DICTIONARY_IF_AVAILABLE_PREF, true).commit();
	}

	public static boolean isUsingLocalDatabase() {
		// True only while the service's current providers are the LOCAL kind.
		return GlosbeService.getInstance().getAvailableDataProviders() == GlosbeService.AvailableDataProviders.LOCAL;
	}

	private static NetworkInfo getActiveNetworkInfo() {
		return getConnectivityManager().getActiveNetworkInfo();
	}

	private static ConnectivityManager getConnectivityManager() {
		return (ConnectivityManager) currentContext.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	public static boolean isNetworkAvailable() {
		NetworkInfo info = getActiveNetworkInfo();
		// No active network gives null, which counts as unavailable.
		return info != null && info.isConnected();
	}

	public static boolean isNetworkMetered() {
		return getConnectivityManager().isActiveNetworkMetered();
	}

	public static boolean isScreenLarge() {
		// Keeps only the size bits of screenLayout; the size constants rise with size, so both
		// large and extra large pass.
		int size = currentContext.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public static InputMethodManager getInputMethodManager() {
		return (InputMethodManager) currentContext.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	public static void hideSoftKeyboard(View view) {
		getInputMethodManager().hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static String getLocalizedString(int resId) {
		return currentContext.getString(resId);
	}

	/**
	 * Internal storage always, the external one when it is mounted writable.
	 */
	public static List<FsSpaceInfo> getAvailableStorageOptions() {
		List<FsSpaceInfo> options = new ArrayList<FsSpaceInfo>();
		// Internal storage is listed first and is always present, so the list has one or two
		// entries.
		options.add(new FsSpaceInfo(FsSpaceInfo.StorageMediaType.INTERNAL,
				getAvailableSpace(currentContext.getFilesDir())));
		File externalDir = currentContext.getExternalFilesDir(null);
		// getExternalFilesDir can return null even when the state reads mounted, so both are
		// checked.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				&& externalDir != null) {
			options.add(new FsSpaceInfo(FsSpaceInfo.StorageMediaType.EXTERNAL,
					getAvailableSpace(externalDir)));
		}
		return options;
	}

	private static long getAvailableSpace(File dir) {
		// Free bytes available to the application on the filesystem that holds dir.
		return new StatFs(dir.getAbsolutePath()).getAvailableBytes();
	}

	public static Encoder getEncoder() {
		return encoder;
	}

	/**
	 * Sends the message and stack trace to the error report endpoint, on a thread of its own. A
	 * report that cannot be sent is only logged.
	 */
	public static void reportError(final String message, final Throwable e) {
		// The network call runs off the calling thread, which may be the UI thread; the thread is
		// neither kept nor joined.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					StringWriter trace = new StringWriter();
					// The stack trace is rendered to text and sent after the message, separated by
					// one newline.
					e.printStackTrace(new PrintWriter(trace, true));
					HttpURLConnection connection = (HttpURLConnection) new URL(
							GlosbeConstants.GLOSBE_API_REMOTE_URL + GlosbeConstants.ENDPOINT_REPORT_ERROR)
							.openConnection();
					connection.setDoOutput(true);
					connection.setRequestMethod("POST");
					connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					OutputStream out = connection.getOutputStream();
					// Sends a single form field, message, URL-encoded as UTF-8.
					out.write(("message=" + URLEncoder.encode(message + "\n" + trace, "UTF-8")).getBytes("UTF-8"));
					out.close();
					// Reading the status completes the request; the value itself is ignored.
					connection.getResponseCode();
					connection.disconnect();
				} catch (Exception reportFailure) {
					Log.w(InfrastructureUtil.class.getName(), "Can't report error", reportFailure);
				}
			}
		}).start();
	}
}
