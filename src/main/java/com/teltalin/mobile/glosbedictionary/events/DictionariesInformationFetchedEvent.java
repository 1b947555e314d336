/*
 * Immutable result of a dictionary-information fetch, pairing the requested language ids with the
 * descriptors found and a success flag; the event number comes from BaseNumberedEvent.
 */
package com.teltalin.mobile.glosbedictionary.events;

import com.teltalin.mobile.glosbedictionary.model.DictionaryDescriptor;

import java.util.List;

/**
 * Posted when instances of {@link DictionaryDescriptor} are fetched.  
 */
public class DictionariesInformationFetchedEvent extends BaseNumberedEvent{

	public final String[] requested;
	public final List<DictionaryDescriptor> descriptors;
	public final boolean success;
	
	/**
	 * Shorthand for a successful fetch; pass false through the three-argument constructor to
	 * report failure.
	 */
	public DictionariesInformationFetchedEvent(String[] requestedLangs, List<DictionaryDescriptor> descriptors) {
		super();
		this.requested = requestedLangs;
		this.descriptors = descriptors;
		this.success = true;
	}

	public DictionariesInformationFetchedEvent(String[] requestedLangs, List<DictionaryDescriptor> descriptors, boolean success) {
		super();
		this.requested = requestedLangs;
		this.descriptors = descriptors;
		this.success = success;
	}

}
