/*
 * Builds ServiceExceptions: static helpers for any code and for missing properties, and instance
 * helpers for a session's errors and warnings, mostly through ErrorUtils.
 */
package com.welrovo.jdbc.oracleservicecloud.phoenix.api;

/**
 * Errors and warnings of one session (see AbstractServiceSession.getError()), plus the shared
 * factory methods for property errors.
 */
public class ErrorMessages {
	public static ServiceException createException(int code, Object[] args) {
		return ErrorUtils.createException(code, args);
	}

	public static ServiceException missingProperty(String name, String sqlState, int code) {
		return new ServiceException(PhoenixLocalMessages.format(code, name), sqlState, code);
	}

	public ServiceException error(int code) {
		return ErrorUtils.createException(code);
	}

	public ServiceException retryWarning(int retryCount) {
		// Uses SQLState 01000, the SQL standard's warning class, with the retry count formatted
		// into the message.
		return new ServiceException(PhoenixLocalMessages.format(PhoenixLocalMessages.RETRY_SUCCEEDED, retryCount), "01000",
				PhoenixLocalMessages.RETRY_SUCCEEDED);
	}

	public ServiceException roqlTooLong(int limit) {
		return ErrorUtils.createException(PhoenixLocalMessages.ROQL_TOO_LONG, limit);
	}

	public ServiceException valueOutOfRange(String name, int min, int max) {
		return ErrorUtils.createException(PhoenixLocalMessages.VALUE_OUT_OF_RANGE, name, min, max);
	}
}
