/*
 * Pairs a language string with the explanation written in it, both stored as given.
 */
package com.teltalin.mobile.glosbedictionary.model;

/**
 * An explanation of a phrase, in the given language.
 */
public class Meaning {
	private final String language;
	private final String text;

	public Meaning(String language, String text) {
		this.language = language;
		this.text = text;
	}

	public String getLanguage() {
		return language;
	}

	public String getText() {
		return text;
	}
}
