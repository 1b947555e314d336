// Stand-in for the encoding library's EncoderException (not served).
package com.cloudinside.encoding;

public class EncoderException extends Exception {
	public EncoderException(String message) {
		super(message);
	}
}
