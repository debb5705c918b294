/*
 * Turns failures from web service calls, HTTP requests, bulk jobs, report lists and metadata
 * requests into SfException or RowError objects that carry a SQLSTATE and a numeric code. Each
 * method picks the SQLSTATE from the message text, the exception or cause type, or a status code
 * looked up in a shared static map. It logs at CONFIG level when that is enabled and returns the
 * result; only throwSfError throws instead. Unmatched cases fall back to HY000.
 */
package com.welrovo.jdbc.sforce.adapter;

import org.apache.http.conn.ConnectTimeoutException;
import com.welrovo.jdbc.sforce.phoenix.api.ErrorFactory;
import com.welrovo.jdbc.sforce.phoenix.api.SfException;
import com.welrovo.jdbc.sforce.phoenix.api.core.ClientLogger;
import com.welrovo.jdbc.sforce.phoenix.api.io.RowError;
import com.welrovo.jdbc.sforce.soap.MetadataInfo;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.logging.Level;

public class SfError extends ErrorFactory {

    // SQLSTATE values
    // communication link failure
    static final String SQLSTATE_COMMUNICATION_LINK_FAILURE = "08S01";

    // unknown error other than communication error
    static final String SQLSTATE_GENERAL_ERROR = "HY000";

    // timeout expired
    static final String SQLSTATE_TIMEOUT_EXPIRED = "HYT00";

    // connection timeout expired
    static final String SQLSTATE_CONNECTION_TIMEOUT = "HYT01";

    // non-specific integrity constraint violation
    static final String SQLSTATE_INTEGRITY_CONSTRAINT_VIOLATION = "23000";

    // server rejected the connection
    static final String SQLSTATE_SERVER_REJECTED = "08004";

    // numeric out of range
    static final String SQLSTATE_NUMERIC_OUT_OF_RANGE = "22003";

    // string too long
    static final String SQLSTATE_STRING_TOO_LONG = "22001";

    /**
     * Passes the name SForce and the logger to ErrorFactory; the methods below log through the
     * inherited logger field.
     */
    SfError(ClientLogger logger) {
        super("SForce", logger);
    }

    /**
     * Filled once in the static block and only read afterwards. Keys must match exactly, including
     * case, so an unlisted or differently cased status code gets null and the callers substitute
     * HY000.
     */
    private static HashMap<String, String> SQL_STATE_BY_STATUS_CODE;

    static {
        SQL_STATE_BY_STATUS_CODE = new HashMap<>();
        SQL_STATE_BY_STATUS_CODE.put("DUPLICATE_VALUE", SQLSTATE_INTEGRITY_CONSTRAINT_VIOLATION);
        SQL_STATE_BY_STATUS_CODE.put("FIELD_INTEGRITY_EXCEPTION", SQLSTATE_INTEGRITY_CONSTRAINT_VIOLATION);
        SQL_STATE_BY_STATUS_CODE.put("NUMBER_OUTSIDE_VALID_RANGE", SQLSTATE_NUMERIC_OUT_OF_RANGE);
        SQL_STATE_BY_STATUS_CODE.put("STRING_TOO_LONG", SQLSTATE_STRING_TOO_LONG);
    }

    SfException unexpectedErrorFault(Exception ex) {
        final String message = ex.getMessage();

        // detect communication failure caused by expired session ..
        String sqlState = SQLSTATE_GENERAL_ERROR;
        // A null message keeps HY000. A message starting with INVALID_SESSION_ID: becomes 08S01,
        // so an expired session is reported as a communication failure.
        if (message != null && message.startsWith("INVALID_SESSION_ID:")) {
            sqlState = SQLSTATE_COMMUNICATION_LINK_FAILURE;
        }

        if(logger.isLoggable(Level.CONFIG)){
           logger.log(Level.CONFIG, message, ex);
        }

        return newException(ex, message, sqlState, 10014);
    }

    SfException webServiceException(IOException ex, boolean loginError) {
        String message = ex.getMessage();
        // A cause, when present, replaces the message with its toString and can override the
        // state. A socket or connect timeout gives HYT01 during login and HYT00 otherwise, and a
        // SocketException cause, checked last, gives 08S01. For example, a login call whose cause
        // is a SocketTimeoutException ends with HYT01.
        String sqlState = loginError ? SQLSTATE_SERVER_REJECTED : SQLSTATE_GENERAL_ERROR;

        Throwable cause = ex.getCause();
        if (cause != null) {
            message = cause.toString();
            if (cause instanceof SocketTimeoutException
                    || (cause instanceof ConnectTimeoutException)) {
                if (loginError) {
                    sqlState = SQLSTATE_CONNECTION_TIMEOUT;
                } else {
                    sqlState = SQLSTATE_TIMEOUT_EXPIRED;
                }
            }

            if (cause instanceof SocketException) {
                sqlState = SQLSTATE_COMMUNICATION_LINK_FAILURE;
            }
        }

        if(logger.isLoggable(Level.CONFIG)){
           logger.log(Level.CONFIG, message, ex);
        }

        return newException(ex, message, sqlState, 10023);
    }

    SfException httpRequestError(int status) {
        // Only the status number is kept: 503 gives the message HTTP Request Error: 503, with
        // HY000 and no cause.
        final String message = "HTTP Request Error: " + status;
        if (logger.isLoggable(Level.CONFIG)) {
            logger.startLogMessage().
               addText(message).
               log(Level.CONFIG, "SfError.httpRequestError");
        }

        return newException(null, message, SQLSTATE_GENERAL_ERROR, 10006);
    }

    SfException socketOrIOException(IOException ex) {
        // key is what newException receives as the state. It starts as the text of message 467 and
        // becomes HYT00 for timeouts or 08S01 for socket errors, while sqlState only labels the
        // log entry.
        String sqlState = "IO exception";
        String key = ErrorFactory.getMessage(467);
        if (ex instanceof SocketTimeoutException || (ex instanceof ConnectTimeoutException)) {
            key = "HYT00";
            sqlState = "Timeout exception";
        }

        if (ex instanceof SocketException) {
            key = "08S01";
            sqlState = "Socket exception";
        }

        if (logger.isLoggable(Level.CONFIG)) {
            logger.startLogMessage("SfError.socketOrIOException")
               .log(Level.CONFIG, sqlState, ex);
        }

        return newException(ex, ex.getMessage(), key, 467);
    }

    RowError getRowError(int rowIndex, int sequence, MetadataInfo info) {
        final String message = info.getString("message");
        // The status code is looked up in the map: STRING_TOO_LONG gives 22001, DUPLICATE_VALUE
        // gives 23000, and anything unlisted gives HY000. The row error always carries code 10005.
        String sqlState = SQL_STATE_BY_STATUS_CODE.get(info.getString("statusCode"));
        if (sqlState == null) {
            sqlState = SQLSTATE_GENERAL_ERROR;
        }

        if (logger.isLoggable(Level.CONFIG)) {
            logger.startLogMessage()
               .addText(message)
               .log(Level.CONFIG, "SfError.getRowError");
        }

        RowError error = new RowError(rowIndex, sequence);
        error.setMessage(message);
        error.setSqlState(sqlState);
        error.setErrorCode(10005);
        return error;
    }

    SfException bulkError(String message) {
        if (logger.isLoggable(Level.CONFIG)) {
            logger.startLogMessage()
               .addText(message)
               .log(Level.CONFIG, "SfError.bulkError");
        }

        return newException(null, message, SQLSTATE_GENERAL_ERROR, 10008);
    }

    SfException bulkRequestError(String statusCode, String message) {
        if (logger.isLoggable(Level.CONFIG)) {
            logger.startLogMessage()
               .addText("Bulk Request Code: " + statusCode + " Message: " + message)
               .log(Level.CONFIG, "SfError.bulkRequestError");
        }

        // A null or non-matching code keeps both parts in the message, so a null code gives text
        // starting with null: and HY000. InvalidSessionId, in any letter case, yields only that
        // word, with 08S01.
        if (statusCode == null || !statusCode.equalsIgnoreCase("InvalidSessionId")) {
            return newException(null, statusCode + ": " + message,
               SQLSTATE_GENERAL_ERROR, 10011);
        } else {
            return newException(null, "InvalidSessionId",
               SQLSTATE_COMMUNICATION_LINK_FAILURE, 10011);
        }
    }

    /**
     * Returns an appropriate SQLSTATE for a bulk load statusCode.
     *
     * @param statusCode the bulk load status code
     * @return as &quot;SQLSTATE&quot; value
     */
    static String mapStatusCodeToSqlState(String statusCode) {
        // HashMap accepts a null key, so a null statusCode simply misses and returns HY000.
        String rv = SQL_STATE_BY_STATUS_CODE.get(statusCode);
        if (rv == null) {
            rv = SQLSTATE_GENERAL_ERROR;
        }
        return rv;
    }

    /**
     * ReportList error
     *
     * @param statusLine status line from HTTP response
     *
     * @return  exception with error information
     */
    SfException reportListError(String statusLine) {
        String sqlState = SQLSTATE_GENERAL_ERROR;

        // statusLine must not be null, because startsWith is called on it. A line starting with
        // Session timed out is reported as 08S01.
        if (statusLine.startsWith("Session timed out")) {
            sqlState = SQLSTATE_COMMUNICATION_LINK_FAILURE;
        }

        if (logger.isLoggable(Level.CONFIG)) {
            logger.startLogMessage()
               .addText(statusLine)
               .log(Level.CONFIG, "SfError.reportListError");
        }

        return newException(null, statusLine, sqlState, 10012);
    }

    SfException metaDataError(String source, String encounteredError) {
        if (logger.isLoggable(Level.CONFIG)) {
            logger.startLogMessage()
               .addText("MetaData Request Code: " + source + " Message: " + encounteredError)
               .log(Level.CONFIG, "SfError.metaDataError");
        }

        // Both parts are joined as source: error, always with HY000 and code 10013.
        return newException(null, source + ": " + encounteredError,
           SQLSTATE_GENERAL_ERROR, 10013);
    }

    SfException incompatibleConfigOptionValues(String keyA, String valueA, String keyB, String valueB) {
        // For example, keys AuditColumns and CustomSuffix with values None and Include produce
        // Incompatible config option values: AuditColumns=None is incompatible with
        // CustomSuffix=Include.
        final String message = String.format(
           "Incompatible config option values: %s=%s is incompatible with %s=%s",
           keyA, valueA, keyB, valueB);

        if (logger.isLoggable(Level.CONFIG)) {
            logger.startLogMessage()
	       .addText(message)
               .log(Level.CONFIG, "SfError.incompatibleConfigOptionValues");
        }

        return newException(null, message,
           SQLSTATE_GENERAL_ERROR, 10024);
    }


    SfException throwSfError(Exception e, int messageKey) {
       // Never returns normally: the exception from newException is thrown here, so the declared
       // return value is never produced.
       throw newException(e, messageKey);
    }
}
