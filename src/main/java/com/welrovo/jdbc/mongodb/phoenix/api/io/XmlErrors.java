/*
 * Turns error codes and their values into ConversionException objects for the error reporter.
 * newError builds a SqlException from the message ErrorFactory2 formats. It splits the message
 * into a five-character state and a text, sets a negative code, and logs at CONFIG level when it
 * can. Most other methods only choose a code and pack their arguments, in order, into the array
 * ErrorFactory or ErrorFactory2 formats. The static ones can be used without an instance.
 * newException throws its exception instead of returning it.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.io;

import com.welrovo.jdbc.mongodb.phoenix.api.ConversionException;
import com.welrovo.jdbc.mongodb.phoenix.api.ErrorFactory;
import com.welrovo.jdbc.mongodb.phoenix.api.ErrorFactory2;
import com.welrovo.jdbc.mongodb.phoenix.api.core.AsyncLogger;
import com.welrovo.jdbc.mongodb.phoenix.sql.SqlException;
import com.welrovo.jdbc.mongodb.phoenix.sql.error.ErrorReporter;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.stream.XMLStreamException;

public abstract class XmlErrors extends ErrorReporter {
    static String footprint = "$Revision$";

    /**
     * newError checks this for null before logging, so a null logger only turns logging off.
     */
    public final AsyncLogger logger;

    public XmlErrors(AsyncLogger logger) {
        this.logger = logger;
    }

    /**
     * Wraps a plain java.util.logging logger so both constructors end with the same type.
     */
    public XmlErrors(Logger logger) {
        this.logger = new AsyncLogger(logger);
    }

    /**
     * The message of a code: its five-character state, a space and the text with the values put
     * in; see ErrorFactory2.getMessage.
     */
    public static String getMessage(int code, int subCode, Object[] values) {
        return ErrorFactory2.getMessage(code, subCode, values);
    }

    @Override
    public ConversionException newError(int typeNumber) {
        // No cause and no values, and error number 0 makes newError use typeNumber as the code.
        return newError(null, typeNumber, 0, null);
    }

    @Override
    public ConversionException newError(Throwable cause, int typeNumber,
            int errorNumber, Object[] parms) {
        String message = ErrorFactory2.getMessage(typeNumber, errorNumber, parms);
        // Error numbers below 11 fall back to the type number. For example, (9088, 0) gives code
        // -9088 and (9088, 12) gives -12.
        int num = errorNumber < 11 ? typeNumber : errorNumber;
        // The log call is formatted only when CONFIG is enabled. The cause is attached to the log
        // record when there is one.
        if (logger != null && logger.isLoggable(Level.CONFIG)) {
            logger.startLogMessage(message);
            if (cause != null)
                logger.log(Level.CONFIG, "PhoenixError.error", cause);
            else
                logger.log(Level.CONFIG, "PhoenixError.error");
        }
        // The message is expected as "ABCDE text": characters 0 to 4 become the state, and
        // everything from index 6 becomes the text. A message shorter than 6 characters makes
        // substring throw.
        return new SqlException(cause, message.substring(6),
                message.substring(0, 5), -num);
    }

    @Override
    public ConversionException reportSyntaxError(int length, int offset) {
        // The values go in the order length, then offset, matching the message's placeholders.
        return ErrorFactory.newError(9518,
                new Object[] { length, offset });
    }

    @Override
    public ConversionException connectionStringSyntax(int pos) {
        return ErrorFactory.newError(9501,
                new Object[] { pos });
    }

    @Override
    public ConversionException keywordNotSupported(String keyword) {
        return ErrorFactory.newError(9502,
                new Object[] { keyword });
    }

    @Override
    public ConversionException invalidConnectionOptionValue(String keyword) {
        return ErrorFactory.newError(9503,
                new Object[] { keyword });
    }

    @Override
    public ConversionException invalidConnectionOptionValueShowValue(
            String keyword, String message) {
        return ErrorFactory.newError(9551,
                new Object[] { keyword, message });
    }

    @Override
    public ConversionException connectOptionOutOfRange(String name, int val,
            int max) {
        return ErrorFactory.newError(9514,
                new Object[] { name, val, max });
    }

    @Override
    public ConversionException valueAccessFailed(Exception ex) {
        // Only the exception's message text is passed. The exception itself is not handed to
        // ErrorFactory here, unlike xmlStreamError below.
        String msg = ex.getMessage();
        return ErrorFactory.newError(9513,
                new Object[] { msg });
    }

    public static ConversionException xmlStreamError(XMLStreamException ex) {
        String msg = ex.getMessage();
        // Static, so it goes through the framework's error helper instead of an instance.
        return ErrorFactory2.error(ex, 9517, 0, new Object[] { msg });
    }

    @Override
    public ConversionException timeoutRetryWarning(int seconds) {
        return ErrorFactory.newError(9509,
                new Object[] { seconds });
    }

    @Override
    public ConversionException bulkJobTimeout(String jobId) {
        // The job id is passed straight to ErrorFactory2.error, not wrapped in an array.
        return ErrorFactory2.error(9510, jobId);
    }

    @Override
    public ConversionException invalidParameterChoiceValue(String name,
            String value) {
        return ErrorFactory.newError(9511,
                new Object[] { name, value });
    }

    @Override
    public ConversionException badModifierForType(String modifierName,
            String typeName) {
        // The modifier name comes first and the type name second.
        return ErrorFactory.newError(9523, new Object[] {
                        modifierName, typeName });

    }

    @Override
    public ConversionException badTypeForStandardColumn(String columnName,
            String badTypeName) {
        return ErrorFactory.newError(9524,
                new Object[] { columnName, badTypeName });
    }

    public static ConversionException badFileVersionNumber(String kind,
            int got, int exp) {
        // Values are passed as kind, found version, then expected version.
        return ErrorFactory.newError(9525, new Object[] {
                        kind, got, exp });
    }

    public static ConversionException numberOutOfRangeError(Object value) {
        // Static, with only the value. The warning variant below also takes the value that caused
        // the error.
        return ErrorFactory.newError(9526,
                new Object[] { value });
    }

    @Override
    public ConversionException numberOutOfRangeWarning(Object value,
            Object errorValue) {
        return ErrorFactory.newError(9527,
                new Object[] { value, errorValue });
    }

    public static ConversionException missingRelationshipInNative(
            String relationshipName, String tableName) {
        return ErrorFactory.newError(9537,
                new Object[] { relationshipName, tableName });
    }

    @Override
    public ConversionException columnLimitExceeded(int qty) {
        return ErrorFactory.newError(9532,
                new Object[] { qty });
    }

    @Override
    public ConversionException queryTooLong(int length) {
        return ErrorFactory.newError(9534,
                new Object[] { length });
    }

    @Override
    public ConversionException idRestrictedType(String typeName) {
        return ErrorFactory.newError(9536,
                new Object[] { typeName });
    }

    @Override
    public ConversionException missingRequiredFileValue(String value) {
        return ErrorFactory.newError(9540,
                new Object[] { value });
    }

    public static ConversionException unsupportedDatabaseVersion(String version) {
        return ErrorFactory.newError(9541,
                new Object[] { version });
    }

    public static ConversionException unsupportedCommand(String className) {
        // Shares code 9270 with unsupportedTableCommand. Both pass a String array whose second
        // slot is an empty string.
        return ErrorFactory.newError(9270,
                new String[] { className, "" });
    }

    @Override
    public ConversionException unsupportedTableCommand(String className) {
        return ErrorFactory.newError(9270,
                new String[] { className, "" });
    }

    public static ConversionException protocolVersionMismatch(int want, int got) {
        return ErrorFactory.newError(9545,
                new Object[] { want, got });
    }

    public static ConversionException streamingNotAllowed() {
        return ErrorFactory2.error(9552);
    }

    public static ConversionException optionIgnored(String option,
            Object badValue, Object standardValue) {
        // The option name is passed twice, at positions 0 and 2, so the array holds four values in
        // that order.
        return ErrorFactory.newError(9554, new Object[] {
                        option, badValue, option, standardValue });
    }

    @Deprecated
    @Override
    public ConversionException newException(Throwable rootCause, String message, String sqlState, int errorCode) {
        // Although declared to return an exception, this throws it, so no caller ever receives a
        // value.
        throw new SqlException(rootCause, message, sqlState, errorCode);
    }
}
