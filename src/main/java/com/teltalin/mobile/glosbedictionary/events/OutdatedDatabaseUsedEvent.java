package com.teltalin.mobile.glosbedictionary.events;

/**
 * Posted when the connection to the server has failed,
 * while DB updates coming from the server have been encountered.
 */
public class OutdatedDatabaseUsedEvent {

}
