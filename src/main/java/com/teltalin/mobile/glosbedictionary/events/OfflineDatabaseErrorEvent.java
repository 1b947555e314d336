package com.teltalin.mobile.glosbedictionary.events;

import com.teltalin.mobile.glosbedictionary.model.Language;

/**
 * Offline database hasn't been found on device.
 */
public class OfflineDatabaseErrorEvent {
	
	public final Language fromLang;
	public final Language destLang;
	
	/**
	 * Constructor
	 * 
	 * @param fromLang
	 * @param destLang
	 */
	public OfflineDatabaseErrorEvent(Language fromLang, Language destLang) {
		// Together these identify the language pair whose offline database could not be found.
		this.fromLang = fromLang;
		this.destLang = destLang;
	}

}
