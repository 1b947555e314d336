/*
 * A container filled step by step: the text and both language codes through setters, the four
 * lists by adding to the live lists the getters return, and the additional fields through
 * setFields.
 */
package com.teltalin.mobile.glosbedictionary.model;

import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

/**
 * Everything known about a phrase in one language pair: translations, images, examples, similar
 * phrases and grammar. The lists are never null.
 */
public class PhraseDetails {
	/**
	 * The text and both language codes start null and stay so until set.
	 */
	private String text;
	private String lang;
	private String destLang;
	private final List<PhraseAndMeanings> translations = new ArrayList<PhraseAndMeanings>();
	private final List<PhraseImage> images = new ArrayList<PhraseImage>();
	/**
	 * Each element pairs two example entries, the same element type TranslationMemory holds.
	 */
	private final List<Pair<EntityWithLanguageAuthorAndText, EntityWithLanguageAuthorAndText>> tmemPairs = new ArrayList<Pair<EntityWithLanguageAuthorAndText, EntityWithLanguageAuthorAndText>>();
	private final List<SimmilarPair> simmilarTranslations = new ArrayList<SimmilarPair>();
	/**
	 * Unlike the lists, this starts null until setFields is called.
	 */
	private AdditionalFields fields;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public String getDestLang() {
		return destLang;
	}

	public void setDestLang(String destLang) {
		this.destLang = destLang;
	}

	public List<PhraseAndMeanings> getTranslations() {
		return translations;
	}

	public List<PhraseImage> getImages() {
		return images;
	}

	public List<Pair<EntityWithLanguageAuthorAndText, EntityWithLanguageAuthorAndText>> getTmemPairs() {
		return tmemPairs;
	}

	public List<SimmilarPair> getSimmilarTranslations() {
		return simmilarTranslations;
	}

	public AdditionalFields getFields() {
		return fields;
	}

	public void setFields(AdditionalFields fields) {
		this.fields = fields;
	}
}
