/*
 * Carries no data; DictionariesManager posts it when a remote dictionary info fetch begins.
 */
package com.teltalin.mobile.glosbedictionary.util;

public class FetchingDictionariesInfoEvent {
	public FetchingDictionariesInfoEvent() {
		super();
	}
}
