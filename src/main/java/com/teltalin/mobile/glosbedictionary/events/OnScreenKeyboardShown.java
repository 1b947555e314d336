package com.teltalin.mobile.glosbedictionary.events;

/**
 * Fired from {@link MainActivity} when On-Screen Keyboard is shown.
 * Listeners may hide themselves.
 */
public class OnScreenKeyboardShown {

}
