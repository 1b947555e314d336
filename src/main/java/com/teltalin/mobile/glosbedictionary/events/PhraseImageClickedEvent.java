/*
 * Wraps one PhraseImage; unlike the final-field events in this package, setImg can replace it
 * after construction.
 */
package com.teltalin.mobile.glosbedictionary.events;

import com.teltalin.mobile.glosbedictionary.model.PhraseImage;

public class PhraseImageClickedEvent {

	private PhraseImage img;

	public PhraseImageClickedEvent(PhraseImage img) {
		this.img =img;
	}

	public PhraseImage getImg() {
		return img;
	}

	public void setImg(PhraseImage img) {
		this.img = img;
	}
}
