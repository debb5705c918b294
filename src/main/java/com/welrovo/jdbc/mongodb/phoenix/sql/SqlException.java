package com.welrovo.jdbc.mongodb.phoenix.sql;

import com.welrovo.jdbc.mongodb.phoenix.api.ConversionException;
import org.hsqldb.HsqlException;

/**
 * An error raised inside the SQL engine: the engine's own exception, carrying a message, a
 * SQLSTATE and a vendor code. Errors of the HSQLDB library the engine uses are taken over with
 * their message, state and code.
 */
public class SqlException extends ConversionException {

    public static final SqlException[] NO_WARNINGS = new SqlException[0];
    /**
     * Both names refer to the same empty array.
     */
    public static final SqlException[] EMPTY_WARNINGS = NO_WARNINGS;
    /** the warning of a statement that changed no rows: SQLSTATE 02000, no data */
    public static final SqlException NO_ROWS_AFFECTED = new SqlException(HsqlException.noDataCondition);

    /** the kind of statement that raised the error, as Statement sets it */
    private int statementGroup;
    private int statementCode;

    public SqlException(Throwable cause, String message, String sqlState, int code) {
        super(cause, message, sqlState, code);
    }

    /**
     * Takes over an error the engine raised, keeping its message, state, code and cause.
     */
    public SqlException(HsqlException e) {
        // The cause of the HsqlException becomes the cause here, not the HsqlException itself.
        super(e.getCause(), e.getMessage(), e.getSQLState(), e.getErrorCode());
    }

    /** the message kept by ConversionException, or the one passed to the superclass */
    @Override
    public String getMessage() {
        String m = super.getMessage();
        return m == null ? message : m;
    }

    /** the engine's error code */
    public int getVendorCode() {
        return getErrorCode();
    }

    /** the engine's error code, negative for the engine's own errors */
    public int getInternalCode() {
        // This returns the same value as getVendorCode.
        return getErrorCode();
    }

    public String getSQLState() {
        return getSqlState();
    }

    /**
     * Statement.execute sets these on every error result whose exception is a SqlException.
     */
    public void setStatementType(int group, int code) {
        this.statementGroup = group;
        this.statementCode = code;
    }

    public int getStatementGroup() {
        return statementGroup;
    }

    public int getStatementCode() {
        return statementCode;
    }
}
