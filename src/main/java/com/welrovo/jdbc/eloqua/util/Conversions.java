package com.welrovo.jdbc.eloqua.util;

/** Conversions of loosely typed values (strings, booleans, numbers) read from options and metadata. */
public class Conversions {
	/** True for Boolean.TRUE, a non-zero number, or the text true/yes/on/1 in any case. */
	public static boolean isTrue(Object value) {
		if (value == null) {
			return false;
		}
		if (value instanceof Boolean) {
			return (Boolean) value;
		}
		if (value instanceof Number) {
			// Any non-zero number counts as true, including fractions such as 0.5.
			return ((Number) value).doubleValue() != 0;
		}
		String s = value.toString().trim();
		// The text is trimmed first; among numbers only "1" counts, so "2" is false.
		return s.equalsIgnoreCase("true") || s.equalsIgnoreCase("yes") || s.equalsIgnoreCase("on") || s.equals("1");
	}
}
