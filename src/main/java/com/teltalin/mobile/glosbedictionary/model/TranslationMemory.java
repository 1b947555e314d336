/*
 * Wraps one live list of example pairs, each an android.util.Pair of two entries; callers fill it
 * through the list the getter returns.
 */
package com.teltalin.mobile.glosbedictionary.model;

import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

/**
 * Example sentence pairs found for a phrase.
 */
public class TranslationMemory {
	private final List<Pair<EntityWithLanguageAuthorAndText, EntityWithLanguageAuthorAndText>> pairs = new ArrayList<Pair<EntityWithLanguageAuthorAndText, EntityWithLanguageAuthorAndText>>();

	public List<Pair<EntityWithLanguageAuthorAndText, EntityWithLanguageAuthorAndText>> getPairs() {
		return pairs;
	}
}
