package com.welrovo.jdbc.mongodb.phoenix.sql;

import java.sql.SQLException;

/**
 * An error of the driver met while reading its own files or answers, reported as a JDBC error.
 */
public class DriverSQLException extends SQLException {

    private static final long serialVersionUID = 1L;

    public DriverSQLException(String message, String sqlState, int vendorCode, Throwable cause) {
        super(message, sqlState, vendorCode, cause);
    }

    public DriverSQLException(String message, String sqlState, int vendorCode) {
        super(message, sqlState, vendorCode);
    }
}
