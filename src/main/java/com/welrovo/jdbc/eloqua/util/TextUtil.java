/*
 * Reads a string as true or false through Conversions.isTrue.
 */
package com.welrovo.jdbc.eloqua.util;

public class TextUtil {
	public static boolean toBoolean(String value) {
		return Conversions.isTrue(value);
	}
}
