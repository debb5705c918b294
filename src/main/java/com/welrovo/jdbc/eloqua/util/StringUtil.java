/*
 * Reads a character sequence as true or false through Conversions.isTrue.
 */
package com.welrovo.jdbc.eloqua.util;

public class StringUtil {
	public static boolean isTrue(CharSequence value) {
		return Conversions.isTrue(value);
	}
}
