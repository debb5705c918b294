/*
 * Declares, as abstract factory methods, the errors and warnings a service layer may report, so
 * that callers pass a few values and the subclass decides the code, state and message. Each method
 * gives back a ConversionException for the caller to use, and warnings come back in the same type
 * as errors.
 */
package com.welrovo.jdbc.mongodb.phoenix.sql.error;

import com.welrovo.jdbc.mongodb.phoenix.api.ConversionException;

/**
 * Makes the errors and warnings a service layer reports, each as the exception that carries its
 * code, state and message: what a service's error table (e.g. XmlErrors) implements.
 */
public abstract class ErrorReporter {

    public abstract ConversionException newError(int typeNumber);

    /**
     * The general form: the caller gives the cause, both numbers and the values to put into the
     * message.
     */
    public abstract ConversionException newError(Throwable cause, int typeNumber, int errorNumber, Object[] parms);

    public abstract ConversionException reportSyntaxError(int length, int offset);

    public abstract ConversionException connectionStringSyntax(int pos);

    public abstract ConversionException keywordNotSupported(String keyword);

    public abstract ConversionException invalidConnectionOptionValue(String keyword);

    public abstract ConversionException invalidConnectionOptionValueShowValue(String keyword, String message);

    public abstract ConversionException connectOptionOutOfRange(String name, int val, int max);

    public abstract ConversionException valueAccessFailed(Exception ex);

    /**
     * Warnings are made as ConversionException too, so the caller chooses whether to throw or
     * record them.
     */
    public abstract ConversionException timeoutRetryWarning(int seconds);

    public abstract ConversionException bulkJobTimeout(String jobId);

    public abstract ConversionException invalidParameterChoiceValue(String name, String value);

    public abstract ConversionException badModifierForType(String modifierName, String typeName);

    public abstract ConversionException badTypeForStandardColumn(String columnName, String badTypeName);

    /**
     * Takes the value that was given and the value it became, both as plain objects.
     */
    public abstract ConversionException numberOutOfRangeWarning(Object value, Object errorValue);

    public abstract ConversionException columnLimitExceeded(int qty);

    public abstract ConversionException queryTooLong(int length);

    public abstract ConversionException idRestrictedType(String typeName);

    public abstract ConversionException missingRequiredFileValue(String value);

    public abstract ConversionException unsupportedTableCommand(String className);

    /**
     * The only method that takes the message, SQL state and code as given instead of deriving
     * them.
     */
    public abstract ConversionException newException(Throwable rootCause, String message, String sqlState, int errorCode);
}
