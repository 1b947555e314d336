/*
 * A lazily created singleton that answers bus requests. For each request, findProvider walks LOCAL
 * and then REMOTE. It checks the settings toggles, whether a dictionary is open, and the
 * provider's support flag for that request kind. The request then goes to the matching
 * DataProvider, and the answer is posted back on the bus. On failure the error is logged; only
 * REMOTE failures reach the user, as connection errors, and not for quiet requests. The cached
 * availableDataProvider is recomputed whenever an offline dictionary is opened or closed or a
 * preference changes, and a real change is announced with DataProviderAvailabilityChangedEvent.
 */
package com.teltalin.mobile.glosbedictionary;

import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.Pair;

import com.teltalin.mobile.glosbedictionary.dataproviders.DataProvider;
import com.teltalin.mobile.glosbedictionary.dataproviders.DatabaseDataProvider;
import com.teltalin.mobile.glosbedictionary.dataproviders.DummyDataProvider;
import com.teltalin.mobile.glosbedictionary.dataproviders.GetPhrasesFetchType;
import com.teltalin.mobile.glosbedictionary.dataproviders.RemoteDataProvider;
import com.teltalin.mobile.glosbedictionary.events.DataProviderAvailabilityChangedEvent;
import com.teltalin.mobile.glosbedictionary.events.DictionariesStateChangedEvent;
import com.teltalin.mobile.glosbedictionary.events.DownloadWebResourceEvent;
import com.teltalin.mobile.glosbedictionary.events.GetLanguagesEvent;
import com.teltalin.mobile.glosbedictionary.events.GetPhraseDetailsEvent;
import com.teltalin.mobile.glosbedictionary.events.GetPhrasesListEvent;
import com.teltalin.mobile.glosbedictionary.events.InternetConnectionErrorEvent;
import com.teltalin.mobile.glosbedictionary.events.LanguagesFetchedEvent;
import com.teltalin.mobile.glosbedictionary.events.LoadMorePhrasesEvent;
import com.teltalin.mobile.glosbedictionary.events.MorePhrasesLoadedEvent;
import com.teltalin.mobile.glosbedictionary.events.NoDataProviderAvailableEvent;
import com.teltalin.mobile.glosbedictionary.events.PhraseDetailsFetchedEvent;
import com.teltalin.mobile.glosbedictionary.events.PhrasesFetchedEvent;
import com.teltalin.mobile.glosbedictionary.events.WebResourceDownloadedEvent;
import com.teltalin.mobile.glosbedictionary.model.Language;
import com.teltalin.mobile.glosbedictionary.model.PhraseDetails;
import com.teltalin.mobile.glosbedictionary.util.HttpUtil;
import com.teltalin.mobile.glosbedictionary.util.InfrastructureUtil;

import java.util.List;

/**
 * Answers the dictionary requests posted on the bus. Each request goes to the first data provider
 * that is enabled and supports it: the offline dictionary (LOCAL) when offline use is on and one is
 * open, then the online one (REMOTE) when online use is on. Requests are served one at a time on
 * the bus's background thread, so answers arrive in the order they were asked.
 */
public class GlosbeService implements SharedPreferences.OnSharedPreferenceChangeListener {

	public enum AvailableDataProviders {
		LOCAL, REMOTE
	}

	/**
	 * Request kinds passed to findProvider and supports; any value other than PHRASE_DETAILS or
	 * PHRASES is treated as a languages request.
	 */
	private static final int PHRASE_DETAILS = 0;
	private static final int PHRASES = 1;
	private static final int LANGUAGES = 2;

	/**
	 * Created once in getInstance and read and written only under the class lock.
	 */
	private static GlosbeService instance;

	/**
	 * Set in getInstance, either to the database provider or, when that can't be created, to a
	 * DummyDataProvider; it is never null after getInstance returns.
	 */
	private DataProvider localDataProvider;
	private final DataProvider remoteDataProvider = new RemoteDataProvider();
	/**
	 * Cached result of findAvailableDataProvider; only updateAvailableDataProvider changes it
	 * after startup, and it is never null.
	 */
	private AvailableDataProviders availableDataProvider;

	/**
	 * The offline provider is created before the service joins the bus, because opening a
	 * dictionary posts events that the service handles.
	 */
	public static synchronized GlosbeService getInstance() {
		if (instance == null) {
			instance = new GlosbeService();
			try {
				instance.localDataProvider = DatabaseDataProvider.getInstance(InfrastructureUtil.getCurrentContext());
			} catch (GlosbeException e) {
				Log.e(GlosbeService.class.getName(), "Offline dictionaries unavailable", e);
				instance.localDataProvider = new DummyDataProvider();
			}
			// Filled before the service registers, so getAvailableDataProviders never returns null
			// once the instance is handed out.
			instance.availableDataProvider = instance.findAvailableDataProvider();
			EventBusService.register(instance);
			// SharedPreferences keeps change listeners only weakly, so the static instance field
			// is what keeps this listener reachable.
			PreferenceManager.getDefaultSharedPreferences(InfrastructureUtil.getCurrentContext())
					.registerOnSharedPreferenceChangeListener(instance);
		}
		return instance;
	}

	/**
	 * The provider that answers phrase details now. While none is enabled it is REMOTE, the
	 * default, whose use the settings can turn on again.
	 */
	public AvailableDataProviders getAvailableDataProviders() {
		return availableDataProvider;
	}

	public boolean isLocalDataProviderAvailable() {
		return localDataProvider.isAvailable();
	}

	/**
	 * For callers off the main thread; null when no provider could answer.
	 */
	public PhraseDetails getPhraseDetailsSync(String phrase) {
		// Picks the first enabled provider that supports phrase details; quiet is true, so
		// failures are only logged and nothing is posted to the user.
		AvailableDataProviders provider = findProvider(PHRASE_DETAILS);
		return provider == null ? null : fetchPhraseDetails(phrase, provider, true);
	}

	public void onEventBackgroundThread(GetPhraseDetailsEvent event) {
		// A provider named in the event is used as is, without checking whether it is enabled or
		// supports phrase details.
		AvailableDataProviders provider = event.getRequestedProvider();
		if (provider == null) {
			provider = findProvider(PHRASE_DETAILS);
		}
		PhraseDetails details = null;
		if (provider == null) {
			notifyUser(event.isQuiet(), new NoDataProviderAvailableEvent());
		} else {
			details = fetchPhraseDetails(event.getPhrase(), provider, event.isQuiet());
		}
		// Posted sticky even on failure, with null details and possibly a null provider, so that a
		// subscriber registering later still gets the latest answer and can end its loading state.
		EventBusService.postSticky(new PhraseDetailsFetchedEvent(details, provider));
	}

	public void onEventBackgroundThread(GetPhrasesListEvent event) {
		Pair<List<String>, List<String>> phrases = fetchPhrases(event.getQuery(),
				GetPhrasesFetchType.DEFAULT, event.isQuiet());
		// On failure nothing is posted here; any notice to the user was already sent by
		// fetchPhrases.
		if (phrases != null) {
			EventBusService.postSticky(new PhrasesFetchedEvent(phrases));
		}
	}

	public void onEventBackgroundThread(LoadMorePhrasesEvent event) {
		// The flag picks the direction of paging, and these requests are never quiet.
		Pair<List<String>, List<String>> phrases = fetchPhrases(event.phrase,
				event.wordsAfterPhrase ? GetPhrasesFetchType.AFTER : GetPhrasesFetchType.BEFORE, false);
		if (phrases != null) {
			// A plain post, not sticky, so only subscribers registered at this moment receive the
			// extra page.
			EventBusService.post(new MorePhrasesLoadedEvent(event.wordsAfterPhrase, event.phrase, phrases));
		}
	}

	public void onEventBackgroundThread(GetLanguagesEvent event) {
		// The languages list is queried against the source language currently set in the settings.
		AvailableDataProviders provider = findProvider(LANGUAGES);
		if (provider == null) {
			notifyUser(false, new NoDataProviderAvailableEvent());
			return;
		}
		try {
			EventBusService.post(new LanguagesFetchedEvent(getDataProvider(provider).getLanguages(
					event.getQuery(), InfrastructureUtil.getFromLanguage())));
		} catch (GlosbeException e) {
			// On failure no LanguagesFetchedEvent is posted, and only a REMOTE failure is shown to
			// the user.
			onFailure(provider, false, e);
		}
	}

	/**
	 * Images load in parallel, apart from the queue of dictionary requests.
	 */
	public void onEventAsync(DownloadWebResourceEvent event) {
		try {
			// Failures are only logged and produce no event. BitmapFactory returns null for bytes
			// it can't decode, so the posted event may carry a null bitmap, which
			// PhraseDetailsContentListAdapter ignores.
			byte[] data = HttpUtil.getResponseBytes(event.getUrl());
			EventBusService.post(new WebResourceDownloadedEvent(event.getUrl(),
					BitmapFactory.decodeByteArray(data, 0, data.length)));
		} catch (GlosbeException e) {
			Log.w(GlosbeService.class.getName(), "Can't download " + event.getUrl(), e);
		}
	}

	/**
	 * An offline dictionary was opened or closed.
	 */
	public void onEvent(DictionariesStateChangedEvent event) {
		updateAvailableDataProvider();
	}

	/**
	 * Online or offline use was switched.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		updateAvailableDataProvider();
	}

	/**
	 * Synchronized because the preference listener and the dictionary-state event may call it on
	 * different threads. The event is posted only when the choice really changes.
	 */
	private synchronized void updateAvailableDataProvider() {
		AvailableDataProviders provider = findAvailableDataProvider();
		if (provider != availableDataProvider) {
			availableDataProvider = provider;
			EventBusService.post(new DataProviderAvailabilityChangedEvent());
		}
	}

	private PhraseDetails fetchPhraseDetails(String phrase, AvailableDataProviders provider, boolean quiet) {
		try {
			// The languages are read on every call, so a settings change takes effect with the
			// next request.
			return getDataProvider(provider).getPhraseDetails(phrase, InfrastructureUtil.getFromLanguage(),
					InfrastructureUtil.getDestLanguage());
		} catch (GlosbeException e) {
			onFailure(provider, quiet, e);
			return null;
		}
	}

	private Pair<List<String>, List<String>> fetchPhrases(String phrase, GetPhrasesFetchType fetchType,
			boolean quiet) {
		AvailableDataProviders provider = findProvider(PHRASES);
		if (provider == null) {
			notifyUser(quiet, new NoDataProviderAvailableEvent());
			return null;
		}
		try {
			Language from = InfrastructureUtil.getFromLanguage();
			Language dest = InfrastructureUtil.getDestLanguage();
			return getDataProvider(provider).getPhrases(phrase, fetchType, from, dest);
		} catch (GlosbeException e) {
			onFailure(provider, quiet, e);
			return null;
		}
	}

	/**
	 * A LOCAL failure is only logged. A REMOTE failure also becomes an
	 * InternetConnectionErrorEvent unless the request was quiet.
	 */
	private void onFailure(AvailableDataProviders provider, boolean quiet, GlosbeException e) {
		Log.e(GlosbeService.class.getName(), "Request to " + provider + " failed", e);
		if (provider == AvailableDataProviders.REMOTE) {
			notifyUser(quiet, new InternetConnectionErrorEvent(e));
		}
	}

	private void notifyUser(boolean quiet, Object notice) {
		if (!quiet) {
			EventBusService.post(notice);
		}
	}

	/**
	 * Based only on phrase details support, so it can differ from the provider that phrase list or
	 * language requests end up using.
	 */
	private AvailableDataProviders findAvailableDataProvider() {
		AvailableDataProviders provider = findProvider(PHRASE_DETAILS);
		return provider == null ? AvailableDataProviders.REMOTE : provider;
	}

	private AvailableDataProviders findProvider(int request) {
		// values() follows declaration order, so LOCAL wins whenever both qualify; reordering the
		// enum changes the priority.
		for (AvailableDataProviders provider : AvailableDataProviders.values()) {
			DataProvider dataProvider = getDataProvider(provider);
			// For example, with offline use on but no dictionary open, LOCAL is skipped; with
			// online use on, REMOTE then qualifies if it supports the request.
			boolean enabled = provider == AvailableDataProviders.LOCAL
					? InfrastructureUtil.isOfflineDictionaryEnabled() && dataProvider.isAvailable()
					: InfrastructureUtil.isOnlineDictionaryEnabled();
			if (enabled && supports(dataProvider, request)) {
				return provider;
			}
		}
		return null;
	}

	/**
	 * The default branch covers LANGUAGES and any unknown request value.
	 */
	private static boolean supports(DataProvider dataProvider, int request) {
		switch (request) {
			case PHRASE_DETAILS :
				return dataProvider.getSupportsPhraseDetails();
			case PHRASES :
				return dataProvider.getSupportsGetPhrases();
			default :
				return dataProvider.getSupportsGetLanguages();
		}
	}

	private DataProvider getDataProvider(AvailableDataProviders provider) {
		// Every value other than LOCAL maps to the remote provider.
		return provider == AvailableDataProviders.LOCAL ? localDataProvider : remoteDataProvider;
	}
}
