package com.welrovo.jdbc.mongodb.base;

import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;

/**
 * A value received as raw bytes of a fixed or given length (numbers, dates, times, binary
 * data); subclasses decode the bytes into their type. The raw accessors give the undecoded
 * forms that a subclass knows.
 */
public abstract class ByteArrayData2 extends BaseData {
	private static String footprint = "$Revision$";

	/** The bytes of the value as received. */
	protected byte[] bytes;
	/** Type of the value (same as columnType). */
	protected int sqlType;

	protected ByteArrayData2(BaseConnection connection, int sqlType, int length) {
		super(connection, sqlType);
		this.sqlType = sqlType;
		// The length is fixed for the life of this handler.
		this.length = length;
	}

	/** Sets the raw bytes of the value; null makes it SQL NULL. */
	public void setRawBytes(byte[] value) {
		// Bytes received here replace any change the caller made. Clearing the changed flag and
		// the pending values makes reads return these bytes.
		this.bytes = value;
		this.isNull = value == null;
		this.isdataChanged = false;
		this.pendingValues = null;
	}

	public byte[] getRawBytes() throws SQLException {
		return bytes;
	}

	public String getRawString() throws SQLException {
		// Only subclasses that know a text, date or time form override these raw accessors.
		throw notSupported();
	}

	public Date getRawDate() throws SQLException {
		throw notSupported();
	}

	public Time getRawTime() throws SQLException {
		throw notSupported();
	}

	public DateTimeValue getRawTimestamp() throws SQLException {
		throw notSupported();
	}
}
