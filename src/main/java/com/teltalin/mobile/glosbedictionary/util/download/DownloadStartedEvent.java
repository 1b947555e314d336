/*
 * Carries the task right after its file is opened, with downloadedBytes reset to zero.
 */
package com.teltalin.mobile.glosbedictionary.util.download;

/**
 * Posted when the service starts transferring a task.
 */
public class DownloadStartedEvent {
	private final DownloadTask task;

	public DownloadStartedEvent(DownloadTask task) {
		this.task = task;
	}

	public DownloadTask getTask() {
		return task;
	}
}
