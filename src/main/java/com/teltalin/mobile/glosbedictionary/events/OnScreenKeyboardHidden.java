package com.teltalin.mobile.glosbedictionary.events;

/**
 * Fired from {@link com.teltalin.mobile.glosbedictionary.MainGlosbeDictionaryActivity} when On-Screen Keyboard is hidden.
 * Listeners may hide themselves too.
 */
public class OnScreenKeyboardHidden {

}
