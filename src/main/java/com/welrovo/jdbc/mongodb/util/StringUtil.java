package com.welrovo.jdbc.mongodb.util;

/**
 * Text tests of option values.
 */
public final class StringUtil {
	private StringUtil() {
	}

	public static boolean isEmpty(String s) {
		// A string of spaces is not empty.
		return s == null || s.length() == 0;
	}

	/** true, yes, on (any case) or t, y, 1 (see DigitWriter.isTrue). */
	public static boolean isTrueString(String s) {
		// Surrounding spaces are trimmed first; null is neither true nor false.
		return s != null && DigitWriter.isTrue(s.trim());
	}

	/** false, no, off (any case) or f, n, 0 (see DigitWriter.isFalse). */
	public static boolean isFalseString(String s) {
		return s != null && DigitWriter.isFalse(s.trim());
	}
}
