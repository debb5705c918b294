/*
 * Null-tolerant string tests: two nulls count as equal, while a null and a non-null never do, and
 * isNullOrEmpty is the same test as isEmpty.
 */
package com.welrovo.jdbc.oracleservicecloud.phoenix.api.core;

public final class StringUtil {
	private StringUtil() {
	}

	public static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}

	public static boolean isNullOrEmpty(String s) {
		return isEmpty(s);
	}

	public static boolean areEqual(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	public static boolean equalsIgnoreCase(String a, String b) {
		return a == null ? b == null : a.equalsIgnoreCase(b);
	}
}
