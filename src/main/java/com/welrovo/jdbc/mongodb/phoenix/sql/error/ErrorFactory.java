package com.welrovo.jdbc.mongodb.phoenix.sql.error;

import com.welrovo.jdbc.mongodb.phoenix.sql.SqlException;

import org.hsqldb.HsqlException;
import org.hsqldb.error.Error;

/**
 * Builds the engine's errors from its error codes; messages and states come from the engine's
 * own error table.
 */
public final class ErrorFactory {

    /**
     * Only static methods; never instantiated.
     */
    private ErrorFactory() {
    }

    /**
     * These return the exception, and callers must throw it themselves.
     */
    public static SqlException error(int code) {
        return wrap(Error.error(code));
    }

    public static SqlException error(int code, String add) {
        return wrap(Error.error(code, add));
    }

    public static SqlException error(int code, Throwable t) {
        return wrap(Error.error(code, t));
    }

    public static SqlException error(int code, int subCode) {
        return wrap(Error.error(code, subCode));
    }

    /** error code with the message of subCode inserted, and the given values in it */
    public static SqlException error(int code, int subCode, Object[] add) {
        // This form gives no cause.
        return wrap(Error.error(null, code, subCode, add));
    }

    public static RuntimeException runtimeError(int code, String add) {
        // Not wrapped in SqlException, unlike the error methods.
        return Error.runtimeError(code, add);
    }

    public static String getStateString(int code) {
        return Error.getStateString(code);
    }

    public static String getMessage(int code) {
        return Error.getMessage(code);
    }

    private static SqlException wrap(HsqlException e) {
        return new SqlException(e);
    }
}
