package com.welrovo.jdbc.mongodb.phoenix.sql;

import org.hsqldb.HsqlException;

/**
 * An error raised inside the SQL engine: the engine's own exception, carrying a message, a
 * SQLSTATE and a vendor code.
 */
public class SqlException extends HsqlException {

    public static final SqlException[] NO_WARNINGS = new SqlException[0];
    public static final SqlException[] EMPTY_WARNINGS = NO_WARNINGS;
    /** the warning of a statement that changed no rows: SQLSTATE 02000, no data */
    public static final SqlException NO_ROWS_AFFECTED = new SqlException(HsqlException.noDataCondition);

    public SqlException(Throwable cause, String message, String sqlState, int code) {
        super(cause, message, sqlState, code);
    }

    /**
     * Takes over an error the engine raised, keeping its message, state, code and cause.
     */
    public SqlException(HsqlException e) {
        super(e.getCause(), e.getMessage(), e.getSQLState(), e.getErrorCode());
        setLevel(e.getLevel());
    }

    /** the engine's error code */
    public int getVendorCode() {
        return getErrorCode();
    }

    /** the engine's error code, negative for the engine's own errors */
    public int getInternalCode() {
        return getErrorCode();
    }

    public String getSqlState() {
        return getSQLState();
    }
}
