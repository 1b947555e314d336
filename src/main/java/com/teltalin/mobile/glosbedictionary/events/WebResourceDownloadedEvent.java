/*
 * Immutable event pairing a URL with its downloaded data; because data is typed Object, receivers
 * must cast it to the type they expect.
 */
package com.teltalin.mobile.glosbedictionary.events;

/**
 * A downloaded web resource: for images, the decoded Bitmap.
 */
public class WebResourceDownloadedEvent {
	private final String url;
	private final Object data;

	public WebResourceDownloadedEvent(String url, Object data) {
		this.url = url;
		this.data = data;
	}

	public String getUrl() {
		return url;
	}

	public Object getData() {
		return data;
	}
}
