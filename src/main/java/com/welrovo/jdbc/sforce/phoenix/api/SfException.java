package com.welrovo.jdbc.sforce.phoenix.api;

import java.sql.SQLException;

/**
 * Error raised by the service layer. It is unchecked so that adapter code can throw it through
 * the request interfaces; the JDBC layer turns it into a SQLException with the same state and code.
 */
public class SfException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    private final String sqlState;
    private final int errorCode;

    public SfException(String message, String sqlState, int errorCode, Throwable cause) {
        super(message, cause);
        // A null state becomes HY000, the general error state, so getSqlState never returns null.
        this.sqlState = sqlState == null ? "HY000" : sqlState;
        this.errorCode = errorCode;
    }

    public SfException(String message) {
        this(message, "HY000", 0, null);
    }

    public String getSqlState() {
        return sqlState;
    }

    /**
     * Same value as getSqlState, under the name that SQLException uses.
     */
    public String getSQLState() {
        return sqlState;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public SQLException toSQLException() {
        return new SQLException(getMessage(), sqlState, errorCode, this);
    }

    /** Returns the SQLException for any throwable: SfException and SQLException keep their state. */
    public static SQLException toSQLException(Throwable t) {
        // A SQLException is returned as it is, not wrapped.
        if (t instanceof SQLException) {
            return (SQLException) t;
        }
        if (t instanceof SfException) {
            return ((SfException) t).toSQLException();
        }
        // Any other throwable gets HY000 and code 0; a null message becomes the text "null".
        return new SQLException(String.valueOf(t.getMessage()), "HY000", 0, t);
    }
}
