package com.welrovo.jdbc.mongodb.base;

import java.sql.SQLException;

/**
 * Why a connection was marked closed: the error that broke its session, if any.
 */
public final class CloseCause {
	private final SQLException error;

	public CloseCause(SQLException error) {
		// This may be null when no error broke the session; getError then returns null.
		this.error = error;
	}

	public SQLException getError() {
		return error;
	}
}
