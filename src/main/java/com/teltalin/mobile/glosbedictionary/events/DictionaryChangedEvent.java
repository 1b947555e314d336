package com.teltalin.mobile.glosbedictionary.events;

/**
 * Fired when master language or target language is changed or swapped, and also when major change in DB set occurs
 */
public class DictionaryChangedEvent {
	// TODO add any details if needed
}
