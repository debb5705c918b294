/*
 * Adds only the NClob marker to BaseClob; the characters and the connection are kept exactly as
 * BaseClob keeps them.
 */
package com.welrovo.jdbc.hive.base;

import java.sql.NClob;
import java.sql.SQLException;

/**
 * A national-character clob of a connection.
 */
public class BaseNClob extends BaseClob implements NClob
{
  private static final long serialVersionUID = 1L;

  public BaseNClob(char[] chars, BaseConnection connection, BaseExceptions exceptions) throws SQLException
  {
    super(chars, connection, exceptions);
  }
}
