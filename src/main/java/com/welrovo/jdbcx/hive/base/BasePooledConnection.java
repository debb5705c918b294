package com.welrovo.jdbcx.hive.base;

import java.sql.Connection;

/**
 * Pooled connection over one physical connection; the pooling logic is the PostgreSQL part's.
 */
public class BasePooledConnection extends com.welrovo.jdbcx.postgresql.base.BasePooledConnection
{
  public BasePooledConnection(Connection physical)
  {
    super(physical);
  }
}
