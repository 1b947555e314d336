package com.teltalin.mobile.glosbedictionary.events;

import com.teltalin.mobile.glosbedictionary.GlosbeService;
import com.teltalin.mobile.glosbedictionary.model.PhraseDetails;

/**
 * Fired when some details about the phrase is fetched.
 */
public class PhraseDetailsFetchedEvent extends BaseNumberedEvent {
	
	/** the phrase translation details to ask for */
	public final PhraseDetails phraseDetails;
	
	/** 
	 * which data provider has fetched the phrase details, null means the current default data provider
	 */
	public final GlosbeService.AvailableDataProviders dataProvider;

	/**
	 * A null provider means the current default data provider fetched the details.
	 */
	public PhraseDetailsFetchedEvent(PhraseDetails phraseDetails) {
		super();
		this.phraseDetails = phraseDetails;
		this.dataProvider = null;
	}

	/**
	 * Pass the provider that served the request, so receivers can match it against
	 * GetPhraseDetailsEvent.getRequestedProvider.
	 */
	public PhraseDetailsFetchedEvent(PhraseDetails phraseDetails, GlosbeService.AvailableDataProviders dataProvider) {
		super();
		this.phraseDetails = phraseDetails;
		this.dataProvider = dataProvider;
	}
	
	public PhraseDetails getPhraseDetails() {
		return phraseDetails;
	}

	public GlosbeService.AvailableDataProviders getDataProvider() {
		return dataProvider;
	}
}
