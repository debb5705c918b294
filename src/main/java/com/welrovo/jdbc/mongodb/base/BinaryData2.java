package com.welrovo.jdbc.mongodb.base;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.util.Calendar;
import java.util.GregorianCalendar;

import com.welrovo.jdbc.mongodb.util.CharsetConverter;

/**
 * BaseData implementation holding a binary-encoded date/time value.
 */

public class BinaryData2 extends BaseData 
{

	private static String footprint = "$Revision$";
	
	//Data
	/**
	 * Raw bytes of the value.
	 */
	private byte[] bytes;
	
	/**
	 * Whether returned streams are wrapped in a TrackedInputStream
	 */
	private boolean wrapStreams = true;
	
	/**
	 * Scale used when decoding the bytes
	 */
	private int scale;
	
	/**
	 * Flag value
	 */
	private boolean flag = true;
	
	/**
	 * Number of bytes of the value in use.
	 */
	private int length;
	
	//Constructor
	/**
	 * Base Constructor
	 */
	public BinaryData2() {
		super();
		
		// Every instance starts as type 114, and assignFrom resets it to 114, so a copied value
		// never keeps the source's sqlType.
		this.columnType = 114;
	}
	
	/**
	 * setWrapStreams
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
		
		// Fields are copied only from a non-null source. A null source leaves this object's
		// previous bytes, length, scale and flag in place.
		if(!isNull) {
			if(!(otherData instanceof BinaryData2)) {
				throw new SQLException("It is a development-time error to call 'populate' with this BaseData object.", "HY000");
			}
			
			BinaryData2 other = (BinaryData2) otherData;
			
			this.flag = other.flag;
			this.length = other.length;
			this.scale = other.scale;
			// The array is cloned, not shared, so later writes into it are not seen by the other
			// object.
			this.bytes = other.bytes == null ? null : other.bytes.clone();
		}
		
		this.columnType = 114;
	}

	/**
	 * Convert from a Value[] to the native data representation
	 */
	@Override
	protected void applyPendingValue() throws SQLException {
		byte[] nativeValue = (byte[]) pendingValues[0];
		
		if(nativeValue == null)
			isNull = true;
		else
			isNull = false;
			
		// The array and its length are replaced here. The scale keeps its earlier value, and
		// toDateTimeValue decodes using that length.
		this.bytes = nativeValue;
		this.length = nativeValue == null ? 0 : nativeValue.length;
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
		bytes = null;
		isdataChanged = false;
		pendingValues = null;
	}

	
	/**
	 * Clear all state and revert to defaults
	 */
	@Override
	public void clear() {
		isNull = true;
		bytes = null;
		isdataChanged = false;
		pendingValues = null;
	}

	/**
	 * Set a byte[] value for this BaseData
	 * @param bytes The value to set
	 * @param length The length of the value to set
	 * @param scale The scale of the value to set
	 * @param flag The flag value to set
	 * @param sqlType The SQLType this value has
	 */
	@Override
	public void setBytes(byte[] bytes, int length, int scale, boolean flag, int sqlType) {
		
		this.columnType = sqlType;
		this.scale = scale;
		isdataChanged = false;
		pendingValues = null;
		this.flag = flag;
		if(bytes == null) {
			isNull = true;
			this.bytes = null;
			this.length = 0;
		}
		else {
			isNull = false;
			this.bytes = bytes;
			this.length = length;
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
			bytes = null;
		}
		else {
			isNull = false;
			bytes = (byte[]) value;
			length = bytes.length;
		}
	}

	/**
	 * Recover an Object representation of this BaseData
	 */
	@Override
	public Object getObject() throws SQLException {
		if(isNull)
			return null;
		else
			return this.toDateTimeValue();
	}


	/**
	 * Recover an byte[] representation of this BaseData
	 */
	@Override
	public byte[] getBytes() throws SQLException {
		
		// This returns the stored array as is, even when the value is null. It is not trimmed to
		// length, so after setBytes with a larger array it can hold extra trailing bytes.
		return bytes;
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
			byte[] temp = bytes;
			if(temp.length > this.length) {
				byte[] trimmed = new byte[this.length];
				System.arraycopy(temp, 0, trimmed, 0, this.length);
				temp = trimmed;
			}
			// A maxSize of -1 means no limit. Otherwise only the leading bytes are kept; for
			// example, 10 bytes with maxSize 4 returns a new 4-byte array. When nothing is cut,
			// the caller gets the stored array itself.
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
	 * Recover an String representation of this BaseData
	 */
	@Override
	public String getString() throws SQLException {
		// Unlike the Limited variants, there is no null check here, so a null value is decoded
		// from whatever bytes and length remain.
		return toDateTimeValue().toString();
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
			String temp = toDateTimeValue().toString();
			if(maxSize != -1) {
				if(temp.length() > maxSize) {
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
		
		DateTimeValue value = toDateTimeValue();
		
		// The deprecated java.sql.Date constructor takes the year minus 1900 and a 0-based month,
		// so the DateTimeValue getters must already be in those forms.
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
			DateTimeValue value = toDateTimeValue();
			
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
			// getDateLimited checks for null and decodes again, so the null check above only saves
			// that call.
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
		
		DateTimeValue value = toDateTimeValue();
		
		// The deprecated java.sql.Time constructor takes the hour, minute and second as given; the
		// date part is fixed by that constructor.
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
			DateTimeValue value = toDateTimeValue();
		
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
			// The value is decoded by getTimeLimited and then shifted with the caller's Calendar
			// by convertTime.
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
		
		return toDateTimeValue();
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
			return toDateTimeValue();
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
			
			// The decoded value is not shifted by the object's own calendar; the caller's Calendar
			// is applied only through withCalendar.
			return DateTimeValue.withCalendar(this.toDateTimeValue(), cal);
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
			// The stream covers only the first length bytes of the array.
			InputStream stream = new ByteArrayInputStream(bytes, 0, this.length);
			int length = Math.min(this.length, bytes.length);
			
			if(stream != null) {
				if(wrapStreams) {
					if(!(stream instanceof TrackedInputStream)) {
						stream = new TrackedInputStream(stream, length, connection, exceptions);
					}
				
					// The read limit can only be set on the tracked wrapper. With wrapStreams off,
					// maxSize has no effect and the full array is readable.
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
			InputStream stream = new ByteArrayInputStream(bytes, 0, this.length);
			int length = Math.min(this.length, bytes.length);
			
			// This overload behaves the same as the one above; the keep argument is not used here.
			if(stream != null && wrapStreams) {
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
	 * Get the length of the byte buffer for this BaseData object
	 */
	@Override
	public int getLength() {
		return this.length;
	}

	/**
	 * Set the length of the byte buffer for this BaseData object
	 */
	@Override
	public void setLength(int length) {
		this.length = length;
	}


	/**
	 * getScale
	 */
	@Override
	public int getScale() {
		return scale;
	}

	/**
	 * setScale
	 */
	@Override
	public void setScale(int scale) {
		this.scale = scale;
	}
	

	/**
	 * isFlag
	 */
	@Override
	public boolean isFlag() {
		return flag;
	}

	/**
	 * setFlag
	 */
	@Override
	public void setFlag(boolean flag) {
		this.flag = flag;
	}
	
	/**
	 * Write -1 for null, else the length, the bytes, the scale and the flag.
	 */
	@Override
	public void writeTo(DataWriter dw) throws SQLException {
		if(this.isNull) {
			dw.writeInt(-1);
		}
		else {
			dw.writeInt(this.length);
			// Only the first length bytes are written, so the format is: length, the bytes, scale,
			// flag. A null value is a single -1 with nothing after it.
			dw.writeBytes(this.bytes, 0, this.length);
			dw.writeInt(scale);
			dw.writeBoolean(flag);
		}
	}
	
	/**
	 * Read a value as written by writeTo.
	 */
	@Override
	public void readFrom(DataReader dr) throws SQLException {
		int length = dr.readInt();
		// For -1, isNull is set and the bytes are dropped. The scale and flag from earlier reads
		// stay as they were.
		if(length == -1) {
			this.isNull = true;
			this.bytes = null;
			this.length = 0;
		}
		else {
			// A new array each time, as the current one may be shared with a copy or caller.
			this.bytes = new byte[length];
			
			this.length = length;
			dr.readBytes(this.bytes, 0, length);
			scale = dr.readInt();
			flag = dr.readBoolean();
			isNull = false;
		}
		isdataChanged = false;
		pendingValues = null;
	}
	
	/**
	 * Make a shallow copy of this BinaryData2
	 */
	@Override
	public BaseData copy() throws SQLException {
		// A fresh instance is used, so sqlType is the constructor's 114 rather than this object's
		// type.
		BinaryData2 copy = new BinaryData2();
		copy.flag = this.flag;
		copy.scale = this.scale;
		if(!this.isNull) {
			// The copy shares the array with this object; readFrom reads into a new array, so the
			// copy keeps its value.
			copy.bytes = this.bytes;
			copy.length = this.length;
			copy.isNull = false;
		}
		
		return copy;
	}
	
	/**
	 * Convert the byte[] of this value into a DateTimeValue
	 * @return a DateTimeValue from the bytes and scale
	 */
	private DateTimeValue toDateTimeValue() {
		
		//Buffers
		int out[] = new int[3];
		
		//Decode the leading bytes using the scale
		this.decodeTimeParts(0, this.length - 3, out, scale, bytes);
		//Decode the trailing 3 bytes
		this.decodeDateBytes((this.length - 3), 3, out, bytes);
		
		((GregorianCalendar) CalendarHolder.calendar).setGregorianChange(new java.util.Date(Long.MIN_VALUE));
		// The leading length-3 bytes give out[1], the seconds of the day, and out[2], the nanos.
		// The trailing 3 bytes give out[0], the day count plus one. So length must be at least 3. The Gregorian
		// change is pushed back to the earliest date so day counting is purely Gregorian with no
		// Julian cutover. Both counts are set against 1 January of year 1, and the calendar's
		// lenient normalization rolls them forward. For example, out[0]=32 and out[1]=3661 give
		// year 1, February 1, 01:01:01.
		CalendarHolder.calendar.set(1, Calendar.JANUARY, out[0], 0, 0, out[1]);
		
		// Fields 1, 2, 5, 11, 12 and 13 are YEAR, MONTH, DAY_OF_MONTH, HOUR_OF_DAY, MINUTE and
		// SECOND. The calendar only goes down to seconds, so out[2] is passed on directly as
		// nanos.
		return new DateTimeValue(CalendarHolder.calendar.get(1), CalendarHolder.calendar.get(2), CalendarHolder.calendar.get(5),
				CalendarHolder.calendar.get(11), CalendarHolder.calendar.get(12), CalendarHolder.calendar.get(13), out[2], null);
	}
	

}
