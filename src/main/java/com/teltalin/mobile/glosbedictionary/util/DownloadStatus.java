/*
 * Lists the stages a download can report: started, in progress, error, finished.
 */
package com.teltalin.mobile.glosbedictionary.util;

public enum DownloadStatus {
	STARTED, IN_PROGRESS, ERROR, FINISHED
}
