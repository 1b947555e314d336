package com.teltalin.mobile.glosbedictionary.events;

/**
 * Event to send when a suggestions scroll hits its end. 
 * 
 */
public class LoadMorePhrasesEvent {
	
	/**
	 *  if true then more words right to phrase needed,
	 *  the other way (i.e. if false) means more words left to phrase wanted  
	 */
	public final boolean wordsAfterPhrase;
	
	/**
	 * The pattern which is used to search words on the left/right parts or relatively to (including) this pattern 
	 * (the exact semantics depends on environment, usually this argument is informative and the result
	 * depends heavily on the previous history of requests).
	 */
	public final String phrase;

	/**
	 * The first argument becomes wordsAfterPhrase: true asks for words after the phrase, false for
	 * words before it.
	 */
	public LoadMorePhrasesEvent(boolean wordsAfterPhrase, String phrase) {
		super();
		this.wordsAfterPhrase = wordsAfterPhrase;
		this.phrase = phrase;
	}
}
