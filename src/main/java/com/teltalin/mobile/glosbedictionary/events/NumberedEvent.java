package com.teltalin.mobile.glosbedictionary.events;

/**
 * Numbered events have serial numbers and hence they can be compared. This sequence is used for compound responses
 * (say, a set of individual responses joined with a comprising message when the time of assembling is known exactly).
 *
 * The purpose of this is to avoid descriptors coexistence from different sets (going from different instances of
 * probably the same listener) in 1 MainListedActivity for 1 event (say DictionariesInformationFetchedEvent), otherwise
 * multiple entries with the same numeric ID appear. 
 */
public interface NumberedEvent {
	
	/**
	 * Numbers are set after construction through the setter, so the poster assigns them; receivers
	 * compare them to tell which request set a response belongs to.
	 */
	public int getEventNumber();
	
	public void setEventNumber(int eventNumber);
}
