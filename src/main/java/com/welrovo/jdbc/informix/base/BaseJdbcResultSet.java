/*
 * Wraps the engine's BaseResultSet as a forward-only, read-only JDBC ResultSet. next moves the
 * engine cursor and tracks the row count, the after-last state and the optional maxRows cap. Every
 * getter goes through value, which checks that the set is open, that a row is current and that the
 * index is valid. It then asks the engine for that column as a TypeConstants kind and records
 * wasNull. Primitive getters turn null into 0 or false, and getObject with a class returns null.
 * close closes the engine result and tells the statement.
 */
package com.welrovo.jdbc.informix.base;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;

/**
 * The JDBC ResultSet (forward only, read only) over the engine's result set: each getter asks the
 * engine for the column's value as the kind it wants and converts it.
 */
public class BaseJdbcResultSet extends BaseResultSetDefaults
{
  private final BaseJdbcStatement statement;
  private final BaseResultSet impl;
  private final ColumnList columns;
  private final BaseExceptions exceptions;
  /**
   * Zero or less means no row limit.
   */
  private final int maxRows;
  /**
   * Counts rows reached so far; 0 means before the first row.
   */
  private int row;
  /**
   * Set when the cursor runs out or hits maxRows; after that, next always returns false.
   */
  private boolean afterLast;
  private boolean closed;
  private boolean wasNull;

  BaseJdbcResultSet (BaseJdbcStatement statement, BaseResultSet impl, ColumnList columns, int maxRows)
  {
    this.statement = statement;
    this.impl = impl;
    // A null column list becomes an empty one, so every column index is then rejected.
    this.columns = columns == null ? new ColumnList () : columns;
    this.exceptions = statement.conn.exceptions;
    this.maxRows = maxRows;
  }

  private void checkOpen () throws SQLException
  {
    if (closed)
      throw exceptions.getException (BaseLocalMessages.ERR_CLOSED);
  }

  private ColumnValue value (int column, int kind) throws SQLException
  {
    checkOpen ();
    // No current row is reported with SQLState 24000, both before the first next and after the
    // end.
    if (row == 0 || afterLast)
      throw exceptions.getExceptionWithArgs (BaseLocalMessages.ERR_NO_ROW, new String[] {"The result set has no current row."}, "24000");
    if (column < 1 || column > columns.count (0))
      throw exceptions.getExceptionWithArgs (BaseLocalMessages.ERR_BAD_INDEX, new String[] {"Invalid column index " + column + "."}, "07009");
    ColumnValue v = impl.getValue (column, kind);
    // Every successful read updates wasNull, and a missing value counts as SQL NULL.
    wasNull = v == null || v.isNull ();
    return v;
  }

  @Override
  public boolean next () throws SQLException
  {
    checkOpen ();
    // With maxRows 2, the third call stops here without asking the engine for another row.
    if (afterLast || (maxRows > 0 && row >= maxRows))
    {
      afterLast = true;
      return false;
    }
    // The statement's current fetch size goes to the engine on each call.
    if (impl.next (statement.getFetchSize ()))
    {
      row++;
      return true;
    }
    afterLast = true;
    return false;
  }

  @Override
  public void close () throws SQLException
  {
    // Repeat calls return early, so the engine and the statement are each told only once.
    if (closed)
      return;
    closed = true;
    impl.close ();
    statement.resultSetClosed (this);
  }

  @Override public boolean isClosed () throws SQLException { return closed; }
  @Override public boolean wasNull () throws SQLException { return wasNull; }
  /**
   * Returns 0 once past the end, even though row still holds the count.
   */
  @Override public int getRow () throws SQLException { return afterLast ? 0 : row; }
  @Override public boolean isBeforeFirst () throws SQLException { return row == 0 && !afterLast; }
  /**
   * An empty result never reports after-last, because row stays 0.
   */
  @Override public boolean isAfterLast () throws SQLException { return afterLast && row > 0; }
  @Override public boolean isFirst () throws SQLException { return row == 1 && !afterLast; }
  @Override public int getType () throws SQLException { return impl.getCursorType (); }
  @Override public int getConcurrency () throws SQLException { return ResultSet.CONCUR_READ_ONLY; }
  @Override public int getHoldability () throws SQLException { return impl.getCursorHoldability (); }
  @Override public int getFetchDirection () throws SQLException { return ResultSet.FETCH_FORWARD; }
  @Override public void setFetchDirection (int d) throws SQLException { if (d != ResultSet.FETCH_FORWARD) throw exceptions.unsupported ("fetch direction " + d); }
  @Override public void setFetchSize (int rows) throws SQLException { impl.setFetchSize (rows); }
  @Override public int getFetchSize () throws SQLException { return statement.getFetchSize (); }
  @Override public Statement getStatement () throws SQLException { return statement; }
  @Override public SQLWarning getWarnings () throws SQLException { return null; }
  @Override public void clearWarnings () throws SQLException { }
  @Override public String getCursorName () throws SQLException { throw exceptions.unsupported ("getCursorName"); }

  @Override
  public ResultSetMetaData getMetaData () throws SQLException
  {
    checkOpen ();
    return new BaseResultSetMetaData (columns);
  }

  @Override
  public int findColumn (String label) throws SQLException
  {
    checkOpen ();
    int i = columns.findColumn (label);
    if (i == 0)
      throw exceptions.getExceptionWithArgs (BaseLocalMessages.ERR_BAD_INDEX, new String[] {"No column " + label + "."}, "42S22");
    return i;
  }

  @Override public String getString (int i) throws SQLException { return value (i, TypeConstants.STRING).getString (-1, exceptions); }
  @Override public String getNString (int i) throws SQLException { return getString (i); }
  /**
   * Primitive getters return false or 0 for SQL NULL and do not convert the null value.
   */
  @Override public boolean getBoolean (int i) throws SQLException { ColumnValue v = value (i, TypeConstants.BOOLEAN); return !wasNull && v.getBoolean (exceptions); }
  @Override public byte getByte (int i) throws SQLException { ColumnValue v = value (i, TypeConstants.BYTE); return wasNull ? 0 : v.getByte (exceptions); }
  @Override public short getShort (int i) throws SQLException { ColumnValue v = value (i, TypeConstants.SHORT); return wasNull ? 0 : v.getShort (exceptions); }
  @Override public int getInt (int i) throws SQLException { ColumnValue v = value (i, TypeConstants.INT); return wasNull ? 0 : v.getInt (exceptions); }
  @Override public long getLong (int i) throws SQLException { ColumnValue v = value (i, TypeConstants.LONG); return wasNull ? 0 : v.getLong (exceptions); }
  @Override public float getFloat (int i) throws SQLException { ColumnValue v = value (i, TypeConstants.FLOAT); return wasNull ? 0 : v.getFloat (exceptions); }
  @Override public double getDouble (int i) throws SQLException { ColumnValue v = value (i, TypeConstants.DOUBLE); return wasNull ? 0 : v.getDouble (exceptions); }
  @Override public BigDecimal getBigDecimal (int i) throws SQLException { return value (i, TypeConstants.BIGDECIMAL).getBigDecimal (exceptions); }
  @Override public BigDecimal getBigDecimal (int i, int scale) throws SQLException
  {
    BigDecimal d = getBigDecimal (i);
    // Rounds half up, so 1.235 at scale 2 becomes 1.24.
    return d == null ? null : d.setScale (scale, java.math.RoundingMode.HALF_UP);
  }
  @Override public byte[] getBytes (int i) throws SQLException { return value (i, TypeConstants.BYTES).getBytes (-1, exceptions); }
  @Override public Date getDate (int i) throws SQLException { return value (i, TypeConstants.DATE).getDate (exceptions); }
  /**
   * The Calendar versions rebuild the same wall-clock fields in the calendar's zone.
   */
  @Override public Date getDate (int i, java.util.Calendar cal) throws SQLException { Date d = getDate (i); return d == null || cal == null ? d : new Date (inZone (d, cal)); }
  @Override public Time getTime (int i) throws SQLException { return value (i, TypeConstants.TIME).getTime (exceptions); }
  @Override public Time getTime (int i, java.util.Calendar cal) throws SQLException { Time t = getTime (i); return t == null || cal == null ? t : new Time (inZone (t, cal)); }
  @Override public Timestamp getTimestamp (int i) throws SQLException { return value (i, TypeConstants.TIMESTAMP).getTimestamp (exceptions); }
  @Override public Timestamp getTimestamp (int i, java.util.Calendar cal) throws SQLException
  {
    Timestamp t = getTimestamp (i);
    if (t == null || cal == null)
      return t;
    Timestamp r = new Timestamp (inZone (t, cal));
    // inZone keeps only milliseconds, so the nanoseconds are copied back.
    r.setNanos (t.getNanos ());
    return r;
  }

  /**
   * Reads the value's date and time fields in the default zone, then sets those same fields in a
   * clone of cal. A 10:00 value therefore comes back as the instant of 10:00 in cal's zone.
   */
  private static long inZone (java.util.Date d, java.util.Calendar cal)
  {
    java.util.Calendar local = java.util.Calendar.getInstance ();
    local.setTime (d);
    // The clone leaves the caller's calendar unchanged.
    java.util.Calendar c = (java.util.Calendar) cal.clone ();
    c.clear ();
    // The era is copied so that years before year 1 keep their sign.
    c.set (java.util.Calendar.ERA, local.get (java.util.Calendar.ERA));
    c.set (local.get (java.util.Calendar.YEAR), local.get (java.util.Calendar.MONTH), local.get (java.util.Calendar.DAY_OF_MONTH),
           local.get (java.util.Calendar.HOUR_OF_DAY), local.get (java.util.Calendar.MINUTE), local.get (java.util.Calendar.SECOND));
    c.set (java.util.Calendar.MILLISECOND, local.get (java.util.Calendar.MILLISECOND));
    return c.getTimeInMillis ();
  }
  @Override public Object getObject (int i) throws SQLException { return value (i, TypeConstants.OBJECT).getJavaObject (exceptions); }
  @Override public InputStream getBinaryStream (int i) throws SQLException { return value (i, TypeConstants.BINARYSTREAM).getBinaryStream (-1, statement.conn, exceptions); }
  @Override public InputStream getAsciiStream (int i) throws SQLException { return value (i, TypeConstants.ASCIISTREAM).getAsciiStream (-1, statement.conn, exceptions); }
  @Override public Reader getCharacterStream (int i) throws SQLException { return value (i, TypeConstants.CHARACTERSTREAM).getCharacterStream (-1, statement.conn, exceptions); }
  @Override public Reader getNCharacterStream (int i) throws SQLException { return getCharacterStream (i); }

  @Override
  public <T> T getObject (int i, Class<T> type) throws SQLException
  {
    Object o;
    if (type == String.class) o = getString (i);
    else if (type == Integer.class) o = getInt (i);
    else if (type == Long.class) o = getLong (i);
    else if (type == Short.class) o = getShort (i);
    else if (type == Double.class) o = getDouble (i);
    else if (type == Float.class) o = getFloat (i);
    else if (type == Boolean.class) o = getBoolean (i);
    else if (type == BigDecimal.class) o = getBigDecimal (i);
    else if (type == Date.class) o = getDate (i);
    else if (type == Time.class) o = getTime (i);
    else if (type == Timestamp.class) o = getTimestamp (i);
    else if (type == byte[].class) o = getBytes (i);
    else if (type == Blob.class) o = getBlob (i);
    else if (type == Clob.class) o = getClob (i);
    else o = getObject (i);
    // Null checks happen before the cast, so getObject(i, Integer.class) on NULL gives null rather
    // than 0. A value that is not of the given type throws ClassCastException.
    return wasNull ? null : type.cast (o);
  }

  @Override
  public Blob getBlob (int i) throws SQLException
  {
    ColumnValue v = value (i, TypeConstants.BLOB);
    if (wasNull)
      return null;
    // An engine value that is already a Blob is returned as it is; otherwise its bytes are copied
    // into a SerialBlob.
    if (v.getObject () instanceof Blob)
      return (Blob) v.getObject ();
    return new javax.sql.rowset.serial.SerialBlob (v.getBytes (-1, exceptions));
  }

  @Override
  public Clob getClob (int i) throws SQLException
  {
    ColumnValue v = value (i, TypeConstants.CLOB);
    if (wasNull)
      return null;
    // A value that is not a Clob is read as a whole string and copied into a SerialClob.
    if (v.getObject () instanceof Clob)
      return (Clob) v.getObject ();
    return new javax.sql.rowset.serial.SerialClob (v.getString (-1, exceptions).toCharArray ());
  }

  @Override
  public boolean isWrapperFor (Class<?> iface) throws SQLException
  {
    return iface.isInstance (this);
  }

  @Override
  public <T> T unwrap (Class<T> iface) throws SQLException
  {
    if (iface.isInstance (this))
      return iface.cast (this);
    // Unwrapping to any type this object does not implement fails with a not-supported error.
    throw exceptions.unsupported ("unwrap to " + iface.getName ());
  }
}
