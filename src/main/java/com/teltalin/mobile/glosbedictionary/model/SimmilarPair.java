/*
 * Holds a phrase similar to the one searched and its translation, both stored as given.
 */
package com.teltalin.mobile.glosbedictionary.model;

/**
 * A phrase similar to the one asked for, with its translation.
 */
public class SimmilarPair {
	private final String phrase;
	private final String translation;

	public SimmilarPair(String phrase, String translation) {
		this.phrase = phrase;
		this.translation = translation;
	}

	public String getPhrase() {
		return phrase;
	}

	public String getTranslation() {
		return translation;
	}
}
