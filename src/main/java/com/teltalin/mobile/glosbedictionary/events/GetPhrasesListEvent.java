package com.teltalin.mobile.glosbedictionary.events;

/**
 * The event for getting suggestions list from the Glosbe online/offline booster on a key pressed.
 * 
 */
public class GetPhrasesListEvent extends BaseNumberedEvent {
	
	/** the phrase to translate */
	private final String query;
	
	/** 
	 * true if a used results for this request must not yield any notifications in UI after result fetching
	 */
	private final boolean quiet;

	/**
	 * the phrase to translate; UI notification for results
	 */
	public GetPhrasesListEvent(String query) {
		// Not quiet, so results may produce UI notifications.
		super();
		this.query = query;
		this.quiet = false;
	}

	/**
	 * @param query the phrase to translate
	 * @param quiet whether the user is notified during fetching phrase details and info message is displayed
	 */
	public GetPhrasesListEvent(String query, boolean quiet) {
		// With quiet=true the results are meant only for caching and produce no UI notices.
		super();
		this.query = query;
		this.quiet = quiet;
	}

	/**
	 * Get the value of query, e.g. "dog".
	 * 
	 * @return the value
	 */
	public String getQuery() {
		return query;
	}

	/**
	 * @return whether the request results will be used without any other consequences apart of caching (e.g. by the booster) 
	 */
	public boolean isQuiet() {
		return quiet;
	}
}
