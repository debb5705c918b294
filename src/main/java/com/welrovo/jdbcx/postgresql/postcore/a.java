package com.welrovo.jdbcx.postgresql.postcore;

import com.welrovo.jdbcx.postgresql.base.BaseDataSource;

/**
 * The data source base of the PostgreSQL protocol drivers; connections come from the
 * PostgreSQL driver.
 */
public abstract class a extends BaseDataSource
{
  private static final long serialVersionUID = 1L;

  @Override
  protected String getDriverClassName()
  {
    return "com.welrovo.jdbc.postgresql.PostgreSQLDriver";
  }

  @Override
  protected String getDriverRootName()
  {
    return "postgresql";
  }
}
