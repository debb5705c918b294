/*
 * Gives the PostgreSQL exception builder a Greenplum name; both constructors pass their arguments
 * to the superclass and can throw SQLException from it.
 */
package com.welrovo.jdbc.greenplum.base;

import java.sql.SQLException;

/**
 * Greenplum's name for the PostgreSQL drivers' exception builder.
 */
public class BaseExceptions extends com.welrovo.jdbc.postgresql.base.BaseExceptions
{
  public BaseExceptions(String baseName) throws SQLException
  {
    super(baseName);
  }

  public BaseExceptions(BaseMessages messages, boolean returnVendorCode) throws SQLException
  {
    super(messages, returnVendorCode);
  }
}
