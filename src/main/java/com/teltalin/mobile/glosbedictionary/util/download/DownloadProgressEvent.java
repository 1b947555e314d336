/*
 * Carries the live task; listeners read the byte counts when they handle it, which may be past the
 * posting moment.
 */
package com.teltalin.mobile.glosbedictionary.util.download;

/**
 * Posted while a task's file grows (every 64 KB and once at the end); the task holds the byte counts.
 */
public class DownloadProgressEvent {
	private final DownloadTask task;

	public DownloadProgressEvent(DownloadTask task) {
		this.task = task;
	}

	public DownloadTask getTask() {
		return task;
	}
}
