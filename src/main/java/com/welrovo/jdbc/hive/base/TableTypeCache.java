package com.welrovo.jdbc.hive.base;

import java.util.List;

/**
 * The rows of getTableTypes (TABLE_TYPE).
 */
public class TableTypeCache extends CachedResult
{
  public TableTypeCache(List<Object[]> rows)
  {
    // CachedResult keeps these rows, so getTableTypes runs no query.
    super(rows);
  }
}
