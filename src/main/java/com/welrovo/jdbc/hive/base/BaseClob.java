package com.welrovo.jdbc.hive.base;

import java.sql.SQLException;

import javax.sql.rowset.serial.SerialClob;

/**
 * A clob of a connection: a parameter set with a clob of its own connection is sent as it is;
 * one of another connection is read as a character stream.
 */
public class BaseClob extends SerialClob
{
  private static final long serialVersionUID = 1L;
  /**
   * Transient, so it is not serialized and is null after deserialization.
   */
  public final transient BaseConnection connection;

  public BaseClob(char[] chars, BaseConnection connection, BaseExceptions exceptions) throws SQLException
  {
    super(chars);
    this.connection = connection;
  }

  public BaseClob(DetachedClob detached, BaseConnection connection, BaseExceptions exceptions) throws SQLException
  {
    // Copies the whole detached clob's text. The length is cast to int.
    this(detached.getSubString(1, (int) detached.length()).toCharArray(), connection, exceptions);
  }
}
