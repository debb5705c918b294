package com.welrovo.jdbc.eloqua.phoenix.api;

import java.sql.SQLException;

/** An error of the driver or of the service; the JDBC layer answers it as an SQLException. */
public class DriverException extends RuntimeException {
	private static final long serialVersionUID = 1L;
	private final String sqlState;
	private final int errorCode;

	/**
	 * Unchecked, so it can pass through adapter code without declarations.
	 */
	public DriverException(String message, String sqlState, int errorCode, Throwable cause) {
		super(message, cause);
		this.sqlState = sqlState;
		this.errorCode = errorCode;
	}

	public String getSqlState() {
		return sqlState;
	}

	public int getErrorCode() {
		return errorCode;
	}

	/**
	 * The SQLException has the same message, state and code, with this exception as its cause.
	 */
	public SQLException toSQLException() {
		return new SQLException(getMessage(), sqlState, errorCode, this);
	}
}
