/*
 * Fetch mode that getPhrases hands through to the access provider.
 */
package com.teltalin.mobile.glosbedictionary.dataproviders;

public enum GetPhrasesFetchType {
	DEFAULT, BEFORE, AFTER
}
