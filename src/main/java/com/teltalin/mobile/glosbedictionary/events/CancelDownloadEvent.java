/*
 * Immutable event value: a single file path set in the constructor and read back through getPath.
 */
package com.teltalin.mobile.glosbedictionary.events;

/**
 * Carries the absolute path of the dictionary file concerned.
 */
public class CancelDownloadEvent {
	private final String path;

	public CancelDownloadEvent(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}
}
