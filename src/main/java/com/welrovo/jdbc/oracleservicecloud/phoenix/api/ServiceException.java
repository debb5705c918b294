package com.welrovo.jdbc.oracleservicecloud.phoenix.api;

/**
 * Error raised by the service layer: the driver's message number as the vendor code and an SQL
 * state. The service layer throws it from any depth (also from methods that declare nothing);
 * the JDBC layer turns it into an SQLException with the same message, state and code.
 */
public class ServiceException extends RuntimeException {
	private static final long serialVersionUID = 1L;
	private final String sqlState;
	private final int errorCode;

	public ServiceException(String message, String sqlState, int errorCode) {
		super(message);
		this.sqlState = sqlState;
		this.errorCode = errorCode;
	}

	public ServiceException(String message, String sqlState, int errorCode, Throwable cause) {
		super(message, cause);
		this.sqlState = sqlState;
		this.errorCode = errorCode;
	}

	/**
	 * Both spellings return the same state.
	 */
	public String getSQLState() {
		return sqlState;
	}

	public String getSqlState() {
		return sqlState;
	}

	public int getErrorCode() {
		return errorCode;
	}

	/** The same error as an SQLException. */
	public java.sql.SQLException toSQLException() {
		// This exception becomes the cause, so its stack trace stays reachable from the
		// SQLException.
		return new java.sql.SQLException(getMessage(), sqlState, errorCode, this);
	}
}
