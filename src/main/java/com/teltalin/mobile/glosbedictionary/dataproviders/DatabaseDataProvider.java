/*
 * Serves offline dictionary lookups from one SQLCipher database opened for the current language
 * pair. A lazily created singleton opens the database in its constructor and reopens it when
 * download or change events arrive through the event bus. Both the opened pair and each requested
 * pair are put in one order, so either direction uses one file. After opening, the first access
 * provider whose supports accepts the database answers all queries. Lookups go through only while
 * db is open and the requested pair matches the loaded one, and every getSupports method and
 * isAvailable reflects only whether db is non-null.
 */
package com.teltalin.mobile.glosbedictionary.dataproviders;

import android.content.Context;
import android.util.Base64;
import android.util.Log;
import android.util.Pair;

import com.teltalin.mobile.glosbedictionary.EventBusService;
import com.teltalin.mobile.glosbedictionary.GlosbeException;
import com.teltalin.mobile.glosbedictionary.dataproviders.accessproviders.Version1DbAccessProvider;
import com.teltalin.mobile.glosbedictionary.dataproviders.accessproviders.Version2DbAccessProvider;
import com.teltalin.mobile.glosbedictionary.events.DictionariesStateChangedEvent;
import com.teltalin.mobile.glosbedictionary.events.DictionaryChangedEvent;
import com.teltalin.mobile.glosbedictionary.events.DictionaryDownloadedEvent;
import com.teltalin.mobile.glosbedictionary.events.DictionaryRemovedEvent;
import com.teltalin.mobile.glosbedictionary.events.OfflineDatabaseErrorEvent;
import com.teltalin.mobile.glosbedictionary.events.OutdatedDatabaseUsedEvent;
import com.teltalin.mobile.glosbedictionary.model.DictionaryDescriptor;
import com.teltalin.mobile.glosbedictionary.model.Language;
import com.teltalin.mobile.glosbedictionary.model.PhraseDetails;
import com.teltalin.mobile.glosbedictionary.model.TranslationMemory;
import com.teltalin.mobile.glosbedictionary.util.DictionariesManager;
import com.teltalin.mobile.glosbedictionary.util.InfrastructureUtil;
import com.google.analytics.tracking.android.EasyTracker;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class DatabaseDataProvider implements DataProvider {

	/**
	 * Volatile is needed for the double-checked locking in getInstance, so a thread reading a
	 * non-null value sees a fully built object.
	 */
	private static volatile DatabaseDataProvider instance;
	private static Object mutex = new Object();
	/**
	 * Null whenever no dictionary is open; the availability and support checks depend only on
	 * this.
	 */
	private SQLiteDatabase db;
	/**
	 * Set, in normalised order, only after a successful open, so checkRequestParams compares
	 * against what is actually loaded.
	 */
	private Language dictionaryFromLang;
	private Language dictionaryDestLang;
	/**
	 * Order matters: the Version2 reader is tried before the Version1 reader, and the first whose
	 * supports returns true is used.
	 */
	private DBAccessProvider[] accessProviders = {
			new Version2DbAccessProvider(), new Version1DbAccessProvider() };
	private DBAccessProvider currentAccessProvider = null;

	/**
	 * Opens the dictionary for the languages InfrastructureUtil currently selects, then registers
	 * so the onEvent handlers receive bus events.
	 */
	private DatabaseDataProvider(Context context) throws GlosbeException {
		initializeDatabase(InfrastructureUtil.getFromLanguage(),
				InfrastructureUtil.getDestLanguage());
		EventBusService.register(this);
	}

	/**
	 * A context is needed only on the first call; once the instance exists it is ignored, and
	 * calling getInstance() before any call with a context throws.
	 */
	public static DatabaseDataProvider getInstance(Context context)
			throws GlosbeException {
		if (instance == null)
			synchronized (mutex) {
				if (instance == null) {
					if (context != null) {
						instance = new DatabaseDataProvider(context);
					} else
						throw new GlosbeException(
								"Context can't be null when accessing database data provider for the first time");
				}
			}
		return instance;
	}

	public static DatabaseDataProvider getInstance() throws GlosbeException {
		return getInstance(null);
	}

	public void initializeDatabase(Language fromLang, Language destLang)
			throws GlosbeException {
		// If codeCompareTo puts from after dest, the two are swapped, so a request for (B, A)
		// opens the same dictionary as (A, B).
		if (fromLang.codeCompareTo(destLang) > 0) {
			Language tmp = fromLang;
			fromLang = destLang;
			destLang = tmp;
		}
		// Reopens only when nothing is open or the pair differs; otherwise the current handle is
		// kept and only a log line is written.
		if (db == null || !fromLang.equals(dictionaryFromLang)
				|| !destLang.equals(dictionaryDestLang)) {
			// The old database is closed before the search, so if no match is found db stays null
			// instead of serving the old pair.
			if (db != null) {
				db.close();
				db = null;
			}
			DictionaryDescriptor foundDict = null;
			// isoA is compared only with from and isoB only with dest, each by ISO or by code, so
			// the match depends on the swap above.
			for (DictionaryDescriptor dictionaryDescriptor : DictionariesManager
					.getInstance().getDictionaries()) {
				if ((dictionaryDescriptor.getIsoA().equals(fromLang.getIso()) || dictionaryDescriptor
						.getIsoA().equals(fromLang.getCode()))
						&& (dictionaryDescriptor.getIsoB().equals(
								destLang.getIso()) || dictionaryDescriptor
								.getIsoB().equals(destLang.getCode()))) {
					foundDict = dictionaryDescriptor;
					break;
				}
			}
			// Only descriptors in DOWNLOADED state are opened; any other state takes the warning
			// branch.
			if (foundDict != null
					&& foundDict.getState() == DictionaryDescriptor.State.DOWNLOADED) {
				try {
					// Opened read-only with a key made by Base64-decoding the descriptor checksum
					// and passing the result through the encoder.
					db = SQLiteDatabase.openDatabase(
							foundDict.getPath().getAbsolutePath(),
							InfrastructureUtil.getEncoder()
									.decode(new String(Base64.decode(foundDict
											.getChecksum(), Base64.DEFAULT))),
							null,
							SQLiteDatabase.OPEN_READONLY
									| SQLiteDatabase.NO_LOCALIZED_COLLATORS
									| SQLiteDatabase.CREATE_IF_NECESSARY);
					// Reset so a reader chosen for a previously opened database is never reused.
					currentAccessProvider = null;
					for (DBAccessProvider accessProvider : accessProviders) {
						if (accessProvider.supports(db)) {
							currentAccessProvider = accessProvider;
							break;
						}
					}
					if (currentAccessProvider == null) {
						db.close();
						db = null;
						// This exception is caught by the catch below, so an unsupported file is
						// also deleted and reported.
						throw new GlosbeException(
								"Can't find suitable access provider");
					}
					// Only a notification; the outdated database stays open and in use.
					if (currentAccessProvider.isOutdated()) {
						EventBusService.post(new OutdatedDatabaseUsedEvent());
					}
					dictionaryFromLang = fromLang;
					dictionaryDestLang = destLang;
					Log.i(DatabaseDataProvider.class.getName(),
							"Opened database for dictionary [" + fromLang
									+ ", " + destLang + "]");
				} catch (Exception e) {
					// Any failure closes and clears db, deletes the dictionary file, sends the
					// stack trace to the tracker and the error reporter, and posts an error event
					// for the normalised pair; foundDict is non-null here because this block is
					// entered only when a dictionary was found.
					if (db != null) {
						db.close();
					}
					db = null;
					StringWriter sw = new StringWriter();
					PrintWriter pw = new PrintWriter(sw, true);
					e.printStackTrace(pw);
					foundDict.getPath().delete();
					EasyTracker.getTracker().sendException(
							"Can't open dictionary file: "
									+ foundDict.getPath().getAbsolutePath()
									+ ", " + sw.toString(), e, true);
					InfrastructureUtil
							.reportError("Can't open dictionary file: "
									+ foundDict.getPath().getAbsolutePath(), e);
					EventBusService.post(new OfflineDatabaseErrorEvent(
							fromLang, destLang));
					Log.e("DatabaseDataProvider", "can't open dictionary file "
							+ foundDict.getPath(), e);
				}
			} else {
				db = null;
				Log.w(DatabaseDataProvider.class.getName(),
						"Can't find database for dictionary [" + fromLang
								+ ", " + destLang + "]");
			}
			// Posted after every reopen attempt, whether it failed or succeeded, but not when the
			// pair was already open.
			EventBusService.post(new DictionariesStateChangedEvent());
		} else {
			Log.i(DatabaseDataProvider.class.getName(), "Database for "
					+ fromLang + "-" + destLang + " already opened");
		}
	}

	/**
	 * The caller's languages go to the access provider as given; checkRequestParams swaps only its
	 * own local copies.
	 */
	@Override
	public PhraseDetails getPhraseDetails(String phrase, Language fromLang,
			Language destLang) throws GlosbeException {
		checkRequestParams(fromLang, destLang, phrase);
		return currentAccessProvider.getPhraseDetails(db, phrase, fromLang,
				destLang);
	}

	/**
	 * If the selected pair is already open, initializeDatabase leaves it in place, so nothing is
	 * reopened.
	 */
	public void onEvent(DictionaryDownloadedEvent e) throws GlosbeException {
		initializeDatabase(InfrastructureUtil.getFromLanguage(),
				InfrastructureUtil.getDestLanguage());
	}

	public void onEvent(DictionaryChangedEvent e) throws GlosbeException {
		initializeDatabase(InfrastructureUtil.getFromLanguage(),
				InfrastructureUtil.getDestLanguage());
	}

	/**
	 * Closes only when the removed file's path equals the open database's path.
	 */
	public void onEvent(DictionaryRemovedEvent e) throws GlosbeException {
		if (db != null && e.getPath().equals(db.getPath())) {
			db.close();
			db = null;
			EventBusService.post(new DictionariesStateChangedEvent());
		}
	}

	/**
	 * Example: with (A, B) loaded, a request for (B, A) is swapped to (A, B) and passes, while (A,
	 * C) fails with a mismatch message.
	 */
	private void checkRequestParams(Language fromLang, Language destLang,
			String phrase) throws GlosbeException {
		String message = null;
		if (fromLang == null || destLang == null || phrase == null) {
			message = "Unknown request, requested values can't be null ["
					+ fromLang + ", " + destLang + ", " + phrase + "]";
		}
		if (message == null && fromLang.codeCompareTo(destLang) > 0) {
			Language tmp = fromLang;
			fromLang = destLang;
			destLang = tmp;
		}
		if (message == null
				&& (!fromLang.equals(dictionaryFromLang) || !destLang
						.equals(dictionaryDestLang))) {
			message = "Requested different translation [" + fromLang + ", "
					+ destLang + "] than actually loaded [" + dictionaryFromLang
					+ ", " + dictionaryDestLang + "]";
		}
		// Runs even when a message is already set, so an unopened database replaces a null or
		// mismatch message.
		if (db == null) {
			message = "Offline database not opened/available for pair: ["
					+ fromLang + ", " + destLang + "]";
		}
		if (message != null) {
			Log.e(DatabaseDataProvider.class.getName(), message);
			throw new GlosbeException(message);
		}
	}

	@Override
	public boolean getSupportsPhraseDetails() {
		return db != null;
	}

	/**
	 * Always false; getTranslationMemory and getLanguages always throw.
	 */
	@Override
	public boolean getSupportsGetTranslationMemory() {
		return false;
	}

	@Override
	public boolean getSupportsGetPhrases() {
		return db != null;
	}

	@Override
	public TranslationMemory getTranslationMemory(String phrase, Language fromLang,
			Language toLang) throws GlosbeException {
		throw new GlosbeException("Method not supported");
	}

	@Override
	public boolean getSupportsGetLanguages() {
		return false;
	}

	@Override
	public List<Language> getLanguages(String item, Language language)
			throws GlosbeException {
		throw new GlosbeException("Method not supported");
	}

	@Override
	public Pair<List<String>, List<String>> getPhrases(String phrase,
			GetPhrasesFetchType fetch, Language languageFrom,
			Language languageTo) throws GlosbeException {
		// No parameter check is done here. Callers are expected to check getSupportsGetPhrases
		// first, which is true while a database is open.
		return currentAccessProvider.getPhrases(db, phrase, fetch,
				languageFrom, languageTo);
	}

	@Override
	public boolean isAvailable() {
		return db != null;
	}

}
