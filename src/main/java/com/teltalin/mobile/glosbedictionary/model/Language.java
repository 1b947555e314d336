/*
 * Holds one language's four names in final fields; equality, hashing and toString all use the
 * server code, while the natural order uses the English name.
 */
package com.teltalin.mobile.glosbedictionary.model;

/**
 * A language of the dictionary: its ISO code, the code the servers use, and its English and local
 * names. Two languages are equal when their codes are.
 */
public class Language implements Comparable<Language> {
	private final String iso;
	private final String code;
	private final String englishName;
	private final String localName;

	public Language(String iso, String code, String englishName, String localName) {
		this.iso = iso;
		this.code = code;
		this.englishName = englishName;
		this.localName = localName;
	}

	public String getIso() {
		return iso;
	}

	public String getCode() {
		return code;
	}

	public String getEnglishName() {
		return englishName;
	}

	public String getLocalName() {
		return localName;
	}

	/**
	 * Compares by server code, for callers that need that order rather than the English-name order
	 * of compareTo.
	 */
	public int codeCompareTo(Language other) {
		return code.compareTo(other.code);
	}

	/**
	 * Orders by English name, as the language lists show them.
	 */
	@Override
	public int compareTo(Language other) {
		// Case is ignored, so "english" and "English" sort together.
		return englishName.compareToIgnoreCase(other.englishName);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Language && code.equals(((Language) o).code);
	}

	@Override
	public int hashCode() {
		// Hashes the code alone so that it agrees with equals.
		return code.hashCode();
	}

	@Override
	public String toString() {
		return code;
	}
}
