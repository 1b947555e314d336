/*
 * Immutable text with its language code and an int author id; the remote provider takes the id
 * from the response, while the offline provider always uses 0.
 */
package com.teltalin.mobile.glosbedictionary.model;

/**
 * A text in a language, written by an author: one side of an example.
 */
public class EntityWithLanguageAuthorAndText {
	private final String language;
	private final int author;
	private final String text;

	public EntityWithLanguageAuthorAndText(String language, int author, String text) {
		this.language = language;
		this.author = author;
		this.text = text;
	}

	public String getLanguage() {
		return language;
	}

	public int getAuthor() {
		return author;
	}

	public String getText() {
		return text;
	}
}
