/*
 * Holds a binary column value as a byte array and answers most reads by decoding that array as a
 * date-time through the static toDateTime, toDate, toTime and toTimestamp helpers of BinaryValue,
 * while getBytes and getBinaryStream hand out the raw bytes. Values arrive through setBytes,
 * setObject, applyPendingValue (reading pendingValues[0]) or copyFrom, which keep the incoming
 * array itself, or through readFrom, which fills a new one. isNull, columnType, isdataChanged and
 * pendingValues are not declared here, and the setters update them together with bytes. writeTo
 * and readFrom share one layout: an int length, -1 for null, then that many bytes.
 */
package com.welrovo.jdbc.mongodb.base;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.util.Calendar;

public class BinaryValue2 
extends BaseData
{
	private static String footprint = "$Revision$";

	/**
	 * The whole stored value; getBytes hands this same array to callers, so their changes to it
	 * alter this value.
	 */
	private byte[] bytes;
	/**
	 * When false, getBinaryStream returns the plain ByteArrayInputStream and ignores maxLength;
	 * when true it wraps the stream in a TrackedInputStream carrying the connection and the cap.
	 */
	private boolean wrapStreams = true;

	public BinaryValue2()
	{
		columnType = 103;
	}

	@Override
	public void setWrapStreams(boolean wrap) {
		this.wrapStreams = wrap;
	}

	@Override
	public void copyFrom(BaseData other)
	throws SQLException
	{
		// The base copy runs first; the class check and the array share below happen only when
		// isNull is false afterwards, so a null source of any BaseData class is accepted.
		super.copyFrom(other);

		if (isNull == false)
		{
			if ( !(other instanceof BinaryValue2) )
			{
				throw new SQLException(
					"It is a development-time error to call 'populate' with this BaseData object.", "HY000");
			}

			// The array is shared, not copied, so writes into it through either object are seen by
			// both.
			this.bytes = ((BinaryValue2) other).bytes;
		}

		// columnType goes back to 103 whatever the base copy set, unlike setBytes and setObject,
		// which keep the caller's jdbcType.
		this.columnType = 103;
	}
	
	@Override
	protected void applyPendingValue()
	throws SQLException
	{
		// pendingValues must be non-null and hold a byte[] or null at index 0; any other type
		// fails the cast with ClassCastException.
		byte[]x = (byte[]) pendingValues[0];

		if (x == null)
			isNull = true;
		else
			isNull = false;
		
		bytes = x;
	}

	@Override
	public void setNull(int jdbcType)
	throws SQLException
	{
		// An unsupported type throws with SQLSTATE HY000 before any field changes, so the old
		// value stays in place.
		if (!isSupportedType(jdbcType))
		{
			throw new SQLException(
				"It is a development-time error to specify this type to 'setNull' on this BaseData object.", "HY000");
		}

		this.isNull = true;
		this.columnType = jdbcType;
		this.bytes = null;
		// Dropping pendingValues together with isdataChanged means no earlier pending value is
		// kept alongside the null.
		this.isdataChanged = false;
		this.pendingValues = null;
	}

	@Override
	public void clearValue()
	{
		this.isNull = true;
		this.bytes = null;
		this.isdataChanged = false;
		this.pendingValues = null;
	}

	@Override
	public void setBytes(byte[] x, int jdbcType)
	throws SQLException
	{
		this.columnType = jdbcType;
		// Binding a value directly discards any pending value first.
		this.isdataChanged = false;
		this.pendingValues = null;

		if (x == null)
		{
			this.isNull = true;
			this.bytes = null;
		}
		else
		{
			this.isNull = false;
			this.bytes = x;
		}
	}

	@Override
	public void setBytes(byte[] x, int length, int jdbcType)
	throws SQLException
	{
		this.columnType = jdbcType;
		this.isdataChanged = false;
		this.pendingValues = null;

		if (x == null)
		{
			this.isNull = true;
			this.bytes = null;
		}
		else
		{
			this.isNull = false;
			this.bytes = x;
		}
	}

	@Override
	public void setObject(int jdbcType, Object x)
	throws SQLException
	{
		this.columnType = jdbcType;
		this.isdataChanged = false;
		this.pendingValues = null;

		if (x == null)
		{
			this.isNull = true;
			this.bytes = null;
		}
		else
		{
			this.isNull = false;
			// x must be a byte[]; it is kept as given, without copying.
			this.bytes = (byte[]) x;
		}
	}

	@Override
	public Object getObject()
	throws SQLException
	{
		if (isNull)
			return null;

		// getObject returns the decoded DateTimeValue, not the byte array; a decoding failure
		// propagates as thrown, since only the limit variants translate exceptions.
		return decodeDateTime(bytes);
	}

	@Override
	public byte[] getBytes()
	throws SQLException
	{
		// The stored array itself is returned, so a caller who writes into it changes this value.
		return bytes;
	}

	@Override
	public byte[] getBytes(int limit, com.welrovo.jdbc.mongodb.util.CharsetConverter converter, BaseExceptions exceptions)
	throws SQLException
	{
		if (isNull)
			return null;

		try
		{
			byte[]					temp = bytes;

			// -1 means no cap. For a 10-byte value, limit 4 returns a new array holding the first
			// 4 bytes, while limit 10 or more returns the stored array itself.
			if ((limit != -1) && (temp.length > limit))
			{
				temp = new byte[limit];

				System.arraycopy(bytes, 0, temp, 0, limit);
			}

			return temp;
		}
		catch (Exception e)
		{
			// SQLExceptions pass through unchanged; anything else, such as a runtime failure while
			// decoding or copying, becomes the error built by createException(6024).
			if (e instanceof SQLException)
				throw (SQLException) e;
			else
				throw exceptions.createException(6024);
		}
	}

	@Override
	public String getString()
	throws SQLException
	{
		if (isNull)
			return null;

		return decodeDateTime(bytes).toString();
	}

	@Override
	public String getString(int limit, BaseExceptions exceptions)
	throws SQLException
	{
		if (isNull)
			return null;

		try
		{
			String					temp = decodeDateTime(bytes).toString();

			// For example, a 23-character date-time string with limit 10 comes back as its first
			// 10 characters.
			if ((limit != -1) && (temp.length() > limit))
				return temp.substring(0, limit);
			else
				return temp;
		}
		catch (Exception e)
		{
			if (e instanceof SQLException)
				throw (SQLException) e;
			else
				throw exceptions.createException(6024);
		}
	}


	@Override
	public Date getDate()
	throws SQLException
	{
		if (isNull)
			return null;

		DateTimeValue						dtv = decodeDateTime(bytes);

		// The deprecated java.sql.Date(int, int, int) constructor takes the year minus 1900 and a
		// zero-based month, so getSqlYear and getMonth must supply those forms.
		return new Date(dtv.getSqlYear(), dtv.getMonth(), dtv.getDay());
	}


	@Override
	public Date getDate(int limit, BaseExceptions exceptions)
	throws SQLException
	{
		if (isNull)
			return null;

		try
		{
			DateTimeValue						dtv = decodeDateTime(bytes);

			return new Date(dtv.getSqlYear(), dtv.getMonth(), dtv.getDay());
		}
		catch (Exception e)
		{
			if (e instanceof SQLException)
				throw (SQLException) e;
			else
				throw exceptions.createException(6024);
		}
	}


	@Override
	public Date getDate(int limit, Calendar calendar, BaseExceptions exceptions)
	throws SQLException 
	{
		if (isNull)
			return null;

		try
		{
			// Calendar handling is left entirely to BinaryValue.toDate; the Time and timestamp
			// calendar variants below hand off the same way.
			return decodeDateWithCalendar(calendar, bytes);
		}
		catch (Exception e)
		{
			if (e instanceof SQLException)
				throw (SQLException) e;
			else
				throw exceptions.createException(6024);
		}
	}


	@Override
	public Time getTime()
	throws SQLException
	{
		if (isNull)
			return null;

		DateTimeValue										dtv = decodeDateTime(bytes);

		// Only hours, minutes and seconds reach the Time; any fractional seconds in the decoded
		// value are dropped.
		return new Time(dtv.getHour(), dtv.getMinute(), dtv.getSecond());
	}

	@Override
	public Time getTime(int limit, BaseExceptions exceptions)
	throws SQLException
	{
		if (isNull)
			return null;

		try
		{
			DateTimeValue							dtv = decodeDateTime(bytes);

			return new Time(dtv.getHour(), dtv.getMinute(), dtv.getSecond());
		}
		catch (Exception e)
		{
			if (e instanceof SQLException)
				throw (SQLException) e;
			else
				throw exceptions.createException(6024);
		}
	}


	@Override
	public Time getTime(int limit, Calendar calendar, BaseExceptions exceptions)
	throws SQLException 
	{
		if (isNull)
			return null;

		try
		{
			return decodeTimeWithCalendar(calendar, bytes);
		}
		catch (Exception e)
		{
			if (e instanceof SQLException)
				throw (SQLException) e;
			else
				throw exceptions.createException(6024);
		}
	}


	@Override
	public DateTimeValue getDateTime()
	throws SQLException
	{
		return decodeDateTime(bytes);
	}

	@Override
	public DateTimeValue getDateTime(int limit, BaseExceptions exceptions)
	throws SQLException
	{
		if (isNull)
			return null;

		try
		{
			return decodeDateTime(bytes);
		}
		catch (Exception e)
		{
			if (e instanceof SQLException)
				throw (SQLException) e;
			else
				throw exceptions.createException(6024);
		}
	}


	@Override
	public DateTimeValue getDateTime(int limit, Calendar calendar, BaseExceptions exceptions)
	throws SQLException 
	{
		if (isNull)
			return null;

		try
		{
			return decodeDateTimeWithCalendar(calendar, bytes);
		}
		catch (Exception e)
		{
			if (e instanceof SQLException)
				throw (SQLException) e;
			else
				throw exceptions.createException(6024);
		}
	}


	@Override
	public InputStream getBinaryStream(int maxLength, BaseConnection connection, BaseExceptions exceptions)
	throws SQLException
	{
		if (isNull)
			return null;

		try
		{
			// The stream spans the whole array, and that full length is what TrackedInputStream is
			// told.
			InputStream							is = new ByteArrayInputStream(bytes);
			int											length = bytes.length;
	
			if ((is != null) && wrapStreams)
			{
				if (is instanceof TrackedInputStream == false)
					is = new TrackedInputStream(is, length, connection, exceptions);
	
				// readLimit changes only when a cap is given; -1 leaves whatever
				// TrackedInputStream starts with.
				if (maxLength != -1)
					((TrackedInputStream) is).readLimit = maxLength;
			}
	
			return is;
		}
		catch (Exception e)
		{
			if (e instanceof SQLException)
				throw (SQLException) e;
			else
				throw exceptions.createException(6024);
		}
	}

	@Override
	public InputStream getBinaryStream(int maxLength, BaseConnection connection, BaseExceptions exceptions, boolean lockForRead)
	throws SQLException
	{
		if (isNull)
			return null;

		try
		{
			InputStream							is = new ByteArrayInputStream(bytes);
			int											length = bytes.length;
	
			if ((is != null) && wrapStreams)
			{
				if (is instanceof TrackedInputStream == false)
					is = new TrackedInputStream(is, length, connection, exceptions);
	
				if (maxLength != -1)
					((TrackedInputStream) is).readLimit = maxLength;
			}
	
			return is;
		}
		catch (Exception e)
		{
			if (e instanceof SQLException)
				throw (SQLException) e;
			else
				throw exceptions.createException(6024);
		}
	}







// ****************************************************************************************
//
// BaseData subclass-specific I/O
//
// ****************************************************************************************

	@Override
	public void writeTo(DataWriter writer)
	throws SQLException
	{
		// readFrom expects exactly this order: the length int, with -1 marking null, then the raw
		// bytes.
		if (isNull)
			writer.writeInt(-1);
		else
		{
			writer.writeInt(bytes.length);
			writer.writeBytes(bytes, 0, bytes.length);
		}
	}

	@Override
	public void readFrom(DataReader reader)
	throws SQLException
	{
		int											length = reader.readInt();

		// A null read drops the previous bytes array, as setObject with null does.
		if (length == -1)
		{
			isNull = true;
			bytes = null;
		}
		else
		{
			// The buffer is always replaced, because the current one may be shared with another
			// object or the caller, and bytes.length is the value's length here.
			bytes = new byte[length];

			reader.readBytes(bytes, 0, length);

			isNull = false;
		}

		// A value just read counts as unchanged and has nothing pending.
		isdataChanged = false;
		pendingValues = null;
	}

	// The bytes are read as BinaryValue reads them.

	private static DateTimeValue decodeDateTime(byte[] bytes) throws SQLException
	{
		// Every date, time and string read in this class goes through these wrappers, so they are
		// where the byte layout is interpreted.
		return BinaryValue.toDateTime(bytes);
	}

	private static Date decodeDateWithCalendar(Calendar calendar, byte[] bytes) throws SQLException
	{
		return BinaryValue.toDate(calendar, bytes);
	}

	private static Time decodeTimeWithCalendar(Calendar calendar, byte[] bytes) throws SQLException
	{
		return BinaryValue.toTime(calendar, bytes);
	}

	private static DateTimeValue decodeDateTimeWithCalendar(Calendar calendar, byte[] bytes) throws SQLException
	{
		return BinaryValue.toTimestamp(calendar, bytes);
	}
}
