package com.welrovo.jdbc.oracleservicecloud.phoenix.api;

/**
 * Error raised by the framework side (filters, property checks); a kind of ServiceException so
 * that service calls pass it on unchanged.
 */
public class PhoenixException extends ServiceException {
	private static final long serialVersionUID = 1L;

	/**
	 * As a ServiceException it is unchecked and keeps its state and code for toSQLException.
	 */
	public PhoenixException(String message, String sqlState, int errorCode) {
		super(message, sqlState, errorCode);
	}

	public PhoenixException(String message, String sqlState, int errorCode, Throwable cause) {
		super(message, sqlState, errorCode, cause);
	}
}
