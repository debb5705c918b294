package com.welrovo.jdbc.mongodb.base;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.util.Calendar;
import java.util.TimeZone;

import com.welrovo.jdbc.mongodb.util.CharsetConverter;
import com.welrovo.jdbc.mongodb.util.StreamUtils;

/**
 * StringData2 is the BaseData implementation for textual values.
 */

public class StringData2 extends BaseData {

	
	private static String footprint = "$Revision$";
	
	//Data
	/**
	 * The string value
	 */
	private String text;
	
	/**
	 * Whether returned streams are wrapped
	 */
	private boolean wrapStreams = true;
	
	/**
	 * Whether getObject parses the text as a date/time with a UTC offset
	 */
	private boolean useTimeZone = false;
	
	//Constructor
	public StringData2() {
		super();

		// Every instance starts as type 210, and assignFrom resets it to 210 whatever the source
		// type was.
		this.columnType = 210;
	}
	
	/**
	 * Set the wrapStreams value
	 * @param wrapStreams to set
	 */
	@Override
	public void setWrapStreams(boolean wrapStreams) {
		this.wrapStreams = wrapStreams;
	}
	
	//BaseData implementations

	/**
	 * assignFrom is just a cast of the incoming BaseData
	 */
	@Override
	public void copyFrom(BaseData otherData) throws SQLException {
		super.copyFrom(otherData);
		
		if(!isNull) {
			if(!(otherData instanceof StringData2)) {
				throw new SQLException("It is a development-time error to call 'populate' with this BaseData object.", "HY000");
			}
		
			StringData2 other = (StringData2) otherData;
			
			this.text = other.text;
			// useTimeZone is copied along with the text, so getObject on this object parses the
			// value the same way the source would.
			this.useTimeZone = other.useTimeZone;
		}
		
		this.columnType = 210;
	}

	/**
	 * Convert from a Value[] to the native data representation
	 */
	@Override
	protected void applyPendingValue() throws SQLException {
		String nativeValue = (String) pendingValues[0];
		
		if(nativeValue == null)
			isNull = true;
		else
			isNull = false;

		// Only the text is replaced. useTimeZone keeps its earlier setting, which decides what
		// getObject returns.
		this.text = nativeValue;
	}

	/**
	 * Set the value for this object to a NULL of the specified type.
	 * @param sqlType The type of NULL. Must be valid for this BaseData.
	 */
	@Override
	public void setNull(int sqlType) throws SQLException {
		
		if(!isValidType(sqlType)) {
			throw new SQLException("It is a development-time error to specify this type to 'setNull' on this BaseData object.", "HY000");
		}
		
		isNull = true;
		this.columnType = sqlType;
		text = null;
		isdataChanged = false;
		pendingValues = null;
	}
	
	/**
	 * Clear all state and revert to defaults
	 */
	@Override
	public void clear() {
		isNull = true;
		text = null;
		isdataChanged = false;
		pendingValues = null;
	}
	
	/**
	 * Set a String value for this BaseData
	 * @param value The value to set
	 * @param useTimeZone Whether to use a time zone information on the value to set.
	 * @param sqlType The SQLType this value has
	 */
	@Override
	public void setString(String value, boolean useTimeZone, int sqlType) throws SQLException {
		
		this.columnType = sqlType;
		isdataChanged = false;
		pendingValues = null;
		this.useTimeZone = useTimeZone;
		if(value == null) {
			isNull = true;
			text = null;
		}
		else {
			isNull = false;
			text = value;
		}
	}

	/**
	 * Set some Object value for this BaseData
	 * @param sqlType The SQLType this value has
	 * @param value The value to set 
	 */
	@Override
	public void setObject(int sqlType, Object value) throws SQLException {
		
		this.columnType = sqlType;
		isdataChanged = false;
		pendingValues = null;
		if(value == null) {
			isNull = true;
			text = null;
		}
		else {
			isNull = false;
			// This does not change useTimeZone, so getObject keeps its previous String or
			// DateTimeValue behaviour.
			text = (String) value;
		}
		
	}

	/**
	 * Recover an Object representation of this BaseData
	 */
	@Override
	public Object getObject() throws SQLException {
		// The result is a DateTimeValue when useTimeZone is set and the raw String otherwise, so
		// callers must check the type.
		if(isNull)
			return null;
		else
			return convertValue(useTimeZone);
		
	}

	/**
	 * Recover a InputStream representation of this BaseData
	 */
	@Override
	public InputStream getAsciiStream(int maxSize, BaseConnection connection, BaseExceptions exceptions) throws SQLException {
		
		if(isNull) {
			return null;
		}
		
		try {
			InputStream stream = null;
			int length = -1;
			
			// With false, convertValue returns the text unchanged, so the cast to String always
			// holds.
			Object converted = this.convertValue(false);
			String converted2 = (String) converted;
			
			stream = StreamUtils.toInputStream(converted2);
			// The tracked length is the character count, not an encoded byte count.
			length = converted2.length();
			
			if(stream != null) {
				// The ASCII stream is wrapped even when wrapStreams is off, unlike the binary and
				// character streams.
				if(!(stream instanceof TrackedInputStream)) {
					stream = new TrackedInputStream(stream, length, connection, exceptions);
				}
				
				if(maxSize != -1) {
					((TrackedInputStream) stream).readLimit = maxSize;
				}
			}
		
			return stream;
		}
		catch(Exception ex) {
			if(ex instanceof SQLException) {
				throw (SQLException) ex;
			}
			
			throw exceptions.createError(6024);
		}
	}

	/**
	 * Recover a InputStream representation of this BaseData
	 */
	@Override
	public InputStream getAsciiStream(int maxSize, BaseConnection connection, BaseExceptions exceptions, boolean keep) throws SQLException {
		
		if(isNull) {
			return null;
		}
		
		try {
			InputStream stream = null;
			int length = -1;
			
			Object converted = this.convertValue(false);
			String converted2 = (String) converted;
			
			stream = StreamUtils.toInputStream(converted2);
			length = converted2.length();
			
			if(stream != null) {
				if(!(stream instanceof TrackedInputStream)) {
					stream = new TrackedInputStream(stream, length, connection, exceptions);
				}
				
				if(maxSize != -1) {
					((TrackedInputStream) stream).readLimit = maxSize;
				}
			}
		
			return stream;
		}
		catch(Exception ex) {
			if(ex instanceof SQLException) {
				throw (SQLException) ex;
			}
			
			throw exceptions.createError(6024);
		}
	}

	/**
	 * Recover an byte[] representation of this BaseData
	 */
	@Override
	public byte[] getBytes(int maxSize, CharsetConverter bridge, BaseExceptions exceptions) throws SQLException {
		if(isNull) {
			return null;
		}
		
		try {
			// The text is encoded through the given converter, so the truncation below counts
			// encoded bytes, not characters.
			byte[] temp = encodeString(this.text, bridge, exceptions);
			if(maxSize != -1) {
				if(temp.length > maxSize) {
					byte[] newTemp = new byte[maxSize];
					System.arraycopy(temp, 0, newTemp, 0, maxSize);
					temp = newTemp;
				}
			}
		
			return temp;
		}
		catch(Exception ex) {
			if(ex instanceof SQLException) {
				throw (SQLException) ex;
			}
			
			throw exceptions.createError(6024);
		}
	}
	
	/**
	 * Recover a Reader representation of this BaseData
	 */
	@Override
	public Reader getCharacterStream(int maxSize, BaseConnection connection, BaseExceptions exceptions) throws SQLException {
		
		if(isNull) {
			return null;
		}
		
		try {
			Reader stream = null;
			int length = -1;

			Object converted = this.convertValue(false);
			String converted2 = (String) converted;
			
			stream = new StringReader(converted2);
			length = converted2.length();

			if(stream != null) {
				if(wrapStreams) {
					if(!(stream instanceof TrackedReader)) {
						stream = new TrackedReader(stream, length, connection, exceptions);
					}
					
					if(maxSize != -1) {
						//The reader's limit is half of maxSize
						((TrackedReader) stream).maxLength = maxSize / 2;
					}
				}
			}
		
			return stream;
		}
		catch(Exception ex) {
			if(ex instanceof SQLException) {
				throw (SQLException) ex;
			}
			
			throw exceptions.createError(6024);
		}
	}
	
	/**
	 * Recover a Reader representation of this BaseData
	 */
	@Override
	public Reader getCharacterStream(int maxSize, BaseConnection connection, BaseExceptions exceptions, boolean keep) throws SQLException {
		
		if(isNull) {
			return null;
		}
		
		try {
			Reader stream = null;
			int length = -1;
			
			Object converted = this.convertValue(false);
			String converted2 = (String) converted;
			
			stream = new StringReader(converted2);
			length = converted2.length();

			if(stream != null) {
				if(wrapStreams) {
					if(!(stream instanceof TrackedReader)) {
						stream = new TrackedReader(stream, length, connection, exceptions);
					}
					
					if(maxSize != -1) {
						//The reader's limit is half of maxSize
						((TrackedReader) stream).maxLength = maxSize / 2;
					}
				}
			}
		
			return stream;
		}
		catch(Exception ex) {
			if(ex instanceof SQLException) {
				throw (SQLException) ex;
			}
			
			throw exceptions.createError(6024);
		}
	}

	/**
	 * Recover an String representation of this BaseData
	 */
	@Override
	public String getString() throws SQLException {
		
		// The text is returned without parsing, and without a null check, whatever useTimeZone
		// says.
		return text;
	}
	
	/**
	 * Recover an String representation of this BaseData
	 */
	@Override
	public String getString(int maxSize, BaseExceptions exceptions) throws SQLException {
		if(isNull) {
			return null;
		}
		
		try {
			String temp = text;
			if(maxSize != -1) {
				if(temp.length() > maxSize) {
					// Truncation counts chars. For example, "abcdef" with maxSize 4 gives "abcd".
					temp = temp.substring(0, maxSize);
				}	
			}
		
			return temp;
		}
		catch(Exception ex) {
			if(ex instanceof SQLException) {
				throw (SQLException) ex;
			}
			
			throw exceptions.createError(6024);
		}
	}

	/**
	 * Recover an java.sql.Date representation of this BaseData
	 */
	@Override
	public Date getDate() throws SQLException {
		
		// The date getters always parse with offset handling, whatever useTimeZone was set to.
		// Text that is not a date/time fails in DateTimeValue.parse.
		DateTimeValue value = (DateTimeValue) this.convertValue(true);
		
		return new Date(value.getDateYear(), value.getMonth(), value.getDay());
	}
	
	/**
	 * Recover an java.sql.Date representation of this BaseData
	 */
	@Override
	public Date getDate(int maxSize, BaseExceptions exceptions) throws SQLException {
		if(isNull) {
			return null;
		}
		
		try {
			DateTimeValue value = (DateTimeValue) this.convertValue(true);
		
			return new Date(value.getDateYear(), value.getMonth(), value.getDay());
		}
		catch(Exception ex) {
			if(ex instanceof SQLException) {
				throw (SQLException) ex;
			}
			
			throw exceptions.createError(6024);
		}
	}

	/**
	 * Recover an java.sql.Date representation of this BaseData, specifying a calendar
	 */
	@Override
	public Date getDate(int maxSize, Calendar cal, BaseExceptions exceptions) throws SQLException {
		if(isNull) {
			return null;
		} 
		
		try {
			return convertDate(this.getDateLimited(maxSize, exceptions), cal, false);
		}
		catch(Exception ex) {
			if(ex instanceof SQLException) {
				throw (SQLException) ex;
			}
			
			throw exceptions.createError(6024);
		}
	}

	/**
	 * Recover an java.sql.Time representation of this BaseData
	 */
	@Override
	public Time getTime() throws SQLException {
		
		DateTimeValue value = (DateTimeValue) this.convertValue(true);
		
		return new Time(value.getHours(), value.getMinutes(), value.getSeconds());
	}
	
	/**
	 * Recover an java.sql.Time representation of this BaseData
	 */
	@Override
	public Time getTime(int maxSize, BaseExceptions exceptions) throws SQLException {
		if(isNull) {
			return null;
		}
		
		try {
			DateTimeValue value = (DateTimeValue) this.convertValue(true);
		
			return new Time(value.getHours(), value.getMinutes(), value.getSeconds());
		}
		catch(Exception ex) {
			if(ex instanceof SQLException) {
				throw (SQLException) ex;
			}
			
			throw exceptions.createError(6024);
		}
	}
	
	/**
	 * Recover an java.sql.Time representation of this BaseData, specifying a Calendar
	 */
	@Override
	public Time getTime(int maxSize, Calendar cal, BaseExceptions exceptions) throws SQLException {
		if(isNull) {
			return null;
		} 
		
		try {
			return convertTime(this.getTimeLimited(maxSize, exceptions), cal, false);
		}
		catch(Exception ex) {
			if(ex instanceof SQLException) {
				throw (SQLException) ex;
			}
			
			throw exceptions.createError(6024);
		}
	}

	/**
	 * Recover an DateTimeValue representation of this BaseData
	 */
	@Override
	public DateTimeValue getDateTime() throws SQLException {
		
		return (DateTimeValue) this.convertValue(true);
	}
	
	/**
	 * Recover an DateTimeValue representation of this BaseData
	 */
	@Override
	public DateTimeValue getDateTime(int maxSize, BaseExceptions exceptions) throws SQLException {
		
		if(isNull) {
			return null;
		}
		
		try {
			return (DateTimeValue) this.convertValue(true);
		}
		catch(Exception ex) {
			if(ex instanceof SQLException) {
				throw (SQLException) ex;
			}
			
			throw exceptions.createError(6024);
		}
	}

	/**
	 * Recover an DateTimeValue representation of this BaseData, specifying a Calendar
	 */
	@Override
	public DateTimeValue getDateTime(int maxSize, Calendar cal, BaseExceptions exceptions) throws SQLException {
		
		if(isNull) {
			return null;
		}
		
		try {
			return DateTimeValue.withCalendar((DateTimeValue) this.convertValue(true), cal);
		}
		catch(Exception ex) {
			if(ex instanceof SQLException) {
				throw (SQLException) ex;
			}
			
			throw exceptions.createError(6024);
		}
		
	}
	
	/**
	 * Recover a InputStream representation of this BaseData
	 */
	@Override
	public InputStream getBinaryStream(int maxSize, BaseConnection connection, BaseExceptions exceptions) throws SQLException {
		
		if(isNull) {
			return null;
		}
		
		try {
			// This encodes with the platform default charset, not the CharsetConverter used by
			// getBytesLimited, so the two can give different bytes for the same text.
			byte[] bytes = text.getBytes();
			InputStream stream = new ByteArrayInputStream(bytes);
			
			int length = bytes.length;
			
			// The tracked length is the encoded byte count, which for non-ASCII text can differ
			// from the character count.
			if(stream != null) {
				if(wrapStreams) {
					if(!(stream instanceof TrackedInputStream)) {
						stream = new TrackedInputStream(stream, length, connection, exceptions);
					}
				
					if(maxSize != -1) {
						((TrackedInputStream) stream).readLimit = maxSize;
					}
				}
			}
		
			return stream;
		}
		catch(Exception ex) {
			if(ex instanceof SQLException) {
				throw (SQLException) ex;
			}
			
			throw exceptions.createError(6024);
		}
	}
	/**
	 * Recover a InputStream representation of this BaseData
	 */
	@Override
	public InputStream getBinaryStream(int maxSize, BaseConnection connection, BaseExceptions exceptions, boolean keep) throws SQLException {
		
		if(isNull) {
			return null;
		}
		
		try {
			byte[] bytes = text.getBytes();
			InputStream stream = new ByteArrayInputStream(bytes);
			
			int length = bytes.length;
			
			if(stream != null) {
				if(wrapStreams) {
					if(!(stream instanceof TrackedInputStream)) {
						stream = new TrackedInputStream(stream, length, connection, exceptions);
					}
				
					if(maxSize != -1) {
						((TrackedInputStream) stream).readLimit = maxSize;
					}
				}
			}
		
			return stream;
		}
		catch(Exception ex) {
			if(ex instanceof SQLException) {
				throw (SQLException) ex;
			}
			
			throw exceptions.createError(6024);
		}
	}
	
	/**
	 * Return the text, or when useTimeZone is set, parse it as a date/time and apply any trailing UTC offset
	 * @param useTimeZone
	 * @return Object (DateTimeValue or String)
	 */ 
	private Object convertValue(boolean useTimeZone) throws SQLException{

		if (!useTimeZone){
			return this.text;
		}
		
		StringBuilder sb = new StringBuilder();
		String local = text;
		// A '+' anywhere after the first character is taken as the start of the offset, and
		// everything after it must be "hh:mm".
		int ndx = local.indexOf('+');
		//1970-04-29 00:00:00.000+00:00
		//1970-04-29 00:00:00.000-01:00
		int last = -1;
		String tz = null;
		if(ndx > 0) {
			sb.append(local.substring(0, ndx));
			tz = local.substring(ndx + 1, local.length());
		}
		else if((last = local.lastIndexOf('-')) > 10) {
			sb.append(local.substring(0, last));
			tz = local.substring(last + 1, local.length());
		}
		else {
			// The assignment inside the condition may have left a small positive index. Resetting
			// it to -1 keeps the check below from treating the text as having an offset.
			last = -1;
			sb.append(local);
		}
		
		// trim drops the space that may come before the offset, for example "... 00:00:00.000
		// +01:00".
		DateTimeValue dt = DateTimeValue.parse(sb.toString().trim());
		
		if (ndx > 0 || last > 10){
			// The calendar is pinned to GMT so that adding the offset moves the wall-clock fields
			// directly, without any daylight-saving shift from the local zone.
			Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
			// The month goes into and back out of the Calendar in the same form, so whatever base
			// getMonth uses is kept. Nanos are kept aside because the calendar fields read back
			// stop at seconds.
			calendar.set(dt.getYear(), dt.getMonth(), dt.getDay(), dt.getHours(), dt.getMinutes(), dt.getSeconds());
			
			int nanos = dt.getNanos();
			
			// The offset must contain a colon. Without one, indexOf returns -1 and substring
			// throws, which the Limited and Calendar variants report as error 6024.
			int colon = tz.indexOf(':');
			
			int hour = Integer.valueOf(tz.substring(0,colon));
			int minute = Integer.valueOf(tz.substring(colon + 1, tz.length()));
			
			// The offset is reversed to get UTC. "10:00:00+02:00" becomes 08:00:00, and
			// "10:00:00-01:30" becomes 11:30:00. Day, month and year roll over as needed.
			if(ndx > 0) {
				calendar.add(Calendar.HOUR, -hour);
				calendar.add(Calendar.MINUTE, -minute);
			}
			else {
				calendar.add(Calendar.HOUR, hour);
				calendar.add(Calendar.MINUTE, minute);
			}
					
			// The result is UTC wall-clock time with no zone attached, and the original nanos are
			// put back.
			dt = new DateTimeValue(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),
						calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND), nanos, null);
		}
		return dt;
	}
}
