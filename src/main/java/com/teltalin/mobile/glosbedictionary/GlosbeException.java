/*
 * Checked exception type that carries a message and, through its second constructor, the
 * underlying cause.
 */
package com.teltalin.mobile.glosbedictionary;

/**
 * Failure of a dictionary operation: a lookup, a server call or a database access.
 */
public class GlosbeException extends Exception {

	public GlosbeException(String message) {
		super(message);
	}

	public GlosbeException(String message, Throwable cause) {
		super(message, cause);
	}
}
