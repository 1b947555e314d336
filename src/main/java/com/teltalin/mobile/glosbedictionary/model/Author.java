/*
 * Immutable pair of a numeric id and a display name, both fixed by the constructor.
 */
package com.teltalin.mobile.glosbedictionary.model;

/**
 * Author of an image or example.
 */
public class Author {
	private final int id;
	private final String name;

	public Author(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
