package com.teltalin.mobile.glosbedictionary.events;

/**
 * Used at internet connection tracking.
 * See {@link NetworkStateReceiver} for more technical info.
 */
public class NetworkConnectedEvent {

}
