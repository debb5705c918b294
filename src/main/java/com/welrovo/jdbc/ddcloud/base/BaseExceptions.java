/*
 * Turns driver message numbers, I/O failures and conversion failures into SQLExceptions and
 * SQLWarnings. Most paths end in createException: the text comes from the BaseMessages of this
 * instance, the SQL state comes from sqlStateOf unless the caller passes one, and the number
 * becomes the vendor code. fromServer, createWarning and the generic branch of wrap call the
 * SQLException or SQLWarning constructors directly. wrap is the catch-all entry point and routes
 * an exception to fromIOException, wrapConversionError or a generic 18008 error.
 */
package com.welrovo.jdbc.ddcloud.base;

import com.welrovo.jdbc.ddcloud.util.ConversionException;
import com.welrovo.jdbc.ddcloud.util.EncodingException;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketTimeoutException;
import java.sql.SQLException;
import java.sql.SQLTimeoutException;
import java.sql.SQLWarning;

/**
 * Makes the SQLExceptions of one driver from its message numbers: the text from BaseMessages, the
 * SQL state from the number's class, and the number as the vendor code.
 */
public class BaseExceptions
{
    /** For values that are converted before any connection exists. */
    public static final BaseExceptions DEFAULT = new BaseExceptions(new BaseMessages("DDCloud"));

    private final BaseMessages messages;

    public BaseExceptions(BaseMessages messages)
    {
        this.messages = messages;
    }

    public BaseMessages getMessages()
    {
        return messages;
    }

    /** SQL state of a driver error: conversions 22018, time-outs HYT00, communication 08S01. */
    protected String sqlStateOf(int number)
    {
        // Login failures 18004 and 18007 map to 28000, and the unsupported-operation number 6009
        // maps to 0A000. Every number not listed here, such as 18006 and the connector numbers,
        // falls to HY000.
        switch (number) {
        case 6024:
            return "22018";
        case 6085:
            return "HYT00";
        case 6001:
        case 18001:
        case 18002:
        case 18003:
        case 18005:
        case 18008:
            return "08S01";
        case 18004:
        case 18007:
            return "28000";
        case 6009:
            return "0A000";
        default:
            return "HY000";
        }
    }

    /**
     * The message always carries the driver prefix, and origin, when given, is appended in
     * parentheses. For example, createException(18004, {"bad password"}) gives the login-failure
     * text with that argument, state 28000 and vendor code 18004.
     */
    public SQLException createException(int number, String[] arguments, String sqlState, String origin)
    {
        String message = messages.getMessage(number, arguments, true);
        if (origin != null)
            message = message + " (origin: " + origin + ")";
        String state = sqlState != null ? sqlState : sqlStateOf(number);
        // Any call that ends in state HYT00, including one where the caller supplies that state,
        // gets an SQLTimeoutException, so callers can catch time-outs by type;
        // createException(6085) is the usual case.
        if ("HYT00".equals(state))
            return new SQLTimeoutException(message, state, number);
        return new SQLException(message, state, number);
    }

    public SQLException createException(int number, String[] arguments)
    {
        return createException(number, arguments, null, null);
    }

    public SQLException createException(int number)
    {
        return createException(number, null, null, null);
    }

    public SQLException create(int number, String[] arguments, String sqlState)
    {
        return createException(number, arguments, sqlState, null);
    }

    public SQLException getException(int number)
    {
        return createException(number);
    }

    public SQLException fromErrorCode(int number)
    {
        return createException(number);
    }

    public SQLWarning createWarning(int number, String[] arguments)
    {
        // Warnings always get state 01000, whatever state sqlStateOf would give the number.
        return new SQLWarning(messages.getMessage(number, arguments, true), "01000", number);
    }

    /** An exception with the message, SQL state and code the service sent. */
    public SQLException fromServer(String message, String sqlState, int errorCode)
    {
        return new SQLException(message, sqlState, errorCode);
    }

    public SQLException fromIOException(IOException e)
    {
        SQLException result;
        // SocketTimeoutException is itself an InterruptedIOException, so both lead to the time-out
        // error 6085. Any other I/O failure becomes 18005 with the exception's message as
        // argument; String.valueOf turns a null message into the text "null".
        if (e instanceof SocketTimeoutException || e instanceof InterruptedIOException)
            result = createException(6085);
        else
            result = createException(18005, new String[] { String.valueOf(e.getMessage()) }, "08S01", null);
        // The I/O exception is kept as the cause, so its stack trace survives the translation.
        result.initCause(e);
        return result;
    }

    public SQLException toSQLException(IOException e)
    {
        return fromIOException(e);
    }

    public SQLException fromEncodingException(EncodingException e)
    {
        // An EncodingException is passed on as a ConversionException and gets the same 6024
        // conversion error.
        return wrapConversionError(e);
    }

    public SQLException wrapConversionError(ConversionException e)
    {
        SQLException result = createException(6024);
        result.initCause(e);
        return result;
    }

    public SQLException wrap(Exception e)
    {
        // An SQLException is returned unchanged, so wrapping an already translated error does not
        // nest it a second time.
        if (e instanceof SQLException)
            return (SQLException) e;
        if (e instanceof IOException)
            return fromIOException((IOException) e);
        if (e instanceof ConversionException)
            return wrapConversionError((ConversionException) e);
        // Anything else gets 18008 with the exception's toString as argument and state HY000. It
        // is built directly rather than through createException.
        SQLException result = new SQLException(messages.getMessage(18008, new String[] { String.valueOf(e) }, true), "HY000", 18008);
        result.initCause(e);
        return result;
    }
}
