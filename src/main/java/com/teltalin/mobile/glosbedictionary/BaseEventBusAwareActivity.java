/*
 * Keeps the activity registered on the shared event bus from onCreate until onDestroy, and records
 * it as the app-wide current context on each create, start and resume. On destroy it unregisters
 * and, only if it still holds that slot, hands it back to the application context.
 */
package com.teltalin.mobile.glosbedictionary;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.teltalin.mobile.glosbedictionary.util.InfrastructureUtil;

public class BaseEventBusAwareActivity extends SherlockFragmentActivity {
	/**
	 * Lets onDestroy unregister only what onCreate registered.
	 */
	private boolean isRegistered = false;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (isRegistered) {
			EventBusService.unregister(this);
			isRegistered = false;
		}
		// Another activity may have resumed first and holds the current context already.
		if (InfrastructureUtil.getCurrentContext() == this) {
			InfrastructureUtil.setCurrentContext(getApplicationContext());
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!isRegistered) {
			EventBusService.register(this);
			isRegistered = true;
		}
		InfrastructureUtil.setCurrentContext(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		InfrastructureUtil.setCurrentContext(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		InfrastructureUtil.setCurrentContext(this);
	}

}
