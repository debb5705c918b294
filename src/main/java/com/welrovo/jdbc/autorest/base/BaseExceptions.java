package com.welrovo.jdbc.autorest.base;

import java.sql.SQLException;

/**
 * Makes the driver's SQLExceptions: the message starts with the driver's name.
 */
public class BaseExceptions {
	private final String prefix;

	public BaseExceptions(String driverName) {
		this.prefix = "[welrovo][" + driverName + "]";
	}

	public SQLException get(String message, String sqlState, int vendorCode) {
		return new SQLException(prefix + message, sqlState, vendorCode);
	}

	public SQLException get(String message, String sqlState, int vendorCode, Throwable cause) {
		SQLException e = get(message, sqlState, vendorCode);
		e.initCause(cause);
		return e;
	}

	/** The exception with this driver's name in front, unless it has it already. */
	public SQLException wrap(SQLException e) {
		// A message that already has the prefix passes through, so wrapping twice adds the prefix
		// only once.
		if (e.getMessage() != null && e.getMessage().startsWith(prefix)) {
			return e;
		}
		// A null message becomes the text "null"; SQLState, vendor code and the original exception
		// as cause are kept.
		return get(String.valueOf(e.getMessage()), e.getSQLState(), e.getErrorCode(), e);
	}
}
