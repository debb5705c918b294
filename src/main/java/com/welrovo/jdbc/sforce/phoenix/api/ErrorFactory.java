/*
 * Builds SfException objects that carry a message, an SQLSTATE and a numeric code, in two
 * families. Instance methods put the driver name in square brackets before the message. They log
 * each new exception at FINE through the factory's logger, which falls back to a new ClientLogger
 * when none is given. Static methods serve callers without an instance: they format the message
 * from PhoenixLocalMessages by code, take the SQLSTATE from stateFor, and log only when a logger
 * is passed in. Coded overloads that get a cause but no arguments use the cause's message as the
 * single format argument.
 */
package com.welrovo.jdbc.sforce.phoenix.api;

import com.welrovo.jdbc.sforce.phoenix.api.core.ClientLogger;
import com.welrovo.jdbc.sforce.portal.impl.props.PropertyTypeException;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.logging.Level;
import javax.xml.stream.XMLStreamException;

/**
 * Builds the SfExceptions of the phoenix layer. The static methods serve code without a session;
 * a part's subclass adds its own errors and logs them through the session's logger.
 */
public class ErrorFactory {
    /**
     * SQLSTATE values shared by the builders below; stateFor maps codes 458 and 467 onto two of
     * them and every other code onto SQLSTATE_GENERAL.
     */
    public static final String SQLSTATE_GENERAL = "HY000";
    public static final String SQLSTATE_COMMUNICATION = "08S01";
    public static final String SQLSTATE_INVALID_VALUE = "22018";
    public static final String SQLSTATE_OUT_OF_RANGE = "22003";
    public static final String SQLSTATE_SYNTAX = "42000";

    protected final String driverName;
    /**
     * The logger exactly as passed to the constructor, so it can be null; the logger field below
     * is the one actually used and is never null.
     */
    public final ClientLogger clientLogger;
    public final ClientLogger logger;

    public ErrorFactory(String driverName, ClientLogger logger) {
        this.driverName = driverName;
        this.clientLogger = logger;
        // A null logger is replaced by a ClientLogger built from the driver name, so newException
        // can call logger without a null check.
        this.logger = logger != null ? logger : new ClientLogger(driverName);
    }

    // ---- instance errors (message prefixed with the driver's name)

    protected String prefix(String message) {
        // A null message yields just the bracketed name; for example, driver name "X" and message
        // "Bad" give "[X]Bad".
        return "[" + driverName + "]" + (message == null ? "" : message);
    }

    /**
     * Every instance builder ends here: the message gets the driver prefix, and the exception is
     * logged with its cause only when FINE is enabled. It is returned, not thrown, so the caller
     * decides whether to throw it.
     */
    public SfException newException(Throwable cause, String message, String sqlState, int code) {
        SfException e = new SfException(prefix(message), sqlState, code, cause);
        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, e.getMessage(), cause);
        }
        return e;
    }

    public SfException newException(Throwable cause, int code) {
        return newException(cause, code, (Object[]) null);
    }

    public SfException newException(Throwable cause, int code, Object[] args) {
        Object[] a = args;
        // With no arguments but a cause, the cause's message becomes the one format argument; for
        // example, a cause with message "reset" formats the code's template with {"reset"}.
        if ((a == null || a.length == 0) && cause != null) {
            a = new Object[]{cause.getMessage()};
        }
        // The message comes from the code's template and the SQLSTATE from stateFor; the overload
        // above then adds the driver prefix and the logging.
        return newException(cause, PhoenixLocalMessages.format(code, a), stateFor(code), code);
    }

    public SfException newError(int code) {
        return newException(null, code, (Object[]) null);
    }

    public SfException queryTooLong(int maxLength) {
        // Builders from here to restResponseError use fixed English text with their own SQLSTATE
        // and code instead of a template from PhoenixLocalMessages.
        return newException(null, "The generated query is longer than " + maxLength + " characters.", SQLSTATE_SYNTAX, 9507);
    }

    public SfException bulkJobTimeout(String jobId) {
        return newException(null, "Timed out waiting for bulk job " + jobId + ".", "HYT00", 10015);
    }

    public SfException reportSyntaxError(int line, int column) {
        return newException(null, "Syntax error in report response at line " + line + ", column " + column + ".", SQLSTATE_GENERAL, 10016);
    }

    public SfException columnLimitExceeded(int max) {
        return newException(null, "A table can have at most " + max + " columns.", "54011", 9516);
    }

    public SfException idRestrictedType(String type) {
        return newException(null, "The type " + type + " is not allowed for an Id column.", SQLSTATE_SYNTAX, 9514);
    }

    public SfException badTypeForStandardColumn(String column, String type) {
        return newException(null, "The standard column " + column + " cannot have the type " + type + ".", SQLSTATE_SYNTAX, 9513);
    }

    public SfException badModifierForType(String modifier, String type) {
        return newException(null, "The modifier " + modifier + " is not allowed for type " + type + ".", SQLSTATE_SYNTAX, 9515);
    }

    public SfException restResponseError(int code, String responseBody) {
        // The response body is the one format argument of the given code, so the SQLSTATE comes
        // from stateFor(code).
        return newException(null, code, new Object[]{responseBody});
    }

    /** The error of a failed REST call: the status and the service's message. */
    public SfException restHttpError(org.apache.http.client.methods.HttpRequestBase request,
                                     com.welrovo.jdbc.sforce.phoenix.api.core.RestResponse response, String message) {
        // A null message leaves just status and reason, e.g. "HTTP 404 Not Found"; otherwise ": "
        // and the message follow.
        String text = "HTTP " + response.getStatusCode() + " " + response.getReasonPhrase()
                + (message == null ? "" : ": " + message);
        // Status 401 maps to the communication state, 404 to 42S02, and any other status to the
        // general state.
        String state = response.getStatusCode() == 401 ? "08S01" : response.getStatusCode() == 404 ? "42S02" : SQLSTATE_GENERAL;
        return newException(null, text, state, 12125);
    }

    // ---- static errors

    static String stateFor(int code) {
        // Only codes 458 and 467 have their own SQLSTATE; ioException below also pairs 467 with
        // the communication state, matching this mapping.
        switch (code) {
            case 458:
                return SQLSTATE_INVALID_VALUE;
            case 467:
                return SQLSTATE_COMMUNICATION;
            default:
                return SQLSTATE_GENERAL;
        }
    }

    public static String getMessage(int code) {
        return PhoenixLocalMessages.format(code);
    }

    public static SfException newException(int code) {
        return newException(code, null);
    }

    public static SfException newException(int code, Object[] args) {
        // Unlike the instance overloads, this adds no driver prefix and does no logging.
        return new SfException(PhoenixLocalMessages.format(code, args), stateFor(code), code, null);
    }

    public static SfException newException(ClientLogger log, Throwable cause, int code) {
        return newException(log, cause, code, null);
    }

    public static SfException newException(ClientLogger log, Throwable cause, int code, Object[] args) {
        Object[] a = args;
        if ((a == null || a.length == 0) && cause != null) {
            a = new Object[]{cause.getMessage()};
        }
        SfException e = new SfException(PhoenixLocalMessages.format(code, a), stateFor(code), code, cause);
        // Logging happens only when a logger is given and FINE is enabled, so passing a null log
        // is allowed.
        if (log != null && log.isLoggable(Level.FINE)) {
            log.log(Level.FINE, e.getMessage(), cause);
        }
        return e;
    }

    public static SfException error(int code) {
        return newException(code, null);
    }

    public static SfException error(int code, String arg) {
        return newException(code, new Object[]{arg});
    }

    public static SfException ioException(IOException e) {
        // String.valueOf turns a null message into the text "null"; the IOException stays attached
        // as the cause.
        return new SfException(String.valueOf(e.getMessage()), SQLSTATE_COMMUNICATION, 467, e);
    }

    public static SfException xmlStreamError(XMLStreamException e) {
        return new SfException("XML error: " + e.getMessage(), SQLSTATE_GENERAL, 9520, e);
    }

    public static SfException numberOutOfRangeError(String value) {
        return new SfException("Numeric value out of range: " + value, SQLSTATE_OUT_OF_RANGE, 9521, null);
    }

    public static SfException numberOutOfRangeError(BigDecimal value) {
        // String.valueOf also covers a null value, which becomes "null" in the message.
        return numberOutOfRangeError(String.valueOf(value));
    }

    public static SfException missingRequiredOption(String name) {
        return new SfException("The option " + name + " is required.", "08001", 9522, null);
    }

    public static SfException propertyTypeException(PropertyTypeException e) {
        return new SfException(e.getMessage(), "HY024", 9523, e);
    }
}
