package com.welrovo.jdbc.hive.base;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;

/**
 * One parameter of a prepared statement: its value, the internal type it is held as (see
 * TypeConverter), the JDBC type it was set as (sqlType), and whether it was set at all.
 */
public class ParameterValue
{
  public int sqlType;
  /**
   * -1 means no scale was given; clear restores it.
   */
  public int scale = -1;
  public String typeName;
  int internalType;
  Object value;
  boolean isSet;

  ParameterValue()
  {
  }

  ParameterValue(ParameterValue other)
  {
    this.sqlType = other.sqlType;
    this.scale = other.scale;
    this.typeName = other.typeName;
    this.internalType = other.internalType;
    // The value object itself is shared, not copied.
    this.value = other.value;
    this.isSet = other.isSet;
  }

  public void setValue(int internalType, Object x)
  {
    this.internalType = internalType;
    this.value = x;
    this.isSet = true;
  }

  /**
   * The codes are TypeConverter's internal types: 1 boolean, 3 byte, 4 short, 5 int, 6 long, 7
   * float, 9 double.
   */
  public void setBoolean(boolean x) { setValue(1, Boolean.valueOf(x)); }
  public void setByte(byte x) { setValue(3, Byte.valueOf(x)); }
  public void setShort(short x) { setValue(4, Short.valueOf(x)); }
  public void setInt(int x) { setValue(5, Integer.valueOf(x)); }
  public void setLong(long x) { setValue(6, Long.valueOf(x)); }
  public void setFloat(float x) { setValue(7, Float.valueOf(x)); }
  public void setDouble(double x) { setValue(9, Double.valueOf(x)); }

  /** Sets the value of a STRUCT or ARRAY parameter (its attributes or elements). */
  public void setStructuredValue(Object x)
  {
    // STRUCT gives internal type 21; any other sqlType gives 22.
    setValue(sqlType == Types.STRUCT ? 21 : 22, x);
  }

  public Object getValue()
  {
    return value;
  }

  void clear()
  {
    value = null;
    // clear leaves sqlType and internalType as they were.
    isSet = false;
    scale = -1;
    typeName = null;
  }

  /**
   * The value as an SQL literal: NULL, numbers and booleans as they are, text quoted with inner
   * quotes doubled, bytes as X'..', dates, times and timestamps as typed literals; streams are read.
   * A maxLength other than -1 cuts text literals to that many characters.
   */
  public String format(int maxLength, BaseExceptions exceptions) throws SQLException
  {
    Object v = value;
    // Streams are read whole first, and the result is then formatted like any other value.
    if (v instanceof WrappedReader) v = ((WrappedReader) v).readAll();
    if (v instanceof WrappedInputStream) v = ((WrappedInputStream) v).readAll();
    if (v == null) return "NULL";
    if (v instanceof Boolean) return ((Boolean) v).booleanValue() ? "TRUE" : "FALSE";
    // toPlainString avoids exponent form, so 1E+3 is written 1000.
    if (v instanceof BigDecimal) return ((BigDecimal) v).toPlainString();
    if (v instanceof Number) return v.toString();
    if (v instanceof byte[])
    {
      StringBuilder sb = new StringBuilder("X'");
      // Each byte becomes two upper-case hex digits: bytes 0x0A and 0xFF give X'0AFF'.
      for (byte b : (byte[]) v) sb.append(String.format("%02X", b & 0xFF));
      return sb.append('\'').toString();
    }
    if (v instanceof java.sql.Date) return "DATE '" + v + "'";
    if (v instanceof Time) return "TIME '" + v + "'";
    if (v instanceof Timestamp || v instanceof CalendarTimestamp) return "TIMESTAMP '" + v + "'";
    String s = v.toString();
    // The text is cut before quotes are doubled, so the literal can exceed maxLength. With
    // maxLength 3, it's is cut to it' and written 'it'''.
    if (maxLength != -1 && s.length() > maxLength) s = s.substring(0, maxLength);
    return "'" + s.replace("'", "''") + "'";
  }
}
