/*
 * Guard helpers that throw error 201 when a condition is false, with the given message or an empty
 * one if it is null; checkWithMessage goes through ErrorFactory2, while checkRuntime uses the SQL
 * error factory's runtime error.
 */
package com.welrovo.jdbc.mongodb.phoenix.api;

public class Checks {
	public static void check(boolean condition) throws ConversionException {
		checkWithMessage(condition, null);
	}

	public static void checkWithMessage(boolean condition, String message)
			throws ConversionException {
		if (!condition) {
			if (message == null) {
				message = "";
			}
			throw ErrorFactory2.error(201, message);
		}
	}

	public static void checkRuntime(boolean condition, String message) {
		if (!condition) {
			if (message == null) {
				message = "";
			}
			throw com.welrovo.jdbc.mongodb.phoenix.sql.error.ErrorFactory
					.runtimeError(201, message);
		}
	}

}
