/*
 * Describes one image of a phrase by its position, server id, target phrases and authors, and
 * builds the address that fetches it at a chosen size.
 */
package com.teltalin.mobile.glosbedictionary.model;

import com.teltalin.mobile.glosbedictionary.util.GlosbeConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * An image illustrating a phrase. pos is its index in the phrase details' image list.
 */
public class PhraseImage {
	private final int pos;
	private final String id;
	private final List<String> targetPhrases = new ArrayList<String>();
	private final List<Author> authors = new ArrayList<Author>();

	public PhraseImage(int pos, String id) {
		this.pos = pos;
		this.id = id;
	}

	public int getPos() {
		return pos;
	}

	public List<String> getTargetPhrases() {
		return targetPhrases;
	}

	public List<Author> getAuthors() {
		return authors;
	}

	/**
	 * Address of the image scaled to the given size in pixels.
	 */
	public String getImageUrl(int width, int height) {
		// The id is appended as it is; e.g. id abc at 100 by 80 gives the base address followed by
		// "/image?id=abc&width=100&height=80".
		return GlosbeConstants.GLOSBE_API_REMOTE_URL + "/image?id=" + id + "&width=" + width
				+ "&height=" + height;
	}
}
