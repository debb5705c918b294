/*
 * Records one failed row: the source and row number are fixed at construction, while the error
 * code, message and SQL state are set afterwards and stay 0 or null until then.
 */
package com.welrovo.jdbc.eloqua.phoenix.api.io;

/** The error of one row of a change. */
public class RowError {
	private final Object source;
	private final int row;
	private int errorCode;
	private String message;
	private String sqlState;

	public RowError(Object source, int row) {
		this.source = source;
		this.row = row;
	}

	public Object getSource() {
		return source;
	}

	public int getRow() {
		return row;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getSqlState() {
		return sqlState;
	}

	public void setSqlState(String sqlState) {
		this.sqlState = sqlState;
	}
}
