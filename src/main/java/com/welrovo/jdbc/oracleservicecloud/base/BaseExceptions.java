package com.welrovo.jdbc.oracleservicecloud.base;

import java.sql.SQLException;

/** Makes the SQLExceptions of a connection, with the product name in front of the message. */
public class BaseExceptions {
	private final String productName;

	public BaseExceptions(String productName) {
		this.productName = productName;
	}

	/**
	 * The message reads "[product] message".
	 */
	public SQLException get(String message, String sqlState, int code) {
		return new SQLException("[" + productName + "] " + message, sqlState, code);
	}

	/** The SQLException for an error of the service layer, keeping its state and code. */
	public SQLException wrap(SQLException e) {
		// An already prefixed exception is returned as is, so wrapping twice never repeats the
		// prefix. Otherwise state, code and cause are kept.
		if (e.getMessage() != null && e.getMessage().startsWith("[" + productName + "]")) {
			return e;
		}
		return new SQLException("[" + productName + "] " + e.getMessage(), e.getSQLState(), e.getErrorCode(), e);
	}
}
