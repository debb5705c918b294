/*
 * Supplies default behaviour for the engine side of a result set. A subclass supplies fetchRow and
 * getColumnValue, and next and getValue pass through to them. attachStatement must come first,
 * since the refusing defaults build their exceptions from the statement's BaseExceptions and would
 * otherwise dereference null. close, detachCursor and setFetchSize do nothing here, and the cursor
 * reports forward-only and close-at-commit.
 */
package com.welrovo.jdbc.informix.base;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The engine's side of a result set: it moves to the next row (next, or fetchRow) and gives the
 * value of a column of that row (getValue, or getColumnValue) as a ColumnValue, asked as a kind
 * of TypeConstants.
 */
public abstract class BaseResultSet
{
  protected BaseStatement statement;
  protected BaseExceptions exceptions;

  public void attachStatement (BaseStatement statement)
  {
    this.statement = statement;
    this.exceptions = statement.getExceptions ();
  }

  /**
   * Sets the fetch size before the fetch so that a subclass overriding setFetchSize has it when
   * fetchRow(1) runs.
   */
  public boolean next (int fetchSize) throws SQLException
  {
    setFetchSize (fetchSize);
    return fetchRow (1);
  }

  public ColumnValue getValue (int columnNumber, int type) throws SQLException
  {
    return getColumnValue (columnNumber, type);
  }

  public boolean fetchRow (int direction) throws SQLException
  {
    throw exceptions.unsupported ("fetchRow");
  }

  public ColumnValue getColumnValue (int columnIndex, int type) throws SQLException
  {
    throw exceptions.unsupported ("getColumnValue");
  }

  public void close () throws SQLException
  {
  }

  public void detachCursor () throws SQLException
  {
  }

  public int getCursorType ()
  {
    return ResultSet.TYPE_FORWARD_ONLY;
  }

  public int getCursorHoldability ()
  {
    return ResultSet.CLOSE_CURSORS_AT_COMMIT;
  }

  public void setFetchSize (int rows)
  {
  }

  /**
   * The four locator methods refuse until a subclass overrides them, whatever file or LOB is
   * passed.
   */
  public void writeBlobLocator (RandomAccessFile raf, BaseBlob lobObject) throws SQLException, IOException
  {
    throw exceptions.unsupported ("writeBlobLocator");
  }

  public BaseBlob readBlobLocator (RandomAccessFile raf) throws SQLException, IOException
  {
    throw exceptions.unsupported ("readBlobLocator");
  }

  public void writeClobLocator (RandomAccessFile raf, BaseClob lobObject) throws SQLException, IOException
  {
    throw exceptions.unsupported ("writeClobLocator");
  }

  public BaseClob readClobLocator (RandomAccessFile raf) throws SQLException, IOException
  {
    throw exceptions.unsupported ("readClobLocator");
  }
}
