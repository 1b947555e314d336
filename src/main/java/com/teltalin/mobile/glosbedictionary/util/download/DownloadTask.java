/*
 * Holds a download's fixed description (key, url, path, md5 and whether to check it) in final
 * fields and its progress in volatile ones that the service's worker thread writes and bus
 * listeners read.
 */
package com.teltalin.mobile.glosbedictionary.util.download;

import java.io.Serializable;

/**
 * One file to download: where from, where to, and how far it got. It travels to
 * {@link DownloadService2} in the "task" extra of the starting intent, and the download events carry
 * it, so listeners read the progress from it. The service thread updates the counters and the state;
 * they are volatile so other threads see them.
 */
public class DownloadTask implements Serializable {

	/**
	 * Fixed so that serialized tasks keep reading back while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	public enum DownloadTaskState {
		/** Not started yet. */
		NEW,
		/** The service is transferring it. */
		RUNNING,
		/** The whole file is there (and its md5 matched, when checked). */
		FINISHED,
		/** Stopped by the user; the partial file is deleted. */
		CANCELLED,
		/** Failed; see the service for what happens to the file. */
		ERROR
	}

	private final String key;
	private final String url;
	private final String destPath;
	private final String md5;
	private volatile long totalBytes;
	/**
	 * Volatile makes each write visible at once; the increment in the read loop reads then writes,
	 * which holds because only one worker thread writes the counts.
	 */
	private volatile long downloadedBytes;
	/**
	 * Written by the worker thread and by cancel on other threads; each write is seen at once by
	 * the others.
	 */
	private volatile DownloadTaskState state;
	private volatile int retries;
	private final boolean verifyMd5;

	/**
	 * @param key
	 *            identifies the download in logs
	 * @param url
	 *            address of the file
	 * @param destPath
	 *            absolute path the file is written to
	 * @param md5
	 *            expected md5 of the file, lowercase hex
	 * @param totalBytes
	 *            expected size; replaced by the Content-Length of the response
	 * @param downloadedBytes
	 *            bytes written so far
	 * @param state
	 *            initial state, normally NEW
	 * @param retries
	 *            attempts already repeated after an I/O error
	 * @param verifyMd5
	 *            whether the finished file must match md5
	 */
	public DownloadTask(String key, String url, String destPath, String md5, long totalBytes, long downloadedBytes,
			DownloadTaskState state, int retries, boolean verifyMd5) {
		this.key = key;
		this.url = url;
		this.destPath = destPath;
		this.md5 = md5;
		this.totalBytes = totalBytes;
		this.downloadedBytes = downloadedBytes;
		this.state = state;
		this.retries = retries;
		this.verifyMd5 = verifyMd5;
	}

	public String getKey() {
		return key;
	}

	public String getUrl() {
		return url;
	}

	public String getDestPath() {
		return destPath;
	}

	public String getMd5() {
		return md5;
	}

	public long getTotalBytes() {
		return totalBytes;
	}

	public void setTotalBytes(long totalBytes) {
		this.totalBytes = totalBytes;
	}

	public long getDownloadedBytes() {
		return downloadedBytes;
	}

	public void setDownloadedBytes(long downloadedBytes) {
		this.downloadedBytes = downloadedBytes;
	}

	public DownloadTaskState getState() {
		return state;
	}

	public void setState(DownloadTaskState state) {
		this.state = state;
	}

	public boolean isVerifyMd5() {
		return verifyMd5;
	}

	@Override
	public String toString() {
		// E.g. key en-pl, RUNNING, 5000 of 10000 bytes gives "en-pl [RUNNING, 5000/10000]".
		return key + " [" + state + ", " + downloadedBytes + "/" + totalBytes + "]";
	}
}
