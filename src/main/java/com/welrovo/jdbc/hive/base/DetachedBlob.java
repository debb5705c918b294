package com.welrovo.jdbc.hive.base;

import java.sql.SQLException;

import javax.sql.rowset.serial.SerialBlob;

/**
 * A blob held in memory, belonging to no connection (as made by Connection.createBlob before it
 * is bound to one).
 */
public class DetachedBlob extends SerialBlob
{
  private static final long serialVersionUID = 1L;

  public DetachedBlob(byte[] bytes) throws SQLException
  {
    // SerialBlob keeps its own copy of the bytes, so later changes to the array do not reach the
    // blob.
    super(bytes);
  }
}
