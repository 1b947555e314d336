/*
 * Declares one schema-specific reader of a dictionary database. A caller asks supports first and
 * then runs the phrase lookups on the same database. When isOutdated is true, DatabaseDataProvider
 * posts an outdated-database event.
 */
package com.teltalin.mobile.glosbedictionary.dataproviders;

import android.util.Pair;

import com.teltalin.mobile.glosbedictionary.GlosbeException;
import com.teltalin.mobile.glosbedictionary.model.Language;
import com.teltalin.mobile.glosbedictionary.model.PhraseDetails;

import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public interface DBAccessProvider {

	public boolean supports(SQLiteDatabase db);

	public PhraseDetails getPhraseDetails(SQLiteDatabase database,
			String phrase, Language from, Language to) throws GlosbeException;

	public boolean isOutdated();

	public int getVersion();

	public Pair<List<String>, List<String>> getPhrases(SQLiteDatabase database,
			String phrase, GetPhrasesFetchType fetchType, Language from,
			Language to) throws GlosbeException;

}
