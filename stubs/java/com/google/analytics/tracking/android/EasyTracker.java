// Stand-in for the analytics library's EasyTracker (not served): the analytics service records nothing.
package com.google.analytics.tracking.android;

import android.content.Context;

public class EasyTracker {
	private static final EasyTracker INSTANCE = new EasyTracker();
	private static final Tracker TRACKER = new Tracker();

	public static EasyTracker getInstance() {
		return INSTANCE;
	}

	public void setContext(Context context) {
		// nothing is tracked, so the context is not needed
	}

	/** Also reached through an instance: EasyTracker.getInstance().getTracker(). */
	public static Tracker getTracker() {
		return TRACKER;
	}
}
