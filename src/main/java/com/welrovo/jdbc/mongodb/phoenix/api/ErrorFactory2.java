package com.welrovo.jdbc.mongodb.phoenix.api;

import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import com.welrovo.jdbc.mongodb.phoenix.api.core.AsyncLogger;
import com.welrovo.jdbc.mongodb.phoenix.api.core.ErrorDetail;
import com.welrovo.jdbc.mongodb.phoenix.api.core.HttpResponseException;
import com.welrovo.jdbc.mongodb.phoenix.api.core.StringUtils;
import com.welrovo.jdbc.mongodb.phoenix.api.io.XmlErrors;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.BaseMetaField;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.ColumnMetadata;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.MetaObject;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.TableMeta;
import com.welrovo.jdbc.mongodb.phoenix.api.zephyr.ApiPath;
import com.welrovo.jdbc.mongodb.phoenix.api.zephyr.ZephyrType;
import com.welrovo.jdbc.mongodb.phoenix.sql.Session;
import com.welrovo.jdbc.mongodb.phoenix.sql.SqlException;
import com.welrovo.jdbc.mongodb.portal.impl.props.PropertyTypeException;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.logging.Level;

/**
 * Creates, formats and logs errors, using the messages of the resource bundles.
 */
public class ErrorFactory2 extends XmlErrors {

    /**
     * Product name, used to locate the product's own message bundle.
     */
    protected final String productName;

    /**
     * When no logger is given, the current session's log builder is used, which is null outside a
     * session. Bundles are loaded on each construction, but the common ones are read only once
     * (see loadBundles).
     */
    public ErrorFactory2(String productName, AsyncLogger logger) {
        super(logger != null ? logger : getLogBuilder());
        this.productName = productName;
        loadBundles(productName);
    }

    /**
     * Product names whose bundles are taken as already loaded.
     */
    private static Set<String> loadedBundleNames = new HashSet<String>();

    // SQL State values, defined by the SQL standard.
    public static final String SQLSTATE_COMM_LINK_FAILURE = "08S01";
    public static final String SQLSTATE_GENERAL_ERROR = "HY000";
    public static final String SQLSTATE_TIMEOUT = "HYT00";
    public static final String SQLSTATE_CONNECTION_TIMEOUT = "HYT01";
    public static final String SQLSTATE_INVALID_AUTHORIZATION = "28000";

    // Error codes, defined by us.
    public static final int ERROR_9566 = 9566;
    public static final int ERROR_9600 = 9600;
    public static final int ERROR_9601 = 9601;
    public static final int ERROR_9602 = 9602;
    public static final int ERROR_9603 = 9603;
    public static final int ERROR_9604 = 9604;
    public static final int ERROR_9605 = 9605;
    public static final int ERROR_9606 = 9606;
    public static final int ERROR_9607 = 9607;
    public static final int ERROR_9608 = 9608;
    public static final int ERROR_9609 = 9609;
    public static final int ERROR_9610 = 9610;
    public static final int ERROR_9611 = 9611;
    public static final int ERROR_9612 = 9612;
    public static final int ERROR_9613 = 9613;
    public static final int ERROR_9614 = 9614;
    public static final int ERROR_9615 = 9615;
    public static final int ERROR_9616 = 9616;
    public static final int ERROR_9617 = 9617;
    public static final int ERROR_9618 = 9618;
    public static final int ERROR_9619 = 9619;
    public static final int ERROR_9620 = 9620;
    public static final int ERROR_9621 = 9621;
    public static final int ERROR_9622 = 9622;
    public static final int ERROR_9623 = 9623;
    public static final int IO_ERROR = 9900;
    public static final int DATE_SYNTAX_ERROR = 9901;
    public static final int PATH_ERROR = 9902;
    public static final int BOOLEAN_SYNTAX_ERROR = 9903;
    public static final int REST_RESPONSE_ERROR = 9904;
    public static final int REST_HTTP_ERROR = 9905;
    public static final int NUMERIC_SYNTAX_ERROR = 9906;
    public static final int ERROR_9907 = 9907;
    public static final int ERROR_9908 = 9908;
    public static final int ERROR_9909 = 9909;
    public static final int ERROR_9910 = 9910;
    public static final int ERROR_9911 = 9911;
    public static final int ERROR_9912 = 9912;
    public static final int ERROR_9913 = 9913;
    public static final int ERROR_9914 = 9914;
    public static final int ERROR_9915 = 9915;
    public static final int VALUE_OUT_OF_RANGE = 9916;
    public static final int ERROR_9917 = 9917;
    public static final int UNKNOWN_HOST = 9918;
    public static final int ERROR_9919 = 9919;
    public static final int ERROR_9920 = 9920;
    public static final int ERROR_9921 = 9921;
    public static final int ERROR_9923 = 9923;
    public static final int ERROR_9924 = 9924;
    public static final int ERROR_9925 = 9925;
    public static final int ERROR_9926 = 9926;
    public static final int ERROR_9927 = 9927;
    public static final int ERROR_9928 = 9928;
    public static final int ERROR_9929 = 9929;
    public static final int ERROR_9930 = 9930;
    public static final int ERROR_9931 = 9931;
    public static final int HOST_CONNECTION_FAILED = 9932;
    public static final int ERROR_9933 = 9933;
    public static final int ERROR_9934 = 9934;
    public static final int ERROR_9935 = 9935;
    public static final int ERROR_9936 = 9936;
    public static final int ERROR_9937 = 9937;
    public static final int ERROR_9938 = 9938;
    public static final int ERROR_9939 = 9939;
    public static final int ERROR_9940 = 9940;
    public static final int INVALID_URI = 9941;
    public static final int INVALID_URI_INDEX = 9942;
    public static final int ERROR_9943 = 9943;
    public static final int ERROR_9944 = 9944;
    public static final int ERROR_9945 = 9945;
    public static final int ERROR_9946 = 9946;
    public static final int ERROR_9947 = 9947;
    public static final int ERROR_9948 = 9948;
    public static final int ERROR_9949 = 9949;
    public static final int ERROR_9950 = 9950;
    public static final int ERROR_9951 = 9951;
    public static final int ERROR_9952 = 9952;
    public static final int ERROR_9953 = 9953;
    public static final int ERROR_9954 = 9954;
    public static final int ERROR_9955 = 9955;
    public static final int ERROR_9956 = 9956;
    public static final int ERROR_9957 = 9957;
    public static final int ERROR_9958 = 9958;
    public static final int ERROR_9959 = 9959;
    public static final int ERROR_9960 = 9960;
    public static final int ERROR_9961 = 9961;
    public static final int ERROR_9962 = 9962;
    public static final int ERROR_9963 = 9963;
    public static final int ERROR_9964 = 9964;
    public static final int ERROR_9965 = 9965;
    public static final int ERROR_9966 = 9966;
    public static final int ERROR_9967 = 9967;
    public static final int ERROR_9968 = 9968;
    public static final int ERROR_9969 = 9969;
    public static final int ERROR_9970 = 9970;
    public static final int ERROR_9971 = 9971;
    public static final int ERROR_9972 = 9972;
    public static final int ERROR_9973 = 9973;
    public static final int ERROR_9974 = 9974;
    public static final int ERROR_9975 = 9975;
    public static final int ERROR_9976 = 9976;
    public static final int SOCKET_TIMEOUT = 9977;
    public static final int SOCKET_ERROR = 9978;
    public static final int ERROR_9979 = 9979;
    public static final int ERROR_9980 = 9980;
    public static final int ERROR_9981 = 9981;
    public static final int ERROR_9982 = 9982;
    public static final int ERROR_9983 = 9983;
    public static final int ERROR_9984 = 9984;
    public static final int ERROR_9985 = 9985;
    public static final int ERROR_9986 = 9986;
    public static final int ERROR_9987 = 9987;
    public static final int ERROR_9988 = 9988;
    public static final int ERROR_9989 = 9989;
    public static final int ERROR_9990 = 9990;
    public static final int ERROR_9991 = 9991;
    public static final int ERROR_9992 = 9992;
    public static final int ERROR_9993 = 9993;
    public static final int ERROR_9994 = 9994;
    public static final int ERROR_9995 = 9995;

    /**
     * Loads the common message bundles and, if given, the product's own bundle, and caches them.
     *
     * @param productName Product name, or null.
     */
    private static synchronized void loadBundles(String productName) {
        // Runs under the class lock. The common bundles are read only while the map is empty.
        // Every call ends by putting code 6097, so the map is never empty after the first call and
        // they are read once. A product bundle read later replaces entries with the same code. The
        // 6097 entry is always put last, so it overrides any bundle text for that code.
        if (statesByCode.isEmpty()) {
            loadBundle(ResourceBundle.getBundle("org.hsqldb.resources.sql-state-messages"));
            loadBundle(ResourceBundle.getBundle("com.welrovo.jdbc.mongodb.phoenix.sql.resources.cloud-error-messages"));
        }
        if (productName != null && !loadedBundleNames.contains(productName)) {
        	// For product name "Abc" the base name is "com.welrovo.jdbc.abc.AbcLocal": the
        	// package part is lower-cased and the class part keeps the given case.
        	// ResourceBundle.getBundle throws MissingResourceException when no such bundle exists.
        	loadBundle(ResourceBundle.getBundle("com.welrovo.jdbc." + productName.toLowerCase() + "." + productName + "Local"));
        }
        // Manual message, 6097 uses "$$" to insert the required property name.
        statesByCode.put(6097, new ErrorState(6097, "08001",
            "A value was not specified for a required property: $$"));
    }

    /**
     * Loads messages from their .properties bundle.
     */
    private static void loadBundle(ResourceBundle bundle) {
        // Keys are error codes; only keys whose parsed value is positive are used.
        for (String key : bundle.keySet()) {
            int code = StringUtils.parseUnsignedInt(key);
            if (code > 0) {
                String text = bundle.getString(key);
                // The whole text must be a five-character state of uppercase letters or digits,
                // one space, then the message, for example "HY000 Bad value"; ErrorState relies on
                // this layout. Other entries are skipped, including multi-line texts, since "."
                // does not match line breaks.
                if (text.matches("[A-Z0-9]{5} .*"))
                    statesByCode.put(code, new ErrorState(code, text));
            } // if
        } // for
    } // loadBundle


    /**
     * Creates an Exception, logs it, and returns it.
     *
     * @param cause Parent exception of the generated exception, if any.
     * @param code Internal error code for the new exception.
     * @param values One or more parameters values to fill in into the parameterized error message.
     * @return Generated exception.
     */
    public ConversionException newException(Exception cause, int code, Object... values) {
        return newException(logger, cause, code, values);
    }

    /**
     * Creates a SQLException, logs it, and returns it.
     *
     * @param code Internal error code for the new exception.
     * @return Generated exception.
     */
    public static ConversionException newException(int code) {
        // The cast passes a null array rather than an array holding one null, so expandMessage
        // sees no values.
        return newException(null, null, code, (Object[])null);
    }

    /**
     * Creates a SQLException, logs it, and returns it.
     *
     * @param code Internal error code for the new exception.
     * @param values One or more parameter values to fill in into the parameterized error message.
     * @return Generated exception.
     */
    public static ConversionException newException(int code, Object... values) {
        return newException(null, null, code, values);
    }

    /**
     * Creates a SQLException, logs it, and returns it.
     *
     * @param logBuilder Output log to write this exception to.
     * @param code Internal error code for the new exception.
     * @return Generated exception.
     */
    public static ConversionException newException(AsyncLogger logBuilder, Throwable cause, int code) {
        return newException(logBuilder, cause, code, (Object[])null);
    }

    /**
     * Creates a SQLException, logs it, and returns it.
     *
     * @param logBuilder Output log, or null, if none.
     * @param code Error code value to use to format the return message.
     * @param cause Root Throwable that causes this error.
     * @param values One or more parameter values to fill into the error message.
     */
    public static ConversionException newException(AsyncLogger logBuilder, Throwable cause, int code, Object... values) {
        ErrorState state = getState(code);
        String message = expandMessage(cause, state, values);
        logMessage(logBuilder, cause, state, message);
        // The code is negated for the exception, so code 9904 becomes -9904; the log still shows
        // the positive code.
        return new SqlException(cause, message, state.sqlState, -code);
    } // newException

    /** The engine-style forms of {@link #newException}: a code, optional text to insert, optional cause. */
    public static ConversionException error(int code) {
        return newException(code);
    }

    public static ConversionException error(int code, String add) {
        return newException(null, null, code, add == null ? null : new Object[] {add});
    }

    public static ConversionException error(Throwable cause, int code, String add) {
        return newException(null, cause, code, add == null ? null : new Object[] {add});
    }

    /** The sub-code names a message part of the engine's own table; the code's state and template are used here. */
    public static ConversionException error(Throwable cause, int code, int subCode, Object[] add) {
        return newException(null, cause, code, add);
    }

    /**
     * The engine-style message of a code: its five-character state, a space and the expanded
     * text; a non-zero sub-code adds the text of that code after it.
     */
    public static String getMessage(int code, int subCode, Object[] values) {
        ErrorState state = getState(code);
        String text = expandMessage(null, state, values);
        if (subCode != 0) {
            text = text + ' ' + expandMessage(null, getState(subCode), values);
        }
        return state.sqlState + ' ' + text;
    }

    /** The error carried by an engine result, with its text, state and code. */
    public static ConversionException error(com.welrovo.jdbc.mongodb.phoenix.sql.result.QueryResult result) {
        return new SqlException(result.getException(), result.getErrorMessage(), result.getSqlState(), result.getErrorCode());
    }

    /**
     * Creates an SQL Exception for a Property Type Exception.
     *
     * @param propertyTypeException Property type exception to convert.
     * @return   The SQL Exception.
     */
    public static ConversionException propertyTypeException(PropertyTypeException propertyTypeException) {
        return newException(null, (Exception)propertyTypeException.getCause(), propertyTypeException.getErrorCode(), propertyTypeException.getMessageArgs());
    }

    /**
     * Creates an exception, indicating that a property is required.
     *
     * @param propName Name of the required missing property.
     */
    public static ConversionException missingRequiredOption(String propName) {
        // Unlike newException, the code stays positive here. The 6097 template has one "$$", so
        // "User" gives "A value was not specified for a required property: User".
        ErrorState state = getState(6097);
        String message = expandMessage(null, state, propName);
        logMessage(null, null, state, message);
        return new SqlException(null, message, state.sqlState, state.errorCode);
    }

    /**
     * Creates a SQL Exception on Uri Syntax Error exceptions.
     *
     * @param uException The uri exception object.
     * @return The SQL exception.
     *
     */
    public static ConversionException uriSyntaxException(URISyntaxException uException) {
        // An index of -1 means the exception carries no position, which selects INVALID_URI. Both
        // codes receive the input and the index as values.
        return newException(null, uException,
                (uException.getIndex() == -1 ? INVALID_URI : INVALID_URI_INDEX),
                uException.getInput(), uException.getIndex());
    }

    public static ConversionException malformedURLException(
            MalformedURLException ex, Object errorOptions) {
        // errorOptions must not be null; its text is the only value.
        return newException(null, ex, INVALID_URI, errorOptions.toString());
    }

    /**
     * @param ex Cause of the I/O exception.
     * @return The SQL-state exception.
     */
    public static ConversionException ioException(IOException ex) {
        return newException(null, ex, IO_ERROR);
    }

    /**
     * @param ex Cause of the I/O exception.
     * @param  msg Message.
     * @return The SQL-state exception.
     */
    public static ConversionException ioException(IOException ex, String msg) {
        return newException(null, ex, IO_ERROR, msg);
    }

    /**
     * Logs an exception, with a log message indicating where to
     * and why the message occurred.
     *
     * @param cause Exception, if any, to wrap in this error, or null if none.
     * @param code Internal error code value to use to format the return message.
     * @param values One or more parameter values to fill in into the parameterized error message.
     */
    public static void logException(AsyncLogger logBuilder, Exception cause, int code, Object... values) {
        ErrorState state = getState(code);
        String message = expandMessage(cause, state, values);
        logMessage(logBuilder, cause, state, message);
    }

    /**
     * @param cause Cause of exception, if applicable.
     * @param msg Text to fill into the message.
     * @return The generated exception.
     */
    public ConversionException restResponseError(Exception cause, String msg) {
        return newException(cause, REST_RESPONSE_ERROR, msg);
    }

    /**
     * @param errorCode Error code for the exception.
     * @param response Response to log along with the exception, or null.
     * @param values One or more parameters to fill into the message.
     * @return The SQL response error.
     */
    public ConversionException restResponseError(
            int errorCode, ErrorDetail response, Object... values) {
        // The raw response is written as a separate entry only at CONFIG; newException below logs
        // the error again through the same logger.
        if (response != null && logger.isLoggable(Level.CONFIG)) {
            logger.startLogMessage();
            logger.addLogPair("error", errorCode);
            logger.addLogPair("state", getState(errorCode).sqlState);
            response.logRaw(logger, logger.isConfigLoggable());
            logger.log(Level.CONFIG, formatMessage(errorCode, values));
        }
        return newException(logger, null, errorCode, values);
    }

    /**
     * Translates an 'IOException' into a SQL Exception.
     *
     * @param e   IOException object.
     * @param call String representing the call (for logging purposes).
     * @param message Custom message, if any, else the exception text is used.
     * @param bodyLogged Selects SOCKET_TIMEOUT instead of SOCKET_ERROR for socket and timeout failures.
     * @return The SQL Exception.
     */
    public ConversionException socketIoException(IOException e, String call, String message, boolean bodyLogged) {
        // Falls back to the exception text, which may itself be null.
        if (message == null) message = e.getMessage();
        if (logger.isLoggable(Level.CONFIG)) {
            logger.startLogMessage(message);
            if ( ! StringUtils.isEmpty(call)) logger.addText(call);
            logger.log(Level.CONFIG, "PhoenixError.socketIoException", e);
        }
        ConversionException cause;

        // In Apache HttpClient, HttpHostConnectException is a SocketException subclass, so it has
        // to be tested before the socket branch or it would be reported as a socket error. The
        // timeout exceptions are listed apart because they are not SocketExceptions.
        if (e instanceof HttpHostConnectException) {
            cause = newException(null, e, HOST_CONNECTION_FAILED);
        } else if (e instanceof SocketTimeoutException
                  || e instanceof ConnectTimeoutException
                  || e instanceof SocketException) {
            if (bodyLogged) cause = newException(null, e, SOCKET_TIMEOUT, call);
            else cause = newException(null, e, SOCKET_ERROR, call);
        } else if (e instanceof UnknownHostException) {
            cause = newException(null, e, UNKNOWN_HOST, call);
        } else {
            // Any other I/O failure maps to IO_ERROR, with the call as the only value.
            cause = newException(null, e, IO_ERROR, call);
        }
        return cause;
    } // socketIoException


    /**
     * @param ex Cause of exception, if applicable.
     * @return The SQL Exception.
     */
    public ConversionException restGeneralError(Exception ex) {
        return newException(ex, REST_HTTP_ERROR);
    }

    /**
     * Throws a SQLException when an HTTP connection results in a non-OK result.
     */
    public ConversionException restHttpError(
            HttpRequestBase method, StatusLine statusLine, String responseBody) {

        // Log exception method, uri, response status.
        ConversionException cause = newException(null,
            new HttpResponseException(method, statusLine),
            REST_HTTP_ERROR,
            statusLine.getStatusCode(), statusLine.getReasonPhrase(),
            method.getMethod(), method.getURI().toASCIIString(),
            responseBody);

        // The exception above fills its template in this order: status code, reason phrase,
        // method, URI, body. The pair entry below is written in addition to the one newException
        // logs, and it leaves out an empty body.
        if (logger.isLoggable(Level.CONFIG)) {
            logger.startLogMessage();
            logger.addLogPair("method", method.getMethod());
            logger.addLogPair("uri", method.getURI().toASCIIString());
            logger.addLogPair("status", statusLine.getStatusCode());
            logger.addLogPair("reason", statusLine.getReasonPhrase());
            if ( ! StringUtils.isEmpty(responseBody)) {
                logger.addLogPair("message", responseBody);
            }
            logger.log(Level.CONFIG, "PhoenixError.restHttpError");
        }
        return cause;
    } // restHttpError


    /**
     *  Message used in case of a syntax error on setting a Field.
     */
    public static ConversionException fieldSyntaxError(AbstractPhoenixSession session, BaseColumn col, Exception cause, String value) {
        int code;
        String reason = null;
        // Date and time types map to DATE_SYNTAX_ERROR and numeric types to NUMERIC_SYNTAX_ERROR.
        // Boolean and every other type map to BOOLEAN_SYNTAX_ERROR, and only boolean sets a
        // reason.
        switch (col.getSqlType()) {
            case Types.BOOLEAN:
                 code = BOOLEAN_SYNTAX_ERROR;
                 if (col.getNativeType() instanceof ZephyrType) {
                     // Produce a more helpful message if we know what the true and false strings are.
                     ZephyrType ft = (ZephyrType)col.getNativeType();
                     // For value "yes" and a type whose strings are "Y" and "N" this gives: Saw
                     // "yes", expected "Y" or "N".
                     reason = "Saw \"" + value + "\", expected \"" + ft.getTrue() + "\" or \"" + ft.getFalse() + '"';
                 } else {
                     reason = "Saw \"" + value + "\", expected \"true\" or \"false\"";
                 } // if
                 break;

            case Types.DATE:
            case Types.TIME:
            case Types.TIMESTAMP:
                 code = DATE_SYNTAX_ERROR;
                 break;

            case Types.NUMERIC:
            case Types.DECIMAL:
            case Types.DOUBLE:
            case Types.FLOAT:
            case Types.INTEGER:
            case Types.BIGINT:
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.REAL:
                 code = NUMERIC_SYNTAX_ERROR;
                 break;

            default:
                 code = BOOLEAN_SYNTAX_ERROR;
                 break;
        } // switch

        // The session's log builder doubles as a text buffer: the pairs collected here become the
        // message value through toString. A null value, reason or cause is left out.
        session.logBuilder.startLogMessage();
        session.logBuilder.addLogPair("field", col.getErrorMessageName());
        session.logBuilder.addLogPair("type", col.getNativeTypeName());
        if (value != null) session.logBuilder.addLogPair("value", value);
        if (reason != null) session.logBuilder.addLogPair("message", reason);
        if (cause != null) session.logBuilder.addLogPair("exception", cause.getMessage());

        // toString is evaluated before newException runs, so the pair text is captured before
        // logMessage may restart the same builder.
        ConversionException exType = newException(session.logBuilder, cause, code, session.logBuilder.toString());
        if (session.logBuilder.isLoggable(Level.CONFIG)) session.logBuilder.log(Level.CONFIG, "PhoenixError.fieldSyntaxError");
        else session.logBuilder.startLogMessage();  // Clear the log buffer in case it's re-used without logging.
        return exType;
    } // fieldSyntaxError


    /**
     * Called when a value is received that does not fit into a value field.
     */
    public ConversionException fieldValueOutOfRange(String value) {
        int code = VALUE_OUT_OF_RANGE;
        if (logger.isLoggable(Level.CONFIG)) {
            logger.startLogMessage(value);
            logger.log(Level.CONFIG, "PhoenixError.valueOutOfRange");
        }
        return ErrorFactory.build(value, state(code), code);
    } // fieldValueOutOfRange

    /**
     * Called when a value is received that does not fit into a value field.
     */
    public ConversionException fieldValueOutOfRange(Object value, Object max) {
        // For 300 and 255 this gives "Value 300 is beyond range 255".
        return fieldValueOutOfRange("Value " + value + " is beyond range " + max);
    } // fieldValueOutOfRange

    /**
     * Called when a column in an object can not be found based on name or path.
     *
     * @param obj MetaObject of the column that was not found.
     * @param colAliases list of the column names or aliases that were tried.
     */
    public ConversionException  pathError(MetaObject obj, BaseMetaField... colAliases) {
        // Every name gets a leading space, so fields a and b give " a or  b". No aliases yield an
        // empty string.
        StringBuilder sb = new StringBuilder();
        for (BaseMetaField aliasField : colAliases) {
            if (sb.length() > 0) sb.append(" or ");
            sb.append(" ").append(aliasField.getName());
        }

        // Never returns normally; the exception is thrown here.
        throw newException(PATH_ERROR, obj.getOwner().getName(), obj.getName(), sb.toString());
    } // pathError


    /**
     * Called when a column in an object can not be found based on name or path.
     *
     * @param table Table of the column that was not found.
     * @param paths paths that were tried.
     */
    public ConversionException pathError(TableMeta table, ApiPath[] paths) {
        StringBuilder sb = new StringBuilder();
        List<String> pathMap = new ArrayList<String>();

        for (ApiPath apiPath : paths) {
            // Traverse and generate any possible paths
            int start = apiPath.getUri().indexOf('{');
            int end = apiPath.getUri().indexOf('}');
            while (start != -1) {
                ColumnMetadata metaField = findColumnByPath(table, apiPath.getUri().substring(start+1, end));
                if (metaField == null) {
                    sb.setLength(0); // no valid path;
                    break;
                } else {
                    sb.append(metaField.getName());
                }
                // The next placeholder is searched after the previous '}'; the loop ends when no
                // '{' is left.
                start = apiPath.getUri().indexOf('{', end);
                end = apiPath.getUri().indexOf('}', start);
                if (start == -1) break;
                sb.append(", ");
            }
            if (sb.length() > 0) {
                pathMap.add(sb.toString());
            }
            // The buffer is reset for each path, then reused for the joined result.
            sb.setLength(0);
        }
        for (String pathValue : pathMap) {
            if (sb.length() > 0) sb.append(" or ");
            sb.append('(').append(pathValue).append(')');
        }
        // Never returns normally; the exception is thrown here.
        throw newException(PATH_ERROR, table.getCatalog().getName(), table.getName(), sb.toString());
    }


    /**
     * Finds a column, given a path.
     *
     * @param table Current view.
     * @param uri Uri path in the view.
     * @return ColumnMetadata for the specified column name, or null if it was not found.
     */
    private ColumnMetadata findColumnByPath(TableMeta table, String uri) {
        String checkA = uri, checkB = uri;
        if (uri.endsWith("/*")) {
            // Check /path and /path/*
            checkA = uri.substring(0, uri.length() - 2);
        } else {
            checkB = uri + "/*";
        }
        for (ColumnMetadata col : table.getColumns()) {
            String mpath = col.getMetaPath().getPathText();

            if (mpath.equals(checkA) || mpath.equals(checkB)) {
                return col;
            } // if
        } // for

        return null;
    } // findColumnByPath


    /**
     * Contains basic error message information, parsed from a ResourceBundle entry.
     */
    static class ErrorState {

        private final int errorCode;
        private final String sqlState;
        private final String messageTemplate;

        ErrorState(int code, String text) {
            this.errorCode = code;
            // Relies on the layout checked in loadBundle: "HY000 Bad value" gives state "HY000"
            // and template "Bad value".
            this.sqlState = text.substring(0, 5);
            this.messageTemplate = text.substring(6).trim();
        }

        ErrorState(int code, String sqlState, String message) {
            this.errorCode = code;
            this.sqlState = sqlState;
            this.messageTemplate = message;
        }
    } // class ErrorState

    /** Map with all the error states for each code defined for the application. */
    private final static Map<Integer, ErrorState> statesByCode = new HashMap<>();


    /**
     * Loads the common bundles if no instance has done so yet. An unknown code gets the
     * general-error state and the template "$$", so the message is just the first value.
     */
    static ErrorState getState(int code) {
        if (statesByCode.isEmpty()) {
            loadBundles(null);
        }
        ErrorState state = statesByCode.get(code);
        if (state == null) {
            state = new ErrorState(code, SQLSTATE_GENERAL_ERROR, "$$");
        }
        return state;
    } // getState


    /**
     * Gets the error state for the specified code.
     */
    protected String state(int code) {
        return getState(code).sqlState;
    }

    /**
     * Returns the log builder of the current session, or null if there is no session.
     */
    public static AsyncLogger getLogBuilder() {
        Session session = Session.currentSession();
        return session == null ? null : session.getLogBuilder();
    }

    /**
     * Gets the expanded text of a parameterized PortalError message for a specific portal code.
     *
     * @param code Error code to format.
     * @param values One or more objects to fill into the message format.  All
     *        objects must have toString() implemented (or be a simple scalar)
     *        for the output to make any sense.
     * @return Expanded text that would be reported to the user.
     */
    public static String formatMessage(int code, Object... values) {
        return expandMessage(null, getState(code), values);
    }

    /**
     * Formats a complete message, replacing place-holders with
     * actual values.
     *
     * @param cause If applicable, this is the parent exception of this cause.
     * @param state State information for the error.
     * @param values Values to expand into the message.  If null or empty and a
     *        cause is given, the cause's message is used as the only value.
     *        "$$" place-holders are replaced in order; without them the message
     *        is used as a format string.  If the message stays unchanged, the
     *        values are appended to it.
     * @return Text of the error message to present.
     */
    static String expandMessage(Throwable cause, ErrorState state, Object... values) {
        // Example: template "Column $$ in $$" with "A" and "B" gives "Column A in B". Values
        // beyond the last "$$" are dropped, and with fewer values the remaining "$$" stay in the
        // text. Values are trimmed, and null values insert nothing.
        String message = state.messageTemplate;
        Throwable nested = cause;
        // Without values, the cause's message is used and the chain continues with its cause.
        if (cause != null && (values == null || values.length == 0)) {
            values = new String[]{cause.getMessage()};
            nested = cause.getCause();
        }
        if (values != null) {
            // Attempt to expand any parameterized inserts "$$" in the message, otherwise
            // we expect to have error message fragments to append once.
            boolean hasQuoted = false;
            int prev = 0;
            for (int pp = message.indexOf("$$"), vp = 0; pp > -1 && vp < values.length; ) {
                hasQuoted = true;
                String friendlyString = (values[vp] == null ? "" : values[vp].toString().trim());
                message = message.substring(0, pp) + friendlyString + message.substring(pp+2);
                prev = pp + friendlyString.length() - 2;
                vp++;
                pp = message.indexOf("$$", prev);
            } // for
            // With no "$$" the template is a format string: "Bad %s" with "x" gives "Bad x". A "%"
            // specifier that does not fit the values makes String.format throw.
            if ( ! hasQuoted) {
                // The %s are explicit format inserts.
                message = String.format(message, values);
            }
            // Nothing was inserted: append the values to the message.
            if (message.equals(state.messageTemplate)) {
                // Template "I/O error" with "timeout" gives "I/O error timeout"; null and empty
                // values are skipped.
                for (int i = 0; i < values.length; i++) {
                    String friendlyString = (values[i] == null ? null : values[i].toString().trim());
                    if ( ! StringUtils.isEmpty(friendlyString)) {
                        message = message.trim() + ' ' + friendlyString;
                    }
                } // for
            } // if
        }
        // Each remaining cause adds a line such as "Caused by: java.io.IOException: reset",
        // without the message part when it is empty.
        for (Throwable t = nested; t != null; t = t.getCause()) {
            message = message.concat("\nCaused by: " + t.getClass().getName());
            if ( ! StringUtils.isEmpty(t.getMessage())) {
                message = message.concat(": " + t.getMessage());
            }
        } // for
        return message.trim();
    } // expandMessage


    /**
     * Logs a message, if appropriate.
     */
    private static void logMessage(AsyncLogger logBuilder, Throwable cause, ErrorState state, String text) {
        // Uses the current session's logger when none is given; nothing is written without a
        // logger or below CONFIG.
        if (logBuilder == null) logBuilder = getLogBuilder();
        if (logBuilder != null && logBuilder.isLoggable(Level.CONFIG)) {
            logBuilder.startLogMessage();
            logBuilder.addLogPair("code", state.errorCode);
            logBuilder.addLogPair("sqlState", state.sqlState);
            if (cause != null) {
                logBuilder.addLogPair("exception", cause.getMessage());
                // At FINE each stack frame is added as a pair keyed "0", "1", and so on.
                if (logBuilder.isLoggable(Level.FINE)) {
                    StackTraceElement[] frames = cause.getStackTrace();
                    for (int i = 0; i < frames.length; i++) {
                        logBuilder.addLogPair(Integer.toString(i), frames[i].toString());
                    }
                }
            }
            logBuilder.log(Level.CONFIG, text);
        }
    } // logMessage


    /**
     * The warning given when an option's new value cannot take effect because the value in use
     * is kept (SQLSTATE 01000).
     */
    public static PhoenixWarning optionIgnored(String option, int requested, int inUse) {
        return new PhoenixWarning("The value " + requested + " of option " + option
                + " was ignored; the value " + inUse + " stays in use.", "01000", 0);
    }

    /** The error of a required column left without a value (SQLSTATE 23502). */
    public ConversionException mandatoryValueMissing(String table, String column) {
        return new SqlException(null, "A value is required for column " + (table == null ? "" : table + '.')
                + column, "23502", 0);
    }
}
