package com.welrovo.jdbc.mongodb.base;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Calendars and helpers for date and time values made outside a connection: the default
 * calendar used to format values, a scratch calendar for field arithmetic, and a value factory
 * that makes handlers without a connection.
 */
final class CalendarHolder {
	/** Calendar of the default time zone, used to format values. */
	static final Calendar defaultCalendar = new GregorianCalendar();
	/** Scratch calendar for converting field values. */
	static final Calendar calendar = new GregorianCalendar();
	/**
	 * This is read when the class is first loaded, so DriverContext.global must already exist by
	 * then.
	 */
	static final BaseExceptions exceptions = DriverContext.global.exceptions;
	/** Makes value handlers that belong to no connection. */
	static final AbstractProtocolHandler dataFactory = new DetachedHandler();
	/** Same as dataFactory. */
	static final AbstractProtocolHandler factory = dataFactory;

	private CalendarHolder() {
	}

	/** JDBC date handling compatibility level (0 standard). */
	static int getJdbcCompatibility() {
		// Always 0, so values made here use standard JDBC date handling.
		return 0;
	}

	/** A protocol handler with no server, used only for its value handlers. */
	private static final class DetachedHandler extends AbstractProtocolHandler {
		private SQLException notConnected() {
			// Every server operation fails with error 6009 and SQLState 08003, the standard state
			// for a connection that does not exist.
			return exceptions.createMessage(6009, "08003");
		}

		@Override
		protected ColumnMap createStatementBuilder() {
			// This is a fresh ColumnMap with no connection, so getUserName on it returns null.
			return new ColumnMap();
		}

		@Override
		public void open() throws SQLException {
			throw notConnected();
		}

		/**
		 * Close, terminate and flush do nothing instead of failing, so cleanup code can run on
		 * this handler.
		 */
		@Override
		public void close() {
		}

		@Override
		protected void sendHandshake() throws SQLException {
			throw notConnected();
		}

		@Override
		protected void sendTerminate() {
		}

		@Override
		protected void readAuthentication() throws SQLException {
			throw notConnected();
		}

		@Override
		protected void flushPendingRequests() {
		}

		@Override
		protected AbstractStatement createStatement(int type, int concurrency) throws SQLException {
			throw notConnected();
		}
	}
}
