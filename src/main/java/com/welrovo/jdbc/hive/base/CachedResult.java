package com.welrovo.jdbc.hive.base;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a DatabaseMetaData result that are known without running a query, in the layout of
 * the call (one Object per column).
 */
public class CachedResult
{
  protected final List<Object[]> rows;

  public CachedResult()
  {
    this(new ArrayList<Object[]>());
  }

  public CachedResult(List<Object[]> rows)
  {
    // The list is kept as given, not copied.
    this.rows = rows;
  }

  /** A copy of the rows, which the caller may filter and sort. */
  public List<Object[]> getRows() throws SQLException
  {
    // A shallow copy: callers may reorder it, but the Object[] rows are shared.
    return new ArrayList<Object[]>(rows);
  }
}
