package com.welrovo.jdbc.db2.base;

import com.welrovo.jdbc.db2.util.DriverProperties;
import com.welrovo.jdbc.db2.util.LobAccessException;
import com.welrovo.jdbc.db2.util.UtilDebug;
import com.welrovo.jdbc.db2.util.logging.DriverLogger;
import com.welrovo.jdbc.db2.util.logging.LoggingRuntime;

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
import java.util.logging.Level;

/**
 * {@code BaseExceptions} maps driver error messages to {@code SQLException} objects and chains them together. This
 * mechanism associates an error SQLSTATE with an error message, which is taken from {@link BaseMessages} and
 * formatted as needed.
 * <p>
 * {@code BaseExceptions} are initialized with a key string, indicating the driver for which to get messages.
 *
 * <h3>SQLException Types</h3>
 * In JDBC 4.0, the SQLException returned to the application is a more specific exception class. There are helper
 * methods provided to create the appropriate exception. The decision of which exception to create is based upon the
 * message index and the SQLSTATE that is being used.
 *
 * <h3>Vendor Specific Error Codes</h3>
 * If the driver property 'returnVendorCode' is set to true, the vendor code is returned to the application.
 */
public class BaseExceptions {
    public static final String generalSqlState = "HY000";
    public static final String connectionFailedSqlState = "08001";

    // NTLM WINDOWS error codes
    public static final int ntlmInsufficientMemory = 0x80090300; // SEC_E_INSUFFICIENT_MEMORY
    public static final int ntlmUnknownInternalError = 0x80090304; // SEC_E_INTERNAL_ERROR
    public static final int ntlmLogonDenied = 0x8009030C; // SEC_E_LOGON_DENIED
    public static final int ntlmInvalidHandle = 0x80090301; // SEC_E_INVALID_HANDLE
    public static final int ntlmInvalidToken = 0x80090308; // SEC_E_INVALID_TOKEN
    public static final int ntlmNoAuthority = 0x80090311; // SEC_E_NO_AUTHENTICATING_AUTHORITY
    public static final int ntlmNoCredentials = 0x8009030E; // SEC_E_NO_CREDENTIALS
    public static final int ntlmUnknownTarget = 0x80090303; // SEC_E_TARGET_UNKNOWN
    public static final int ntlmUnsupportedAttribute = 0x80090302;
    public static final int ntlmMutualAuthFailed = 0x80090322;
    /**
     * This is used as a message index that matches no index check, so the type comes from the
     * SQLSTATE alone.
     */
    public static final int noErrorCode = -1;

    protected BaseMessages messages; // Error message retrieval
    protected boolean customExceptions;

    // Selectors for use with chainException methods,
    // to indicate whether to append or prepend the latest exception.
    public static final int CHAIN_APPEND = 0;
    public static final int CHAIN_PREPEND = 1;

    // Flag returnVendorCode
    private boolean returnVendorCode = false;

    // Reference to an instance of the connection
    private BaseConnection connection;

    /**
     * Creates an uninitialized instance; call {@link #init(String)} or {@link #configure(BaseMessages, boolean)}.
     */
    public BaseExceptions() {}

    public BaseExceptions(String key) throws SQLException {
        init(key);
    }

    public BaseExceptions(BaseMessages messages,
            boolean returnVendorCode
    ) throws SQLException {
        configure(messages, returnVendorCode);
    }

    /**
     * @param key the driver key string.
     */
    public void init(String key) throws SQLException {
        // Re-initializing drops any connection set earlier, so setConnection must be called again
        // to restore context handling and logging.
        customExceptions = false;
        connection = null;
        // messages must be set before loadVendorCodeSetting, whose failure path formats through
        // it.
        messages = new BaseMessages(key); // Error message retrieval
        returnVendorCode = loadVendorCodeSetting(key);
    }

    /**
     * @param msgs the instance of BaseMessages.
     * @param returnCode true if the vendor code is returned to the application
     */
    public void configure(BaseMessages msgs,
            boolean returnCode
    ) throws SQLException {
        // Like init, this resets customExceptions and detaches the connection.
        customExceptions = false;
        connection = null;
        messages = msgs;
        returnVendorCode = returnCode;
    }

    /**
     * @return msgs the instance of BaseMessages.
     */
    public final BaseMessages getMessages() {
        return messages;
    }

    /**
     * @return true if we are to return vendor code to the application
     */
    public final boolean getReturnVendorCode() {
        return returnVendorCode;
    }

    /**
     * Sets an instance of the connection
     *
     * @param conn the connection object
     */
    public final void setConnection(BaseConnection conn) {
        // With a connection set, 08-class states close its execution context and exceptions may be
        // logged at CONFIG.
        connection = conn;
    }

    // Base JDBC Exceptions
    /**
     * Create a message and chain it to the previous SQLException.
     *
     * @param previous the previous exception, may be null
     * @param chainMode either CHAIN_APPEND or CHAIN_PREPEND
     * @param msgIndex a valid message index
     * @param args the passed args, ok to be null
     * @param initSqlState the SQLState to be used with this SQLException
     * @param initVendorCode the initVendorCode value
     */
    public SQLException chainException(SQLException previous,
            int chainMode, int msgIndex, String[] args, String initSqlState, int initVendorCode) {
        // The vendor code is always attached here. The variants below attach msgIndex only when
        // returnVendorCode is set.
        return linkException(previous,
                createExceptionWithVendorCode(msgIndex, messages.getMessage(msgIndex, args, true), initSqlState,
                        initVendorCode),
                chainMode);
    }

    /**
     * Create a message and chain it to the previous SQLException.
     *
     * @param previous the previous exception, may be null
     * @param chainMode either CHAIN_APPEND or CHAIN_PREPEND
     * @param msgIndex a valid message index
     * @param args the passed args, ok to be null
     * @param initSqlState the SQLState to be used with this SQLException
     */
    public SQLException chainExceptionWithParams(SQLException previous,
            int chainMode, int msgIndex, String[] args, String initSqlState) {
        return linkException(previous,
                createExceptionDefault(msgIndex, messages.getMessage(msgIndex, args, false), initSqlState),
                chainMode);
    }

    /**
     * Create a message and chain it to the previous SQLException.
     *
     * @param previous the previous exception, may be null
     * @param chainMode either CHAIN_APPEND or CHAIN_PREPEND
     * @param msgIndex a valid message index
     * @param initSqlState the SQLState to be used with this SQLException
     */
    public SQLException chainExceptionWithMessage(SQLException previous,
            int chainMode, int msgIndex, String initSqlState) {
        return linkException(previous,
                createExceptionDefault(msgIndex, messages.getMessage(msgIndex, null, false), initSqlState),
                chainMode);
    }

    /**
     * Create a message and chain it to the previous SQLException, using the general SQLState.
     *
     * @param previous the previous exception, may be null
     * @param chainMode either CHAIN_APPEND or CHAIN_PREPEND
     * @param msgIndex a valid message index
     * @param args the passed args, ok to be null
     */
    public SQLException chainExceptionWithArgs(SQLException previous,
            int chainMode, int msgIndex, String[] args) {
        return linkException(previous,
                createExceptionDefault(msgIndex, messages.getMessage(msgIndex, args, false), generalSqlState),
                chainMode);
    }

    /**
     * Create a message and chain it to the previous SQLException, using the general SQLState.
     *
     * @param previous the previous exception, may be null
     * @param chainMode either CHAIN_APPEND or CHAIN_PREPEND
     * @param msgIndex a valid message index
     */
    public SQLException chainExceptionWithCode(SQLException previous,
            int chainMode, int msgIndex) {
        return linkException(previous,
                createExceptionDefault(msgIndex, messages.getMessage(msgIndex, null, false), generalSqlState),
                chainMode);
    }

    @Deprecated
    public SQLException chainExceptionLegacyFull(SQLException previous,
            int msgIndex, String[] args, String initSqlState, int initVendorCode) {
        // The legacy variants always use CHAIN_APPEND, so the new exception heads the returned
        // chain.
        return chainException(previous, CHAIN_APPEND, msgIndex, args, initSqlState, initVendorCode);
    }

    @Deprecated
    public SQLException chainExceptionLegacyParams(SQLException previous,
            int msgIndex, String[] args, String initSqlState) {
        return chainExceptionWithParams(previous, CHAIN_APPEND, msgIndex, args, initSqlState);
    }

    @Deprecated
    public SQLException chainExceptionLegacyMessage(SQLException previous,
            int msgIndex, String initSqlState) {
        return chainExceptionWithMessage(previous, CHAIN_APPEND, msgIndex, initSqlState);
    }

    @Deprecated
    public SQLException chainExceptionLegacyArgs(SQLException previous,
            int msgIndex, String[] args) {
        return chainExceptionWithArgs(previous, CHAIN_APPEND, msgIndex, args);
    }

    @Deprecated
    public SQLException chainExceptionLegacyCode(SQLException previous,
            int msgIndex) {
        return chainExceptionWithCode(previous, CHAIN_APPEND, msgIndex);
    }

    /**
     * Create a SQLException for the msgIndex requested with args
     *
     * @param msgIndex a valid message index
     * @param args the passed args, ok to be null
     * @param initSqlState the SQLState to be used with this SQLException
     * @param initVendorCode the initVendorCode value
     */
    public SQLException buildException(int msgIndex, String[] args, String initSqlState, int initVendorCode
    ) {
        return createExceptionWithVendorCode(msgIndex, messages.getMessage(msgIndex, args, true), initSqlState,
                initVendorCode);
    }

    /**
     * Create a SQLException for the msgIndex requested with args and an optional cause.
     *
     * @param msgIndex a valid message index
     * @param args the passed args, ok to be null
     * @param initSqlState the SQLState to be used with this SQLException
     * @param initVendorCode the initVendorCode value
     * @param cause the cause of the exception, may be null
     */
    public SQLException buildExceptionWithCause(final int msgIndex, final String[] args, final String initSqlState,
            final int initVendorCode, final Exception cause) {
        final SQLException ex = createExceptionWithVendorCode(msgIndex, messages.getMessage(msgIndex, args, true),
                initSqlState, initVendorCode);
        // A null cause leaves the cause unset on the new exception.
        if (null != cause)
            ex.initCause(cause);
        return ex;
    }

    /**
     * Create a SQLException for the resource key requested with an arg.
     *
     * @param key the resource key for the resource
     * @param initSqlState the SQLState to be used with this SQLException
     * @param initVendorCode the initVendorCode value
     * @param arg the passed arg, ok to be null
     */
    public SQLException buildExceptionForKey(String key, String initSqlState, int initVendorCode, String arg) {
        // 6001 matches none of the index checks in createSqlException, so the exception type
        // follows initSqlState only.
        return createExceptionWithVendorCode(6001, messages.getResourceMessage(key, arg), initSqlState,
                initVendorCode);
    }

    /**
     * Create a SQLException for the msgIndex requested with args
     *
     * @param msgIndex a valid message index
     * @param args the passed args, ok to be null
     * @param initSqlState the SQLState to be used with this SQLException
     */
    public SQLException buildExceptionNoVendorCode(int msgIndex, String[] args, String initSqlState) {
        return createExceptionDefault(msgIndex, messages.getMessage(msgIndex, args, false), initSqlState);
    }

    /**
     * Create a SQLException with a bracketed value in the string.
     *
     * @param msgIndex the message index to search for in the resource
     * @param args the args to be used when substituting the message
     * @param initSqlState the SQLState
     * @param arg the settings value to be bracketed
     */
    public SQLException buildBracketedException(int msgIndex, String[] args, String initSqlState, String arg) {
        String message = messages.getMessage(msgIndex, args, false);

        // The message is either [DIAGNOSTIC] or [DIAG1][DIAG2]
        int index = message.indexOf(']');
        if (-1 != index) {
            // This takes the next ']' anywhere later in the message, not only one that follows
            // directly.
            int second = message.indexOf(']', index + 1);
            if (-1 != second)
                index = second;
        }
        index++;

        // Substring the message based on the location of the ']'
        String msgPre = message.substring(0, index);
        String msgSuf = message.substring(index, message.length());

        // Reduces garbage creation
        if (null == messageBuffer)
            messageBuffer = new StringBuilder();
        else
            messageBuffer.setLength(0);

        return createExceptionDefault(msgIndex,
                messageBuffer.append(msgPre).append('[').append(arg).append(']').append(msgSuf).toString(),
                initSqlState);
    }

    /**
     * Create a SQLException for the msgIndex requested.
     *
     * @param msgIndex a valid message index
     * @param initSqlState the SQLState to be used with this SQLException
     */
    public SQLException buildExceptionMessage(int msgIndex, String initSqlState) {
        return createExceptionDefault(msgIndex, messages.getMessage(msgIndex, null, false), initSqlState);
    }

    /**
     * Create a SQLException for the msgIndex requested with args, using the general SQLState.
     *
     * @param msgIndex a valid message index
     * @param args the passed args, ok to be null
     */
    public SQLException buildExceptionParams(int msgIndex, String[] args) {
        return createExceptionDefault(msgIndex, messages.getMessage(msgIndex, args, false), generalSqlState);
    }

    /**
     * Create a SQLException for the msgIndex requested, using the general SQLState.
     *
     * @param msgIndex a valid message index
     */
    public SQLException buildExceptionCode(int msgIndex) {
        return createExceptionDefault(msgIndex, messages.getMessage(msgIndex, null, false), generalSqlState);
    }

    /**
     * Translates an exception into a SQLException.
     *
     * @param ex the exception to translate
     * @return SQLException translated from the exception
     */
    public SQLException translateException(Exception ex) {
        boolean isLobAccess = false;
        int initVendorCode = noErrorCode;
        boolean socketClosed = false;
        if (ex instanceof LobAccessException) {
            isLobAccess = true;
            initVendorCode = ((LobAccessException) ex).getCode();
            socketClosed = ((LobAccessException) ex).isSocketClosed();
        }
        // An IOException counts as a closed socket only when its message equals that of a
        // LobAccessException built with code 1046. A null message never matches.
        if (ex instanceof IOException) {
            // The reference message is built once and shared by all instances through the static
            // field.
            if (socketClosedMessage == null) {
                LobAccessException sjlobaEx = new LobAccessException(1046, "");
                socketClosedMessage = sjlobaEx.getMessage();
            }
            String msg = ex.getMessage();
            if (msg != null)
                socketClosed = msg.equals(socketClosedMessage);
        }

        SQLException sqle;
        // Vendor codes are tested before the socket-closed flag. A closed-socket flag still forces
        // 08S01 inside translateExceptionWithState, so code 1001 with a closed socket ends as
        // 08S01, not 08006.
        if (initVendorCode == 1018) {
            sqle = translateExceptionWithState(ex, "08S01");
        }
        else if (initVendorCode == 1069) {
            // This returns a two-link chain: the 6191/08S01 exception is the head and the
            // 6192/HYT00 one is its next exception.
            SQLException q = buildExceptionMessage(6192, "HYT00");
            sqle = buildExceptionMessage(6191, "08S01");
            sqle.setNextException(q);
        }
        else if (initVendorCode == 1001) {
            sqle = translateExceptionWithState(ex, "08006");
        }
        else if (initVendorCode == 1029) {
            // This returns directly, so the connection-state handling in createSqlException and
            // CONFIG logging do not run, and customExceptions is not consulted.
            return new CustomSQLException("SOCKETTIMEOUT", "HYT00", initVendorCode);
        }
        // Socket has been closed
        else if (socketClosed) {
            sqle = translateExceptionWithState(ex, "08S01");
        }
        // the vendor code is to be returned
        else if (isLobAccess && returnVendorCode) {
            sqle = createExceptionWithVendorCode(noErrorCode, messages.formatMessage(ex.getMessage(), null, false),
                    generalSqlState, ((LobAccessException) ex).getCode());
        }
        // NTLM Authentication
        else if (initVendorCode == 1070) {
            // The message carries the NTLM status code
            int code = 0;
            try {
                code = Integer.parseInt(ex.getMessage());
            }
            catch (NumberFormatException e) {
                // NumberFormatException will cause return UNKNOWN error code
            }

            String errorMessage;
            String initSqlState;
            // The status code arrives as signed decimal text, so the hex constants match their
            // negative int values. For example, 0x8009030C matches only "-2146893044"; the
            // unsigned form "2148074252" overflows parseInt and ends in the default branch. A null
            // or non-numeric message also leaves code at 0, which matches no constant.
            switch (code) {
                case ntlmInsufficientMemory:
                    errorMessage = "NTLM authentication failed due to insufficient memory";
                    initSqlState = "HY001";
                    break;
                case ntlmUnknownInternalError:
                    errorMessage = "NTLM authentication failed due to unknown internal error.";
                    initSqlState = generalSqlState;
                    break;
                case ntlmLogonDenied:
                    errorMessage = "NTLM authentication logon denied.";
                    initSqlState = "28000";
                    break;
                case ntlmInvalidHandle:
                    errorMessage = "NTLM authentication failed due to an invalid handle.";
                    initSqlState = generalSqlState;
                    break;
                case ntlmInvalidToken:
                    errorMessage = "NTLM authentication failed due to an invalid or corrupt token.";
                    initSqlState = generalSqlState;
                    break;
                case ntlmNoAuthority:
                    errorMessage = "No authority could be contacted for NTLM authentication.";
                    initSqlState = connectionFailedSqlState;
                    break;
                case ntlmNoCredentials:
                    errorMessage = "No credentials available for NTLM authentication.";
                    initSqlState = connectionFailedSqlState;
                    break;
                case ntlmUnknownTarget:
                    errorMessage = "NTLM authentication failed due to unknown target.";
                    initSqlState = connectionFailedSqlState;
                    break;
                case ntlmUnsupportedAttribute:
                    errorMessage = "Unsupported NTLM authentication attribute.";
                    initSqlState = generalSqlState;
                    break;
                case ntlmMutualAuthFailed:
                    errorMessage = "NTLM mutual authentication failed.";
                    initSqlState = connectionFailedSqlState;
                    break;
                default:
                    errorMessage = "Unknown error code:" + ex.getMessage();
                    initSqlState = generalSqlState;
            }

            // The type follows the chosen SQLSTATE: 28000 gives
            // SQLInvalidAuthorizationSpecException, 08001 gives SQLNonTransientConnectionException
            // and closes the connection context, and HY001 or HY000 gives a plain SQLException. No
            // vendor code is attached.
            sqle = createExceptionNoVendorCode(1070,
                    messages.formatMessage(errorMessage, null, false), initSqlState);
        } else {
            sqle = createExceptionNoVendorCode(noErrorCode, messages.formatMessage(ex.getMessage(), null, false),
                    generalSqlState);
        }
        return sqle;
    }

    /**
     * Translates an exception into a SQLException.
     *
     * @param ex the exception to translate
     * @param initSqlState the initSqlState code to use
     * @return SQLException translated from the exception
     */
    public SQLException translateExceptionWithState(Exception ex, String initSqlState) {
        boolean isLobAccess = false;
        int initVendorCode = noErrorCode;
        boolean socketClosed = false;
        if (ex instanceof LobAccessException) {
            isLobAccess = true;
            initVendorCode = ((LobAccessException) ex).getCode();
            socketClosed = ((LobAccessException) ex).isSocketClosed();
        }

        // Unlike translateException, this builds the timeout exception from the message alone.
        if (initVendorCode == 1029) {
            return new CustomSQLException("SOCKETTIMEOUT");
        }

        SQLException sqle;
        // Socket has been closed
        if (socketClosed) {
            sqle = createExceptionNoVendorCode(noErrorCode, messages.formatMessage(ex.getMessage(), null, false),
                    "08S01");
        }
        // the vendor code is to be returned
        else if (isLobAccess && returnVendorCode) {
            sqle = createExceptionWithVendorCode(noErrorCode, messages.formatMessage(ex.getMessage(), null, false),
                    initSqlState, ((LobAccessException) ex).getCode());
        } else {
            sqle = createExceptionNoVendorCode(noErrorCode, messages.formatMessage(ex.getMessage(), null, false),
                    initSqlState);
        }
        return sqle;
    }

    /**
     * Translates an exception into a SQLException.
     *
     * @param ex the exception to translate
     * @param initSqlState the SQLState to be used with this SQLException
     * @param initVendorCode the initVendorCode to use for the exception
     * @return SQLException translated from the exception
     */
    public SQLException translateExceptionWithVendorCode(Exception ex, String initSqlState,
            int initVendorCode) {
        boolean isLobAccess = false;
        int lobAccessCode = noErrorCode;
        if (ex instanceof LobAccessException) {
            isLobAccess = true;
            lobAccessCode = ((LobAccessException) ex).getCode();
        }

        // The LobAccessException code only selects this early return. The caller's initVendorCode
        // is always attached, regardless of returnVendorCode.
        if (lobAccessCode == 1029) {
            return new CustomSQLException("SOCKETTIMEOUT");
        }

        return createExceptionWithVendorCode(noErrorCode, messages.formatMessage(ex.getMessage(), null, false),
                initSqlState, initVendorCode);
    }

    /**
     * Flag the exceptions returned as custom exceptions.
     *
     * @param value true to return a custom exception, false to return a straight SQLException
     */
    public void setCustomExceptions(boolean value) {
        customExceptions = value;
    }

    /**
     * Return the associated custom exception flag.
     *
     * @return if custom exceptions are returned
     */
    public boolean getCustomExceptions() {
        return customExceptions;
    }

    // Chain an exception to the previous. If the previous exception
    // is null then this exception is always returned.
    private SQLException linkException(SQLException previous,
            SQLException exception, int chainMode) {
        SQLException chain = exception;

        // Only attempt to add the exception if there is something previous
        if (null != previous) {
            // Append the previous exception to the new one
            if (chainMode == CHAIN_APPEND) {
                exception.setNextException(previous);
                chain = exception;
            } else {
                // Any other mode should be CHAIN_PREPEND
                UtilDebug.trace("Bad chain value specified", chainMode == CHAIN_PREPEND);
                previous.setNextException(exception);
                chain = previous;
            }
        }

        return chain;
    }

    // Exception creation methods

    // Create the exception using the msgIndex as vendor code and the driver's
    // returnVendorCode setting
    private SQLException createExceptionDefault(
            int msgIndex, String message, String initSqlState) {
        // The message index doubles as the vendor code, and it is exposed only when
        // returnVendorCode is set. For example, buildExceptionCode(6003) with the setting on gives
        // a SQLFeatureNotSupportedException with error code 6003 and state HY000.
        return createException(msgIndex, message, initSqlState, msgIndex, returnVendorCode);
    }

    // Create the exception the returnVendorCode parameter is true
    private SQLException createExceptionWithVendorCode(
            int msgIndex, String message, String initSqlState, int initVendorCode) {
        // The vendor code is always exposed here, whatever returnVendorCode says.
        return createException(msgIndex, message, initSqlState, initVendorCode, true);
    }

    private SQLException createException(int msgIndex, String message, String initSqlState,
            int initVendorCode, boolean returnVendor
    ) {
        // Without a connection or its context, no logging happens and the plain exception is
        // returned.
        ExecutionContext context = (null != connection) ? connection.executionContext : null;
        DriverLogger logger = (null != context) ? context.getLogging() : null;
        // Depending on the tracing level, create the exception appropriate to tracing
        SQLException sqle = ((null != logger)
                && (logger.isLoggable(Level.CONFIG)))
                        ? logException(connection.executionContext, createSqlException(msgIndex, message,
                                initSqlState, initVendorCode, returnVendor), initVendorCode)
                        : createSqlException(msgIndex, message, initSqlState, initVendorCode, returnVendor);

        return sqle;
    }

    /**
     * Create the SQLException given the parameters.
     *
     * @param msgIndex the message index
     * @param message the message text
     * @param initSqlState the SQLState
     * @param initVendorCode the vendor code
     * @param returnVendor true to pass the vendor code to the exception
     * @return the created SQLException
     */
    protected SQLException createSqlException(int msgIndex, String message, String initSqlState, int initVendorCode,
            boolean returnVendor
    ) {
        // Connection errors move the context to state 1 and close it if it was not there yet
        if ((null != connection) && initSqlState.startsWith("08")) {
            // This runs before the customExceptions check, so any SQLSTATE of class 08 moves the
            // context to state 1 whatever exception type is returned.
            ExecutionContext initContext = connection.executionContext;
            if (null != initContext) {
                // Close only on the first move into state 1, so repeated connection errors close
                // the context once. Close failures are swallowed so the exception is still
                // returned.
                boolean fastClose = (1 != initContext.state);
                initContext.setState(1);
                if (fastClose) {
                    try {
                        initContext.close();
                    }
                    catch (Exception e) { // Force close does not guarantee a close will happen
                    }
                }
            }
        }

        // Custom exceptions take precedence over every type choice below.
        if (returnVendor) {
            if (customExceptions)
                return new CustomSQLException(message, initSqlState, initVendorCode);
        } else {
            if (customExceptions)
                return new CustomSQLException(message, initSqlState);
        }

        // Discriminate based on message index
        if ((msgIndex == 6003) || (msgIndex == 6189) || (msgIndex == 6109)) {
            if (returnVendor)
                return new SQLFeatureNotSupportedException(message, initSqlState, initVendorCode);
            else
                return new SQLFeatureNotSupportedException(message, initSqlState);
        } // 6085 - SQLTimeoutException
        else if (msgIndex == 6085) {
            if (returnVendor)
                return new SQLTimeoutException(message, initSqlState, initVendorCode);
            else
                return new SQLTimeoutException(message, initSqlState);
        }
        // Discriminate based on sqlerror code class
        else if (initSqlState.startsWith("08")) { // 08 - connection
            if (returnVendor)
                return new SQLNonTransientConnectionException(message, initSqlState, initVendorCode);
            else
                return new SQLNonTransientConnectionException(message, initSqlState);
        } else if (initSqlState.startsWith("22")) { // 22 - data error
            if (returnVendor)
                return new SQLDataException(message, initSqlState, initVendorCode);
            else
                return new SQLDataException(message, initSqlState);
        } else if (initSqlState.startsWith("23")) { // 23 - contraint error
            if (returnVendor)
                return new SQLIntegrityConstraintViolationException(message, initSqlState, initVendorCode);
            else
                return new SQLIntegrityConstraintViolationException(message, initSqlState);
        } else if (initSqlState.startsWith("28")) { // 28 - invalid authorization
            if (returnVendor)
                return new SQLInvalidAuthorizationSpecException(message, initSqlState, initVendorCode);
            else
                return new SQLInvalidAuthorizationSpecException(message, initSqlState);
        } else if (initSqlState.startsWith("42")) { // 42 - syntax error
            if (returnVendor)
                return new SQLSyntaxErrorException(message, initSqlState, initVendorCode);
            else
                return new SQLSyntaxErrorException(message, initSqlState);
        } else if (initSqlState.startsWith("40")) { // 40 - transaction rollback
            if (returnVendor)
                return new SQLTransactionRollbackException(message, initSqlState, initVendorCode);
            else
                return new SQLTransactionRollbackException(message, initSqlState);
        } else if ((msgIndex == 6009)) {
            if (returnVendor)
                return new SQLNonTransientException(message, initSqlState, initVendorCode);
            else
                return new SQLNonTransientException(message, initSqlState);
        } else {
            if (returnVendor)
                return new SQLException(message, initSqlState, initVendorCode);
            else
                return new SQLException(message, initSqlState);
        }
    }

    // Create the exception without a vendor code
    private SQLException createExceptionNoVendorCode(
            int msgIndex, String message, String initSqlState) {
        // The vendor code 0 reaches only the log entry, since returnVendor is false.
        return createException(msgIndex, message, initSqlState, 0, false);
    }

    // Load the vendor code setting
    private boolean loadVendorCodeSetting(String key) throws SQLException {
        // Example: key "Xy" loads class "com.welrovo.jdbc.xy.XyDriver" and resource
        // "xy.properties". The key must not be null.
        String className = "com.welrovo.jdbc." + key.toLowerCase() + "." + key + "Driver";

        // Load the default driver properties
        DriverProperties dpc;
        String settingValue;
        try {
            dpc = new DriverProperties(Class.forName(className),
                    key.toLowerCase() + ".properties");
            // Get the value of the property from the file
            settingValue = dpc.getProperties().getProperty("returnVendorCode", "false");
        }
        catch (LobAccessException e) {
            // This runs during init after messages has been assigned, which translateException
            // needs. returnVendorCode still holds its earlier value at that point.
            throw translateException(e);
        }
        catch (ClassNotFoundException e) {
            // A missing driver class means vendor codes are not returned.
            return false;
        }

        // The value of true means the property is set, otherwise it is not
        if (settingValue.equalsIgnoreCase("true"))
            return true;
        else
            return false;
    }

    // Message of a socket-closed LobAccessException, built lazily
    private static String socketClosedMessage = null;

    /**
     * Logs the exception at CONFIG level when the connection logger allows it, and raises a dump alert when the
     * runtime asks for one.
     *
     * @param context the execution context
     * @param error the exception to log
     * @param initVendorCode the vendor code
     * @return the given exception
     */
    public SQLException logException(ExecutionContext context,
            SQLException error, int initVendorCode) {
        // Get the runtime, and then the connection logger
        LoggingRuntime initRuntime = context.getLogging();
        // Logging needs a runtime and a connection logger at CONFIG. The dump alert is checked
        // only when that logging happens.
        if (null != initRuntime) {
            DriverLogger logger = initRuntime.getConnectionLogger();
            if (logger.getBaseLogger().isLoggable(Level.CONFIG)) {
                logger.beginEntry("SQL Exception").addString("sqlState", error.getSQLState())
                        .addObject("errorCode", Integer.valueOf(error.getErrorCode()))
                        .addObject("vendorCode", Integer.valueOf(initVendorCode))
                        .addThrowable(error, true).commit("BaseExceptions.logException");
                // dump alert requested
                if (initRuntime.isDumpRequired(error))
                    logger.getBaseLogger().log(Level.CONFIG, "**DUMP_ALERT**");
            }
        }
        // The same exception is returned so that callers can wrap creation in this call.
        return error;
    }

    private StringBuilder messageBuffer;

    // The forms in which the driver's classes call the builders above.
    public SQLException create(int msgIndex) {
        return buildExceptionCode(msgIndex);
    }

    public SQLException create(int msgIndex, String[] args) {
        return buildExceptionParams(msgIndex, args);
    }

    public SQLException createException(int msgIndex) {
        return buildExceptionCode(msgIndex);
    }

    public SQLException createException(int msgIndex, String[] args) {
        return buildExceptionParams(msgIndex, args);
    }

    public SQLException createWithArgs(int msgIndex, String[] args) {
        return buildExceptionParams(msgIndex, args);
    }

    public SQLException getException(int msgIndex) {
        return buildExceptionCode(msgIndex);
    }

    public void throwException(int msgIndex) throws SQLException {
        throw buildExceptionCode(msgIndex);
    }

    public SQLException createSQLException(int msgIndex, String[] args, String initSqlState, int initVendorCode) {
        return buildException(msgIndex, args, initSqlState, initVendorCode);
    }

    public SQLException wrap(Exception ex) {
        return translateException(ex);
    }

    public SQLException wrapException(Exception ex) {
        return translateException(ex);
    }

    public SQLException toSQLException(Exception ex) {
        return translateException(ex);
    }

    public BaseMessages getEnvironment() {
        return messages;
    }
}
