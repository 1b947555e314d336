/*
 * Describes one offline dictionary: its language pair, size, word count, checksum, version, state
 * and download progress. A local descriptor links to the server's through remoteDescriptor, and
 * hasNewVersion compares the two version numbers. The checksum is kept in Base64 form and
 * converted to file-name form only on demand.
 */
package com.teltalin.mobile.glosbedictionary.model;

import com.teltalin.mobile.glosbedictionary.util.DictionaryErrorType;

import java.io.File;
import java.util.Date;

/**
 * An offline dictionary for the language pair isoA-isoB (in code order): either a file on the
 * device (path set) or one offered by the server (remote). A local descriptor points at the
 * server's one for the same pair.
 */
public class DictionaryDescriptor {

	public enum State {
		DOWNLOADED, DOWNLOADING, ERROR
	}

	private String isoA;
	private String isoB;
	private long size;
	private int wordsCount;
	private Date date;
	private String checksum;
	private long version;
	private State state;
	private DictionaryErrorType errorType;
	private File path;
	private DictionaryDescriptor remoteDescriptor;
	private long downloadedBytes;
	private String md5;

	public DictionaryDescriptor() {
	}

	/**
	 * The checksum may come from a file name, where Base64's '/' is written as '_'; it is stored
	 * in Base64 again.
	 */
	public DictionaryDescriptor(String isoA, String isoB, long size, int wordsCount, Date date,
			String checksum, long version, State state, DictionaryErrorType errorType) {
		this.isoA = isoA;
		this.isoB = isoB;
		this.size = size;
		this.wordsCount = wordsCount;
		this.date = date;
		// A null checksum throws NullPointerException; e.g. "ab_c" is stored as "ab/c".
		// setChecksum stores its value without this conversion.
		this.checksum = checksum.replace('_', '/');
		this.version = version;
		this.state = state;
		this.errorType = errorType;
	}

	public boolean isForLanguages(Language from, Language dest) {
		String a = from.getCode();
		String b = dest.getCode();
		// The pair is matched in either order, so (en, pl) and (pl, en) both match a descriptor
		// for pl and en.
		return (a.equals(isoA) && b.equals(isoB)) || (a.equals(isoB) && b.equals(isoA));
	}

	/**
	 * True when the server offers a newer version of this dictionary.
	 */
	public boolean hasNewVersion() {
		// E.g. local version 3 with remote version 4 gives true; no remote descriptor gives false.
		return remoteDescriptor != null && remoteDescriptor.getVersion() > version;
	}

	/**
	 * The checksum in the alphabet of dictionary file names.
	 */
	public String getChecksumForFileName() {
		// Reverses the constructor's replacement, e.g. "ab/c" becomes "ab_c"; after the default
		// constructor, with no checksum set, this throws.
		return checksum.replace('/', '_');
	}

	public String getIsoA() {
		return isoA;
	}

	public void setIsoA(String isoA) {
		this.isoA = isoA;
	}

	public String getIsoB() {
		return isoB;
	}

	public void setIsoB(String isoB) {
		this.isoB = isoB;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public void setWordsCount(int wordsCount) {
		this.wordsCount = wordsCount;
	}

	public String getChecksum() {
		return checksum;
	}

	public void setChecksum(String checksum) {
		this.checksum = checksum;
	}

	public long getVersion() {
		return version;
	}

	public void setVersion(long version) {
		this.version = version;
	}

	public State getState() {
		return state;
	}

	public DictionaryErrorType getErrorType() {
		return errorType;
	}

	public File getPath() {
		return path;
	}

	public void setPath(File path) {
		this.path = path;
	}

	public DictionaryDescriptor getRemoteDescriptor() {
		return remoteDescriptor;
	}

	public void setRemoteDescriptor(DictionaryDescriptor remoteDescriptor) {
		this.remoteDescriptor = remoteDescriptor;
	}

	public long getDownloadedBytes() {
		return downloadedBytes;
	}

	public void setDownloadedBytes(long downloadedBytes) {
		this.downloadedBytes = downloadedBytes;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}
}
