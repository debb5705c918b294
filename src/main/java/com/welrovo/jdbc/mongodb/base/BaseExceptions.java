/*
 * Turns driver error codes and lower-level exceptions into java.sql exceptions, each with a
 * message, an SQL state and an optional vendor code. The public create, chain, translate and wrap
 * methods fetch or format text through the shared BaseMessages and then pass it to
 * createWithFlags. createWithFlags builds the exception in buildSqlException and logs it when the
 * attached connection's logger accepts CONFIG. buildSqlException picks the SQLException subclass
 * from the debug code and the state prefix, and for an "08" state with a connection attached it
 * first shuts down the protocol handler's socket. Either init or setMessages must run before any
 * create call, because every path reads messages.
 */
package com.welrovo.jdbc.mongodb.base;

import com.welrovo.jdbc.mongodb.util.BufferException;
import com.welrovo.jdbc.mongodb.util.PropertiesLoader;
import com.welrovo.jdbc.mongodb.util.UtilDebug;
import com.welrovo.jdbc.mongodb.util.logging.LogBuilder;
import com.welrovo.jdbc.mongodb.util.logging.LogHandler;

import java.io.IOException;
import java.sql.SQLDataException;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLIntegrityConstraintViolationException;
import java.sql.SQLInvalidAuthorizationSpecException;
import java.sql.SQLNonTransientConnectionException;
import java.sql.SQLNonTransientException;
import java.sql.SQLSyntaxErrorException;
import java.sql.SQLTransactionRollbackException;
import java.util.Properties;
import java.util.logging.Level;

public class BaseExceptions {

  /**
   * Fallback state for create calls that take no state and for translate's generic branch. The
   * "HY" prefix matches none of buildSqlException's prefixes, so it yields a plain SQLException
   * unless the debug code picks another type.
   */
  public static final String GENERAL_ERROR_STATE = "HY000";

  /**
   * Starts with "08", so unless verbose mode or an earlier debug-code match applies, an exception
   * in this state makes buildSqlException close the connection's socket and return an
   * SQLNonTransientConnectionException.
   */
  public static final String CONNECTION_ERROR_STATE = "08001";

  /**
   * The NTLM_ constants are matched in translate against the message of error 1070, parsed as a
   * decimal int. Their high bit is set, so each is a negative int and the message must carry the
   * signed decimal form.
   */
  public static final int NTLM_INSUFFICIENT_MEMORY = 0x80090300;

  public static final int NTLM_UNKNOWN_INTERNAL_ERROR = 0x80090304;

  public static final int NTLM_LOGON_DENIED = 0x8009030C;

  public static final int NTLM_INVALID_HANDLE = 0x80090301;

  public static final int NTLM_INVALID_TOKEN = 0x80090308;

  public static final int NTLM_NO_AUTHORITY = 0x80090311;

  public static final int NTLM_NO_CREDENTIALS = 0x8009030E;

  public static final int NTLM_UNKNOWN_TARGET = 0x80090303;

  public static final int NTLM_UNSUPPORTED_ATTRIBUTE = 0x80090302;

  public static final int NTLM_MUTUAL_AUTH_FAILED = 0x80090322;

  /**
   * Passed as the debug code when no message code applies, and used as the starting errorNumber in
   * the translate methods for exceptions that are not BufferException.
   */
  public static final int NO_VENDOR_CODE = -1;

  /**
   * When true, buildSqlException puts a vendor code into the exception. Only createWithVendorFlag
   * reads it; createWithCode forces true and createWithoutVendor forces false.
   */
  private boolean returnVendorCode = false;

  /**
   * Set only through setConnection and reset to null by init and setMessages. While it is null,
   * nothing is logged and no socket is closed.
   */
  private BaseConnection connection;

  protected BaseMessages messages;

  /**
   * When true, buildSqlException returns a SqlStateException instead of the state-specific
   * subclass.
   */
  protected boolean verbose;

  /**
   * Static, so one cached message serves every instance; it is filled lazily on the first
   * IOException seen by translate.
   */
  private static String ioErrorMessage = null;

  /**
   * Reused by createTagged and cleared before each use, so one builder serves all calls on this
   * instance.
   */
  private StringBuilder messageBuilder;

  /**
   * CHAIN_APPEND puts the new exception first with the base behind it. Any other value,
   * CHAIN_PREPEND included, keeps the base first.
   */
  public static final int CHAIN_APPEND = 0;

  public static final int CHAIN_PREPEND = 1;

  /**
   * Leaves messages null, so init or setMessages must be called before any create, chain or
   * translate method.
   */
  public BaseExceptions() {
  }

  public BaseExceptions(String driverName) throws SQLException {
    init(driverName);
  }

  public BaseExceptions(BaseMessages messages, boolean returnVendorCode) throws SQLException {
    setMessages(messages, returnVendorCode);
  }

  /**
   * Resets verbose and detaches the connection, so a reused handler starts non-verbose and
   * unlogged.
   */
  public void init(String driverName) throws SQLException {
    verbose = false;
    connection = null;
    // Must come before readReturnVendorCode, because that method translates a BufferException and
    // translate formats its text through messages.
    messages = new BaseMessages(driverName);
    returnVendorCode = readReturnVendorCode(driverName);
  }

  /**
   * Same reset as init, but takes the messages and the vendor flag as given instead of loading
   * them for a driver name.
   */
  public void setMessages(BaseMessages messages, boolean returnVendorCode) throws SQLException {
    verbose = false;
    connection = null;
    this.messages = messages;
    this.returnVendorCode = returnVendorCode;
  }

  public final BaseMessages getMessages() {
    return messages;
  }

  public final boolean isReturnVendorCode() {
    return returnVendorCode;
  }

  public final void setConnection(BaseConnection connection) {
    this.connection = connection;
  }

  /**
   * The text comes from getMessage with its third argument true, and createWithCode forces the
   * vendor code into the result whatever returnVendorCode holds.
   */
  public SQLException chainFormatted(
      SQLException base, int chainType, int debugCode, String[] args, String state, int vendorCode) {
    return chainExceptions(
        base,
        createWithCode(debugCode, messages.getMessage(debugCode, args, true), state, vendorCode),
        chainType);
  }

  /**
   * Unlike the six-argument form, uses getMessage with false and lets returnVendorCode decide;
   * when a vendor code is kept, it is the debug code itself.
   */
  public SQLException chainFormatted(
      SQLException base, int chainType, int debugCode, String[] args, String state) {
    return chainExceptions(
        base, createWithVendorFlag(debugCode, messages.getMessage(debugCode, args, false), state),
        chainType);
  }

  /**
   * chainMessage, chainArgs and chainCode do the same build as the five-argument chainFormatted,
   * with null args, GENERAL_ERROR_STATE, or both.
   */
  public SQLException chainMessage(SQLException base, int chainType, int debugCode, String state) {
    return chainExceptions(
        base,
        createWithVendorFlag(debugCode, messages.getMessage(debugCode, null, false), state),
        chainType);
  }

  public SQLException chainArgs(SQLException base, int chainType, int debugCode, String[] args) {
    return chainExceptions(
        base, createWithVendorFlag(debugCode, messages.getMessage(debugCode, args, false),
        GENERAL_ERROR_STATE),
        chainType);
  }

  public SQLException chainCode(SQLException base, int chainType, int debugCode) {
    return chainExceptions(
        base, createWithVendorFlag(debugCode, messages.getMessage(debugCode, null, false),
        GENERAL_ERROR_STATE),
        chainType);
  }

  /**
   * Each chainLegacy overload delegates with CHAIN_APPEND, so the new exception always heads the
   * chain.
   */
  @Deprecated
  public SQLException chainLegacy(
      SQLException base, int debugCode, String[] args, String state, int vendorCode) {
    return chainFormatted(base, CHAIN_APPEND, debugCode, args, state, vendorCode);
  }

  @Deprecated
  public SQLException chainLegacy(SQLException base, int debugCode, String[] args, String state) {
    return chainFormatted(base, CHAIN_APPEND, debugCode, args, state);
  }

  @Deprecated
  public SQLException chainLegacy(SQLException base, int debugCode, String state) {
    return chainMessage(base, CHAIN_APPEND, debugCode, state);
  }

  @Deprecated
  public SQLException chainLegacy(SQLException base, int debugCode, String[] args) {
    return chainArgs(base, CHAIN_APPEND, debugCode, args);
  }

  @Deprecated
  public SQLException chainLegacy(SQLException base, int debugCode) {
    return chainCode(base, CHAIN_APPEND, debugCode);
  }

  /**
   * Public form of createWithCode that first formats the message from args; the vendor code is
   * always set.
   */
  public SQLException createWithCode(int debugCode, String[] args, String state, int vendorCode) {
    return createWithCode(debugCode, messages.getMessage(debugCode, args, true), state, vendorCode);
  }

  /**
   * The cause goes into getCause, not into the getNextException chain that the chain and wrap
   * methods use.
   */
  public SQLException createWithCause(
      int debugCode, String[] args, String state, int vendorCode, Exception cause) {
    SQLException exception =
        createWithCode(debugCode, messages.getMessage(debugCode, args, true), state, vendorCode);
    if (cause != null) {
      exception.initCause(cause);
    }
    return exception;
  }

  /**
   * Always uses debug code 6001, so the type is chosen by state alone unless verbose is set. For
   * example, state "42000" gives an SQLSyntaxErrorException carrying vendorCode.
   */
  public SQLException createNamed(String name, String state, int vendorCode, String errorMessage) {
    return createWithCode(6001, messages.buildMessage(name, errorMessage), state, vendorCode);
  }

  public SQLException createFormatted(int debugCode, String[] args, String state) {
    return createWithVendorFlag(debugCode, messages.getMessage(debugCode, args, false), state);
  }

  /**
   * Inserts "[tag]" after the second ']' of the message, or after the first if there is only one.
   * For example, "[A][B] text" with tag "T" becomes "[A][B][T] text".
   */
  public SQLException createTagged(int debugCode, String[] args, String state, String tag) {
    String message = messages.getMessage(debugCode, args, false);
    String newError;

    int bracket = message.indexOf(']');
    if (-1 != bracket) {
      int bracket2 = message.indexOf(']', bracket + 1);
      if (-1 != bracket2) {
        bracket = bracket2;
      }
    }
    // With no ']' the index is -1 and becomes 0, so the prefix is empty and the tag goes in front:
    // "text" becomes "[T]text".
    bracket++; // push position after right bracket.

    String errorPrefix = message.substring(0, bracket);
    String fullMessage = message.substring(bracket, message.length());

    if (null == messageBuilder) {
      messageBuilder = new StringBuilder();
    } else {
      messageBuilder.setLength(0);
    }

    newError =
        messageBuilder
            .append(errorPrefix)
            .append('[')
            .append(tag)
            .append(']')
            .append(fullMessage)
            .toString();

    return createWithVendorFlag(debugCode, newError, state);
  }

  public SQLException createMessage(int debugCode, String state) {
    return createWithVendorFlag(debugCode, messages.getMessage(debugCode, null, false), state);
  }

  public SQLException createArgs(int debugCode, String[] args) {
    return createWithVendorFlag(debugCode, messages.getMessage(debugCode, args, false),
        GENERAL_ERROR_STATE);
  }

  public SQLException createByCode(int debugCode) {
    return createWithVendorFlag(debugCode, messages.getMessage(debugCode, null, false),
        GENERAL_ERROR_STATE);
  }

  /**
   * Branch order matters. A BufferException's number is checked against 1018, 1069, 1001 and 1029
   * first, then the communication flag, then the vendor-code branch, and only after those the 1070
   * NTLM mapping. So with returnVendorCode true, a 1070 error keeps its raw message and number.
   */
  public SQLException translate(Exception exception) {
    SQLException returnException;
    boolean sqlExcPresent;
    boolean sqlNetExcPresent = false;
    int errorNumber = NO_VENDOR_CODE;

    // Extract the driver exception details.
    if (exception instanceof BufferException) {
      sqlNetExcPresent = true;
      errorNumber = ((BufferException) exception).getErrorNumber();
      sqlExcPresent = ((BufferException) exception).isCommunicationError();
    } else {
      sqlExcPresent = false;
    }

    // An IOException whose message equals the cached text is treated as a communication error and
    // mapped to 08S01. A non-null message that differs clears the flag; a null message leaves it
    // as set above.
    if (exception instanceof IOException) {
      // Builds a BufferException once, only to learn its message text for the comparison below.
      if (ioErrorMessage == null) {
        BufferException tempException = new BufferException(1046, "");
        ioErrorMessage = tempException.getMessage();
      }

      String message = exception.getMessage();
      if (message != null) {
        sqlExcPresent = message.equals(ioErrorMessage);
      }
    }

    // select a message and SQL state based on the error code, if there is one.
    if (errorNumber == 1018) {
      // Delegates to the two-argument translate, which gives 08S01 whether or not the
      // communication flag is set, since that is also the state passed in.
      returnException = translate(exception, "08S01");
    } else if (errorNumber == 1069) {
      // Both exceptions go through createWithFlags. The 6191 one in 08S01, which closes the
      // socket, heads the chain, and the 6192 one in HYT00 follows it via setNextException.
      SQLException excWarn = createMessage(6192, "HYT00");
      returnException = createMessage(6191, "08S01");
      returnException.setNextException(excWarn);
    } else if (errorNumber == 1001) {
      // Same path as 1018, but with state 08006 whenever the communication flag is clear.
      returnException = translate(exception, "08006");
    } else if (errorNumber == 1029) {
      // Returned directly, so it is neither logged nor routed through buildSqlException, and the
      // socket is not closed.
      return new SqlStateException("SOCKETTIMEOUT", "HYT00", errorNumber);
    } else if (sqlExcPresent) {
      returnException = translate(exception, "08S01");
    } else if (sqlNetExcPresent && returnVendorCode) {
      // The raw exception message is formatted, and the BufferException's own number becomes the
      // vendor code, with HY000 as the state.
      returnException =
          createWithCode(
              NO_VENDOR_CODE,
              messages.formatMessage(exception.getMessage(), null, false),
              GENERAL_ERROR_STATE,
              ((BufferException) exception).getErrorNumber());
    } else if (errorNumber == 1070) {
      // Figure out what NTLM error occurred.
      int code;
      String state;
      String message;

      try {
        // Integer.parseInt throws NumberFormatException for both a null and a non-numeric message;
        // code 0 then matches no constant and falls to the default case.
        code = Integer.parseInt(exception.getMessage());
      } catch (NumberFormatException ex) {
        code = 0;
      }

      // Memory failure gets HY001 and logon denial gets 28000, which becomes an
      // SQLInvalidAuthorizationSpecException. Authority, credential, target and mutual-auth
      // failures get 08001 and so also close the socket; the rest get HY000.
      switch (code) {
        case NTLM_INSUFFICIENT_MEMORY:
          state = "HY001";
          message = "NTLM authentication failed due to insufficient memory";
          break;

        case NTLM_INVALID_HANDLE:
          state = GENERAL_ERROR_STATE;
          message = "NTLM authentication failed due to an invalid handle.";
          break;

        case NTLM_INVALID_TOKEN:
          state = GENERAL_ERROR_STATE;
          message = "NTLM authentication failed due to an invalid or corrupt token.";
          break;

        case NTLM_LOGON_DENIED:
          state = "28000";
          message = "NTLM authentication logon denied.";
          break;

        case NTLM_NO_AUTHORITY:
          state = CONNECTION_ERROR_STATE;
          message = "No authority could be contacted for NTLM authentication.";
          break;

        case NTLM_NO_CREDENTIALS:
          state = CONNECTION_ERROR_STATE;
          message = "No credentials available for NTLM authentication.";
          break;

        case NTLM_UNKNOWN_INTERNAL_ERROR:
          state = GENERAL_ERROR_STATE;
          message = "NTLM authentication failed due to unknown internal error.";
          break;

        case NTLM_UNKNOWN_TARGET:
          state = CONNECTION_ERROR_STATE;
          message = "NTLM authentication failed due to unknown target.";
          break;

        case NTLM_UNSUPPORTED_ATTRIBUTE:
          state = GENERAL_ERROR_STATE;
          message = "Unsupported NTLM authentication attribute.";
          break;

        case NTLM_MUTUAL_AUTH_FAILED:
          state = CONNECTION_ERROR_STATE;
          message = "NTLM mutual authentication failed.";
          break;

        default:
          state = GENERAL_ERROR_STATE;
          message = "Unknown error code:" + exception.getMessage();
      }

      // Debug code 1070 matches none of buildSqlException's special codes, so the type follows the
      // state chosen above, and createWithoutVendor sets no vendor code.
      returnException =
          createWithoutVendor(
              1070,
              messages.formatMessage(message, null, false),
              state);
    } else {
      // Return a generic, non-specific message.
      returnException =
          createWithoutVendor(
              NO_VENDOR_CODE,
              messages.formatMessage(exception.getMessage(), null, false),
              GENERAL_ERROR_STATE);
    }

    return returnException;
  }

  /**
   * Unlike translate(Exception), this does not check IOException messages or the 1018, 1069, 1001
   * and 1070 codes, and a set communication flag overrides the given state with 08S01.
   */
  public SQLException translate(Exception exception, String state) {
    SQLException returnException;
    boolean sqlExcPresent;
    boolean sqlNetExcPresent = false;
    int errorNumber = NO_VENDOR_CODE;

    // Extract the driver exception details.
    if (exception instanceof BufferException) {
      sqlNetExcPresent = true;
      errorNumber = ((BufferException) exception).getErrorNumber();
      sqlExcPresent = ((BufferException) exception).isCommunicationError();
    } else {
      sqlExcPresent = false;
    }

    // select a message and SQL state based on the error code, if there is one.
    if (errorNumber == 1029) {
      // Built without a state or vendor code, and returned without logging or socket handling.
      return new SqlStateException("SOCKETTIMEOUT");
    } else if (sqlExcPresent) {
      // Because this branch comes first, createWithoutVendor drops the BufferException's number
      // even when returnVendorCode is true.
      returnException =
          createWithoutVendor(
              NO_VENDOR_CODE,
              messages.formatMessage(exception.getMessage(), null, false),
              "08S01");
    } else if (sqlNetExcPresent && returnVendorCode) {
      returnException =
          createWithCode(
              NO_VENDOR_CODE,
              messages.formatMessage(exception.getMessage(), null, false),
              state,
              ((BufferException) exception).getErrorNumber());
    } else { // Return a generic, non-specific message.
      returnException =
          createWithoutVendor(NO_VENDOR_CODE,
              messages.formatMessage(exception.getMessage(), null, false), state);
    }

    return returnException;
  }

  /**
   * Any exception except a BufferException numbered 1029 is converted with the given state, and
   * errorCode becomes the vendor code whatever returnVendorCode holds.
   */
  public SQLException translateWithCode(Exception exception, String state, int errorCode) {
    SQLException returnException;
    boolean sqlNetExcPresent = false;
    int errorNumber = NO_VENDOR_CODE;

    // Extract the driver exception details.
    if (exception instanceof BufferException) {
      sqlNetExcPresent = true;
      errorNumber = ((BufferException) exception).getErrorNumber();
    }

    // select a message and SQL state based on the error code, if there is one.
    if (errorNumber == 1029) {
      return new SqlStateException("SOCKETTIMEOUT");
    } else {
      returnException =
          createWithCode(
              NO_VENDOR_CODE,
              messages.formatMessage(exception.getMessage(), null, false),
              state,
              errorCode);
    }

    return returnException;
  }

  public void setVerbose(boolean verbose) {
    this.verbose = verbose;
  }

  public boolean isVerbose() {
    return verbose;
  }

  /**
   * SQLException.setNextException adds to the end of the receiver's chain, so with CHAIN_APPEND
   * any chain already on the new exception stays ahead of base. When base is null, the new
   * exception is returned unchanged.
   */
  private SQLException chainExceptions(
      SQLException base, SQLException newException, int chainType) {
    SQLException returnException = newException;
    if (base != null) {
      if (chainType == CHAIN_APPEND) {
        newException.setNextException(base);
        returnException = newException;
      } else {
        UtilDebug.logMessage("Bad chain value specified", chainType == CHAIN_PREPEND);
        base.setNextException(newException);
        returnException = base;
      }
    }

    return returnException;
  }

  /**
   * The exception is built once on either path. It is logged only when a connection with a
   * protocol handler is attached and that logger accepts Level.CONFIG, and logException returns
   * the same object.
   */
  private SQLException createWithFlags(
      int debugCode, String message, String state, int vendorCode, boolean returnVendorCode) {
    AbstractProtocolHandler handler = null != connection ? connection.protocolHandler : null;
    LogBuilder logger = null != handler ? handler.getLogger() : null;
    return null != logger && logger.isLoggable(Level.CONFIG) ?
        logException(connection.protocolHandler, buildSqlException(debugCode, message, state,
            vendorCode, returnVendorCode), vendorCode)
        : buildSqlException(debugCode, message, state, vendorCode, returnVendorCode);
  }

  /**
   * state must be non-null, since both the socket check and the type mapping call startsWith on
   * it.
   */
  protected SQLException buildSqlException(
      int debugCode, String message, String state, int vendorCode, boolean returnVendorCode) {

    // Force a close of the socket if it is a connection error.
    if (connection != null && state.startsWith("08")) {
      AbstractProtocolHandler handler = connection.protocolHandler;
      if (handler != null) {
        // When socketTimeout already reads 1, the timeout is set again but the handler is not
        // closed.
        boolean changed = handler.socketTimeout != 1;

        handler.setSocketTimeout(1);

        // If the socket timeout was not already 1, close the handler explicitly.
        if (changed) {
          try {
            handler.close();
          } catch (Exception ignored) {
          }
        }
      }
    }

    // Verbose mode returns before any type mapping but after the socket handling above, so
    // connection errors still close the socket.
    if (returnVendorCode) {
      if (verbose) {
        return new SqlStateException(message, state, vendorCode);
      }
    } else {
      if (verbose) {
        return new SqlStateException(message, state);
      }
    }

    // Debug codes are tested before state prefixes, so 6003, 6189, 6109 and 6085 win over any
    // state. For example, 6085 with state 08001 gives an SQLTimeoutException after the socket is
    // already closed. 6009 is tested last, so it applies only to states that match none of the
    // listed prefixes.
    if ((debugCode == 6003) || (debugCode == 6189) || (debugCode == 6109)) {
      if (returnVendorCode) {
        return new SQLFeatureNotSupportedException(message, state, vendorCode);
      } else {
        return new SQLFeatureNotSupportedException(message, state);
      }
    } else if (debugCode == 6085) {
      if (returnVendorCode) {
        return new java.sql.SQLTimeoutException(message, state, vendorCode);
      } else {
        return new java.sql.SQLTimeoutException(message, state);
      }
    } else if (state.startsWith("08")) {
      if (returnVendorCode) {
        return new SQLNonTransientConnectionException(message, state, vendorCode);
      } else {
        return new SQLNonTransientConnectionException(message, state);
      }
    } else if (state.startsWith("22")) {
      if (returnVendorCode) {
        return new SQLDataException(message, state, vendorCode);
      } else {
        return new SQLDataException(message, state);
      }
    } else if (state.startsWith("23")) {
      if (returnVendorCode) {
        return new SQLIntegrityConstraintViolationException(message, state, vendorCode);
      } else {
        return new SQLIntegrityConstraintViolationException(message, state);
      }
    } else if (state.startsWith("28")) {
      if (returnVendorCode) {
        return new SQLInvalidAuthorizationSpecException(message, state, vendorCode);
      } else {
        return new SQLInvalidAuthorizationSpecException(message, state);
      }
    } else if (state.startsWith("42")) {
      if (returnVendorCode) {
        return new SQLSyntaxErrorException(message, state, vendorCode);
      } else {
        return new SQLSyntaxErrorException(message, state);
      }
    } else if (state.startsWith("40")) {
      if (returnVendorCode) {
        return new SQLTransactionRollbackException(message, state, vendorCode);
      } else {
        return new SQLTransactionRollbackException(message, state);
      }
    } else if (debugCode == 6009) {
      if (returnVendorCode) {
        return new SQLNonTransientException(message, state, vendorCode);
      } else {
        return new SQLNonTransientException(message, state);
      }
    } else {
      if (returnVendorCode) {
        return new SQLException(message, state, vendorCode);
      } else {
        return new SQLException(message, state);
      }
    }
  }

  /**
   * Uses the debug code itself as the vendor code, kept only when returnVendorCode is true. For
   * example, createByCode(6003) with the flag on gives getErrorCode() 6003.
   */
  private SQLException createWithVendorFlag(int debugCode, String message, String state) {
    return createWithFlags(debugCode, message, state, debugCode, returnVendorCode);
  }

  /**
   * Forces the vendor code into the exception regardless of returnVendorCode.
   */
  private SQLException createWithCode(int debugCode, String message, String state, int vendorCode) {
    return createWithFlags(debugCode, message, state, vendorCode, true);
  }

  /**
   * Neither vendorCode nor returnVendorCode is used, so getErrorCode on the result is 0.
   */
  private SQLException createWithoutVendor(int debugCode, String message, String state) {
    return createWithFlags(debugCode, message, state, 0, false);
  }

  /**
   * For driverName "Mongo" this loads class com.welrovo.jdbc.mongo.MongoDriver and reads
   * mongo.properties next to it. Only "true", in any case, enables vendor codes. A missing
   * property or driver class gives false.
   */
  private boolean readReturnVendorCode(String driverName) throws SQLException {
    // toLowerCase uses the default locale, and a null driverName throws NullPointerException here.
    String lcDriver = driverName.toLowerCase();
    try {
      Class<?> driverClass =
          Class.forName(
              "com.welrovo.jdbc." + lcDriver + "." + driverName + "Driver");

      PropertiesLoader messageLoader =
          new PropertiesLoader(driverClass, lcDriver + ".properties");

      Properties props = messageLoader.loadProperties();
      String legacyString = props.getProperty("returnVendorCode", "false");

      if (legacyString.equalsIgnoreCase("true")) {
        return true;
      } else {
        return false;
      }
    } catch (BufferException bufferException) {
      // Goes through translate(Exception), which reads messages and also returnVendorCode, still
      // holding its earlier value at this point.
      throw translate(bufferException);
    } catch (ClassNotFoundException ex) {
      return false;
    }
  }

  /**
   * handler must be non-null, since getLogger is called on it directly; createWithFlags only calls
   * this after checking that. The exception is logged only at CONFIG and is returned unchanged, so
   * a caller can wrap creation in this call.
   */
  public SQLException logException(AbstractProtocolHandler handler, SQLException sqe,
      int vendorCode) {
    LogHandler logger = handler.getLogger();

    if ((null != logger)) {
      LogBuilder sb = logger.asBuilder();
      if (sb.getLogger().isLoggable(Level.CONFIG)) {
        sb.addTitle("SQL Exception")
            .addStringField("sqlState", sqe.getSQLState())
            .addField("errorCode", sqe.getErrorCode())
            .addField("vendorCode", vendorCode)
            .addThrowable(sqe, true)
            .logFineMessage("BaseExceptions.logException");

        // When the logger's alert matcher accepts the exception, a marker line is logged after the
        // entry.
        if (logger.matchesAlert(sqe)) {
          sb.getLogger().log(Level.CONFIG, "**DUMP_ALERT**");
        }
      }
    }
    return sqe;
  }

  // ---- the names other parts of the driver create exceptions under ----

  /** True while the connection is being opened. */
  private boolean connecting;

  /**
   * The flag is only stored and read here; no other method in this class consults it.
   */
  public void setConnecting(boolean connecting) {
    this.connecting = connecting;
  }

  public boolean isConnecting() {
    return connecting;
  }

  /** The messages, which a per-connection copy of this handler shares. */
  public BaseMessages getSessionKey() {
    return messages;
  }

  /** Whether vendor codes are returned, which a per-connection copy keeps. */
  public boolean getSessionValue() {
    return returnVendorCode;
  }

  /** The logger of the connection's protocol handler, or null. */
  public com.welrovo.jdbc.mongodb.util.logging.LogHandler getLogger() {
    AbstractProtocolHandler handler = null != connection ? connection.protocolHandler : null;
    return null != handler ? handler.getLogger() : null;
  }

  /**
   * Always the JVM default locale, not one tied to the connection or the messages.
   */
  public java.util.Locale getLocale() {
    return java.util.Locale.getDefault();
  }

  /**
   * The one-argument aliases below all call createByCode, which uses state HY000 and, when
   * returnVendorCode is on, the debug code as the vendor code.
   */
  public SQLException createException(int debugCode) {
    return createByCode(debugCode);
  }

  public SQLException getException(int debugCode) {
    return createByCode(debugCode);
  }

  public SQLException createError(int debugCode) {
    return createByCode(debugCode);
  }

  public SQLException create(int debugCode) {
    return createByCode(debugCode);
  }

  public SQLException createSqlException(int debugCode) {
    return createByCode(debugCode);
  }

  public SQLException createSQLException(int debugCode) {
    return createByCode(debugCode);
  }

  public SQLException exceptionFor(int debugCode) {
    return createByCode(debugCode);
  }

  /**
   * These aliases call createArgs, which works like createByCode but formats args into the
   * message.
   */
  public SQLException createException(int debugCode, String[] args) {
    return createArgs(debugCode, args);
  }

  public SQLException createExceptionWithArgs(int debugCode, String[] args) {
    return createArgs(debugCode, args);
  }

  public SQLException createWithArgs(int debugCode, String[] args) {
    return createArgs(debugCode, args);
  }

  public SQLException create(int debugCode, String[] args) {
    return createArgs(debugCode, args);
  }

  public SQLException getExceptionWithArgs(int debugCode, String[] args) {
    return createArgs(debugCode, args);
  }

  public SQLException newException(int debugCode, String[] args) {
    return createArgs(debugCode, args);
  }

  /**
   * Both aliases call createFormatted with the caller's state.
   */
  public SQLException createException(int debugCode, String[] args, String state) {
    return createFormatted(debugCode, args, state);
  }

  public SQLException createWithArgsAndState(int debugCode, String[] args, String state) {
    return createFormatted(debugCode, args, state);
  }

  /**
   * These aliases call createMessage, with no args and the caller's state.
   */
  public SQLException createException(int debugCode, String state) {
    return createMessage(debugCode, state);
  }

  public SQLException create(int debugCode, String state) {
    return createMessage(debugCode, state);
  }

  public SQLException createWithState(int debugCode, String state) {
    return createMessage(debugCode, state);
  }

  public SQLException createExceptionWithState(int debugCode, String state) {
    return createMessage(debugCode, state);
  }

  /**
   * These aliases all run the full translate(Exception), including the IOException check and the
   * error-number mappings.
   */
  public SQLException wrapException(Exception exception) {
    return translate(exception);
  }

  public SQLException wrap(Exception exception) {
    return translate(exception);
  }

  public SQLException wrapIOException(java.io.IOException exception) {
    return translate(exception);
  }

  public SQLException fromIOException(java.io.IOException exception) {
    return translate(exception);
  }

  public SQLException createExceptionWithSqlState(Exception exception) {
    return translate(exception);
  }

  /** Same as translate(Exception, String). */
  public SQLException createExceptionWithSqlState(Exception exception, String state) {
    return translate(exception, state);
  }

  /** Same as translate. */
  public SQLException fromBufferException(Exception exception) {
    return translate(exception);
  }

  /** The exception of a message code, keeping the cause's state and chaining the cause behind it. */
  public SQLException wrap(SQLException cause, int debugCode) {
    // For example, a cause in state 22003 gives an SQLDataException for debugCode, unless
    // debugCode picks another type, with the cause reachable through getNextException. A null
    // cause, or one without a state, gives HY000 and no chain.
    SQLException e = createFormatted(debugCode, null,
        cause != null && cause.getSQLState() != null ? cause.getSQLState() : GENERAL_ERROR_STATE);
    if (cause != null) {
      e.setNextException(cause);
    }
    return e;
  }

  /**
   * The exception of a message code with one argument, keeping the cause's state and chaining the
   * cause behind it.
   */
  public SQLException wrapWithParameter(SQLException cause, int debugCode, String arg) {
    // Same as wrap, but with a one-element args array; a null arg is still passed inside the
    // array.
    SQLException e = createFormatted(debugCode, new String[] { arg },
        cause != null && cause.getSQLState() != null ? cause.getSQLState() : GENERAL_ERROR_STATE);
    if (cause != null) {
      e.setNextException(cause);
    }
    return e;
  }

  /** Same as wrapWithParameter. */
  public SQLException build(SQLException cause, int debugCode, String arg) {
    return wrapWithParameter(cause, debugCode, arg);
  }

  /**
   * Two more aliases of createByCode.
   */
  public SQLException createSimpleException(int debugCode) {
    return createByCode(debugCode);
  }

  public SQLException createExceptionForCode(int debugCode) {
    return createByCode(debugCode);
  }

  /** Same as createMessage. */
  public SQLException makeException(int debugCode, String state) {
    return createMessage(debugCode, state);
  }
}
