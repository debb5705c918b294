package com.welrovo.jdbcspy.hive;

import java.sql.Connection;

/**
 * Logs each call on a connection (and on the statements and result sets it hands out) to the spy
 * logger; the logging wrapper is the PostgreSQL part's.
 */
public class SpyConnection extends com.welrovo.jdbcspy.postgresql.SpyConnection
{
  /**
   * Only passes the target and logger on; all logging is done by the superclass.
   */
  public SpyConnection(Connection target, SpyLogger spyLogger)
  {
    super(target, spyLogger);
  }
}
