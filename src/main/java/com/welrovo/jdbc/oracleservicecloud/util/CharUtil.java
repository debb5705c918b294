/*
 * Holds shared zero-length char arrays; the class cannot be instantiated.
 */
package com.welrovo.jdbc.oracleservicecloud.util;

public final class CharUtil {
	public static final char[] EMPTY_CHARS = new char[0];
	public static final char[] INITIAL_BUFFER = new char[0];

	private CharUtil() {
	}
}
