package com.teltalin.mobile.glosbedictionary.events;

/**
 * Fired from {@link MainActivity} when On-Screen Keyboard is hidden.
 * Listeners may hide themselves too.
 */
public class OnScreenKeyboardHidden {

}
