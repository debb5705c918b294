package com.welrovo.jdbcx.greenplum.base;

import java.sql.Connection;

/**
 * The handle a pooled Greenplum connection hands out, as for the PostgreSQL data sources.
 */
public class BaseConnectionWrapper extends com.welrovo.jdbcx.postgresql.base.BaseConnectionWrapper
{
  public BaseConnectionWrapper(BasePooledConnection pooledConnection, Connection physical)
  {
    super(pooledConnection, physical);
  }
}
