package com.teltalin.mobile.glosbedictionary.events;

/**
 * Posted when the translation input field loses or regains focus.
 */
public class TranslationInputFocusChangedEvent {

	private final boolean hasFocus;

	/**
	 * true when the input field gains focus, false when it loses focus.
	 */
	public TranslationInputFocusChangedEvent(boolean hasFocus) {
		super();
		this.hasFocus = hasFocus;
	}

	public boolean isHasFocus() {
		return hasFocus;
	}
}
