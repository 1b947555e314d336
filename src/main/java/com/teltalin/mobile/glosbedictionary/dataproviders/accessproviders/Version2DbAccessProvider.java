/*
 * Reads offline dictionary data from an open SQLCipher database. supports compares the info
 * table's format with getVersion, so a caller can pick the provider that matches before calling
 * the read methods on the same database. Lookups match the trimmed phrase case-insensitively
 * within the from language. getPhrases pages through neighbouring phrases via queryPhrases, ten
 * per side. RuntimeExceptions from reading are wrapped in GlosbeException, and every cursor is
 * closed on all paths.
 */
package com.teltalin.mobile.glosbedictionary.dataproviders.accessproviders;

import android.database.Cursor;
import android.util.Pair;

import com.teltalin.mobile.glosbedictionary.GlosbeException;
import com.teltalin.mobile.glosbedictionary.dataproviders.DBAccessProvider;
import com.teltalin.mobile.glosbedictionary.dataproviders.GetPhrasesFetchType;
import com.teltalin.mobile.glosbedictionary.model.EntityWithLanguageAuthorAndText;
import com.teltalin.mobile.glosbedictionary.model.Language;
import com.teltalin.mobile.glosbedictionary.model.Meaning;
import com.teltalin.mobile.glosbedictionary.model.PhraseAndMeanings;
import com.teltalin.mobile.glosbedictionary.model.PhraseDetails;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Reads dictionary files of format 2. The file has an info table (name, value) whose 'format' row
 * names the layout, an entries table with one row per (phrase, translation) in both directions
 * (lang is the language of the phrase, meaning an optional explanation in that language), and an
 * examples table with sentence pairs of an entry.
 */
public class Version2DbAccessProvider implements DBAccessProvider {

	/** How many phrases one side of a phrase list holds, as the online API returns them. */
	private static final int PHRASES_PAGE_SIZE = 10;

	/** Phrases are compared and ordered without regard to case, with the exact text breaking ties. */
	private static final String PHRASE_ORDER = "phrase COLLATE NOCASE %1$s, phrase %1$s";

	/**
	 * The file is supported when the format written in its info table equals {@link #getVersion()},
	 * so a subclass for another format only changes the version. A file without the info table
	 * (or not a database at all) is not supported.
	 */
	@Override
	public boolean supports(SQLiteDatabase db) {
		// Declared outside the try so the finally can close it even when a later step throws.
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("SELECT value FROM info WHERE name = ?", new String[] { "format" });
			// Trimming tolerates spaces around the stored value, e.g. " 2 " matches version 2; an
			// empty result fails moveToFirst and gives false.
			return cursor.moveToFirst() && String.valueOf(getVersion()).equals(cursor.getString(0).trim());
		} catch (Exception e) {
			// Any failure, including a missing info table or a null value, means "not supported"
			// rather than an error.
			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	@Override
	public boolean isOutdated() {
		return false;
	}

	@Override
	public int getVersion() {
		return 2;
	}

	/**
	 * Looks the phrase up in the from language, ignoring case and surrounding spaces. Each distinct
	 * translation becomes one PhraseAndMeanings (in the order of the file) carrying the meanings of
	 * its rows, and the examples of all matching rows become translation memory pairs, each once (every
	 * row of an entry carries the entry's examples), in the order of the file. The file has
	 * no images, similar phrases or grammar, so those stay empty. An unknown phrase gives details
	 * with empty lists.
	 */
	@Override
	public PhraseDetails getPhraseDetails(SQLiteDatabase database, String phrase, Language from, Language to)
			throws GlosbeException {
		// The trimmed text is both the lookup key and the reported text, so " Dog " is looked up
		// and reported as "Dog".
		String text = phrase.trim();
		PhraseDetails details = new PhraseDetails();
		details.setText(text);
		details.setLang(from.getCode());
		details.setDestLang(to.getCode());
		// The same bound arguments serve both queries below.
		String[] args = new String[] { from.getCode(), text };
		Cursor cursor = null;
		try {
			cursor = database.rawQuery("SELECT translation, meaning FROM entries"
					+ " WHERE lang = ? AND phrase = ? COLLATE NOCASE ORDER BY id", args);
			// LinkedHashMap merges rows with the same translation while keeping first-seen order
			// by id; e.g. rows (chien, null), (chien, "animal"), (toutou, null) give two items,
			// chien with one meaning.
			Map<String, PhraseAndMeanings> translations = new LinkedHashMap<String, PhraseAndMeanings>();
			while (cursor.moveToNext()) {
				String translation = cursor.getString(0);
				PhraseAndMeanings item = translations.get(translation);
				if (item == null) {
					item = new PhraseAndMeanings(translation);
					translations.put(translation, item);
				}
				// A null meaning adds nothing, so a translation may have no meanings at all.
				if (!cursor.isNull(1)) {
					// The meaning is tagged with the from language, because explanations are
					// stored in the phrase's language.
					item.getMeanings().add(new Meaning(from.getCode(), cursor.getString(1)));
				}
			}
			// Closed before the variable is reused, since the finally only closes the last cursor
			// assigned.
			cursor.close();
			details.getTranslations().addAll(translations.values());

			// GROUP BY drops pairs repeated across entry rows, and ORDER BY MIN(rowid) keeps each
			// pair where it first appears in the file.
			cursor = database.rawQuery("SELECT x.source, x.target FROM examples x JOIN entries e ON e.id = x.entry_id"
					+ " WHERE e.lang = ? AND e.phrase = ? COLLATE NOCASE GROUP BY x.source, x.target ORDER BY MIN(x.rowid)", args);
			while (cursor.moveToNext()) {
				// Author id 0 is used because the file stores no authors.
				details.getTmemPairs().add(new Pair<EntityWithLanguageAuthorAndText, EntityWithLanguageAuthorAndText>(
						new EntityWithLanguageAuthorAndText(from.getCode(), 0, cursor.getString(0)),
						new EntityWithLanguageAuthorAndText(to.getCode(), 0, cursor.getString(1))));
			}
			return details;
		} catch (RuntimeException e) {
			// Only RuntimeExceptions are wrapped; the finally closes the cursor either way.
			throw new GlosbeException("Can't read phrase details of '" + text + "' from the offline dictionary", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Lists the phrases of the from language around the given one, in case-insensitive order, the
	 * way the online API does. DEFAULT: up to 10 phrases before it and up to 10 from it on. AFTER:
	 * up to 10 strictly after it (the first list is empty). BEFORE: up to 10 strictly before it (the
	 * second list is empty). Both lists are ascending.
	 */
	@Override
	public Pair<List<String>, List<String>> getPhrases(SQLiteDatabase database, String phrase,
			GetPhrasesFetchType fetchType, Language from, Language to) throws GlosbeException {
		String text = phrase.trim();
		List<String> before = new ArrayList<String>();
		List<String> after = new ArrayList<String>();
		try {
			// For DEFAULT both queries run; "<" leaves the phrase itself out of the first list so
			// that it appears only in the second, through ">=".
			if (fetchType != GetPhrasesFetchType.AFTER) {
				// the nearest ones come first when reading backwards, so turn them round
				before = queryPhrases(database, from, "<", text, "DESC");
				Collections.reverse(before);
			}
			if (fetchType != GetPhrasesFetchType.BEFORE) {
				// AFTER uses ">" so that a request made from the last shown phrase returns only
				// new phrases; DEFAULT uses ">=" so the queried phrase heads the second list.
				after = queryPhrases(database, from, fetchType == GetPhrasesFetchType.AFTER ? ">" : ">=", text, "ASC");
			}
		} catch (RuntimeException e) {
			throw new GlosbeException("Can't read phrases near '" + text + "' from the offline dictionary", e);
		}
		return new Pair<List<String>, List<String>>(before, after);
	}

	/**
	 * One page of distinct phrases of the language that compare to the given text with the
	 * operator, in the given direction.
	 */
	private List<String> queryPhrases(SQLiteDatabase database, Language from, String operator, String text,
			String direction) {
		List<String> phrases = new ArrayList<String>();
		// Operator and direction are written into the SQL text, so only the fixed values used in
		// this class (<, >, >=, ASC, DESC) may be passed; language and text are bound. E.g. "<"
		// with DESC returns the ten nearest phrases below the text, nearest first.
		Cursor cursor = database.rawQuery("SELECT DISTINCT phrase FROM entries WHERE lang = ? AND phrase " + operator
				+ " ? COLLATE NOCASE ORDER BY " + String.format(PHRASE_ORDER, direction) + " LIMIT " + PHRASES_PAGE_SIZE,
				new String[] { from.getCode(), text });
		try {
			while (cursor.moveToNext()) {
				phrases.add(cursor.getString(0));
			}
		} finally {
			// The finally closes the cursor even if reading a row throws.
			cursor.close();
		}
		return phrases;
	}
}
