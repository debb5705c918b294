package com.welrovo.jdbc.hive.base;

import java.sql.SQLException;

import javax.sql.rowset.serial.SerialClob;

/**
 * A clob held in memory, belonging to no connection.
 */
public class DetachedClob extends SerialClob
{
  private static final long serialVersionUID = 1L;

  /**
   * Readable without any connection, because SerialClob keeps the characters in memory.
   */
  public DetachedClob(char[] chars) throws SQLException
  {
    super(chars);
  }
}
