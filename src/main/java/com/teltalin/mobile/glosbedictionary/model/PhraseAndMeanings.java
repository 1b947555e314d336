/*
 * Holds a translation's text and a live list of meanings that callers fill by adding to the list
 * getMeanings returns.
 */
package com.teltalin.mobile.glosbedictionary.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One translation of a phrase together with its meanings.
 */
public class PhraseAndMeanings {
	private final String text;
	private final List<Meaning> meanings = new ArrayList<Meaning>();

	public PhraseAndMeanings(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	public List<Meaning> getMeanings() {
		return meanings;
	}
}
