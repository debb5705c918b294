/*
 * Holds one column value as a DateTimeValue and converts it to JDBC date, time, timestamp and
 * string forms. Values come from setObject, setDateTimeValue, copyFrom, a pending value, or
 * readFrom, which parses the text that writeTo wrote. A desiredType of -9999 bypasses the
 * type-driven branches in getDate, getTime and getTimestamp, and copyFrom passes that value when
 * converting from another class.
 */
package com.welrovo.jdbc.mongodb.base;

import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;

public class TimestampData extends BaseData {
	static private String footprint = "$Revision$";

	/**
	 * The setters store null here whenever they set isNull.
	 */
	private DateTimeValue timestamp;

	public TimestampData() {
		// The default type code is 13; setDateTimeValue and copyFrom restore it, while setObject
		// and setNull keep the caller's code.
		super.columnType = 13;
	}

	@Override
	public void copyFrom(BaseData raw) throws SQLException {
		super.copyFrom(raw);
		if (!this.isNull) {
			if (raw instanceof TimestampData) {
				// A TimestampData source shares its DateTimeValue reference. Any other source is
				// converted with getTimestamp and desiredType -9999.
				this.timestamp = ((TimestampData) raw).timestamp;
			} else
				this.timestamp = raw.getTimestamp(-9999, this.connection.exceptions);
		}
		this.columnType = 13;
	}

	@Override
	protected void applyPendingValue() throws SQLException {
		DateTimeValue value = (DateTimeValue) this.pendingValues[0];

		if (value == null)
			this.isNull = true;
		else
			this.isNull = false;

		this.timestamp = value;
	}

	@Override
	public void setNull(int sqlTypeValue) throws SQLException {
		if (!isSupportedType(sqlTypeValue)) {
			throw new SQLException("It is a development-time error to specify this type to 'setNull' on this BaseData object.", "HY000"); //$NON-NLS-1$
		}
		this.isNull = true;
		this.columnType = sqlTypeValue;
		this.timestamp = null;
		this.isdataChanged = false;
		this.pendingValues = null;
	}

	@Override
	public void clearValue() {
		this.isNull = true;
		this.timestamp = null;
		this.isdataChanged = false;
		this.pendingValues = null;
	}

	@Override
	public void setObject(int sqlTypeValue, Object object) throws SQLException {
		this.columnType = sqlTypeValue;
		this.isdataChanged = false;
		this.pendingValues = null;

		if (object == null) {
			this.isNull = true;
			this.timestamp = null;
		} else {
			this.isNull = false;
			// Any other date object is converted through a Timestamp, and anything else is parsed
			// from its text.
			if (object instanceof DateTimeValue)
				this.timestamp = (DateTimeValue) object;
			else if (object instanceof Timestamp)
				this.timestamp = new DateTimeValue((Timestamp) object, null);
			else if (object instanceof java.util.Date)
				this.timestamp = new DateTimeValue(new Timestamp(((java.util.Date) object).getTime()), null);
			else
				this.timestamp = DateTimeValue.parse(object.toString().trim());
		}
	}

	@Override
	public void setDateTimeValue(DateTimeValue value) throws SQLException {
		this.columnType = 13;
		this.isdataChanged = false;
		this.pendingValues = null;

		if (value == null) {
			this.isNull = true;
			this.timestamp = null;
		} else {
			this.isNull = false;
			this.timestamp = value;
		}
	}

	@Override
	public Object getObject() throws SQLException {
		if (this.isNull)
			return null;
		return this.timestamp;
	}

	@Override
	@SuppressWarnings("deprecation")
	public Date getDate(int desiredType, BaseExceptions exceptions) throws SQLException {
		// For TIMESTAMP, TIME or DATE the date is built here. Every other type, including -9999,
		// reaches the same construction below, where failures become 6024. The deprecated
		// Date(int,int,int) constructor reads its year as years since 1900 and its month as
		// 0-based.
		if (!this.isNull && desiredType != -9999) {
			if (desiredType == Types.TIMESTAMP || desiredType == Types.TIME || desiredType == Types.DATE) {
				DateTimeValue dt = this.timestamp;
				return new Date(dt.yearOfDate(), dt.getMonth(), dt.dayOfMonth());
			}
		}

		if (this.isNull)
			return null;

		try {
			DateTimeValue dt = this.timestamp;
			return new Date(dt.yearOfDate(), dt.getMonth(), dt.dayOfMonth());
		} catch (Exception e1) {
			if (e1 instanceof SQLException)
				throw (SQLException) e1;

			throw exceptions.createSQLException(6024);
		}
	}

	@Override
	@SuppressWarnings("deprecation")
	public Date getDate(int desiredType, Calendar cal, BaseExceptions exceptions) throws SQLException {
		if (this.isNull)
			return null;

		try {
			// Builds the plain date first, then lets adjustDate shift it by cal, passing false as
			// the flag.
			return adjustDate(getDate(desiredType, exceptions), cal, false);
		} catch (Exception e1) {
			if (e1 instanceof SQLException)
				throw (SQLException) e1;

			throw exceptions.createSQLException(6024);
		}
	}

	@Override
	public String getString(int maxLen, BaseExceptions exceptions) throws SQLException {
		if (this.isNull)
			return null;

		// Truncates the toString form by char, so 19 characters with maxLen 10 keep the first 10.
		String s = this.timestamp.toString();
		if (maxLen != -1 && s.length() > maxLen)
			s = s.substring(0, maxLen);

		return s;
	}

	@Override
	@SuppressWarnings("deprecation")
	public Time getTime(int desiredType, BaseExceptions exceptions) throws SQLException {
		if (!this.isNull && desiredType != -9999) {
			if (desiredType == Types.TIMESTAMP || desiredType == Types.TIME || desiredType == Types.DATE) {
				DateTimeValue dt = this.timestamp;
				// The deprecated Time(int,int,int) takes only hour, minute and second, so nanos
				// are dropped.
				return new Time(dt.hour(), dt.minute(), dt.second());
			}
		}

		if (this.isNull)
			return null;

		try {
			DateTimeValue dt = this.timestamp;
			return new Time(dt.hour(), dt.minute(), dt.second());
		} catch (Exception e1) {
			if (e1 instanceof SQLException)
				throw (SQLException) e1;

			throw exceptions.createSQLException(6024);
		}
	}

	@Override
	public DateTimeValue getDateTime() throws SQLException {
		// Returns the held value without checking isNull.
		return this.timestamp;
	}

	@Override
	@SuppressWarnings("deprecation")
	public DateTimeValue getTimestamp(int desiredType, BaseExceptions exceptions) throws SQLException {
		if (!this.isNull && desiredType != -9999) {
			// DATE gives midnight of the same day. TIME keeps hour, minute, second and nanos on a
			// fixed day, which is year 1970, month 0, day 1 unless time mode 2 picks the current
			// day; getYear() is offset from 1900, hence the +1900. TIMESTAMP and all other types
			// fall through to the held value unchanged.
			DateTimeValue dt = this.timestamp;
			switch (desiredType) {
				case Types.DATE:
					return new DateTimeValue(dt.getYear(), dt.getMonth(), dt.dayOfMonth(), 0, 0, 0, 0, null);
				case Types.TIME:
					// mode 2 puts the time on today's date instead of 1970-01-01
					if (this.connection.getTimeMode() == 2) {
						Date tmpToday = new Date(System.currentTimeMillis());
						return new DateTimeValue(tmpToday.getYear() + 1900, tmpToday.getMonth(), tmpToday.getDate(), dt.hour(), dt.minute(), dt.second(), dt.nanos(),
								null);
					}

					return new DateTimeValue(1970, 0, 1, dt.hour(), dt.minute(), dt.second(), dt.nanos(), null);
			}

		}

		if (this.isNull)
			return null;

		return this.timestamp;
	}

	@Override
	public DateTimeValue getDateTime(int desiredType, Calendar cal, BaseExceptions exceptions) throws SQLException {
		if (this.isNull)
			return null;

		// Delegates to DateTimeValue.withCalendar to apply cal to the held value.
		return DateTimeValue.withCalendar(this.timestamp, cal);
	}

	@Override
	public void writeTo(DataWriter writer) throws SQLException {
		if (this.isNull) {
			// A null value is written as the int -1 in place of a string. readFrom treats a null
			// string as SQL NULL, so the round trip relies on readString decoding that marker as
			// null.
			writer.writeInt(-1);
		} else
			writer.writeString(getStringValue(-1, this.connection.defaultExceptions()));
	}

	@Override
	public void readFrom(DataReader reader) throws SQLException {
		String s = reader.readString();
		// The text is trimmed before parsing, and setDateTimeValue also resets the type code to
		// 13.
		if (s == null)
			clearValue();
		else
			setDateTimeValue(DateTimeValue.parse(s.trim()));

		this.isdataChanged = false;
		this.pendingValues = null;
	}
}
