package com.teltalin.mobile.glosbedictionary.events;

/**
 * Posted when all available dictionary data providers are inactive,
 * i.e. no DB connection, no active dictionary account etc.
 */
public class NoDataProviderAvailableEvent {

}
