package com.welrovo.jdbc.hive.base;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.SQLException;
import java.sql.Struct;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;

/**
 * The driver's internal value types and the rules that map Java values and JDBC types onto them.
 * Internal types: 1 boolean, 2 bytes, 3 byte, 4 short, 5 int, 6 long, 7 float, 8 decimal,
 * 9 double, 10 string, 11 date, 12 time, 13 timestamp, 14 binary stream, 15 ascii stream,
 * 17 unicode stream, 18 character stream, 19 blob, 20 clob, 21 struct, 22 array; 0 none.
 */
public final class TypeConverter
{
  private TypeConverter()
  {
  }

  public static int internalTypeForSqlType(int sqlType)
  {
    switch (sqlType)
    {
      case Types.BIT:
      case Types.BOOLEAN:
        return 1;
      case Types.TINYINT:
        return 3;
      case Types.SMALLINT:
        return 4;
      case Types.INTEGER:
        return 5;
      case Types.BIGINT:
        return 6;
      case Types.REAL:
        return 7;
      case Types.FLOAT:
      case Types.DOUBLE:
        // JDBC FLOAT is double precision, so it maps to double like DOUBLE; only REAL maps to
        // float.
        return 9;
      case Types.NUMERIC:
      case Types.DECIMAL:
        return 8;
      case Types.CHAR:
      case Types.VARCHAR:
      case Types.LONGVARCHAR:
      case Types.NCHAR:
      case Types.NVARCHAR:
      case Types.LONGNVARCHAR:
        return 10;
      case Types.BINARY:
      case Types.VARBINARY:
      case Types.LONGVARBINARY:
        return 2;
      case Types.DATE:
        return 11;
      case Types.TIME:
        return 12;
      case Types.TIMESTAMP:
        return 13;
      case Types.BLOB:
        return 19;
      case Types.CLOB:
      case Types.NCLOB:
        return 20;
      case Types.SQLXML:
        // SQLXML is sent as a character stream.
        return 18;
      case Types.STRUCT:
        return 21;
      case Types.ARRAY:
        return 22;
      default:
        return 0;
    }
  }

  public static int internalTypeOf(Object x)
  {
    // null counts as a string.
    if (x == null || x instanceof String) return 10;
    if (x instanceof Boolean) return 1;
    if (x instanceof Byte) return 3;
    if (x instanceof Short) return 4;
    if (x instanceof Integer) return 5;
    if (x instanceof Long) return 6;
    if (x instanceof Float) return 7;
    if (x instanceof Double) return 9;
    // BigInteger is held as decimal.
    if (x instanceof BigDecimal || x instanceof BigInteger) return 8;
    if (x instanceof byte[]) return 2;
    if (x instanceof java.sql.Date) return 11;
    if (x instanceof Time) return 12;
    if (x instanceof Timestamp) return 13;
    if (x instanceof Blob) return 19;
    if (x instanceof Clob) return 20;
    if (x instanceof Struct) return 21;
    if (x instanceof Array) return 22;
    // Any InputStream counts as a binary stream and any Reader as a character stream.
    if (x instanceof InputStream) return 14;
    if (x instanceof Reader) return 18;
    return 0;
  }

  /**
   * The internal type a value set with setObject(x, targetSqlType) is sent as: that of the target
   * type, streams and LOBs keeping their own form; 0 when the value cannot become the target.
   */
  public static int internalTypeFor(Object x, int targetSqlType)
  {
    int target = internalTypeForSqlType(targetSqlType);
    if (x == null || target == 0)
    {
      // A null value takes the target's type. An unmapped target gives 0 for any value.
      return target;
    }
    int own = internalTypeOf(x);
    if (own == 0)
    {
      return 0;
    }
    boolean binary = own == 2 || own == 14 || own == 19;
    boolean numericTarget = target >= 3 && target <= 9 || target == 1;
    // Bytes, binary streams and blobs cannot become booleans, numbers (decimal included), dates,
    // times or timestamps.
    if (binary && (numericTarget || target == 11 || target == 12 || target == 13))
    {
      return 0;
    }
    // A stream aimed at text becomes an ascii stream (15), otherwise a binary stream (14). A
    // Reader stays a character stream whatever the target.
    if (x instanceof InputStream) return target == 10 ? 15 : 14;
    if (x instanceof Reader) return 18;
    // A Blob aimed at binary, or a Clob aimed at text, keeps its LOB type instead of the target's.
    if (x instanceof Blob && target == 2) return 19;
    if (x instanceof Clob && target == 10) return 20;
    return target;
  }

  /** Converts x to the given internal type (numbers and their text only; else x as it is). */
  static ConvertedValue convert(int internalType, ConversionContext context, Object x) throws SQLException
  {
    Object v = x;
    if (x != null && internalType == 8)
    {
      // Text is trimmed before parsing, so " 12.50 " gives 12.50. Text that does not parse makes
      // BigDecimal throw NumberFormatException.
      v = x instanceof BigDecimal ? x : new BigDecimal(x.toString().trim());
    }
    return new ConvertedValue(internalType, v, context);
  }

  /** A time of day read in the calendar's time zone (in the JVM's zone without a calendar). */
  public static Object toCalendarTime(Time x, Calendar cal, boolean keepDate)
  {
    if (x == null || cal == null)
    {
      return x;
    }
    // Wall-clock fields are read in the JVM's zone and set again in the calendar's zone. 10:00
    // read in a UTC+2 JVM with a UTC calendar gives 10:00 UTC, which is 12:00 local.
    Calendar local = Calendar.getInstance();
    local.setTime(x);
    // Cloned, so the caller's calendar is not changed.
    Calendar target = (Calendar) cal.clone();
    target.clear();
    if (keepDate)
    {
      target.set(local.get(Calendar.YEAR), local.get(Calendar.MONTH), local.get(Calendar.DAY_OF_MONTH));
    }
    else
    {
      // Without keepDate the date part is the epoch day, as java.sql.Time expects.
      target.set(1970, Calendar.JANUARY, 1);
    }
    target.set(Calendar.HOUR_OF_DAY, local.get(Calendar.HOUR_OF_DAY));
    target.set(Calendar.MINUTE, local.get(Calendar.MINUTE));
    target.set(Calendar.SECOND, local.get(Calendar.SECOND));
    target.set(Calendar.MILLISECOND, local.get(Calendar.MILLISECOND));
    return new Time(target.getTimeInMillis());
  }
}
