package com.welrovo.jdbc.mongodb.base;

import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.util.Calendar;
import com.welrovo.jdbc.mongodb.util.CharsetConverter;

/**
 * This class implements the BaseData interface for the Date/Time data types. It
 * provides an implementation for as many of the BaseData methods as possible.
 */

public abstract class DateTimeData extends ByteArrayData2 {
	private static String footprint = "$Revision$";

	/**
	 * This is the number of fractional-second digits used when the value is formatted as a string.
	 * It is fixed when the object is built.
	 */
	protected final int scale;

	/**
	 * 
	 * @param conn
	 *            The connection the data will be part of.
	 * @param type
	 *            The type of data to be created.
	 * @param scale
	 *            The scale or fractional digits for this value.
	 * @param expectedLength
	 *            Passed on to the superclass.
	 */
	public DateTimeData(BaseConnection conn, int type, // Type
			int scale, // Scale for this value
			int expectedLength)
	{
		super(conn, type, expectedLength);
		this.scale = scale;
	}

	/**
	 * Get the value of field as an object. This method returns a null for the
	 * null field.
	 * 
	 * @return This object as an Object.
	 * 
	 * @throws SQLException
	 */
	@Override
	public Object getObject() throws SQLException {
		if (isNull)
			return null;

		return getDateTime(null);
	}

	/**
	 * Get the value of field as a string.
	 * 
	 * @return This object as a String.
	 * 
	 * @throws SQLException
	 */
	@Override
	public String getString() throws SQLException {
		// There is no isNull check here, so the subclass getDateTime must cope with a null field
		// itself. The scale sets how many fractional-second digits the formatted text keeps.
		return getDateTime(null).format(connection.dateTimeFormat,
				scale); // Scale
	}

	/**
	 * Get the value of field as a string.
	 * 
	 * @param maxLen
	 *            The maximum length of the string to be constructed. If more
	 *            characters than maxLen would be printed or displayed the result
	 *            is truncated to the leftmost characters of length maxLen.
	 * @param exceptions
	 *            This connections error message provider.
	 * 
	 * @return This object as a String.
	 * 
	 * @exception SQLException
	 *                Conversion failed.
	 */
	@Override
	public String getString(int maxLen, BaseExceptions exceptions)
			throws SQLException {
		if (isNull)
			return null;

		try {
			// Compute the readable string.
			//
			String result = getDateTime(null).format(
					connection.dateTimeFormat,
					scale); // Scale

			// Truncate if requested.
			//
			if (maxLen != -1 && result.length() > maxLen)
				result = result.substring(0, maxLen);

			// Return the result.
			//
			return result;
		} catch (Exception e) {
			// SQLExceptions pass through unchanged. Any other failure, such as a runtime error
			// inside the formatter, becomes the generic conversion error 6024.
			if (e instanceof SQLException)
				throw (SQLException) e;

			throw exceptions.createException(// Conversion failed
					6024);
		}
	}

	/**
	 * Construct a new Date object from the value of this BaseData instance.
	 * 
	 * @return new Date object.
	 * 
	 * @throws SQLException
	 */
	@Override
	public Date getDate() throws SQLException {
		DateTimeValue dt = getDateTime(null);

		// The deprecated java.sql.Date(int, int, int) constructor takes the year minus 1900 and a
		// zero-based month, so this is only right if DateTimeValue returns its fields in that
		// form. Unlike the overload that takes an index, this one has no null check and no
		// wrapping of conversion errors.
		return new Date(dt.getYear(), dt.getMonth(), dt.getDay());
	}

	/**
	 * Construct a new Date object from the value of this BaseData instance.
	 * 
	 * @return new Date object.
	 * 
	 * @throws SQLException
	 */
	@Override
	public Date getDate(int index, BaseExceptions exceptions)
			throws SQLException {
		if (isNull)
			return null;

		try {
			DateTimeValue dt = getDateTime(null);

			return new Date(dt.getYear(), dt.getMonth(), dt.getDay());
		} catch (Exception e) {
			if (e instanceof SQLException)
				throw (SQLException) e;

			throw exceptions.createException(// Conversion failed
					6024);
		}
	}

	/**
	 * Construct a new Date object from the value of the specified column.
	 * 
	 * @param remoteCal
	 *            The remote column value timezone.
	 * @param index
	 *            The column index.
	 * @param exceptions
	 *            The connection's error message source.
	 * 
	 * @return new Date object.
	 * 
	 * @exception SQLException
	 *                Conversion error.
	 */
	@Override
	public Date getDate(int index, Calendar remoteCal, BaseExceptions exceptions)
			throws SQLException {
		if (isNull)
			return null;

		try {
			// The local date is built first and then shifted by remoteCal. The false flag is
			// passed on to adjustToCalendar, and its meaning is defined there.
			return adjustDate(getDate(index, exceptions), remoteCal, false);
		} catch (Exception e) {
			if (e instanceof SQLException)
				throw (SQLException) e;

			throw exceptions.createException(// Conversion failed
					6024);
		}
	}

	/**
	 * Construct a new Time object from the value of this BaseData instance.
	 * 
	 * @return new Time object.
	 * 
	 * @throws SQLException
	 */
	@Override
	public Time getTime() throws SQLException {
		DateTimeValue dt = getDateTime(null);

		// Time(int, int, int) keeps hours, minutes and seconds only, so fractional seconds allowed
		// by scale are dropped here. There is no null check, unlike the indexed overload.
		return new Time(dt.getHour(), dt.getMinute(), dt.getSecond());
	}

	/**
	 * Construct a new Time object from the value of the specified column.
	 * 
	 * @param index
	 *            The column indes.
	 * @param exceptions
	 *            The connection's error message source.
	 * 
	 * @return new Time object.
	 * 
	 * @exception SQLException
	 *                Conversion error.
	 */
	@Override
	public Time getTime(int index, BaseExceptions exceptions)
			throws SQLException {
		if (isNull)
			return null;
		try {
			DateTimeValue dt = getDateTime(null);

			return new Time(dt.getHour(), dt.getMinute(), dt.getSecond());
		} catch (Exception e) {
			if (e instanceof SQLException)
				throw (SQLException) e;

			throw exceptions.createException(// Conversion failed
					6024);
		}
	}

	/**
	 * Construct a new Time object from the value of the specified column.
	 * 
	 * @param remoteCal
	 *            The remote timezone instance.
	 * @param index
	 *            The column indes.
	 * @param exceptions
	 *            The connection's error message source.
	 * 
	 * @return new Time object.
	 * 
	 * @exception SQLException
	 *                Conversion error.
	 */
	@Override
	public Time getTime(int index, Calendar remoteCal, BaseExceptions exceptions)
			throws SQLException {
		if (isNull)
			return null;

		try {
			return adjustTime(getTime(index, exceptions), remoteCal, false);
		} catch (Exception e) {
			if (e instanceof SQLException)
				throw (SQLException) e;

			throw exceptions.createException(// Conversion failed
					6024);
		}
	}

	/**
	 * Get the value of this field as a DateTimeValue.
	 * 
	 * @return DateTimeValue representing this actual field.
	 * 
	 * @throws SQLException
	 */
	@Override
	public DateTimeValue getDateTimeValue() throws SQLException {
		return getDateTime(null);
	}

	/**
	 * Create a datetime value from the specified column.
	 * 
	 * @param index
	 *            The column index.
	 * @param exceptions
	 *            The connection's error message source.
	 * 
	 * @return a new DateTimeValue object.
	 * 
	 * @exception SQLException
	 *                Conversion error.
	 */
	@Override
	public DateTimeValue getDateTime(int index, BaseExceptions exceptions)
			throws SQLException {
		if (isNull)
			return null;

		try {
			return getDateTime(null);
		} catch (Exception e) {
			if (e instanceof SQLException)
				throw (SQLException) e;

			throw exceptions.createException(// Conversion failed
					6024);
		}
	}

	/**
	 * Construct a new DateTime object from the value of the specified column.
	 * 
	 * @param remoteCal
	 *            The remove timezone instance.
	 * @param index
	 *            The column index.
	 * @param exceptions
	 *            The connection's error message source.
	 * 
	 * @return new DateTimeValue object.
	 * 
	 * @exception SQLException
	 *                Conversion error.
	 */
	@Override
	public DateTimeValue getDateTime(int index, Calendar remoteCal,
			BaseExceptions exceptions) throws SQLException {
		if (isNull)
			return null;
		
		try {
			// This overload is the only one that passes the caller's calendar on. The other
			// DateTimeValue getters pass null.
			return getDateTime(remoteCal);
		} catch (Exception e) {
			if (e instanceof SQLException)
				throw (SQLException) e;

			throw exceptions.createException(// Conversion failed
					6024);
		}
	}

	/**
	 * Get the value of this data as a byte array. Cannot return null.
	 * 
	 * @return Byte[] containing a copy of the bytes in this field.
	 */
	@Override
	public byte[] getBytes() throws SQLException {
		// This returns a copy sized to length, not the whole backing array. A caller can change
		// the result without changing this field.
		byte[] buffer = new byte[this.length];

		System.arraycopy(this.bytes, 0, buffer, 0, this.length);

		return buffer;
	}

	/**
	 * Get the value of this field as a byte array.
	 * 
	 * @param len
	 *            The maximum length of the byte array. If more bytes would be
	 *            returned than 'len' then the returned array is truncated to
	 *            the first 'len' bytes.
	 * @param conv
	 *            The charset converter instance.
	 * @param exceptions
	 *            The connection's error message source.
	 * 
	 * @return A copy of the bytes of this field.
	 * 
	 * @exception SQLException
	 */
	@Override
	public byte[] getBytes(int len, CharsetConverter conv,
			BaseExceptions exceptions) throws SQLException {
		if (isNull)
			return null;
		try {
			// Compute the number of bytes to be copied.
			// Do not exceed the available input bytes.
			// Do not exceed the requested output length.
			//
			int useCount = this.length;

			// A len of -1 means no limit. Otherwise only the first len bytes are returned, which
			// cuts the stored encoding and not the formatted text.
			if (len != -1 && useCount > len)
				useCount = len;

			// Allocate an array, fill it, and return it.
			//
			byte[] buffer = new byte[useCount];

			System.arraycopy(this.bytes, 0, buffer, 0, useCount);

			return buffer;
		} catch (Exception e) {
			if (e instanceof SQLException)
				throw (SQLException) e;

			throw exceptions.createException(// Conversion failed
					6024);
		}
	}

	/**
	 * Return a DateTimeValue representing the current field value.
	 * 
	 * @param remoteCal
	 *            The remote timezone instance.
	 * 
	 * @return DateTimeValue representing this field's data in remote timezone.
	 * 
	 * @exception SQLException.
	 */
	protected abstract DateTimeValue getDateTime(Calendar remoteCal)
			throws SQLException;
}
