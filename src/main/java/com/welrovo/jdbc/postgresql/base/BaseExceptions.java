/*
 * Builds java.sql exceptions for the driver from numbered messages, from raw text or from
 * lower-level exceptions, and can link them onto an existing SQLException chain. Every factory
 * ends in buildException, which logs through the connection's socket when CONFIG logging is on. It
 * then calls createSqlException, which picks the JDBC subclass from the internal error code and
 * SQLSTATE class and closes the socket for class "08" states. Messages must be supplied through
 * init or initWithMessages before any factory runs. setConnection ties socket handling and logging
 * to one connection, and returnVendorCode decides whether the default builders attach a vendor
 * code.
 */
package com.welrovo.jdbc.postgresql.base;

import com.welrovo.jdbc.postgresql.util.DataStreamException;
import com.welrovo.jdbc.postgresql.util.PropertiesLoader;
import com.welrovo.jdbc.postgresql.util.UtilDebug;
import com.welrovo.jdbc.postgresql.util.logging.LogContext;
import com.welrovo.jdbc.postgresql.util.logging.LogEntry;

import java.io.IOException;
import java.sql.SQLDataException;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLIntegrityConstraintViolationException;
import java.sql.SQLInvalidAuthorizationSpecException;
import java.sql.SQLNonTransientConnectionException;
import java.sql.SQLNonTransientException;
import java.sql.SQLSyntaxErrorException;
import java.sql.SQLTimeoutException;
import java.sql.SQLTransactionRollbackException;
import java.util.Properties;
import java.util.logging.Level;

public class BaseExceptions {
	/**
	 * Used as the SQLSTATE whenever a factory or translation is not given one.
	 */
	public final static String SQLSTATE_GENERAL_ERROR = "HY000";
	public final static String SQLSTATE_CONNECTION_FAILURE = "08001";
	/**
	 * translateException matches these NTLM constants against the integer parsed from the message
	 * of a code 1070 error. As hex literals above Integer.MAX_VALUE, they are negative int values.
	 */
	public static final int NTLM_INSUFFICIENT_MEMORY = 0x80090300;
	public static final int NTLM_INTERNAL_ERROR = 0x80090304;
	public static final int NTLM_LOGON_DENIED = 0x8009030C;
	public static final int NTLM_INVALID_HANDLE = 0x80090301;
	public static final int NTLM_INVALID_TOKEN = 0x80090308;
	public static final int NTLM_NO_AUTHORITY = 0x80090311;
	public static final int NTLM_NO_CREDENTIALS = 0x8009030E;
	public static final int NTLM_UNKNOWN_TARGET = 0x80090303;
	public static final int NTLM_UNSUPPORTED_ATTRIBUTE = 0x80090302;
	public static final int NTLM_MUTUAL_AUTH_FAILED = 0x80090322;

	/**
	 * Internal code for exceptions not built from a numbered message, and the starting code the
	 * translate methods hold until they read a DataStreamException's own code.
	 */
	public static final int UNKNOWN_ERROR_CODE = -1;
	/**
	 * Message source every factory reads. It stays null after the no-argument constructor until
	 * init or initWithMessages runs.
	 */
	protected BaseMessages messages;
	/**
	 * When true, createSqlException returns a DriverSQLException in place of any typed subclass.
	 * Both init methods reset it to false.
	 */
	protected boolean driverExceptionsEnabled;

	/**
	 * When true, the default builders attach the internal error code as the vendor code.
	 * buildExceptionAt and buildExceptionNoVendor ignore it.
	 */
	private boolean returnVendorCode = false;
	/**
	 * Optional. When set, connection-class failures close its socket and exceptions are logged
	 * through that socket.
	 */
	private BaseConnection connection;
	/**
	 * Static, so all instances share it: the message text of a DataStreamException with code 1046,
	 * filled lazily the first time an IOException is translated.
	 */
	private static String lastIoErrorMessage = null;
	/**
	 * Reused for each tagged message and cleared before each use.
	 */
	private StringBuilder messageBuilder;

	/**
	 * Leaves messages null, so init or initWithMessages must be called before building any
	 * exception.
	 */
	public BaseExceptions() {
	};

	public BaseExceptions(String baseName) throws SQLException {
		this.init(baseName);
	}

	public BaseExceptions(BaseMessages messages, boolean returnVendorCode) throws SQLException {
		this.initWithMessages(messages, returnVendorCode);
	}

	/**
	 * Resets the flags and the connection, loads messages for baseName and reads returnVendorCode
	 * from that driver's properties file.
	 */
	public void init(String baseName) throws SQLException {
		this.driverExceptionsEnabled = false;
		this.connection = null;
		this.messages = new BaseMessages(baseName);
		// Must follow the messages assignment, because a load failure is translated through
		// translateException, which formats with messages.
		this.returnVendorCode = loadReturnVendorCode(baseName);
	}

	/**
	 * Like init, but takes ready messages and the vendor-code flag directly and reads no
	 * properties file.
	 */
	public void initWithMessages(BaseMessages messages, boolean returnVendorCode) throws SQLException {
		this.driverExceptionsEnabled = false;
		this.connection = null;
		this.messages = messages;
		this.returnVendorCode = returnVendorCode;
	}

	// Return the runtime messages object associated with this exception object.
	public final BaseMessages getMessages() {
		return messages;
	}

	public final boolean getReturnVendorCode() {
		return returnVendorCode;
	}

	public final void setConnection(BaseConnection connection) {
		this.connection = connection;
	}

	/**
	 * CHAIN_PREPEND puts the new exception at the chain's head. Any other value makes
	 * appendToChain add it at the tail.
	 */
	public static final int CHAIN_PREPEND = 0;
	public static final int CHAIN_APPEND = 1;

	/**
	 * Builds the numbered message with args and always attaches vendorCode, then links it to
	 * currentException. A null currentException makes the new exception the whole chain.
	 */
	public SQLException chainException(SQLException currentException, int chainMethod, int errorCode, String[] args, String sqlState, int vendorCode) {
		String message = messages.getMessage(errorCode, args, true);
		return appendToChain(currentException, buildExceptionAt(errorCode, message, sqlState, vendorCode), chainMethod);
	}

	/**
	 * The chain variants below differ only in the arguments they pass. They attach the internal
	 * error code as vendor code only when returnVendorCode is set, and the last two use
	 * SQLSTATE_GENERAL_ERROR.
	 */
	public SQLException chainExceptionWithParams(SQLException currentException, int chainMethod, int errorCode, String[] args, String sqlState) {
		String message = messages.getMessage(errorCode, args, false);
		return appendToChain(currentException, buildExceptionDefault(errorCode, message, sqlState), chainMethod);
	}

	public SQLException chainExceptionWithMessage(SQLException currentException, int chainMethod, int errorCode, String sqlState) {
		String message = messages.getMessage(errorCode, null, false);
		return appendToChain(currentException, buildExceptionDefault(errorCode, message, sqlState), chainMethod);
	}

	public SQLException chainExceptionParams(SQLException currentException, int chainMethod, int errorCode, String[] args) {
		String message = messages.getMessage(errorCode, args, false);
		return appendToChain(currentException, buildExceptionDefault(errorCode, message, SQLSTATE_GENERAL_ERROR), chainMethod);
	}

	public SQLException chainExceptionCode(SQLException currentException, int chainMethod, int errorCode) {
		String message = messages.getMessage(errorCode, null, false);
		return appendToChain(currentException, buildExceptionDefault(errorCode, message, SQLSTATE_GENERAL_ERROR), chainMethod);
	}

	/**
	 * The deprecated variants take no chain method and always prepend.
	 */
	@Deprecated
	public SQLException chainExceptionLegacyFull(SQLException currentException, int errorCode, String[] args, String sqlState, int vendorCode) {
		return chainException(currentException, CHAIN_PREPEND, errorCode, args, sqlState, vendorCode);
	}

	@Deprecated
	public SQLException chainExceptionLegacyParams(SQLException currentException, int errorCode, String[] args, String sqlState) {
		return chainExceptionWithParams(currentException, CHAIN_PREPEND, errorCode, args, sqlState);
	}

	@Deprecated
	public SQLException chainExceptionLegacyMessage(SQLException currentException, int errorCode, String sqlState) {
		return chainExceptionWithMessage(currentException, CHAIN_PREPEND, errorCode, sqlState);
	}

	@Deprecated
	public SQLException chainExceptionLegacyArgs(SQLException currentException, int errorCode, String[] args) {
		return chainExceptionParams(currentException, CHAIN_PREPEND, errorCode, args);
	}

	@Deprecated
	public SQLException chainExceptionLegacyCode(SQLException currentException, int errorCode) {
		return chainExceptionCode(currentException, CHAIN_PREPEND, errorCode);
	}

	/**
	 * Always attaches manualVendorErrorCode, whatever returnVendorCode says.
	 */
	public SQLException newExceptionWithState(int internalErrorCode, String[] args, String sqlState, int manualVendorErrorCode) {
		String text = messages.getMessage(internalErrorCode, args, true);
		return buildExceptionAt(internalErrorCode, text, sqlState, manualVendorErrorCode);
	}

	public SQLException newExceptionWithCause(int internalErrorCode, String[] args, String sqlState, int manualVendorCode, Exception cause) {
		String text = messages.getMessage(internalErrorCode, args, true);

		// The cause is attached after building, so when CONFIG logging is on the logged exception
		// does not yet carry it.
		SQLException exception = buildExceptionAt(internalErrorCode, text, sqlState, manualVendorCode);

		if (cause != null)
			exception.initCause(cause);

		return exception;
	}

	/**
	 * Formats raw message text with one parameter instead of a numbered message, files it under
	 * internal code 6001 and always attaches vendorErrorCode.
	 */
	public SQLException newExceptionFromMessage(String message, String sqlState, int vendorErrorCode, String errorParameter) {
		String text = messages.formatWithParameter(message, errorParameter);
		return buildExceptionAt(6001, text, sqlState, vendorErrorCode);
	}

	public SQLException newExceptionWithParams(int errorCode, String[] args, String sqlState) {
		String text = messages.getMessage(errorCode, args, false);
		return buildExceptionDefault(errorCode, text, sqlState);
	}

	/**
	 * Inserts "[tag]" after the second ']' of the message, after the first if there is only one,
	 * or at the start if there is none.
	 */
	public SQLException newExceptionWithTaggedMessage(int errorCode, String[] args, String sqlState, String tag) {
		String text = messages.getMessage(errorCode, args, false);
		// Example: for "[a][b] text" the first ']' is at 2 and the second at 5. spot becomes 6
		// after the increment, giving head "[a][b]", tail " text" and result "[a][b][tag] text".
		int spot = text.indexOf(']');
		if (-1 != spot) {
			int nextSpot = text.indexOf(']', spot + 1);

			if (-1 != nextSpot)
				spot = nextSpot;
		}

		// With no ']', spot is -1 and becomes 0, so head is empty and the tag goes first.
		++spot;
		String head = text.substring(0, spot);
		String tail = text.substring(spot, text.length());

		if (null == this.messageBuilder)
			this.messageBuilder = new StringBuilder();
		else
			this.messageBuilder.setLength(0);

		String result = messageBuilder.append(head).append('[').append(tag).append(']').append(tail).toString();

		return buildExceptionDefault(errorCode, result, sqlState);
	}

	public SQLException newExceptionWithStateOnly(int errorCode, String sqlState) {
		String message = messages.getMessage(errorCode, null, false);
		return buildExceptionDefault(errorCode, message, sqlState);
	}

	public SQLException newExceptionWithArgs(int errorCode, String[] args) {
		String message = messages.getMessage(errorCode, args, false);
		return buildExceptionDefault(errorCode, message, SQLSTATE_GENERAL_ERROR);
	}

	public SQLException newExceptionForCode(int errorCode) {
		String message = messages.getMessage(errorCode, null, false);
		return buildExceptionDefault(errorCode, message, SQLSTATE_GENERAL_ERROR);
	}

	/**
	 * Maps a lower-level exception to an SQLException. It chooses the SQLSTATE and shape from the
	 * DataStreamException's internal code and its dead-connection flag, and uses a message table
	 * for code 1070. Branches are tested in order and the first match wins.
	 */
	public SQLException translateException(Exception e) {
		boolean isDSE = false;
		int internalErrorCode = UNKNOWN_ERROR_CODE;
		boolean connectionIsDead = false;

		if (e instanceof DataStreamException) {
			isDSE = true;
			internalErrorCode = ((DataStreamException) e).getInternalErrorCode();
			connectionIsDead = ((DataStreamException) e).isConnectionDead();
		}
		// For an IOException, the connection counts as dead only when its message equals the
		// cached text. This test runs after the DataStreamException block, so for an exception of
		// both types a non-null message replaces the flag set there.
		if (e instanceof IOException) {
			// Caches the text once, in the static field shared by all instances.
			if (lastIoErrorMessage == null) {
				lastIoErrorMessage = (new DataStreamException(1046, "")).getMessage();
			}

			String message = e.getMessage();
			if (message != null) {
				connectionIsDead = message.equals(lastIoErrorMessage);
			}
		}

		SQLException exception;

		// Codes 1018 and 1001 go through translateExceptionWithState with class "08" states, so
		// createSqlException also closes the socket.
		if (internalErrorCode == 1018) {
			exception = translateExceptionWithState(e, "08S01");
		} else if (internalErrorCode == 1069) {
			// Builds two exceptions and returns the "08S01" one as head, with the "HYT00"
			// exception as its next.
			exception = newExceptionWithStateOnly(6192, "HYT00");
			SQLException nested = newExceptionWithStateOnly(6191, "08S01");
			nested.setNextException(exception);
			exception = nested;
		} else if (internalErrorCode == 1001) {
			exception = translateExceptionWithState(e, "08006");
		} else if (internalErrorCode == 1029) {
			// Returned directly, bypassing buildException: there is no logging and no socket
			// close, and driverExceptionsEnabled is ignored.
			return new DriverSQLException("SOCKETTIMEOUT", "HYT00", internalErrorCode);
		} else if (connectionIsDead) {
			exception = translateExceptionWithState(e, "08S01");
		} else if (isDSE && returnVendorCode) {
			// A DataStreamException with returnVendorCode set is handled here, before code 1070 is
			// tested. Its vendor code is the internal code, and the NTLM table is not consulted.
			exception = buildExceptionAt(UNKNOWN_ERROR_CODE, messages.formatMessage(e.getMessage(), null, false), SQLSTATE_GENERAL_ERROR,
					((DataStreamException) e).getInternalErrorCode());
		} else if (internalErrorCode == 1070) {
			// The message is read as a signed decimal int. An unparsable message leaves 0, which
			// falls to the default case.
			int authCode = 0;
			try {
				authCode = Integer.parseInt(e.getMessage());
			} catch (NumberFormatException ex) {
				// ignore, pass in 0 for the error code and throw the exception
			}
			String authMessage;
			String sqlState;
			switch (authCode) {
				case NTLM_UNKNOWN_TARGET:
					authMessage = "NTLM authentication failed due to unknown target.";
					sqlState = "08001";
					break;
				case NTLM_UNSUPPORTED_ATTRIBUTE:
					authMessage = "Unsupported NTLM authentication attribute.";
					sqlState = "HY000";
					break;
				case NTLM_MUTUAL_AUTH_FAILED:
					authMessage = "NTLM mutual authentication failed.";
					sqlState = "08001";
					break;
				case NTLM_INVALID_HANDLE:
					authMessage = "NTLM authentication failed due to an invalid handle.";
					sqlState = "HY000";
					break;
				case NTLM_INTERNAL_ERROR:
					authMessage = "NTLM authentication failed due to unknown internal error.";
					sqlState = "HY000";
					break;
				case NTLM_LOGON_DENIED:
					authMessage = "NTLM authentication logon denied.";
					sqlState = "28000";
					break;
				case NTLM_INSUFFICIENT_MEMORY:
					authMessage = "NTLM authentication failed due to insufficient memory";
					sqlState = "HY001";
					break;
				case NTLM_INVALID_TOKEN:
					authMessage = "NTLM authentication failed due to an invalid or corrupt token.";
					sqlState = "HY000";
					break;
				case NTLM_NO_CREDENTIALS:
					authMessage = "No credentials available for NTLM authentication.";
					sqlState = "08001";
					break;
				case NTLM_NO_AUTHORITY:
					authMessage = "No authority could be contacted for NTLM authentication.";
					sqlState = "08001";
					break;

				default:
					authMessage = "Unknown error code:" + e.getMessage();
					sqlState = "HY000";
					break;
			}

			// Filed under 1070 with no vendor code. The SQLSTATE comes from the table, so an
			// "08001" case also closes the socket.
			exception = buildExceptionNoVendor(1070,
					messages.formatMessage(authMessage, null, false), sqlState);
		} else {
			// Any other exception keeps its own message text under the general SQLSTATE.
			exception = buildExceptionNoVendor(UNKNOWN_ERROR_CODE, messages.formatMessage(e.getMessage(), null, false), SQLSTATE_GENERAL_ERROR);
		}

		return exception;
	}

	/**
	 * Translates with a caller-chosen SQLSTATE, which a dead-connection DataStreamException
	 * replaces with "08S01".
	 */
	public SQLException translateExceptionWithState(Exception e, String sqlState) {
		boolean isDSE = false;
		int internalErrorCode = UNKNOWN_ERROR_CODE;
		boolean connectionIsDead = false;

		if (e instanceof DataStreamException) {
			isDSE = true;
			internalErrorCode = ((DataStreamException) e).getInternalErrorCode();
			connectionIsDead = ((DataStreamException) e).isConnectionDead();
		}

		// Unlike the one in translateException, this DriverSQLException carries no SQLSTATE or
		// code.
		if (internalErrorCode == 1029) {
			return new DriverSQLException("SOCKETTIMEOUT");
		}

		SQLException result;
		if (connectionIsDead) {
			result = buildExceptionNoVendor(UNKNOWN_ERROR_CODE, messages.formatMessage(e.getMessage(), null, false), "08S01");
		} else if (isDSE && returnVendorCode) {
			// The vendor code here is the DataStreamException's internal code.
			result = buildExceptionAt(UNKNOWN_ERROR_CODE, messages.formatMessage(e.getMessage(), null, false), sqlState,
					((DataStreamException) e).getInternalErrorCode());
		} else
			result = buildExceptionNoVendor(UNKNOWN_ERROR_CODE, messages.formatMessage(e.getMessage(), null, false), sqlState);

		return result;
	}

	/**
	 * Always attaches the given vendorCode and ignores the dead-connection flag. Only code 1029 is
	 * handled separately.
	 */
	public SQLException translateExceptionWithCode(Exception e, String sqlState, int vendorCode) {
		boolean isDSE = false;
		int internalErrorCode = UNKNOWN_ERROR_CODE;

		if (e instanceof DataStreamException) {
			isDSE = true;
			internalErrorCode = ((DataStreamException) e).getInternalErrorCode();
		}

		if (internalErrorCode == 1029) {
			return new DriverSQLException("SOCKETTIMEOUT");
		}

		return buildExceptionAt(UNKNOWN_ERROR_CODE, messages.formatMessage(e.getMessage(), null, false), sqlState, vendorCode);
	}

	public void setDriverExceptionsEnabled(boolean enabled) {
		driverExceptionsEnabled = enabled;
	}

	public boolean isDriverExceptionsEnabled() {
		return driverExceptionsEnabled;
	}

	/**
	 * exception is the existing chain head and current is the new exception. Returns the new head.
	 */
	private SQLException appendToChain(SQLException exception, SQLException current, int chainMethod) {
		if (exception == null) {
			// Beginning of chain
			exception = current;
		} else if (chainMethod == CHAIN_PREPEND) {
			// current is freshly built with no next, so the whole existing chain follows it.
			current.setNextException(exception);
			exception = current;
		} else {
			// Any value other than CHAIN_PREPEND lands here. The trace call receives whether the
			// value was CHAIN_APPEND, and setNextException adds the new exception at the chain's
			// end.
			UtilDebug.trace("Bad chain value specified", chainMethod == CHAIN_APPEND);
			exception.setNextException(current);
		}

		return exception;
	}

	/**
	 * Every factory ends here. The socket's log context decides whether the exception also goes
	 * through logException, which returns it unchanged.
	 */
	private SQLException buildException(int internalErrorCode, String message, String sqlState, int vendorCode,
			boolean returnVendorCode) {
		// Log SQL exceptions if enabled
		BaseSocket exx = (null != connection) ? connection.socket : null;
		LogEntry le = (null != exx) ? exx.getLogContext() : null;
		if (null != le && le.isLoggable(Level.CONFIG)) {
			return logException(connection.socket, createSqlException(internalErrorCode, message, sqlState, vendorCode, returnVendorCode),
					vendorCode);
		}

		return createSqlException(internalErrorCode, message, sqlState, vendorCode, returnVendorCode);
	}

	/**
	 * sqlState must not be null, since its prefix is tested. Precedence is:
	 * driverExceptionsEnabled, then codes 6003, 6189 and 6109, then 6085, then SQLSTATE classes
	 * 08, 22, 23, 28, 42 and 40, then code 6009, then plain SQLException. For example, code 6085
	 * with state "08S01" still yields SQLTimeoutException, and the socket is still closed because
	 * of the "08" prefix.
	 */
	protected SQLException createSqlException(int internalErrorCode, String message, String sqlState, int vendorCode,
			boolean returnVendorCode) {
		// For communication failures, move the socket to state 1 and close it
		// if it was not already in that state.
		if (connection != null && sqlState.startsWith("08")) {
			BaseSocket socket = connection.socket;
			if (socket != null) {
				// The socket is closed only if it was not already in state 1. Any close failure is
				// swallowed, so the exception is still built.
				boolean cleanup = socket.state != 1;

				socket.setState(1);
				if (cleanup) {
					try {
						socket.close();
					} catch (Exception ex) {
					}
				}
			}
		}

		// Runs after the socket step, so driver exceptions still close the socket.
		if (returnVendorCode) {
			if (driverExceptionsEnabled)
				return new DriverSQLException(message, sqlState, vendorCode);
		} else {
			if (driverExceptionsEnabled)
				return new DriverSQLException(message, sqlState);
		}

		if (internalErrorCode == 6003 || internalErrorCode == 6189 || internalErrorCode == 6109) {
			if (returnVendorCode) {
				return new SQLFeatureNotSupportedException(message, sqlState, vendorCode);
			} else {
				return new SQLFeatureNotSupportedException(message, sqlState);
			}
		}

		if (internalErrorCode == 6085) {
			if (returnVendorCode) {
				return new SQLTimeoutException(message, sqlState, vendorCode);
			} else {
				return new SQLTimeoutException(message, sqlState);
			}
		}

		if (sqlState.startsWith("08")) {
			if (returnVendorCode) {
				return new SQLNonTransientConnectionException(message, sqlState, vendorCode);
			} else {
				return new SQLNonTransientConnectionException(message, sqlState);
			}
		}

		// Generate different types of SQL Exception based on SQLStates Class.

		if (sqlState.startsWith("22")) {
			if (returnVendorCode) {
				return new SQLDataException(message, sqlState, vendorCode);
			} else {
				return new SQLDataException(message, sqlState);
			}
		}

		if (sqlState.startsWith("23")) {
			if (returnVendorCode) {
				return new SQLIntegrityConstraintViolationException(message, sqlState, vendorCode);
			} else {
				return new SQLIntegrityConstraintViolationException(message, sqlState);
			}
		}

		if (sqlState.startsWith("28")) {
			if (returnVendorCode) {
				return new SQLInvalidAuthorizationSpecException(message, sqlState, vendorCode);
			} else {
				return new SQLInvalidAuthorizationSpecException(message, sqlState);
			}
		}

		if (sqlState.startsWith("42")) {
			if (returnVendorCode) {
				return new SQLSyntaxErrorException(message, sqlState, vendorCode);
			} else {
				return new SQLSyntaxErrorException(message, sqlState);
			}
		}

		if (sqlState.startsWith("40")) {
			if (returnVendorCode) {
				return new SQLTransactionRollbackException(message, sqlState, vendorCode);
			} else {
				return new SQLTransactionRollbackException(message, sqlState);
			}
		}

		if (internalErrorCode == 6009) {
			if (returnVendorCode) {
				return new SQLNonTransientException(message, sqlState, vendorCode);
			} else {
				return new SQLNonTransientException(message, sqlState);
			}
		}

		if (returnVendorCode) {
			return new SQLException(message, sqlState, vendorCode);
		} else {
			return new SQLException(message, sqlState);
		}

	}

	/**
	 * The vendor code is the internal error code, attached only if returnVendorCode is true.
	 */
	private SQLException buildExceptionDefault(int internalErrorCode, String message, String sqlState) {
		return buildException(internalErrorCode, message, sqlState, internalErrorCode, returnVendorCode);
	}

	/**
	 * Always attaches the given vendor code.
	 */
	private SQLException buildExceptionAt(int internalErrorCode, String message, String sqlState, int vendorCode) {
		return buildException(internalErrorCode, message, sqlState, vendorCode, true);
	}

	/**
	 * Never attaches a vendor code.
	 */
	private SQLException buildExceptionNoVendor(int internalErrorCode, String message, String sqlState) {
		return buildException(internalErrorCode, message, sqlState, 0, false);
	}

	/**
	 * A missing driver class yields false. A DataStreamException from loading is translated and
	 * thrown.
	 */
	private boolean loadReturnVendorCode(String baseName) throws SQLException {
		// For example, baseName "Foo" reads "foo.properties" relative to class
		// com.welrovo.jdbc.foo.FooDriver.
		String lowerBaseName = baseName.toLowerCase(); // standardize case to
		// lower
		String propFile = lowerBaseName + ".properties";

		try {
			@SuppressWarnings({ "rawtypes", "unchecked" })
			PropertiesLoader loader = new PropertiesLoader(
					Class.forName("com.welrovo.jdbc." + lowerBaseName + "." + baseName + "Driver"),
					propFile);
			Properties properties = loader.getProperties();
			// Only "true", in any letter case, turns the flag on. A missing key reads as "false".
			String currValue = properties.getProperty("returnVendorCode", "false");
			boolean currBool = currValue.equalsIgnoreCase("true");

			return currBool;
		} catch (DataStreamException e) {
			SQLException sqlex = translateException(e);
			throw sqlex;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}

	/**
	 * socket must be non-null. Logs the state, both codes and the exception at CONFIG, then
	 * returns the same exception so callers can return it directly.
	 */
	public SQLException logException(BaseSocket socket, SQLException sex, int vendorCode) {
		LogContext channels = socket.getLogContext();
		if (null != channels) {
			LogEntry out = channels.getLogEntry();
			if (out.getLogger().isLoggable(Level.CONFIG)) {
				out.begin("SQL Exception").withString("sqlState", sex.getSQLState()).withValue("errorCode", Integer.valueOf(sex.getErrorCode()))
						.withValue("vendorCode", Integer.valueOf(vendorCode)).withException(sex, true).logAt("BaseExceptions.logException");

				// Adds a separate dump marker line when the context says this exception should be
				// dumped.
				if (channels.shouldDump(sex)) {
					out.getLogger().log(Level.CONFIG, "**DUMP_ALERT**");
				}
			}
		}

		return sex;
	}
}
