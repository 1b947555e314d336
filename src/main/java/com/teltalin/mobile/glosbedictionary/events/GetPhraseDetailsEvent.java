package com.teltalin.mobile.glosbedictionary.events;

import com.teltalin.mobile.glosbedictionary.GlosbeService;

/**
 * The event for getting the details about the phrase from the Glosbe online/offline booster.
 * 
 */
public class GetPhraseDetailsEvent extends BaseNumberedEvent{
	
	/** the phrase to translate */
	private final String phrase;
	
	/** 
	 * true if a used results for this request must not yield any notifications in UI after result fetching
	 */
	private final boolean quiet;

	/** 
	 * selects data provider explicitly instead of default one
	 */
	private final GlosbeService.AvailableDataProviders requestedProvider;

	/**
	 * @param phrase the phrase to translate
	 */
	public GetPhraseDetailsEvent(String phrase) {
		// Not quiet, and requestedProvider is null, so the default provider is used.
		super();
		this.phrase = phrase;
		this.quiet = false;
		this.requestedProvider = null;
	}

	/**
	 * @param phrase the phrase to translate
	 * @param quiet whether the user is notified during fetching phrase details and info message is displayed
	 */
	public GetPhraseDetailsEvent(String phrase, boolean quiet) {
		super();
		this.phrase = phrase;
		this.quiet = quiet;
		this.requestedProvider = null;
	}

	/**
	 * @param phrase the phrase to translate
	 * @param dataProvider the data provider to use instead of the default one
	 */
	public GetPhraseDetailsEvent(String phrase, GlosbeService.AvailableDataProviders dataProvider) {
		// Selecting a provider always makes the request non-quiet; no constructor sets both
		// options.
		super();
		this.phrase = phrase;
		this.quiet = false;
		this.requestedProvider = dataProvider;
	}
	
	/**
	 * Get the value of phrase, e.g. "dog".
	 * 
	 * @return the value
	 */
	public String getPhrase() {
		return phrase;
	}

	/**
	 * Prints only the phrase; quiet and requestedProvider are left out of the text.
	 */
	public String toString() {
		StringBuilder result = new StringBuilder();
		result.append("GetTranslationsListEvent [phrase=");
		result.append(phrase);
		result.append("]");
		return result.toString();
	}

	/**
	 * This flag enables or prohibits popup messages about user activity during fetching.
	 * 
	 * @return true if user must not be notified during fetching phrase details by popup dialogues or messages.
	 */
	public boolean isQuiet() {
		return quiet;
	}

	/** select data provider explicitly instead of default one */
	public GlosbeService.AvailableDataProviders getRequestedProvider() {
		return requestedProvider;
	}	
}
