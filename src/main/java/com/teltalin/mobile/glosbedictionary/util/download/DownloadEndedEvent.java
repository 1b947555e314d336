/*
 * Carries the finished task, the same live object the service updated, already in the FINISHED
 * state.
 */
package com.teltalin.mobile.glosbedictionary.util.download;

/**
 * Posted when a task's file is complete (and its md5 matched, when checked). Failed downloads post a DictionariesChangedEvent instead.
 */
public class DownloadEndedEvent {
	private final DownloadTask task;

	public DownloadEndedEvent(DownloadTask task) {
		this.task = task;
	}

	public DownloadTask getTask() {
		return task;
	}
}
