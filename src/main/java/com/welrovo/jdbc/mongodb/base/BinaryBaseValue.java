/*
 * Holds a value as a raw byte array and hands it back either unchanged, as bytes or an input
 * stream, or decoded by the subclass's toDateTime into strings, SQL dates, times and DateTimeValue
 * objects. setObject, setBytes, setNull, clear, readFrom, copyFrom and applyPendingValue all write
 * the shared bytes and isNull fields, and the getters read them. Getters taking a BaseExceptions
 * return null for a NULL value and rethrow any SQLException, while any other exception becomes
 * exceptions.createException(6024). writeTo and readFrom share one format: an int length, -1 for
 * NULL, then that many bytes.
 */
package com.welrovo.jdbc.mongodb.base;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.Calendar;

import com.welrovo.jdbc.mongodb.util.CharsetConverter;

/**
* This class serves as the base class for data values that are held as
* raw bytes and decoded into date/time values.
*/
public abstract class BinaryBaseValue extends BaseData {

private static String footprint = "$Revision$";

/**
* Scale for this data item.
*/
protected final int scale;

/**
* Internal buffer for this data item's data.
*/
protected byte[] bytes;

/**
* Determines if we're supposed to wrap InputStream objects returned
* to users.
*/
private boolean wrapStreams = true;

/**
* Construct this object using the given scale.
*/
public BinaryBaseValue(int scale)
{
// The scale is fixed at construction and is later passed to DateTimeValue.format by both getString
// methods.
this.scale = scale;
}

/**
* Specify whether InputStream objects returned to the user are 
* supposed to be wrapped.
*/
@Override
public void setWrapStreams(boolean val)
{
wrapStreams = val;
}

@Override
public void copyFrom(BaseData obj) throws SQLException
{
super.copyFrom(obj);

// isNull is read after super.copyFrom, so this tests the null state the base copy left; for a NULL
// source the bytes field is left as it was, and a non-null source of another class throws an
// SQLException with state HY000.
if (!isNull)
{
if (!(obj instanceof BinaryBaseValue))
throw new SQLException("It is a development-time error to call 'populate' with this BaseData object.", "HY000");

// The array is copied, so this object does not share it with the source object.
bytes = ((BinaryBaseValue)obj).bytes.clone();
}
}

@Override
protected void applyPendingValue() throws SQLException
{
byte[] param;

// Only the first pending value is used and it must be a byte[] or null; the array is kept by
// reference, so later changes by whoever supplied it show in this object.
param = (byte[])pendingValues[0];

isNull = (param == null);

bytes = param;
}

@Override
public void setNull(int val) throws SQLException
{
// An invalid type throws before any field is touched, so a failed call leaves the previous value
// in place.
if (!isValidType(val)){
throw new SQLException("It is a development-time error to specify this type to 'setNull' on this BaseData object.", "HY000");
}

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

// A non-null value must be a byte[] or the cast throws ClassCastException; the array is stored
// without copying.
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

// The value is decoded with a null calendar, so getObject returns a DateTimeValue built by the
// subclass's default rules.
return toDateTime(null);
}

@Override
public byte[] getBytes() throws SQLException
{
// The internal array itself is returned, so a caller that writes into it changes this object's
// value.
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

// A maxbytes of -1 means no limit; for example a 10-byte buffer with maxbytes 4 yields a new
// 4-byte array holding bytes 0 to 3, while a buffer at or under the limit is returned uncopied.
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
return toDateTime(null).format(CalendarHolder.defaultCalendar, scale);
}

@Override
public String getString(int maxbytes, BaseExceptions exceptions) throws SQLException
{
if (isNull)
return null;

try
{
String string;

string = toDateTime(null).format(CalendarHolder.defaultCalendar, scale);

// The limit counts String characters rather than encoded bytes; a 23-character formatted value
// with maxbytes 10 keeps its first 10 characters.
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
public java.sql.Date getDate() throws SQLException
{
DateTimeValue tmpValue;

tmpValue = toDateTime(null);

// The deprecated java.sql.Date constructor takes the year minus 1900 and a zero-based month; any
// time of day in the decoded value is dropped.
return new java.sql.Date(tmpValue.getYearSince1900(), tmpValue.getMonth(), tmpValue.getDay());
}

@Override
public java.sql.Date getDate(int jdbcType, BaseExceptions exceptions) throws SQLException
{
if (isNull)
return null;

try
{
DateTimeValue tmpValue;

tmpValue = toDateTime(null);

return new java.sql.Date(tmpValue.getYearSince1900(), tmpValue.getMonth(), tmpValue.getDay());
}
catch(Exception serverException)
{
if (serverException instanceof SQLException)
throw (SQLException)serverException;

throw exceptions.createException(6024);
}
}

@Override
public java.sql.Date getDate(int jdbcType, Calendar cal, BaseExceptions exceptions) throws SQLException
{
if (isNull)
return null;

try
{
// The plain date comes from the two-argument getDate, which does its own null check and exception
// mapping, and adjustDate then applies the caller's calendar.
return adjustDate(getDate(jdbcType, exceptions), cal, false);
}
catch(Exception serverException)
{
if (serverException instanceof SQLException)
throw (SQLException)serverException;

throw exceptions.createException(6024);
}
}

@Override
public java.sql.Time getTime() throws SQLException
{
DateTimeValue dvValue;

dvValue = toDateTime(null);

// The deprecated java.sql.Time constructor places the time on 1970-01-01 and keeps no fractional
// seconds.
return new java.sql.Time(dvValue.getHours(), dvValue.getMinutes(), dvValue.getSeconds());
}

@Override
public java.sql.Time getTime(int jdbcType, BaseExceptions exceptions) throws SQLException
{
if (isNull)
return null;

try
{
DateTimeValue dvValue;

dvValue = toDateTime(null);

return new java.sql.Time(dvValue.getHours(), dvValue.getMinutes(), dvValue.getSeconds());
}
catch(Exception serverException)
{
if (serverException instanceof SQLException)
throw (SQLException)serverException;

throw exceptions.createException(6024);
}
}

@Override
public java.sql.Time getTime(int jdbcType, Calendar cal, BaseExceptions exceptions) throws SQLException
{
if (isNull)
return null;

try
{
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
public DateTimeValue getDateTime() throws SQLException
{
return toDateTime(null);
}

@Override
public DateTimeValue getDateTime(int jdbcType, BaseExceptions exceptions) throws SQLException
{
if (isNull)
return null;

try
{
return toDateTime(null);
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
// This is the only getter that passes the caller's calendar to toDateTime; every other getter in
// this class passes null.
return toDateTime(cal);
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

// The stream reads the internal array directly. It is wrapped in a TrackedInputStream only when
// wrapStreams is set, and a fromBytes other than -1 becomes that wrapper's readLimit.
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
public InputStream getBinaryStream(int fromBytes, BaseConnection c, BaseExceptions exceptions, boolean useFullStream) throws SQLException
{
if (isNull)
return null;

try
{
InputStream tmpStream;
int tmpSize;

// useFullStream is not read, so this builds the same stream as the three-argument form.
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
// -1 marks NULL; real lengths are never negative, so readFrom can tell the two apart by this value
// alone.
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
// On NULL the old buffer is dropped, as setNull does.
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
* Return a DateTimeValue that represents this object's data.
*/
protected abstract DateTimeValue toDateTime(Calendar calendar) throws SQLException;
}
