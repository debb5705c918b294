/*
 * Holds a date-time value as a byte array: the bytes before index length - 5 and the three after
 * it decode into day number, second of day and fraction, and the final two hold a time zone offset
 * in minutes. decodeValue builds a DateTimeValue from them through a shared Gregorian calendar, or
 * a string shifted by that offset. getObject and getString choose by withTimeZone; date, time and
 * DateTimeValue reads always take the DateTimeValue, the ascii and character streams the string.
 * length, scale and withTimeZone travel with the bytes, and getBytes, getBinaryStream and writeTo
 * expose only the first length bytes.
 */
package com.welrovo.jdbc.mongodb.base;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class FixedLengthCursorValue 
extends BaseData
{
	private static String footprint = "$Revision$";

	/**
	 * Shared by reference with objects filled by copyFrom and copy; it may be longer than the
	 * value, whose end is set by length.
	 */
	private byte[] bytes;
	/**
	 * Read by getBinaryStream and getCharacterStream only, to decide whether to wrap the stream.
	 */
	private boolean wrapStreams = true;
	/**
	 * Count of fractional-second digits: passed to decodeTimeParts and used in decodeValue to
	 * index POWERS_OF_TEN and size the output, so it must lie in 0 to 9.
	 */
	private int scale;
	/**
	 * Chooses what getObject and getString return: true gives the DateTimeValue form, false the
	 * offset-shifted string.
	 */
	private boolean withTimeZone = true;
	private int length;													// The length (in bytes) of the SQL data

	// ****************************************************************************************
	//
	// Constructor
	//
	// ****************************************************************************************

	public FixedLengthCursorValue()
	{
		columnType = 115;
	}



	@Override
	public void setWrapStreams(boolean wrap)
	{
		this.wrapStreams = wrap;
	}


	
	// ****************************************************************************************
	//
	// Binding and copying
	//
	// ****************************************************************************************

	@Override
	public void copyFrom(BaseData other)
	throws SQLException
	{
		super.copyFrom(other);

		// length, scale and withTimeZone move over only with a non-null value; a null source
		// leaves this object's settings as they were.
		if (isNull == false)
		{
			if ( !(other instanceof FixedLengthCursorValue) )
			{
				throw new SQLException(
					"It is a development-time error to call 'populate' with this BaseData object.", "HY000");
			}

			FixedLengthCursorValue otherValue = (FixedLengthCursorValue) other;

			// The array is shared, not copied, so both objects see any write into it.
			this.bytes = otherValue.bytes;
			this.withTimeZone = otherValue.withTimeZone;
			this.length = otherValue.length;
			this.scale = otherValue.scale;
		}

		this.columnType = 115;
	}

	@Override
	protected void applyPendingValue()
	throws SQLException
	{
		byte[] x = (byte[]) pendingValues[0];
		// The length follows the whole array, while scale and withTimeZone keep their earlier
		// settings.
		this.length = (x == null) ? 0 : x.length;

		if (x == null)
			isNull = true;
		else
			isNull = false;
		
		this.bytes = x;
	}

	@Override
	public void setNull(int jdbcType)
	throws SQLException
	{
		if (!isSupportedType(jdbcType))
		{
			throw new SQLException(
				"It is a development-time error to specify this type to 'setNull' on this BaseData object.", "HY000");
		}

		this.isNull = true;
		this.columnType = jdbcType;
		this.bytes = null;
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

	/**
	 * Only the first len bytes count: getBytes, the binary streams and writeTo stop there, and
	 * decodeValue reads the offset at len - 2 and len - 1. scale and withTimeZone are taken even
	 * for a null x.
	 */
	@Override
	public void setBytes(byte[] x, int len, int scale, boolean withTimeZone, int jdbcType)
	{
		this.columnType = jdbcType;
		this.scale = scale;
		this.isdataChanged = false;
		this.pendingValues = null;
		this.withTimeZone = withTimeZone;

		if (x == null)
		{
			this.isNull = true;
			this.bytes = null;
			this.length = 0;
		}
		else
		{
			this.isNull = false;
			this.bytes = x;
			this.length = len;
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
			this.length = 0;
		}
		else
		{
			this.isNull = false;
			this.bytes = (byte[]) x;
			// setObject takes the full array length as the value's length and keeps scale and
			// withTimeZone unchanged.
			this.length = this.bytes.length;
		}
	}

	@Override
	public Object getObject()
	throws SQLException
	{
		if (isNull)
			return null;

		// withTimeZone == true yields a DateTimeValue; otherwise a String built with the stored
		// offset.
		return decodeValue(withTimeZone == true);
	}

	@Override
	public InputStream getAsciiStream(int maxLength, BaseConnection connection, BaseExceptions exceptions)
	throws SQLException
	{
		if (isNull)
			return null;

		try
		{
			InputStream								is = null;
			String										theValue = null;
			int												length = -1;

			// decodeValue(false) always yields a String, either dtv.toString() or the
			// offset-shifted text, so the cast holds; the length handed to TrackedInputStream is
			// its character count.
			theValue = (String) decodeValue(false);
			is = com.welrovo.jdbc.mongodb.util.StreamUtils.toInputStream(theValue);
			length = theValue.length();

			if (is != null)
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

	@Override
	public InputStream getAsciiStream(int maxLength, BaseConnection connection, BaseExceptions exceptions, boolean lockForRead)
	throws SQLException
	{
		if (isNull)
			return null;

		try
		{
			InputStream								is = null;
			String										theValue = null;
			int												length = -1;

			theValue = (String) decodeValue(false);
			is = com.welrovo.jdbc.mongodb.util.StreamUtils.toInputStream(theValue);
			length = theValue.length();

			if (is != null)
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

	@Override
	public byte[] getBytes()
	throws SQLException
	{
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
			byte[]								temp = bytes;
			// Example: with 12 stored bytes and length 10, limit 4 returns a 4-byte copy and limit
			// -1 a 10-byte copy; when length is 12 and no limit applies, the stored array is
			// returned as is.
			int									n = ((limit != -1) && (length > limit)) ? limit : length;

			// Copies the first n bytes (the stored length, cut to limit when given) when that is
			// shorter than the array; otherwise the stored array itself is returned.
			if (n < temp.length)
			{
				temp = new byte[n];

				System.arraycopy(bytes, 0, temp, 0, n);
			}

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
	public Reader getCharacterStream(int limit, BaseConnection connection, BaseExceptions exceptions)
	throws SQLException
	{
		if (isNull)
			return null;

		try
		{
			Reader							reader = null;
			String							theValue = null;
			int									length = -1;

			theValue = (String) decodeValue(false);
			reader = new StringReader(theValue);
			length = theValue.length();

			if ((reader != null) && wrapStreams)
			{
				if (reader instanceof TrackedReader == false)
					reader = new TrackedReader(reader, length, connection, exceptions);

				// For example, limit 100 caps the TrackedReader at 50.
				if (limit != -1)
					((TrackedReader) reader).maxLength = limit / 2;
			}

			return reader;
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
	public Reader getCharacterStream(int limit, BaseConnection connection, BaseExceptions exceptions, boolean lockForRead)
	throws SQLException
	{
		if (isNull)
			return null;

		try
		{
			Reader							reader = null;
			String							theValue = null;
			int									length = -1;

			theValue = (String) decodeValue(false);
			reader = new StringReader(theValue);
			length = theValue.length();

			if ((reader != null) && wrapStreams)
			{
				if (reader instanceof TrackedReader == false)
					reader = new TrackedReader(reader, length, connection, exceptions);

				if (limit != -1)
					((TrackedReader) reader).maxLength = limit / 2;
			}

			return reader;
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
	public String getString()
	throws SQLException
	{
		// Like getStringLimited, a null value returns null before decodeValue is reached.
		if (isNull)
			return null;

		// withTimeZone false returns the offset-shifted text with no further conversion.
		if (withTimeZone)
			return ((DateTimeValue) decodeValue(true)).toString();
		else
			return (String) decodeValue(false);
	}

	@Override
	public String getString(int limit, BaseExceptions exceptions)
	throws SQLException
	{
		if (isNull)
			return null;

		try
		{
			String												temp = null;

			if (withTimeZone)
				temp = ((DateTimeValue) decodeValue(true)).toString();
			else
				temp = (String) decodeValue(false);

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

		// Date and time reads ignore withTimeZone and the stored offset, taking the unshifted
		// DateTimeValue.
		DateTimeValue						dtv = ((DateTimeValue) decodeValue(true));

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
			DateTimeValue						dtv = ((DateTimeValue) decodeValue(true));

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
			// The getDateLimited result is handed to adjustDate with the caller's calendar; the
			// Time calendar variant works the same way through adjustTime.
			return adjustDate(getDateLimited(limit, exceptions), calendar, false);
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

		DateTimeValue										dtv = ((DateTimeValue) decodeValue(true));

		// Only hours, minutes and seconds reach the Time; the fraction is dropped.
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
			DateTimeValue							dtv = ((DateTimeValue) decodeValue(true));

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
			return adjustTime(getTimeLimited(limit, exceptions), calendar, false);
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
		if (isNull)
			return null;

		return (DateTimeValue) decodeValue(true);
	}

	@Override
	public DateTimeValue getDateTime(int limit, BaseExceptions exceptions)
	throws SQLException
	{
		if (isNull)
			return null;

		try
		{
			return (DateTimeValue) decodeValue(true);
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
			// DateTimeValue.withCalendar applies the calendar to the unshifted value.
			return DateTimeValue.withCalendar(((DateTimeValue) decodeValue(true)), calendar);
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
			// The stream covers only the first length bytes, even when the array is longer.
			InputStream							is = new ByteArrayInputStream(bytes, 0, this.length);
			int											length = this.length;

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

	@Override
	public InputStream getBinaryStream(int maxLength, BaseConnection connection, BaseExceptions exceptions, boolean lockForRead)
	throws SQLException
	{
		if (isNull)
			return null;

		try
		{
			InputStream							is = new ByteArrayInputStream(bytes, 0, this.length);
			int											length = this.length;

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
	public int getLength()
	{
		return length;
	}

	@Override
	public void setLength(int length)
	{
		this.length = length;
	}

	@Override
	public int getScale()
	{
		return scale;
	}

	@Override
	public void setScale(int scale)
	{
		this.scale = scale;
	}

	@Override
	public boolean isWithTimeZone()
	{
		return withTimeZone;
	}

	@Override
	public void setWithTimeZone(boolean withTimeZone)
	{
		this.withTimeZone = withTimeZone;
	}


	@Override
	public void writeTo(DataWriter writer)
	throws SQLException
	{
		if (isNull)
			writer.writeInt(-1);
		else
		{
			// readFrom reads this order back: length (-1 for null), the data bytes, scale, then
			// withTimeZone; a null value writes only the -1.
			writer.writeInt(this.length);
			writer.writeBytes(this.bytes, 0, this.length);
			writer.writeInt(this.scale);
			writer.writeBoolean(this.withTimeZone);
		}
	}

	@Override
	public void readFrom(DataReader reader)
	throws SQLException
	{
		int len = reader.readInt();

		// A null read drops the previous bytes array, as setNull does.
		if (len == -1)
		{
			isNull = true;
			bytes = null;
		}
		else
		{
			// A new buffer is allocated for each value, so an array shared with a copy is left as
			// it was; length marks the data end.
			bytes = new byte[len];

			length = len;

			reader.readBytes(bytes, 0, len);

			scale = reader.readInt();
			withTimeZone = reader.readBoolean();

			isNull = false;
		}

		// A value just read counts as unchanged and has nothing pending.
		isdataChanged = false;
		pendingValues = null;
	}

	@Override
	public BaseData copy()
	throws SQLException
	{
		// withTimeZone and scale always carry over, the bytes array is shared only for a non-null
		// value, and the result keeps the constructor's columnType rather than this object's.
		FixedLengthCursorValue			result = new FixedLengthCursorValue();

		result.withTimeZone = this.withTimeZone;
		result.scale = this.scale;

		if (isNull == false)
		{
			result.bytes = this.bytes;
			result.length = this.length;
			result.isNull = false;
		}

		return result;
	}
	
	/**
	 * Indexed by scale to give 10 to the power 9 - scale, the divisor that turns nanoseconds into
	 * scale digits: scale 3 picks 1000000.
	 */
	private static int[] POWERS_OF_TEN =
		new int[] {1000000000, 100000000, 10000000, 1000000, 100000, 10000, 1000, 100, 10, 1};

	private Object decodeValue(boolean timezone)
	{
		int									odbcParts[], fraction;
		odbcParts = new int[3];
		fraction = 0;

		// odbcParts: day number counted from 1 January of year 1, second of the day, fractional seconds
		decodeTimeParts(0, length - 5, odbcParts, scale, bytes);
		// The split at length - 5 leaves the last two bytes for the offset read below.
		decodeDateBytes(length - 5, 3, odbcParts, bytes);

		fraction = odbcParts[2];
		DateTimeValue						dtv;
		// CalendarHolder.calendar is one shared instance, so the change-date setting, the set and
		// the reads must all run under its lock; a change date of Long.MIN_VALUE makes it apply
		// Gregorian rules to every date, with no Julian period.
		synchronized (CalendarHolder.calendar)
		{
		((GregorianCalendar) CalendarHolder.calendar).setGregorianChange(new java.util.Date(Long.MIN_VALUE));
		// This relies on lenient field handling to roll day and second counts forward: day number
		// 32 with second 3661 gives 1 February of year 1 at 01:01:01.
		CalendarHolder.calendar.set(1, Calendar.JANUARY, odbcParts[0], 0, 0, odbcParts[1]);

		dtv =
			new DateTimeValue
				(
					CalendarHolder.calendar.get(Calendar.YEAR),
					CalendarHolder.calendar.get(Calendar.MONTH),
					CalendarHolder.calendar.get(Calendar.DATE),
					CalendarHolder.calendar.get(Calendar.HOUR_OF_DAY),
					CalendarHolder.calendar.get(Calendar.MINUTE),
					CalendarHolder.calendar.get(Calendar.SECOND),
					fraction,
					null
				);
		}

		if (timezone)
			return dtv;
		else
		{
			// The local array is the same object as the field, read here for the offset bytes.
			byte[]										bytes = this.bytes;
			int												offsetInMinutes;

			// The last two bytes hold the time zone offset in minutes, little-endian and signed
			offsetInMinutes = bytes[length - 1] * 256 + (0xff & bytes[length - 2]);

			// Example: bytes 0x2C then 0x01 give 1 * 256 + 44 = 300 minutes, and 0xC4 then 0xFF
			// give -1 * 256 + 196 = -60. A zero offset returns dtv.toString() rather than the text
			// built below.
			if (offsetInMinutes == 0)
				return dtv.toString();
			else
			{
				// The decoded fields are set in a GMT calendar and shifted by the offset, so 10:00
				// with offset 300 is written as 15:00 +05:00, with day, month and year carrying
				// over as needed.
				Calendar								cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));

				cal.set(dtv.getYear(), dtv.getMonth(), dtv.getDay(), dtv.getHour(), dtv.getMinute(), dtv.getSecond());
				cal.add(Calendar.MINUTE, offsetInMinutes);

				int															divisor = POWERS_OF_TEN[scale];
				int															nanos = dtv.getNanos();

				// Example: scale 3 and 123000000 nanoseconds give 123, written as three digits.
				if (nanos != 0)
					nanos /= divisor;

				int															absMinutes;
				int															sign;

				// A negative offset prints '-' with its absolute value, so -330 minutes ends the
				// text with -05:30.
				if (offsetInMinutes < 0)
				{
					absMinutes = -offsetInMinutes;
					sign = '-';
				}
				else
				{
					absMinutes = offsetInMinutes;

					if (offsetInMinutes < 0)
						sign = '-';
					else if (offsetInMinutes >= 0)
						sign = '+';
					else
						sign = ' ';
				}

				// 20 characters for "yyyy-MM-dd HH:mm:ss.", scale fraction digits and 7 for "
				// +hh:mm" give 27 + scale; with scale 3 the result is 30 characters long.
				char[]													chars = new char[27 + scale];
				int																i = 0;

				i = com.welrovo.jdbc.mongodb.util.DigitWriter.writeDigits(chars, i, cal.get(Calendar.YEAR), 4);
				chars[i++] = '-';
				i = com.welrovo.jdbc.mongodb.util.DigitWriter.writeDigits(chars, i, cal.get(Calendar.MONTH) + 1, 2);
				chars[i++] = '-';
				i = com.welrovo.jdbc.mongodb.util.DigitWriter.writeDigits(chars, i, cal.get(Calendar.DATE), 2);
				chars[i++] = ' ';
				i = com.welrovo.jdbc.mongodb.util.DigitWriter.writeDigits(chars, i, cal.get(Calendar.HOUR_OF_DAY), 2);
				chars[i++] = ':';
				i = com.welrovo.jdbc.mongodb.util.DigitWriter.writeDigits(chars, i, cal.get(Calendar.MINUTE), 2);
				chars[i++] = ':';
				i = com.welrovo.jdbc.mongodb.util.DigitWriter.writeDigits(chars, i, cal.get(Calendar.SECOND), 2);
				chars[i++] = '.';

				// nanos, already divided down, fills exactly scale digits.
				i = com.welrovo.jdbc.mongodb.util.DigitWriter.writeDigits(chars, i, nanos, scale);
				chars[i++] = ' ';
				chars[i++] = (char) sign;
				i = com.welrovo.jdbc.mongodb.util.DigitWriter.writeDigits(chars, i, absMinutes / 60, 2);
				chars[i++] = ':';
				i = com.welrovo.jdbc.mongodb.util.DigitWriter.writeDigits(chars, i, absMinutes % 60, 2);

				return new String(chars);
			}
		}
	}
}
