package com.welrovo.jdbc.mongodb.base;

import java.sql.SQLTimeoutException;

/**
 * Timeout error of a socket read (state HYT00): the server did not answer within the socket
 * timeout.
 */
public class SqlStateException extends SQLTimeoutException {
	private static final long serialVersionUID = 1L;

	public SqlStateException(String reason) {
		// HYT00 is the SQLSTATE of a timeout. The other constructors let the caller give another
		// state.
		super(reason, "HYT00");
	}

	public SqlStateException(String reason, String sqlState) {
		super(reason, sqlState);
	}

	public SqlStateException(String reason, String sqlState, int vendorCode) {
		super(reason, sqlState, vendorCode);
	}
}
