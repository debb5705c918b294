package com.welrovo.jdbc.mongodb.util.logging;

import java.security.InvalidParameterException;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Set;

/**
 * A filter to detect if an alert dump is required.
 * 
 */
public class AlertFilter {

	public static final String MISSING_ALERT_MESSAGE = "At least one of the connection string options DDTDBG.JITALERTEXCEPTMSGS, "
			+ "DDTDBG.JITALERTERRORCODES, or DDTDBG.JITALERTSQLSTATES must be specified when enabling JIT logging.";

	/** upper cased message fragments that trigger an alert */
	private final String[] exceptMessages;

	/**
	 * Specifies one or more error codes that will trigger JIT tracing
	 */
	private final Set<Integer> errorCodes;

	/** two or five character SQL state class to test against |SQLSTATE */
	private final String[] sqlStates;

	/**
	 * Parsing runs first, then the SQL state length check, then the at-least-one rule, so a bad
	 * state is reported before a missing alert. Every failure throws InvalidParameterException.
	 */
	AlertFilter(Properties prop) {
		exceptMessages = LoggerFactory.getValues(prop, LoggerFactory.ALERT_EXCEPT_MSGS_PROPERTY);
		// With no property set, the "" default gives an empty set.
		this.errorCodes = LoggerFactory.getIntSet(prop, LoggerFactory.ALERT_ERROR_CODES_PROPERTY, "");
		this.sqlStates = LoggerFactory.getValues(prop, LoggerFactory.ALERT_SQL_STATES_PROPERTY);

		// restriction on STATES - 2 or 5 characters in length
		validateSqlStates(prop);

		// Enforce the requirement that at least one alert option is set.
		if (errorCodes.isEmpty() && sqlStates.length <= 0 && exceptMessages.length <= 0) {
			throw new InvalidParameterException(MISSING_ALERT_MESSAGE);
		}
	}
	// end of constructor

	/**
	 * Check connection exception against alert and control options.
	 * 
	 * @param e
	 *            the exception to test
	 * @return true if the error code, SQL state or message matches an alert
	 *         option.
	 */
	public boolean matches(SQLException e) {
		// check explicitly specified error codes
		if (errorCodes.contains(e.getErrorCode())) {
			return true;
		}

		// check the SQLSTATE against the configured prefixes
		if (sqlStates.length > 0) {
			// Configured states are upper-cased by splitValues, so the exception's state is
			// upper-cased too; a 2-character entry such as "08" matches "08001" as a prefix.
			String sqlState = e.getSQLState();
			if (null != sqlState) {
				sqlState = sqlState.toUpperCase();
				// check expression against set of accepted SQLSTATE values
				for (String state : sqlStates) {
					if (sqlState.startsWith(state)) {
						return true;
					}
				}
			}
		}

		if (exceptMessages.length > 0) {
			// Message fragments match as substrings of the upper-cased message.
			String msg = e.getMessage();
			if (null != msg) {
				msg = msg.toUpperCase();
				for (String item : exceptMessages) {
					if (msg.contains(item)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Validate the list of SQL_STATE values
	 */
	void validateSqlStates(Properties prop) {
		for (String s : sqlStates)
			switch (s.length()) {
			case 2:
			case 5:
				break;
			default:
				// The error shows the whole raw property value, not only the entry that failed.
				StringBuilder sb = new StringBuilder(LoggerFactory.ALERT_SQL_STATES_PROPERTY);
				sb.append('=');
				sb.append(prop.getProperty(LoggerFactory.ALERT_SQL_STATES_PROPERTY));
				throw new InvalidParameterException(sb.toString());
			}
	}
	// end of validate method

}
