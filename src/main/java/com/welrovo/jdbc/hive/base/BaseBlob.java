package com.welrovo.jdbc.hive.base;

import java.sql.SQLException;

import javax.sql.rowset.serial.SerialBlob;

/**
 * A blob of a connection: a parameter set with a blob of its own connection is sent as it is;
 * one of another connection is read as a stream.
 */
public class BaseBlob extends SerialBlob
{
  private static final long serialVersionUID = 1L;
  /**
   * Transient, so it is not serialized and is null after deserialization.
   */
  public final transient BaseConnection connection;

  public BaseBlob(byte[] bytes, BaseConnection connection, BaseExceptions exceptions) throws SQLException
  {
    super(bytes);
    this.connection = connection;
  }

  public BaseBlob(DetachedBlob detached, BaseConnection connection, BaseExceptions exceptions) throws SQLException
  {
    // Copies all of the detached blob's bytes. The length is cast to int.
    this(detached.getBytes(1, (int) detached.length()), connection, exceptions);
  }
}
