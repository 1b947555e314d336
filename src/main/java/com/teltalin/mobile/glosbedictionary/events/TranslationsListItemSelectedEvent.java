/*
 * Immutable pair of the selected item's position and phrase; both are set once in the constructor
 * and exposed through getters.
 */
package com.teltalin.mobile.glosbedictionary.events;

public class TranslationsListItemSelectedEvent {

	private final long itemPosition;

	private final String phrase;

	public TranslationsListItemSelectedEvent(long itemPosition, String phrase) {
		super();
		this.itemPosition = itemPosition;
		this.phrase = phrase;
	}

	public long getItemPosition() {
		return itemPosition;
	}

	public String getPhrase() {
		return phrase;
	}
}
