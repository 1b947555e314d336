/*
 * Holds two string lists that are never null; callers fill them through the getters, which return
 * the live lists themselves.
 */
package com.teltalin.mobile.glosbedictionary.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Grammar of a phrase: its declension and declension forms.
 */
public class AdditionalFields {
	private final List<String> declension = new ArrayList<String>();
	private final List<String> declensionForms = new ArrayList<String>();

	public List<String> getDeclension() {
		return declension;
	}

	public List<String> getDeclensionForms() {
		return declensionForms;
	}
}
