package com.welrovo.jdbc.mongodb.phoenix.sql;

import java.util.ArrayList;
import java.util.List;

/**
 * The failure of a change of auto-commit that ended a transaction on several connections: its own
 * error, and the errors of the connections whose commit or rollback failed, in the order they
 * occurred.
 */
public class AutoCommitException extends SqlException {

    /**
     * Holds the per-connection errors, kept apart from the cause given to the constructor.
     */
    private final List<SqlException> exceptions = new ArrayList<SqlException>();

    public AutoCommitException(Throwable cause, String message, String sqlState, int code) {
        super(cause, message, sqlState, code);
    }

    public void addException(SqlException e) {
        exceptions.add(e);
    }

    public int getExceptionCount() {
        return exceptions.size();
    }

    public SqlException getException(int index) {
        // The index runs from 0 to getExceptionCount() - 1; any other index throws
        // IndexOutOfBoundsException.
        return exceptions.get(index);
    }
}
