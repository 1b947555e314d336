/*
 * Plain JUnit tests of DictionaryDescriptor that need no Android runtime. They cover how a
 * checksum survives a round trip through a file name and how a dictionary matches a language pair
 * given in either order.
 */
package com.teltalin.mobile.glosbedictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.teltalin.mobile.glosbedictionary.model.DictionaryDescriptor;
import com.teltalin.mobile.glosbedictionary.model.Language;

import java.util.Date;

import org.junit.Test;

/**
 * The rules that the offline dictionary list and the dictionary file names rest on.
 */
public class DictionaryDescriptorTest {

	/**
	 * Builds a downloaded en–pl descriptor. The same version number also serves as the
	 * milliseconds of its Date.
	 */
	private static DictionaryDescriptor local(String checksum, long version) {
		return new DictionaryDescriptor("en", "pl", 10, 0, new Date(version), checksum, version,
				DictionaryDescriptor.State.DOWNLOADED, null);
	}

	@Test
	public void aChecksumWrittenIntoAFileNameReadsBackAsBase64() {
		DictionaryDescriptor remote = new DictionaryDescriptor();
		remote.setChecksum("ab/c+d==");
		// Only '/' is replaced, by '_'; '+' and '=' stay as they are.
		assertEquals("ab_c+d==", remote.getChecksumForFileName());
		// A descriptor built from the file-name form gives back the original checksum, with '/'
		// restored.
		assertEquals("ab/c+d==", local(remote.getChecksumForFileName(), 1).getChecksum());
	}

	@Test
	public void aDictionaryServesBothDirectionsOfItsPair() {
		DictionaryDescriptor dictionary = local("x", 1000);
		Language en = new Language("en", "en", "English", "English");
		Language pl = new Language("pl", "pl", "Polish", "polski");
		Language de = new Language("de", "de", "German", "Deutsch");
		assertTrue(dictionary.isForLanguages(pl, en));
		assertTrue(dictionary.isForLanguages(en, pl));
		// If either side of the pair is a language outside the dictionary, there is no match.
		assertFalse(dictionary.isForLanguages(en, de));
	}
}
