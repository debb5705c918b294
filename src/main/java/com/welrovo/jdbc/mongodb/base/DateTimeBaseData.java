/*
 * Exposes a date/time value stored as bytes through the base data getters and leaves the decoding
 * to getDateValue and getTimeValue, which subclasses supply. useStringFormat chooses the type
 * getObject returns, a DateTimeValue or a Time. It also chooses whether strings use the
 * connection's dateTimeFormat or DateTimeValue's default form. Getters that take a calendar pass
 * it through, and the others pass null. The byte getters copy from the inherited bytes array, up
 * to its length.
 */
package com.welrovo.jdbc.mongodb.base;

import com.welrovo.jdbc.mongodb.util.CharsetConverter;
import java.sql.SQLException;
import java.sql.Time;
import java.util.Calendar;

/**
 * Base class for date and time data held as bytes.
 */
public abstract class DateTimeBaseData extends ByteArrayData2 {
	
	/** Revision marker. */
	private static String footprint = "$Revision$";
	
	/** Precision of the value. */
	protected final int precision;
	/** When true, values are exposed as DateTimeValue instead of Time. */
	protected final boolean useStringFormat;
	
	public DateTimeBaseData(BaseConnection connection, int sqlType, int precision, 
			int byteCount, boolean useDefaultFormat) {
		super(connection, sqlType, byteCount);
		this.precision = precision;
		this.useStringFormat = useDefaultFormat;
	}

	// -------------------------- Interface access methods -----------------------------
	
	@Override
	public Object getObject() throws SQLException {
		if (isNull) {
			return null;
		}
		// With useStringFormat true the result is a DateTimeValue, otherwise a Time.
		Object dateTmp;
		if (useStringFormat) {
			dateTmp = getDateValue(null);
		} else {
			dateTmp = getTimeValue(null);
		}
		return dateTmp;
	}

	// ------------------------- Conversion methods ---------------------------
	
	@Override
	public String getRawString() throws SQLException {
		// Unlike getString, this has no null check and no length limit.
		DateTimeValue dateTmp = getDateValue(null);
		if (useStringFormat) {
			return dateTmp.format(connection.dateTimeFormat, -1);
		} else {
			return dateTmp.toDefaultString();
		}
	}
	
	@Override
	public String getString(int length, BaseExceptions base) throws SQLException {
		if (isNull) {
			return null;
		}
		try {
			DateTimeValue dateTmp = getDateValue(null);
			String stringTmp;
			if (useStringFormat) {
				stringTmp = dateTmp.format(connection.dateTimeFormat, -1);
			} else {
				stringTmp = dateTmp.toDefaultString();
			}
			// Truncates by characters: a 19-character string read with length 10 keeps its first
			// 10.
			if (length != -1 && stringTmp.length() > length) {
				stringTmp = stringTmp.substring(0, length);
			}
			return stringTmp;
		} catch (Exception ex) {
			if (ex instanceof SQLException) {
				throw (SQLException) ex;
			}
			throw base.createException(6024);
		}
	}

	@Override
	public Time getRawTime() throws SQLException {
		return getTimeValue(null);
	}
	
	@Override
	public Time getTime(int length, BaseExceptions base) throws SQLException {
		if (isNull) {
			return null;
		}
		try {
			return getTimeValue(null);
		} catch (Exception ex) {
			if (ex instanceof SQLException) {
				throw (SQLException) ex;
			}
			throw base.createException(6024);
		}
	}
	
	@Override
	public Time getTime(int length, Calendar cal, BaseExceptions base) throws SQLException {
		if (isNull) {
			return null;
		}
		try {
			// The caller's calendar goes straight to getTimeValue, and non-SQL failures become
			// exception 6024.
			return getTimeValue(cal);
		} catch (Exception ex) {
			if (ex instanceof SQLException) {
				throw (SQLException) ex;
			}
			throw base.createException(6024);
		}
	}

	@Override
	public DateTimeValue getDateTime(int length, BaseExceptions base) throws SQLException {
		if (isNull) {
			return null;
		}
		try {
			return getDateValue(null);
		} catch (Exception ex) {
			if (ex instanceof SQLException) {
				throw (SQLException) ex;
			}
			throw base.createException(6024);
		}
	}

	@Override
	public DateTimeValue getDateTime(int length, Calendar cal, BaseExceptions base) throws SQLException {
		if (isNull) {
			return null;
		}
		try {
			// Same as the overload above, except that the caller's calendar reaches getDateValue.
			return getDateValue(cal);
		} catch (Exception ex) {
			if (ex instanceof SQLException) {
				throw (SQLException) ex;
			}
			throw base.createException(6024);
		}
	}

	@Override
	public byte[] getRawBytes() throws SQLException {
		// Returns a copy of the first length bytes, so callers cannot change the stored value.
		byte[] retBuf = new byte[length];
		System.arraycopy(bytes, 0, retBuf, 0, length);
		return retBuf;
	}

	@Override
	public byte[] getBytes(int charactersWanted, CharsetConverter converter, 
			BaseExceptions base) throws SQLException {
		if (isNull) {
			return null;
		}
		try {
			int bytesWanted = length;
			// Clamp to the requested count: with 8 stored bytes and charactersWanted 5, the first
			// 5 are copied; -1 copies all 8.
			if (charactersWanted != -1 && bytesWanted > charactersWanted) {
				bytesWanted = charactersWanted;
			}
			byte[] retBuf = new byte[bytesWanted];
			System.arraycopy(bytes, 0, retBuf, 0, bytesWanted);
			return retBuf;
		} catch (Exception ex) {
			if (ex instanceof SQLException) {
				throw (SQLException) ex;
			}
			throw base.createException(6024);
		}
	}

	// -------------------------- Implementation specific functionality ---------------------
	
	/**
	 * Get the calendar-dependent date value of this data object.
	 * 
	 * @return the underlying date.
	 */
	protected abstract DateTimeValue getDateValue(Calendar cal);
	
	/**
	 * Get the calendar-dependent time value of this data object.
	 * 
	 * @return the underlying time instance.
	 */
	protected abstract Time getTimeValue(Calendar cal);

}
