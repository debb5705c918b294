package com.welrovo.jdbc.hive.base;

import java.sql.BatchUpdateException;
import java.sql.SQLException;

/**
 * A batch that failed: the failing statement's error with the update counts of the statements
 * that ran before it.
 */
public class BaseBatchUpdateException extends BatchUpdateException
{
  private static final long serialVersionUID = 1L;

  public BaseBatchUpdateException(SQLException cause, int[] updateCounts)
  {
    super(cause.getMessage(), cause.getSQLState(), cause.getErrorCode(), updateCounts, cause);
    // The cause is also chained as the next exception, so getNextException yields it as well.
    setNextException(cause);
  }
}
