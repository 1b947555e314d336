package com.teltalin.mobile.glosbedictionary.events;

/**
 * Fired from {@link com.teltalin.mobile.glosbedictionary.MainGlosbeDictionaryActivity} when On-Screen Keyboard is shown.
 * Listeners may hide themselves.
 */
public class OnScreenKeyboardShown {

}
