package com.teltalin.mobile.glosbedictionary.dataproviders;

import android.util.Pair;

import com.teltalin.mobile.glosbedictionary.GlosbeException;
import com.teltalin.mobile.glosbedictionary.model.Language;
import com.teltalin.mobile.glosbedictionary.model.PhraseDetails;
import com.teltalin.mobile.glosbedictionary.model.TranslationMemory;

import java.util.List;

/**
 * This class is written to show what "dummy" class should look like. Methods
 * from "get support" should return always false, methods "getData" should
 * return null, no exception should be thrown, skip parameters validations etc.
 * 
 */
public class DummyDataProvider implements DataProvider {

	@Override
	public boolean isAvailable() {
		// Never available, so callers that check the flags never reach the data methods. Every
		// supports flag below is false for the same reason.
		return false;
	}

	@Override
	public boolean getSupportsPhraseDetails() {
		return false;
	}

	@Override
	public PhraseDetails getPhraseDetails(String phrase, Language from,
			Language toLang) throws GlosbeException {
		// Returns null without validating, as the interface allows for unsupported methods.
		return null;
	}

	@Override
	public boolean getSupportsGetTranslationMemory() {
		return false;
	}

	@Override
	public TranslationMemory getTranslationMemory(String phrase, Language from,
			Language toLang) throws GlosbeException {
		return null;
	}

	@Override
	public boolean getSupportsGetLanguages() {
		return false;
	}

	@Override
	public List<Language> getLanguages(String item, Language language)
			throws GlosbeException {
		return null;
	}

	@Override
	public boolean getSupportsGetPhrases() {
		return false;
	}

	@Override
	public Pair<List<String>, List<String>> getPhrases(String phrase,
			GetPhrasesFetchType fetch, Language languageFrom,
			Language languageTo) throws GlosbeException {
		return null;
	}

}
