/*
 * Gives the null-or-empty string test by calling StringUtil.isEmpty.
 */
package com.welrovo.jdbc.oracleservicecloud.phoenix.api.core;

public final class StringHelper {
	private StringHelper() {
	}

	public static boolean isNullOrEmpty(String s) {
		return StringUtil.isEmpty(s);
	}
}
