package com.teltalin.mobile.glosbedictionary.events;

import android.util.Pair;

import java.util.List;

/**
 * Event carrying suggested phrase list to update suggestions list with. 
 * 
 * This event is posted in response to {@link GetPhrasesListEvent} on the other hand for {@link LoadMorePhrasesEvent}
 * a {@link MorePhrasesLoadedEvent} is used.
 */
public class PhrasesFetchedEvent extends BaseNumberedEvent {
	
	private final Pair<List<String>, List<String>> phrases;

	/**
	 * Holds the same pair-of-lists shape as MorePhrasesLoadedEvent.phrases; it is stored without a
	 * copy.
	 */
	public PhrasesFetchedEvent(Pair<List<String>, List<String>> phrases) {
		super();
		this.phrases = phrases;
	}
	
	public Pair<List<String>, List<String>> getPhrases() {
		return phrases;
	}
}
