package com.teltalin.mobile.glosbedictionary.events;

import com.teltalin.mobile.glosbedictionary.model.Language;

import java.util.List;

/**
 * Event carrying list of languages to update UI with.
 */
public class LanguagesFetchedEvent {
	
	private final List<Language> languages;

	/**
	 * The list is stored as given, so any later changes to it by the sender are visible to
	 * receivers.
	 */
	public LanguagesFetchedEvent(List<Language> languages) {
		super();
		this.languages = languages;
	}
	
	public List<Language> getLanguages() {
		return languages;
	}
}
