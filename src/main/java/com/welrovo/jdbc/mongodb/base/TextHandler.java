/*
 * Holds a stream value with column type 16 and tracks nullness in isNull. Each setter also clears
 * isdataChanged and pendingValues, and applyPendingValue moves a pending stream into place. The
 * typed getters turn the stream into text through the inherited getStringValue, trim it and parse
 * it. Failures other than SQLException become error 6024, and SQLExceptions pass through
 * unchanged. The binary and character stream getters hand out the stream itself, wrapped in the
 * tracking types with optional limits, and getBlob and getClob build buffered LOBs on top of
 * those. writeTo and readFrom serialize the null flag followed by the stream.
 */
package com.welrovo.jdbc.mongodb.base;

import com.welrovo.jdbc.mongodb.util.CharsetConverter;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;

/**
 * Description :  Holds a stream value that is passed through as is. Conversions to other types read the stream
 *                as text.
 *                <p>
 */
public class TextHandler extends BaseData {
	private static String footprint = "$Revision$";
	// The underlying stream value we're "passing through".
	protected InputStream stream;
	/**
	 * Read only by the getCharacterStream overloads. When false they return the plain
	 * InputStreamReader without a TrackedReader around it; getClob turns it off for its own call
	 * and back on afterwards.
	 */
	private boolean wrapStreams = true;
	public TextHandler() {
		// copyFrom, setBinaryStream and setObject also force type 16; only setNull can leave
		// another type.
		columnType = 16;
	}

	@Override
	public void setWrapStreams(boolean el) {
		wrapStreams = el;
	}
	// Assign exactly.
	@Override
	public void copyFrom(BaseData data) throws SQLException {
		super.copyFrom(data);
		if (!isNull) {
			// Both holders then share one InputStream object, so bytes read through either are
			// gone for the other.
			if (data instanceof TextHandler) {
				stream = ((TextHandler) data).stream;
			} else {
				// Any other source hands over its binary stream with no limit (-1), obtained
				// through this object's connection.
				stream = data.getBinaryStream(-1, connection, connection.exceptions);
			}
		}
		// Set after super.copyFrom, so the type ends as 16 whatever the source held.
		columnType = 16;
	}

	@Override
	protected void applyPendingValue() throws SQLException {
		// Slot 0 must hold an InputStream or null; any other object throws ClassCastException. A
		// null slot makes the value null.
		InputStream is = (InputStream) pendingValues[0];
		if (null == is) {
			isNull = true;
		} else {
			isNull = false;
		}
		stream = is;
	}

	// setNull with specific type.
	@Override
	public void setNull(int type) throws SQLException {
		// The check comes before any state changes, so a rejected type leaves the current value
		// untouched.
		if (!supportsType(type)) {
			throw new SQLException("It is a development-time error to specify this type to 'setNull' on this BaseData object.",
					"HY000");
		}
		isNull = true;
		// Unlike the other setters, this one keeps the requested type rather than 16.
		columnType = type;
		stream = null;
		isdataChanged = false;
		pendingValues = null;
	}

	@Override
	public void clearValue() {
		isNull = true;
		stream = null;
		isdataChanged = false;
		pendingValues = null;
	}

	//
	// Sets the stream value of this parameter; a null stream makes the value null.
	//
	@Override
	public void setBinaryStream(InputStream stream) throws SQLException {
		columnType = 16;
		isdataChanged = false;
		pendingValues = null;
		if (null == stream) {
			isNull = true;
			this.stream = null;
		} else {
			isNull = false;
			this.stream = stream;
		}
	}

	// Sets the value we're "passing through".
	@Override
	public void setObject(int type, Object value) throws SQLException {
		if (null == value) {
			isNull = true;
		} else {
			// A non-null value must be an InputStream, or a ClassCastException is thrown. The type
			// argument is ignored and replaced by 16.
			stream = (InputStream) value;
			isNull = false;
		}
		columnType = 16;
		isdataChanged = false;
		pendingValues = null;
	}

	// Fetch the value we're "passing through".
	@Override
	public Object getObject() throws SQLException {
		if (isNull) {
			return null;
		}
		return stream;
	}

	// Convert to a BigDecimal - but how do we know if the stream represents text data or a raw stream and what character
	// set is it anyway?
	@Override
	public BigDecimal getBigDecimal(BaseExceptions exceptions) throws SQLException {
		if (isNull) {
			return null;
		}
		try {
			// Surrounding whitespace is trimmed, so " 12.50 " gives 12.50. A NumberFormatException
			// or any other non-SQL failure becomes error 6024.
			String str = this.getStringValue(-1, exceptions);
			return new BigDecimal(str.trim());
		} catch (Exception e) {
			if (e instanceof SQLException) {
				throw (SQLException) e;
			}
			throw exceptions.createByCode(6024);
		}
	}

	@Override
	public Blob getBlob(BaseConnection connection, BaseExceptions exceptions) throws SQLException {
		if (isNull) {
			return null;
		}
		try {
			InputStream is = null;
			wrapStreams = false;
			is = this.getBinaryStream(-1, connection, exceptions);
			wrapStreams = true;
			BufferedBlob baseBlob = new BufferedBlob(exceptions, is);
			return new BaseBlob(baseBlob, connection, exceptions);
		} catch (Exception e) {
			if (e instanceof SQLException) {
				throw (SQLException) e;
			}
			throw exceptions.createByCode(6024);
		}
	}

	// Attempt to convert to a boolean.
	@Override
	public boolean getBoolean(BaseExceptions exceptions) throws SQLException {
		if (isNull) {
			return false;
		}
		try {
			boolean result = true;
			String str = this.getStringValue(-1, exceptions).trim();
			// Matching ignores case: "TRUE" or "1" gives true, "False" or "0" gives false, and
			// "yes" throws 6024. That error is already an SQLException, so the catch rethrows it
			// unchanged.
			if (str.equalsIgnoreCase("true") || str.equalsIgnoreCase("1")) {
				result = true;
			} else if (str.equalsIgnoreCase("false") || str.equalsIgnoreCase("0")) {
				result = false;
			} else {
				throw exceptions.createByCode(6024);
			}
			return result;
		} catch (Exception e) {
			if (e instanceof SQLException) {
				throw (SQLException) e;
			}
			throw exceptions.createByCode(6024);
		}
	}

	@Override
	public byte getByte(BaseExceptions exceptions) throws SQLException {
		if (isNull) {
			return 0;
		}
		try {
			byte result = 0;
			// parseByte rejects anything outside -128..127, so "200" ends as error 6024.
			result = Byte.parseByte(getStringValue(-1, exceptions).trim());
			return result;
		} catch (Exception e) {
			if (e instanceof SQLException) {
				throw (SQLException) e;
			}
			throw exceptions.createByCode(6024);
		}
	}

	// Returns the text as bytes, cut to maxRows bytes unless maxRows is -1.
	@Override
	public byte[] getBytes(int maxRows, CharsetConverter converter, BaseExceptions exceptions) throws SQLException {
		if (isNull) {
			return null;
		}
		try {
			byte[] result = null;
			result = stringToBytes(getStringValue(-1, exceptions), converter, exceptions);
			// If the encoded text is 10 bytes and maxRows is 4, only the first 4 bytes are
			// returned. With -1, or any maxRows not below the length, the whole array is kept.
			if (maxRows != -1 && result.length > maxRows) {
				byte[] tmp = new byte[maxRows];
				System.arraycopy(result, 0, tmp, 0, maxRows);
				result = tmp;
			}
			return result;
		} catch (Exception e) {
			if (e instanceof SQLException) {
				throw (SQLException) e;
			}
			throw exceptions.createByCode(6024);
		}
	}

	@Override
	public Reader getCharacterStream(int maxRows, BaseConnection connection, BaseExceptions exceptions) throws SQLException {
		if (isNull) {
			return null;
		}
		try {
			Reader reader = null;
			int maxRowsize = -1;
			// The stream is always decoded as UTF-8 here, whereas getBytes encodes through the
			// given converter.
			reader = new InputStreamReader(stream, "UTF8");
			if (stream instanceof TrackedInputStream) {
				// A tracked stream's length becomes the TrackedReader's size; any other stream
				// passes -1.
				maxRowsize = (int) ((TrackedInputStream) stream).length();
			}
			if (null != reader && wrapStreams) {
				if (!(reader instanceof TrackedReader)) {
					reader = new TrackedReader(reader, maxRowsize, connection, exceptions);
				}
				// The limit is half of maxRows, so maxRows 100 sets maxLength to 50.
				if (maxRows != -1) {
					((TrackedReader) reader).maxLength = maxRows / 2;
				}
			}
			return reader;
		} catch (Exception e) {
			if (e instanceof SQLException) {
				throw (SQLException) e;
			}
			throw exceptions.createByCode(6024);
		}
	}

	/**
	 * The ignoreCaseAndEncoding flag is never read, and the body matches the other overload line
	 * for line, so a change to one should go into both.
	 */
	@Override
	public Reader getCharacterStream(int maxRows, BaseConnection connection, BaseExceptions exceptions, boolean ignoreCaseAndEncoding)
			throws SQLException {
		if (isNull) {
			return null;
		}
		try {
			Reader reader = null;
			int maxRowsize = -1;
			reader = new InputStreamReader(stream, "UTF8");
			if (stream instanceof TrackedInputStream) {
				maxRowsize = (int) ((TrackedInputStream) stream).length();
			}
			if (null != reader && wrapStreams) {
				if (!(reader instanceof TrackedReader)) {
					reader = new TrackedReader(reader, maxRowsize, connection, exceptions);
				}
				if (maxRows != -1) {
					((TrackedReader) reader).maxLength = maxRows / 2;
				}
			}
			return reader;
		} catch (Exception e) {
			if (e instanceof SQLException) {
				throw (SQLException) e;
			}
			throw exceptions.createByCode(6024);
		}
	}

	@Override
	public short getShort(BaseExceptions exceptions) throws SQLException {
		if (isNull) {
			return 0;
		}
		try {
			short result = 0;
			result = Short.parseShort(this.getStringValue(-1, exceptions).trim());
			return result;
		} catch (Exception e) {
			if (e instanceof SQLException) {
				throw (SQLException) e;
			}
			throw exceptions.createByCode(6024);
		}
	}

	@Override
	public int getInt(BaseExceptions exceptions) throws SQLException {
		if (isNull) {
			return 0;
		}
		try {
			int result = 0;
			result = Integer.parseInt(this.getStringValue(-1, exceptions).trim());
			return result;
		} catch (Exception e) {
			if (e instanceof SQLException) {
				throw (SQLException) e;
			}
			throw exceptions.createByCode(6024);
		}
	}

	@Override
	public long getLong(BaseExceptions exceptions) throws SQLException {
		if (isNull) {
			return 0;
		}
		try {
			long result = 0;
			result = Long.parseLong(this.getStringValue(-1, exceptions).trim());
			return result;
		} catch (Exception e) {
			if (e instanceof SQLException) {
				throw (SQLException) e;
			}
			throw exceptions.createByCode(6024);
		}
	}

	@Override
	public float getFloat(BaseExceptions exceptions) throws SQLException {
		if (isNull) {
			return 0;
		}
		try {
			float result = 0;
			// Float.valueOf accepts forms such as "1e3", "NaN" and "Infinity" as well as plain
			// decimals.
			result = Float.valueOf(getStringValue(-1, exceptions).trim()).floatValue();
			return result;
		} catch (Exception e) {
			if (e instanceof SQLException) {
				throw (SQLException) e;
			}
			throw exceptions.createByCode(6024);
		}
	}

	@Override
	public double getDouble(BaseExceptions exceptions) throws SQLException {
		if (isNull) {
			return 0;
		}
		try {
			double result = 0;
			result = Double.valueOf(getStringValue(-1, exceptions).trim()).doubleValue();
			return result;
		} catch (Exception e) {
			if (e instanceof SQLException) {
				throw (SQLException) e;
			}
			throw exceptions.createByCode(6024);
		}
	}

	@Override
	public Date getDate(int maxRows, BaseExceptions exceptions) throws SQLException {
		if (isNull) {
			return null;
		}
		try {
			Date result = null;
			// Date.valueOf accepts only the year-month-day escape form; any other text ends as
			// 6024. The maxRows argument is not used here or in getTime and getDateTime.
			result = Date.valueOf(getStringValue(-1, exceptions).trim());
			return result;
		} catch (Exception e) {
			if (e instanceof SQLException) {
				throw (SQLException) e;
			}
			throw exceptions.createByCode(6024);
		}
	}

	@Override
	public Time getTime(int maxRows, BaseExceptions exceptions) throws SQLException {
		if (isNull) {
			return null;
		}
		try {
			Time result = null;
			// Time.valueOf needs hours, minutes and seconds separated by colons.
			result = Time.valueOf(getStringValue(-1, exceptions).trim());
			return result;
		} catch (Exception e) {
			if (e instanceof SQLException) {
				throw (SQLException) e;
			}
			throw exceptions.createByCode(6024);
		}
	}

	@Override
	public DateTimeValue getDateTime(int maxRows, BaseExceptions exceptions) throws SQLException {
		if (isNull) {
			return null;
		}
		try {
			DateTimeValue result = null;
			result = DateTimeValue.parseDateTime(getStringValue(-1, exceptions).trim());
			return result;
		} catch (Exception e) {
			if (e instanceof SQLException) {
				throw (SQLException) e;
			}
			throw exceptions.createByCode(6024);
		}
	}

	// Returns the underlying stream without wrapping it.
	@Override
	public InputStream getBinaryStream() throws SQLException {
		// Unlike the three-argument overload, this one skips the isNull check and returns the raw
		// field with no tracking or limit.
		return stream;
	}

	@Override
	public InputStream getBinaryStream(int maxRows, BaseConnection connection, BaseExceptions exceptions) throws SQLException {
		if (isNull) {
			return null;
		}
		try {
			InputStream is = stream;
			if (null != is) {
				// An untracked stream is wrapped with unknown length (-1L). A stream that is
				// already tracked is reused, so setting readLimit changes the object still held in
				// the stream field.
				if (!(is instanceof TrackedInputStream)) {
					is = new TrackedInputStream(is, -1L, connection, exceptions);
				}
				if (maxRows != -1) {
					((TrackedInputStream) is).readLimit = maxRows;
				}
			}
			return is;
		} catch (Exception e) {
			if (e instanceof SQLException) {
				throw (SQLException) e;
			}
			throw exceptions.createByCode(6024);
		}
	}

	@Override
	public Clob getClob(BaseConnection connection, BaseExceptions exceptions) throws SQLException {
		if (isNull) {
			return null;
		}
		try {
			Reader reader = null;
			// With wrapping off, BufferedClob reads through the plain InputStreamReader rather
			// than a TrackedReader.
			wrapStreams = false;
			reader = getCharacterStream(-1, connection, exceptions);
			wrapStreams = true;
			BufferedClob baseClob = new BufferedClob(exceptions, reader);
			return new ClobImpl(baseClob, connection, exceptions);
		} catch (Exception e) {
			if (e instanceof SQLException) {
				throw (SQLException) e;
			}
			throw exceptions.createByCode(6024);
		}
	}

	// Handle closing the stream.
	@Override
	protected SQLException closeOnError(BaseExceptions exceptions) throws SQLException {
		try {
			// Any exception from close is dropped, so the result of super.closeOnError is always
			// what gets returned.
			stream.close();
		} catch (Exception e) {
		}
		return super.closeOnError(exceptions);
	}

	// We support streams.
	@Override
	public boolean isStreamable() {
		return true;
	}

	// Writes the null flag and, unless null, the stream.
	@Override
	public void writeTo(DataWriter out) throws SQLException {
		// The layout is a boolean followed by the stream only when not null; readFrom reads it
		// back in the same order.
		out.writeBoolean(isNull);
		if (!isNull) {
			out.writeStream(stream, false);
		}
	}

	// Reads the null flag and, unless null, the stream.
	@Override
	public void readFrom(DataReader in) throws SQLException {
		isNull = in.readBoolean();
		if (isNull) {
			stream = null;
		} else {
			stream = in.readStream();
		}
		// A value restored this way starts with no pending change. columnType is not touched.
		isdataChanged = false;
		pendingValues = null;
	}
}
