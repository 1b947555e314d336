/*
 * Stores the serial number that NumberedEvent requires, so event classes can inherit it; it stays
 * 0 until setEventNumber is called.
 */
package com.teltalin.mobile.glosbedictionary.events;

/**
 * Base class for numbered events
 */
public class BaseNumberedEvent implements NumberedEvent {
	private int eventNumber;

	@Override
	public int getEventNumber() {
		return eventNumber;
	}

	@Override
	public void setEventNumber(int eventNumber) {
		this.eventNumber = eventNumber;
	}

}
