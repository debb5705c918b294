package com.welrovo.jdbc.googleanalytics4.phoenix.api;

import java.sql.SQLException;

/** An error of the driver or the service, with its message number; becomes an SQLException at the JDBC surface. */
public class ServiceException extends RuntimeException {
    private static final long serialVersionUID = 1L;
    private final int code;
    private final String sqlState;

    public ServiceException(int code, String sqlState, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
        this.sqlState = sqlState;
    }

    public int getCode() {
        return code;
    }

    public SQLException toSQLException() {
        // An SQLException cause is returned as it is, so its own state and code reach the caller.
        if (getCause() instanceof SQLException)
            return (SQLException) getCause();
        // Otherwise this exception's message, state and code are used, with this exception as the
        // cause.
        return new SQLException(getMessage(), sqlState, code, this);
    }
}
