package com.welrovo.jdbc.oracleservicecloud.phoenix.api.io;

/** The outcome of one row of a bulk operation. */
public class BulkResult {
	/**
	 * Both values are fixed by the constructor and never change.
	 */
	private final boolean success;
	private final String error;

	public BulkResult(boolean success, String error) {
		this.success = success;
		this.error = error;
	}

	public boolean isSuccess() {
		return success;
	}

	public String getError() {
		return error;
	}
}
