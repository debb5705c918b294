package com.welrovo.jdbc.mongodb.phoenix.sql;

/**
 * An error of the driver met while reading its own files or answers, reported as a JDBC error.
 */
public class DriverSQLException extends SqlException {

    private static final long serialVersionUID = 1L;

    public DriverSQLException(String message, String sqlState, int vendorCode, Throwable cause) {
        super(cause, message, sqlState, vendorCode);
    }

    public DriverSQLException(String message, String sqlState, int vendorCode) {
        // With no cause, only the message, SQL state and vendor code are reported.
        super(null, message, sqlState, vendorCode);
    }
}
