/*
 * Carries a task stopped for lack of space; it stays in the service's table, normally in the ERROR
 * state.
 */
package com.teltalin.mobile.glosbedictionary.util.download;

/**
 * Posted when the destination storage has less free space than the file needs; the task is not downloaded.
 */
public class DownloadErrorNotEnoughSpace {
	private final DownloadTask task;

	public DownloadErrorNotEnoughSpace(DownloadTask task) {
		this.task = task;
	}

	public DownloadTask getTask() {
		return task;
	}
}
