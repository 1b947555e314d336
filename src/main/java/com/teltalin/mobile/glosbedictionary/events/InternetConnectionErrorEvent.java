package com.teltalin.mobile.glosbedictionary.events;

/**
 * Posted when communication with translation service is failed for various reasons (e.g. timeout)
 */
public class InternetConnectionErrorEvent {

	private final Exception exception;

	/**
	 * Wraps the failure that caused the event; it may be null when the no-argument constructor was
	 * used.
	 */
	public InternetConnectionErrorEvent(Exception exception) {
		super();
		this.exception = exception;
	}

	/**
	 * getException returns null for events built this way.
	 */
	public InternetConnectionErrorEvent() {
		super();
		this.exception = null;
	}
	
	public Exception getException() {
		return exception;
	}
	
}
