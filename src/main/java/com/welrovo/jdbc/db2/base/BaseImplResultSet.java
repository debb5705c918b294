package com.welrovo.jdbc.db2.base;

import java.sql.SQLException;

/**
 * The driver side of a result set: rows read one after the other (advance), their values
 * (getObjectTracked) and the columns they have.
 */
public abstract class BaseImplResultSet extends CursorOptions
{
    /** 0 a result set of the statement, 1 a catalog (DatabaseMetaData) result. */
    public int type;
    public int rowCount;
    public int lastRowIndex = -1;
    public boolean closeRequested;
    public BaseExceptions exceptions;
    /** Which of the rows a catalog result set makes from one server row is being read. */
    public int rowScrollIndex;

    public ColumnList getColumnInfo() throws SQLException
    {
        return null;
    }

    /** Binds the result set to the statement that produced it. */
    public void attach(BaseStatement statement)
    {
        this.statement = statement;
        // The statement's warnings are taken only when the result set holds none of its own.
        if (warnings == null && statement != null)
            warnings = statement.warnings;
        // With no statement or no connection, the exceptions object held before stays.
        if (statement != null && statement.connection != null)
            exceptions = statement.connection.exceptions;
    }

    /** Forgets the statement and the position, so the result set can be used again. */
    public void reset()
    {
        // Counters go back to their starting values; -1 means no row read yet.
        position = -1;
        rowCount = 0;
        lastRowIndex = -1;
        closeRequested = false;
    }

    public void markClosed() throws SQLException
    {
    }

    public int getHoldability()
    {
        return holdability;
    }

    /** 1: long data is read as the row is read; 2: long data is read when asked for. */
    public int getFetchMode()
    {
        // Always 2 here.
        return 2;
    }
}
