package com.welrovo.jdbc.greenplum.base;

import java.sql.SQLException;

/**
 * Greenplum's name for the PostgreSQL drivers' message texts.
 */
public class BaseMessages extends com.welrovo.jdbc.postgresql.base.BaseMessages
{
  /**
   * baseName is passed to the PostgreSQL message texts unchanged.
   */
  public BaseMessages(String baseName) throws SQLException
  {
    super(baseName);
  }
}
