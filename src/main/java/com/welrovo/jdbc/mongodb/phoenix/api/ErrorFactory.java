/*
 * Turns JDBC, utility and I/O failures into ConversionException values, mostly as SqlException
 * with a SQL state and error code. Before building, it logs at CONFIG through the current
 * session's log builder, and skips logging when no session is bound to the thread.
 */
package com.welrovo.jdbc.mongodb.phoenix.api;

import com.welrovo.jdbc.mongodb.phoenix.api.core.AsyncLogger;
import com.welrovo.jdbc.mongodb.phoenix.sql.Session;
import com.welrovo.jdbc.mongodb.phoenix.sql.SqlException;
import com.welrovo.jdbc.mongodb.util.DataException;

import java.io.IOException;
import java.sql.SQLException;
import java.util.logging.Level;

public class ErrorFactory {
	public static ConversionException newError(int id,
			Object[] args) {
		return ErrorFactory2.error(null, id, 0, args);
	}

	/**
	 * Returns null when no session is bound, so every caller checks for null before logging.
	 */
	public static AsyncLogger getLogBuilder() {
		Session session = Session.currentSession();
		if (session == null) {
			return null;
		} else {
			return session.getLogBuilder();
		}
	}

	public static ConversionException fromSqlException(
			SQLException sqlEx) {
		AsyncLogger lb = getLogBuilder();
		if (lb != null && lb.isLoggable(Level.CONFIG)) {
			lb.log(Level.CONFIG, "persist", sqlEx);
		}
		// The message is the exception's toString(), so it includes the exception class name as
		// well as its text.
		return build(sqlEx.toString(), sqlEx.getSQLState(),
				sqlEx.getErrorCode());
	}

	public static ConversionException fromUtilException(
			DataException dataEx) {
		// Utility errors have no SQL state of their own, so they get the general error state
		// "HY000".
		return build(dataEx.getMessage(), "HY000", dataEx.getErrorCode());
	}

	public static ConversionException build(String message,
			String sqlState, int errorCode) {
		AsyncLogger lb = getLogBuilder();
		if (lb != null && lb.isLoggable(Level.CONFIG)) {
			lb.log(Level.CONFIG, "PhoenixException: " + message);
		}
		// A negative error code is stored as its absolute value, so -5 and 5 both give code 5.
		return new SqlException(null, message, sqlState,
				errorCode >= 0 ? errorCode : -errorCode);
	}

	/**
	 * Never returns normally: it always throws error 452 with the exception text and server name
	 * as arguments.
	 */
	public static ConversionException throwIo(
			IOException ioEx, String server) {
		throw ErrorFactory2.error(ioEx, 452, 26, new Object[] {
				ioEx.toString(), server });
	}
}
