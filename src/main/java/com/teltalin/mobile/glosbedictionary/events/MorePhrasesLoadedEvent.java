package com.teltalin.mobile.glosbedictionary.events;

import android.util.Pair;

import java.util.List;

/**
 * Carries more phrases satisfying current filtering preferences. 
 */
public class MorePhrasesLoadedEvent extends BaseNumberedEvent {
	
	/** contains phrases to append to the right or the left suggestions */
	public Pair<List<String>, List<String>> phrases;
	
	/** if true then more words right to phrase loaded */
	public final boolean wordsAfterPhrase;
	
	/**
	 * A phrase to get pairs of words around it. The request may contain null, then all words available are loaded.
	 */
	public final String phrase;

	/**
	 * phrases is not final, unlike the other fields, and can be replaced after the event is built.
	 */
	public MorePhrasesLoadedEvent(boolean wordsAfterPhrase, String phrase,
			Pair<List<String>, List<String>> phrases) {
		super();
		this.wordsAfterPhrase = wordsAfterPhrase;
		this.phrase = phrase;
		this.phrases = phrases;
	}
    
}
