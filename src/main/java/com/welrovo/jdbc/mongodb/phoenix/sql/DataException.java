package com.welrovo.jdbc.mongodb.phoenix.sql;

import org.hsqldb.HsqlException;

/**
 * A notice about the data a statement read or wrote (a value cut, a row skipped), kept for the
 * session to report when the statement ends.
 */
public class DataException extends SqlException {

    public DataException(HsqlException e) {
        super(e);
    }

    /**
     * Built from an engine error, or from a cause with its own message, SQL state and vendor code.
     */
    public DataException(Throwable cause, String message, String sqlState, int code) {
        super(cause, message, sqlState, code);
    }
}
