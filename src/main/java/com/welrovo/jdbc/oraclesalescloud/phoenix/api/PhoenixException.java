package com.welrovo.jdbc.oraclesalescloud.phoenix.api;

import java.sql.SQLException;

/**
 * An error of the driver or of the service, with its message code (0 when it has none); the JDBC
 * layer hands it on as a SQLException.
 */
public class PhoenixException extends RuntimeException {
	private final int code;

	public PhoenixException(int code, String message, Throwable cause) {
		super(message, cause);
		this.code = code;
	}

	public PhoenixException(String message) {
		this(0, message, null);
	}

	public int getCode() {
		return code;
	}

	public SQLException toSQLException() {
		Throwable c = getCause();
		// A wrapped SQLException is returned as it is, which drops this exception's message and
		// code.
		if (c instanceof SQLException) {
			return (SQLException) c;
		}
		// I/O causes get SQLState 08S01 and everything else HY000. The code becomes the vendor
		// code.
		return new SQLException(getMessage(), c instanceof java.io.IOException ? "08S01" : "HY000", code, this);
	}
}
