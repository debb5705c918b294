package com.welrovo.jdbcx.hive.honeycomb;

import com.welrovo.jdbcx.hive.base.BaseDataSource;

/**
 * Data source of the Hive part: its URLs start jdbc:welrovo:hive://.
 */
public abstract class HiveBaseDataSource extends BaseDataSource
{
  private static final long serialVersionUID = 1L;

  protected String getDriverRootName()
  {
    return "hive";
  }
}
