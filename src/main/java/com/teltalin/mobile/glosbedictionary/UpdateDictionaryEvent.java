/*
 * Immutable bus event carrying one dictionary descriptor; ManageDictionariesActivity acts on it
 * only when that descriptor has a remote descriptor.
 */
package com.teltalin.mobile.glosbedictionary;

import com.teltalin.mobile.glosbedictionary.model.DictionaryDescriptor;

public class UpdateDictionaryEvent {
	private final DictionaryDescriptor dictionaryDescriptor;

	public UpdateDictionaryEvent(DictionaryDescriptor dictionaryDescriptor) {
		this.dictionaryDescriptor = dictionaryDescriptor;
	}

	public DictionaryDescriptor getDictionaryDescriptor() {
		return dictionaryDescriptor;
	}
}
