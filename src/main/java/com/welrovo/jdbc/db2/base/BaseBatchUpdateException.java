package com.welrovo.jdbc.db2.base;

import java.sql.BatchUpdateException;
import java.sql.SQLException;

/**
 * Batch failure carrying the cause's message, SQL state and vendor code and the update counts of
 * the statements run before it.
 */
public class BaseBatchUpdateException extends BatchUpdateException
{
    public BaseBatchUpdateException(SQLException cause, int[] updateCounts)
    {
        super(cause.getMessage(), cause.getSQLState(), cause.getErrorCode(), updateCounts, cause);
        // The cause's chain is carried over, so getNextException walks the same exceptions as it
        // does on the cause.
        setNextException(cause.getNextException());
    }
}
