/*
 * Immutable event holding a single URL, set in the constructor and read back through getUrl.
 */
package com.teltalin.mobile.glosbedictionary.events;

/**
 * Asks for the resource at the URL to be downloaded; the answer is a WebResourceDownloadedEvent.
 */
public class DownloadWebResourceEvent {
	private final String url;

	public DownloadWebResourceEvent(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}
}
