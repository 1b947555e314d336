/*
 * Formats byte counts for display.
 */
package com.teltalin.mobile.glosbedictionary.util;

import java.util.Locale;

/**
 * Text helpers.
 */
public class StringUtils {

	/**
	 * For example 512 gives "512 B" and 1572864 gives "1.5 MB".
	 */
	public static String printBytesHumanReadable(long bytes) {
		if (bytes < 1024) {
			return bytes + " B";
		}
		// The floor of the base-1024 logarithm picks the unit, e.g. 2048 gives 1 and so "2.0 KB";
		// beyond the terabyte range the value stays in TB.
		int unit = (int) (Math.log(bytes) / Math.log(1024));
		unit = Math.min(unit, 4);
		return String.format(Locale.US, "%.1f %sB", bytes / Math.pow(1024, unit), "KMGT".charAt(unit - 1));
	}
}
