// Stand-in for the encoding library's Encoder (not served): encode = lowercase hex of the UTF-8
// bytes, decode = its inverse.
package com.cloudinside.encoding;

import java.nio.charset.StandardCharsets;

public class Encoder {
	private static final char[] HEX = "0123456789abcdef".toCharArray();

	public String encode(String text) throws EncoderException {
		if (text == null) {
			throw new EncoderException("nothing to encode");
		}
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		char[] out = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++) {
			out[2 * i] = HEX[(bytes[i] >> 4) & 0xf];
			out[2 * i + 1] = HEX[bytes[i] & 0xf];
		}
		return new String(out);
	}

	public String decode(String hex) {
		if (hex == null || hex.length() % 2 != 0) {
			throw new IllegalArgumentException("not a hex string");
		}
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			int hi = Character.digit(hex.charAt(2 * i), 16);
			int lo = Character.digit(hex.charAt(2 * i + 1), 16);
			if (hi < 0 || lo < 0) {
				throw new IllegalArgumentException("not a hex string");
			}
			bytes[i] = (byte) ((hi << 4) | lo);
		}
		return new String(bytes, StandardCharsets.UTF_8);
	}
}
