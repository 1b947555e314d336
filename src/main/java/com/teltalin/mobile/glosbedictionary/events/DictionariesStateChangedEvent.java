package com.teltalin.mobile.glosbedictionary.events;

/**
 * Consists from:
 * 1) new available dictionaries/languages;
 * 2) dictionaries/languages removed from the server.
 */
public class DictionariesStateChangedEvent {

}
