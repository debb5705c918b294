/*
 * A DriverException cause is returned as is; any other is wrapped with state HY000.
 */
package com.welrovo.jdbc.eloqua.phoenix.api;

public class DriverExceptions {
	public static DriverException wrap(Throwable cause, String message) {
		return cause instanceof DriverException ? (DriverException) cause : new DriverException(message, "HY000", 0, cause);
	}
}
