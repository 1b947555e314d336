package com.teltalin.mobile.glosbedictionary.events;

/**
 *	Used to get list of languages from current data provider.
 */
public class GetLanguagesEvent {
	
	private final String query;
	
	/**
	* @param query  the search query. An empty String corresponds to all languages.
	*/
	public GetLanguagesEvent(String query) {
		// Stored as given. An empty string means all languages; null is not replaced.
		this.query=query;
	}
	
	public String getQuery() {
		return query;
	}
}
