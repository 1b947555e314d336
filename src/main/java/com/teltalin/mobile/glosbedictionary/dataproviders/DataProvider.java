package com.teltalin.mobile.glosbedictionary.dataproviders;

import android.util.Pair;

import com.teltalin.mobile.glosbedictionary.GlosbeException;
import com.teltalin.mobile.glosbedictionary.model.Language;
import com.teltalin.mobile.glosbedictionary.model.PhraseDetails;
import com.teltalin.mobile.glosbedictionary.model.TranslationMemory;

import java.util.List;

/**
 * Interface encapsulate the way data are provided to UI handlers, it encloses
 * behind the data format details.<br />
 * Interface is designed to be supported completely or not at all.<br />
 * The only methods that needs to be implemented by "dummy" class are
 * isAvailable, which should return false and all 'getSupports' methods, which
 * should return false.<br />
 * Note: This class not need to be completely functional. safe constraint
 * checking is not required. It's responsibility of the requester must ensure
 * that method was supported.
 * 
 */
public interface DataProvider {

	/**
	 * Check if data are available.<br />
	 * Do not throw exception - if something goes wrong - catch it internally
	 * and return false.
	 * 
	 * @return true if data are available
	 */
	public boolean isAvailable();

	/**
	 * Callers must check this before calling getPhraseDetails. Implementations need not validate
	 * their input when it is false.
	 */
	public boolean getSupportsPhraseDetails();

	/**
	 * Gets details (meanings, examples etc) of specific phrase
	 * 
	 * @param phrase
	 * @param from
	 * @param toLang
	 * @return
	 * @throws GlosbeException
	 */
	public PhraseDetails getPhraseDetails(String phrase, Language from,
			Language toLang) throws GlosbeException;

	/**
	 * Guards getTranslationMemory in the same way.
	 */
	public boolean getSupportsGetTranslationMemory();

	/**
	 * Gets translation memory of specific phrase
	 * 
	 * @param phrase
	 * @param from
	 * @param toLang
	 * @return
	 * @throws GlosbeException
	 */
	public TranslationMemory getTranslationMemory(String phrase,
			Language from, Language toLang) throws GlosbeException;

	/**
	 * Guards getLanguages in the same way.
	 */
	public boolean getSupportsGetLanguages();

	public List<Language> getLanguages(String item, Language language)
			throws GlosbeException;

	/**
	 * Guards getPhrases in the same way.
	 */
	public boolean getSupportsGetPhrases();

	/**
	 * Returns a pair of phrase lists. The fetch type is passed through to the implementation.
	 */
	public Pair<List<String>, List<String>> getPhrases(String phrase,
			GetPhrasesFetchType fetch, Language languageFrom,
			Language languageTo) throws GlosbeException;
}
