// Stand-in for the analytics library's Tracker (not served): every call is a no-op, nothing is recorded or sent.
package com.google.analytics.tracking.android;

public class Tracker {
	public void sendView(String appScreen) {
	}

	public void sendEvent(String category, String action, String label, Long value) {
	}

	public void sendException(String description, boolean fatal) {
	}

	public void sendException(String threadName, Throwable exception, boolean fatal) {
	}
}
