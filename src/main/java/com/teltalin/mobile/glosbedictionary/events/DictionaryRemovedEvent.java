/*
 * Immutable event value holding one file path, fixed at construction and exposed by getPath.
 */
package com.teltalin.mobile.glosbedictionary.events;

/**
 * Carries the absolute path of the dictionary file concerned.
 */
public class DictionaryRemovedEvent {
	private final String path;

	public DictionaryRemovedEvent(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}
}
