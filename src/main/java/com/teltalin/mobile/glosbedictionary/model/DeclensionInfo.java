/*
 * Immutable holder of two strings set in the constructor and only read afterwards; nothing here
 * checks them for null.
 */
package com.teltalin.mobile.glosbedictionary.model;

/**
 * One declension row: a form and an optional second value.
 */
public class DeclensionInfo {
	private final String form;
	private final String value;

	public DeclensionInfo(String form, String value) {
		this.form = form;
		this.value = value;
	}

	public String getForm() {
		return form;
	}

	public String getValue() {
		return value;
	}
}
