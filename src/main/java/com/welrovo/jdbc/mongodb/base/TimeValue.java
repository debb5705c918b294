/*
 * Holds an SQL TIME as a java.sql.Time reference, with isNull marking NULL, and converts it to
 * strings, seconds-only times and DateTimeValue objects. copyFrom, setObject, setTime,
 * applyPendingValue and readFrom fill the time field; writeTo and readFrom move it as a boolean
 * null flag followed, when not null, by the epoch milliseconds as a long. In getTime and
 * getDateTime, a jdbcType of TIMESTAMP, TIME or DATE picks the truncated or date-replaced form,
 * while -9999 and other types take the other branch.
 */
package com.welrovo.jdbc.mongodb.base;

import java.sql.SQLException;
import java.sql.Time;
import java.sql.Types;
import java.util.Calendar;

/** This class represents SQL TIME values.
  */
public class TimeValue
  extends BaseData
{
private static String footprint = "$Revision$";


  public TimeValue()
  {
    super();

    columnType = 12;
  }

  @Override
  public void copyFrom(BaseData obj) throws SQLException
  {
    super.copyFrom(obj);

    if (!isNull)
    {
      // From another TimeValue the Time reference is shared, not copied; any other source converts
      // through its own getTime with -9999 and the shared CalendarHolder exceptions.
      if (obj instanceof TimeValue)
        time = ((TimeValue)obj).time;
      else
        time = obj.getTime(-9999, CalendarHolder.exceptions);
    }

    // Whatever super.copyFrom left in columnType is overwritten, so this object keeps the same
    // column type after every copy.
    columnType = 12;
  }

  @Override
  protected void applyPendingValue() throws SQLException
  {
    java.sql.Time param;

    // The first pending value must be a java.sql.Time or null, and is stored by reference.
    param = (java.sql.Time)pendingValues[0];

    isNull = (param == null);

    time = param;
  }

  @Override
  public void setNull(int val) throws SQLException
  {
    if (!isValidType(val))
      throw new SQLException("It is a development-time error to specify this type to 'setNull' on this BaseData object.", "HY000");

    isNull = true;
    columnType = val;

    time = null;
    isdataChanged = false;
    pendingValues = null;
  }

  @Override
  public void clear()
  {
    isNull = true;

    time = null;
    isdataChanged = false;
    pendingValues = null;
  }

  @Override
  public void setObject(int jdbcType, Object value) throws SQLException
  {
    columnType = jdbcType;
    isdataChanged = false;
    pendingValues = null;

    if (value == null)
    {
      isNull = true;

      time = null;
    }
    else
    {
      isNull = false;

      time = (java.sql.Time)value;
    }
  }

  @Override
  public void setTime(java.sql.Time val) throws SQLException
  {
    // setTime always sets column type 12, unlike setObject, which takes the caller's type.
    columnType = 12;
    isdataChanged = false;
    pendingValues = null;

    if (val == null)
    {
      isNull = true;

      time = null;
    }
    else
    {
      isNull = false;

      time = val;
    }
  }

  @Override
  public Object getObject() throws SQLException
  {
    if (isNull)
      return null;

    return time;
  }

  @Override
  public String getString(int maxbytes, BaseExceptions exceptions) throws SQLException
  {
    if (isNull)
      return null;

    String string;

    // Time.toString yields hh:mm:ss, so the limit only cuts when maxbytes is below 8; 13:45:10
    // with maxbytes 5 becomes "13:45".
    string = time.toString();

    if (maxbytes != -1 && string.length() > maxbytes)
      string = string.substring(0, maxbytes);

    return string;
  }

  @Override
  public Time getTime() throws SQLException
  {
    return time;
  }

  @Override
  public Time getTime(int jdbcType, BaseExceptions exceptions) throws SQLException
  {
    // For TIMESTAMP, TIME or DATE a new Time is built from hours, minutes and seconds, which drops
    // milliseconds; -9999 and any other type return the stored reference.
    if (!isNull && jdbcType != -9999 && (jdbcType == Types.TIMESTAMP || jdbcType == Types.TIME || jdbcType == Types.DATE))
    {
      Time truncTime;

      truncTime = time;

      return new Time(truncTime.getHours(), truncTime.getMinutes(), truncTime.getSeconds());
    }
    else
    {
      if (isNull)
        return null;

      return time;
    }
  }

  @Override
  public Time getTime(int jdbcType, Calendar cal, BaseExceptions exceptions) throws SQLException
  {
    if (isNull)
      return null;

    return adjustTime(time, cal, false);
  }

  @Override
  public DateTimeValue getDateTime(int jdbcType, BaseExceptions exceptions) throws SQLException
  {
    if (!isNull && jdbcType != -9999 && (jdbcType == Types.TIMESTAMP || jdbcType == Types.TIME || jdbcType == Types.DATE))
    {
      Calendar calendar;

      calendar = Calendar.getInstance();
      calendar.setTime(time);

      // Compatibility level 2 places the stored time of day on today's date; any other level uses
      // 1970-01-01, so 13:45:10 becomes 1970-01-01 13:45:10 in the default time zone.
      if (CalendarHolder.getJdbcCompatibility() == 2)
      {
        java.sql.Date tmpNow;

        tmpNow = new java.sql.Date(System.currentTimeMillis());

        calendar.set(Calendar.YEAR, tmpNow.getYear() + 1900);
        calendar.set(Calendar.MONTH, tmpNow.getMonth());
        calendar.set(Calendar.DAY_OF_MONTH, tmpNow.getDate());
      }
      else
      {
        calendar.set(Calendar.YEAR, 1970);
        calendar.set(Calendar.MONTH, 0);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
      }

      return new DateTimeValue(calendar, 0);
    }
    else
    {
      if (isNull)
        return null;

      try
      {
        Object retval = null;
        Calendar calendar;

        // Other jdbcTypes, -9999 included, always use 1970-01-01, whatever the compatibility
        // level.
        calendar = Calendar.getInstance();
        calendar.setTime(time);

        calendar.set(Calendar.YEAR, 1970);
        calendar.set(Calendar.MONTH, 0);
        calendar.set(Calendar.DAY_OF_MONTH, 1);

        return new DateTimeValue(calendar, 0);
      }
      catch(Exception serverException)
      {
        if (serverException instanceof SQLException)
          throw (SQLException)serverException;

        throw exceptions.createException(6024);
      }
    }
  }

  @Override
  public DateTimeValue getDateTime(int jdbcType, Calendar cal, BaseExceptions exceptions) throws SQLException
  {
    if (isNull)
      return null;

    BaseData tmpValue;
    java.sql.Time tmpTime;

    // The calendar-adjusted time is wrapped in a new object from the shared factory and fed back
    // through the two-argument getDateTime, so the same date rules apply to it.
    tmpTime = adjustTime(time, cal, false);

    tmpValue = CalendarHolder.dataFactory.create(12, DefaultTypeDescriptor.DEFAULT, tmpTime);

    return tmpValue.getDateTime(jdbcType, exceptions);
  }

  @Override
  public void writeTo(DataWriter writer) throws SQLException
  {
    // The null flag comes first so readFrom knows whether a long follows.
    writer.writeBoolean(isNull);
    if (!isNull)
      writer.writeLong(time.getTime());
  }

  @Override
  public void readFrom(DataReader reader) throws SQLException
  {
    isNull = reader.readBoolean();
    if (!isNull)
    {
      long tmpTS;

      tmpTS = reader.readLong();

      // The milliseconds rebuild a new Time, so the object does not share it with the reader.
      time = new java.sql.Time(tmpTS);
    }

    isdataChanged = false;
    pendingValues = null;
  }


  // |  |  Private Instance Variables  |  |

  private java.sql.Time time;
}
