package com.welrovo.jdbc.hive.base;

import java.util.List;

/**
 * The rows of getTypeInfo.
 */
public class TypeInfoCache extends CachedResult
{
  /**
   * Each Object[] in rows is one row of the getTypeInfo result.
   */
  public TypeInfoCache(List<Object[]> rows)
  {
    super(rows);
  }
}
