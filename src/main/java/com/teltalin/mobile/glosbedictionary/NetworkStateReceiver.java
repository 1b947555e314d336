/*
 * Posts NetworkDisconnectedEvent when the broadcast marks no connectivity, and
 * NetworkConnectedEvent for every other broadcast it receives.
 */
package com.teltalin.mobile.glosbedictionary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.teltalin.mobile.glosbedictionary.events.NetworkConnectedEvent;
import com.teltalin.mobile.glosbedictionary.events.NetworkDisconnectedEvent;

/**
 * Turns the system's connectivity broadcasts into bus events.
 */
public class NetworkStateReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing extra reads as false, so any broadcast without it is reported as connected.
		if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
			EventBusService.post(new NetworkDisconnectedEvent());
		} else {
			EventBusService.post(new NetworkConnectedEvent());
		}
	}
}
