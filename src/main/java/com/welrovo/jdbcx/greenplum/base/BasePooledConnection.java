package com.welrovo.jdbcx.greenplum.base;

import java.sql.Connection;

/**
 * A pooled Greenplum connection, kept as the PostgreSQL data sources keep theirs.
 */
public class BasePooledConnection extends com.welrovo.jdbcx.postgresql.base.BasePooledConnection
{
  public BasePooledConnection(Connection physical)
  {
    super(physical);
  }
}
