/*
 * Registers each subclass with the app's event bus in onCreate and unregisters it in onDestroy, so
 * its handlers can also run while no view exists.
 */
package com.teltalin.mobile.glosbedictionary.fragments;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragment;
import com.teltalin.mobile.glosbedictionary.EventBusService;

public class BaseEventBusAwareFragment extends SherlockFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBusService.register(this);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBusService.unregister(this);
	}
}
