/*
 * Holds a date/time value as a raw byte array that subclasses decode through getDateTimeValue, and
 * serves it as bytes, streams, strings, times or DateTimeValue objects. The timestampMode flag,
 * which subclasses set, decides whether getObject, the string getters and the calendar getDateTime
 * treat the value as a full timestamp or as a time of day. The setters, setNull, clear, readFrom,
 * copyFrom and applyPendingValue write the shared bytes and isNull fields. Getters taking a
 * BaseExceptions return null for NULL, rethrow any SQLException and turn other exceptions into
 * exceptions.createException(6024); writeTo and readFrom share an int length prefix, with -1
 * meaning NULL.
 */
package com.welrovo.jdbc.mongodb.base;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.sql.SQLException;
import java.sql.Time;
import java.util.Calendar;

import com.welrovo.jdbc.mongodb.util.CharsetConverter;

/** This class serves as the base class for the data values representing
  * 'datetime' data types.
  */
public abstract class BinaryDateTimeValue
extends BaseData
{

  private static String footprint = "$Revision$";


  // |  |  Instance Variables  |  |

  /** Internal buffer for this data item's data.
    */
  protected byte[] bytes;

  /** Determines if we're supposed to wrap InputStream objects returned
    * to users.
    */
  private boolean wrapStreams = true;

  /**
   * Determines whether this object yields timestamp values rather than
   * time values.
   */
  protected boolean timestampMode;


  /** Specify whether InputStream objects returned to the user are
    * supposed to be wrapped.
    */
  @Override
  public void setWrapStreams(boolean val)
  {
    // When false, both getBinaryStream methods return the bare ByteArrayInputStream, with no
    // tracking wrapper and no read limit.
    wrapStreams = val;
  }

  @Override
  public void copyFrom(BaseData obj) throws SQLException
  {
    super.copyFrom(obj);

    // isNull is tested after super.copyFrom, so it reflects the source; a NULL source leaves bytes
    // untouched, and a non-null source of another class throws an SQLException with state HY000.
    if (!isNull)
    {
      if (!(obj instanceof BinaryDateTimeValue))
        throw new SQLException("It is a development-time error to call 'populate' with this BaseData object.", "HY000");

      // The array is copied, so this object does not share it with the source object.
      bytes = ((BinaryDateTimeValue)obj).bytes.clone();
    }
  }

  @Override
  protected void applyPendingValue() throws SQLException
  {
    byte[] param;

    // The first pending value must be a byte[] or null and is kept by reference, not copied.
    param = (byte[])pendingValues[0];

    isNull = (param == null);

    bytes = param;
  }

  @Override
  public void setNull(int val) throws SQLException
  {
    // An invalid type throws before any field changes.
    if (!isValidType(val))
      throw new SQLException("It is a development-time error to specify this type to 'setNull' on this BaseData object.", "HY000");

    isNull = true;
    columnType = val;

    bytes = null;
    isdataChanged = false;
    pendingValues = null;
  }

  @Override
  public void clear()
  {
    isNull = true;

    bytes = null;
    isdataChanged = false;
    pendingValues = null;
  }


  // |  |   Get/Set  |  |

  @Override
  public void setBytes(byte[] data, int offset, int length, boolean signed, int jdbcType)
  {
    // The whole array is stored without copying; offset, length and signed are not read, so the
    // array is taken to hold exactly the value's bytes.
    columnType = jdbcType;
    isdataChanged = false;
    pendingValues = null;

    if (data == null)
    {
      isNull = true;

      bytes = null;
    }
    else
    {
      isNull = false;

      bytes = data;
    }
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

      bytes = null;
    }
    else
    {
      isNull = false;

      // A non-null value must be a byte[] or the cast throws ClassCastException.
      bytes = (byte[])value;
    }
  }

  @Override
  public void setBytes(byte[] bytes, int length, int offset) throws SQLException
  {
    setObject(offset, bytes);
  }

  @Override
  public Object getObject() throws SQLException
  {
    if (isNull)
      return null;

    // In timestamp mode the decoded DateTimeValue is returned; otherwise a java.sql.Time holding
    // only its hours, minutes and seconds.
    return (timestampMode? getDateTimeValue() : (Object)getTimeValue());
  }

  @Override
  public byte[] getBytes() throws SQLException
  {
    // The internal array is returned as is, so writes into it change this object's value.
    return bytes;
  }

  @Override
  public byte[] getBytes(int maxbytes, CharsetConverter converter, BaseExceptions exceptions) throws SQLException
  {
    if (isNull)
      return null;

    try
    {
      byte[] bArray;

      bArray = bytes;

      // A maxbytes of -1 means no limit; a 10-byte buffer with maxbytes 4 gives a new array of its
      // first 4 bytes, and a shorter buffer is returned uncopied.
      if (maxbytes != -1 && bArray.length > maxbytes)
      {
        byte[] tmpBytes = new byte[maxbytes];

        System.arraycopy(bArray, 0, tmpBytes, 0, maxbytes);

        bArray = tmpBytes;
      }

      return bArray;
    }
    catch(Exception serverException)
    {
      if (serverException instanceof SQLException)
        throw (SQLException)serverException;

      throw exceptions.createException(6024);
    }
  }

  @Override
  public String getString() throws SQLException
  {
    DateTimeValue tmpValue;

    tmpValue = getDateTimeValue();

    // Timestamp mode formats the whole value with the default calendar and a scale of -1, while
    // time mode formats only the time of day through formatTime.
    return (timestampMode? tmpValue.format(CalendarHolder.defaultCalendar, -1) :
                           tmpValue.formatTime());
  }

  @Override
  public String getString(int maxbytes, BaseExceptions exceptions) throws SQLException
  {
    if (isNull)
      return null;

    try
    {
      DateTimeValue tmpValue;
      String string;

      tmpValue = getDateTimeValue();

      string = (timestampMode? tmpValue.format(CalendarHolder.defaultCalendar, -1) :
                               tmpValue.formatTime());

      // The limit counts String characters, not encoded bytes.
      if (maxbytes != -1 && string.length() > maxbytes)
        string = string.substring(0, maxbytes);

      return string;
    }
    catch(Exception serverException)
    {
      if (serverException instanceof SQLException)
        throw (SQLException)serverException;

      throw exceptions.createException(6024);
    }
  }

  @Override
  public Time getTime() throws SQLException
  {
    // Goes through getTimeValue, so fractional seconds are lost and the date part is the one
    // java.sql.Time's field constructor sets.
    return getTimeValue();
  }

  @Override
  public Time getTime(int jdbcType, BaseExceptions exceptions) throws SQLException
  {
    if (isNull)
      return null;

    try
    {
      return getTimeValue();
    }
    catch(Exception serverException)
    {
      if (serverException instanceof SQLException)
        throw (SQLException)serverException;

      throw exceptions.createException(6024);
    }
  }

  @Override
  public Time getTime(int jdbcType, Calendar cal, BaseExceptions exceptions) throws SQLException
  {
    if (isNull)
      return null;

    try
    {
      // The nested getTime does its own null check and exception mapping before adjustTime applies
      // the caller's calendar.
      return adjustTime(getTime(jdbcType, exceptions), cal, false);
    }
    catch(Exception serverException)
    {
      if (serverException instanceof SQLException)
        throw (SQLException)serverException;

      throw exceptions.createException(6024);
    }
  }

  @Override
  public DateTimeValue getDateTime(int jdbcType, BaseExceptions exceptions) throws SQLException
  {
    if (isNull)
      return null;

    try
    {
      return getDateTimeValue();
    }
    catch(Exception serverException)
    {
      if (serverException instanceof SQLException)
        throw (SQLException)serverException;

      throw exceptions.createException(6024);
    }
  }

  @Override
  public DateTimeValue getDateTime(int jdbcType, Calendar cal, BaseExceptions exceptions) throws SQLException
  {
    if (isNull)
      return null;

    try
    {
      DateTimeValue tmpValue;

      tmpValue = getDateTimeValue();

      // In time mode the value is rebuilt from its fields with a zero fraction and the caller's
      // calendar before applyCalendar runs, so sub-second digits are dropped; in timestamp mode
      // the decoded fraction is kept.
      if (!timestampMode)
      {
        tmpValue = new DateTimeValue(tmpValue.getYear(), tmpValue.getMonth(), tmpValue.getDay(),
                                  tmpValue.getHours(), tmpValue.getMinutes(), tmpValue.getSeconds(), 0, cal);
      }

      return DateTimeValue.applyCalendar(tmpValue, cal);
    }
    catch(Exception serverException)
    {
      if (serverException instanceof SQLException)
        throw (SQLException)serverException;

      throw exceptions.createException(6024);
    }
  }

  @Override
  public InputStream getBinaryStream(int fromBytes, BaseConnection c, BaseExceptions exceptions) throws SQLException
  {
    if (isNull)
      return null;

    try
    {
      InputStream tmpStream;
      int tmpSize;

      // The stream reads the internal array without copying; tracking and a read limit from
      // fromBytes are added only when wrapStreams is set.
      tmpStream = new ByteArrayInputStream(bytes);
      tmpSize = bytes.length;

      if (tmpStream != null && wrapStreams)
      {
        if (!(tmpStream instanceof TrackedInputStream))
          tmpStream = new TrackedInputStream(tmpStream, tmpSize, c, exceptions);
  
        if (fromBytes != -1)
          ((TrackedInputStream)tmpStream).readLimit = fromBytes;
      }

      return tmpStream;
    }
    catch(Exception serverException)
    {
      if (serverException instanceof SQLException)
        throw (SQLException)serverException;

      throw exceptions.createException(6024);
    }
  }

  @Override
  public InputStream getBinaryStream(int fromBytes, BaseConnection c, BaseExceptions exceptions,
                                     boolean useFullStream) throws SQLException
  {
    if (isNull)
      return null;

    try
    {
      InputStream tmpStream;
      int tmpSize;

      // useFullStream is not read, so this returns the same stream as the three-argument form.
      tmpStream = new ByteArrayInputStream(bytes);
      tmpSize = bytes.length;

      if (tmpStream != null && wrapStreams)
      {
        if (!(tmpStream instanceof TrackedInputStream))
          tmpStream = new TrackedInputStream(tmpStream, tmpSize, c, exceptions);

        if (fromBytes != -1)
          ((TrackedInputStream)tmpStream).readLimit = fromBytes;
      }

      return tmpStream;
    }
    catch(Exception serverException)
    {
      if (serverException instanceof SQLException)
        throw (SQLException)serverException;

      throw exceptions.createException(6024);
    }
  }

  @Override
  public void writeTo(DataWriter writer) throws SQLException
  {
    if (isNull)
    {
      // -1 marks NULL; readFrom checks for exactly this value, and real lengths are never
      // negative.
      writer.writeInt(-1);
    }
    else
    {
      writer.writeInt(bytes.length);
      writer.writeBytes(bytes, 0, bytes.length);
    }
  }

  @Override
  public void readFrom(DataReader reader) throws SQLException
  {
    int tmpLen = reader.readInt();

    if (tmpLen == -1)
    {
      // On NULL the old buffer is dropped, matching setNull and clear.
      isNull = true;
      bytes = null;
    }
    else
    {
      // A new array each time, as the current one may be shared with a caller.
      bytes = new byte[tmpLen];

      reader.readBytes(bytes, 0, tmpLen);

      isNull = false;
    }

    // A freshly read value counts as unmodified and any pending value is discarded.
    isdataChanged = false;
    pendingValues = null;
  }

  /**
   * Return a DateTimeValue object representing the data contained
   * within this object.
   */
  public abstract DateTimeValue getDateTimeValue();

  /**
   * Return a Time object representing the data contained
   * within this object.
   */
  Time getTimeValue()
  {
    DateTimeValue tmpValue;

    // The whole value is decoded and only hours, minutes and seconds are kept; a decoded
    // 12:30:45.250 becomes a Time of 12:30:45 on 1970-01-01.
    tmpValue = getDateTimeValue();

    return new java.sql.Time(tmpValue.getHours(), tmpValue.getMinutes(), tmpValue.getSeconds());
  }
}
