/*
 * Builds the exceptions this MongoDB driver raises, pairing a message with a SQLSTATE and a
 * numeric code. Most methods first log at CONFIG level, and only when that level is enabled, then
 * delegate to the inherited newException. The connection, authentication and read-preference paths
 * construct SqlException directly with state "08000" instead. isAuthError is separate: it
 * classifies server message text by substring. A static initializer fills a code-to-state map
 * once, when the class loads.
 */
package com.welrovo.jdbc.mongodb.adapter;

import com.welrovo.jdbc.mongodb.phoenix.api.ConversionException;
import com.welrovo.jdbc.mongodb.phoenix.api.ErrorFactory2;
import com.welrovo.jdbc.mongodb.phoenix.api.core.AsyncLogger;
import com.welrovo.jdbc.mongodb.phoenix.sql.SqlException;
import com.welrovo.jdbc.mongodb.util.BufferException;
import com.welrovo.jdbc.mongodb.util.DataException;

import java.util.HashMap;
import java.util.logging.Level;

/**
 * Holds no instance state of its own; the logger used below is inherited from ErrorFactory2.
 */
public class MongoDBError
extends ErrorFactory2 {
//SQL States
static final String communicationLinkState = "08S01";
static final String generalErrorState = "HY000";
//special errors
static final String timeoutState = "HYT00";
static final String connectionTimeoutState = "HYT01";
static final String authFailureState = "28000";
static final String integrityViolationState = "23000";
static final String connectionRejectedState = "08004";
//reuse the connection exception for read preference errors
private static final String connectionExceptionState = "08000";

static final String numericOutOfRangeState = "22003";
static final String stringTruncationState = "22001";

//Error Codes
static final int duplicateKeyCode = 11000;
static final int unsupportedOperationCode = 11001;
static final int unsupportedFieldCode = 11002;
static final int notSupportedCode = 11003;
static final int unauthorizedCode = 11004;
static final int connectionLostCode = 11005;
static final int wireProtocolCode = 11006;
static final int decodeErrorCode = 11007;
/**
 * Attached as the numeric code to exceptions built by utilException.
 */
static final int utilExceptionCode = 11008;

public static final int unsupportedTypeCode = 18;

private static final String notAuthorizedMessage = "not authorized";
private static final String unauthorizedMessage = "unauthorized";
private static final String needLoginMessage = "need to login";
private static final String couldNotAccessMessage = "Could not access";
private static final String requiresAuthenticationMessage = "requires authentication";
private static final String notAuthenticatedMessage = "Not Authenticated";
private static final String notSupportedBeforeAuthMessage = "not supported prior to authentication";
private static final String notAllowedActionMessage = "not allowed to do action";

private static String footprint="$Revision: #8 $";
/*
 * Map of the reported error states by statuses
 */
private static final HashMap<Integer, String> sqlStateByErrorCode = new HashMap<Integer, String>();
static {
    //truncation
    sqlStateByErrorCode.put( 0x80044331, stringTruncationState);
    //overflow
    sqlStateByErrorCode.put( 0x8004432F, numericOutOfRangeState);
}

/**
 * Constructor, with logger
 * @param log the logger
 *
 */
MongoDBError(AsyncLogger log) {
    // Passes the "MongoDB" label and the logger up to ErrorFactory2.
    super("MongoDB", log);
}

/**
 * Case-sensitive substring test against the fixed phrases, so "Command failed: not authorized on
 * admin" gives true while "NOT AUTHORIZED" gives false; a null msg throws NullPointerException.
 */
public static boolean isAuthError(String msg) {
    return msg.contains(unauthorizedMessage) || msg.contains(notAuthorizedMessage) ||
            msg.contains(needLoginMessage) || msg.contains(couldNotAccessMessage) ||
            msg.contains(notAuthenticatedMessage) || msg.contains(requiresAuthenticationMessage) ||
            msg.contains(notSupportedBeforeAuthMessage) || msg.contains(notAllowedActionMessage);
}

public ConversionException generalError(Exception e) {
    // The message comes from e.getMessage(), which may be null, and the code is always 0; a null e
    // throws NullPointerException.
    return newException(e, e.getMessage(), generalErrorState, 0);
}
public ConversionException bsonError(String msg, int code) {
    if (logger.isLoggable(Level.CONFIG))
        logger.log(Level.CONFIG, "MongoDBError.bsonError", msg);

    // No cause is attached; the caller's code is carried with general state HY000.
    return newException(null, msg, generalErrorState, code);
}
public ConversionException utilException(DataException e) {
    if (logger.isLoggable(Level.CONFIG))
        logger.log(Level.CONFIG, "Util Exception", e);
    // Keeps the DataException as the cause and tags it with utilExceptionCode (11008).
    return newException(e, e.getMessage(), generalErrorState, utilExceptionCode);
}

public ConversionException commandNotOk(String msg) {
    if (logger.isLoggable(Level.CONFIG))
        logger.log(Level.CONFIG, "MongoDBError.commandNotOk", msg);
    // Unlike the other builders, this one uses message number 9900 with msg as its only argument
    // instead of an explicit SQL state.
    return newException(9900, new Object[]{msg});
}

public SqlException noNodeForReadPreferenceException(String readPreference)
{
    String msg = "No server node is available to satisfy the requested 'readPreference' connect option value";

    // A null preference leaves the generic text; "secondary" appends " of 'secondary'".
    if (null != readPreference)
    {
        msg += " of '" + readPreference + '\'';
    }

    if (logger.isLoggable(Level.CONFIG))
    {
        logger.log(Level.CONFIG, "MongoDBError.noNodeForReadPreferenceException", readPreference);
    }

    // Built directly as SqlException with state 08000 rather than through newException.
    return new SqlException(null, msg, connectionExceptionState, 0);
}

ConversionException operationNotSupportedOnComplexField(String fieldName) {
    String msg = fieldName + " not supported against complex types.";
    if (logger.isLoggable(Level.CONFIG))
        logger.log(Level.CONFIG, "MongoDBError.complexOperationNotSupported", msg);
    return newException(null, msg, generalErrorState, 0);
}
ConversionException deleteNotSupportedOnNormalizedTable() {
    String msg = "DELETE not supported against normalized tables.";
    if (logger.isLoggable(Level.CONFIG))
        logger.log(Level.CONFIG, "MongoDBError.deleteNormalizedDataNotSupported", msg);
    return newException(null, msg, generalErrorState, 0);
}
ConversionException connectionError(String msg) {
    if (logger.isLoggable(Level.CONFIG))
        logger.log(Level.CONFIG, "MongoDBError.connectionError", msg);
    // Returned as a ConversionException, which compiles because SqlException is a subtype of it.
    return new SqlException(null, msg, connectionExceptionState, 0);
}

public ConversionException writeError(String msg) {
    if (logger.isLoggable(Level.CONFIG))
        logger.log(Level.CONFIG, "MongoDBError.writeError", msg);
    return newException(null, msg, generalErrorState, 0);

}

public ConversionException authenticationError(String msg) {
    if (logger.isLoggable(Level.CONFIG))
        logger.log(Level.CONFIG, "MongoDBError.authenticationError", msg);
    // The literal "08000" equals connectionExceptionState, so authentication failures share the
    // connection state.
    return new SqlException(null, msg, "08000", 0);
}
public ConversionException authenticationFailedError(String databaseName, String nestedMsg) {
    // With "admin" and "bad password" this yields "Authentication FAILED for database name: admin,
    // with error: bad password"; null arguments appear as "null".
    String msg = "Authentication FAILED for database name: " + databaseName + ", with error: " + nestedMsg;

    if (logger.isLoggable(Level.CONFIG))
        logger.log(Level.CONFIG, "MongoDBError.authenticationFailedError", msg);
    return new SqlException(null, msg, "08000", 0);

}


}
