/*
 * Carries no data; its type alone is the signal.
 */
package com.teltalin.mobile.glosbedictionary.events;

public class DictionaryDownloadedEvent {
	public DictionaryDownloadedEvent() {
	}
	
}
