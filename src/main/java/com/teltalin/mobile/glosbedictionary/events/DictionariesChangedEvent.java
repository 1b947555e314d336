package com.teltalin.mobile.glosbedictionary.events;

/**
 * Posted when a new set of dictionaries was fetched from the server.
 */
public class DictionariesChangedEvent {

}
