/*
 * Builds a DriverException from a message, SQL state and code, without a cause.
 */
package com.welrovo.jdbc.eloqua.phoenix.api;

public class SqlErrors {
	public static DriverException create(String message, String sqlState, int code) {
		return new DriverException(message, sqlState, code, null);
	}
}
