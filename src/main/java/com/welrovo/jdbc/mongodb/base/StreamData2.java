/*
 * Holds one column value as an InputStream and serves it through the JDBC getter family. Values
 * arrive through setBinaryStream, setObject, copyFrom, a pending value or readFrom. setNull,
 * clearValue, setBinaryStream, setObject and readFrom also drop isdataChanged and pendingValues.
 * The stream getters wrap the held stream in tracking adapters and pass on a limit when maxLen is
 * not -1, while the scalar getters parse trimmed text from getStringValue. getString reads the
 * held stream to its end and closes it, so afterwards that stream is consumed.
 */
package com.welrovo.jdbc.mongodb.base;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.util.Arrays;

import com.welrovo.jdbc.mongodb.util.ByteInputStream;
import com.welrovo.jdbc.mongodb.util.CharReaderAdapter;
import com.welrovo.jdbc.mongodb.util.CharsetConverter;
import com.welrovo.jdbc.mongodb.util.StreamUtils;

public class StreamData2 extends BaseData {

	static private String footprint = "$Revision$";

	/**
	 * getObject, the no-argument getBinaryStream and getAsciiStream can hand out this very object,
	 * so a read through any of them moves the position the others see.
	 */
	protected InputStream stream;

	/**
	 * Only getCharacterStream reads this flag: when false it returns the bare CharReaderAdapter
	 * with no TrackedReader and no length cap. getBlob and getClob switch it off around their
	 * stream fetch.
	 */
	private boolean wrapStreams = true;

	/**
	 * The default column type code is 17, and copyFrom, setBinaryStream and setObject put it back.
	 */
	public StreamData2() {
		super.columnType = 17;
	}

	@Override
	public void setWrapStreams(boolean wrapStreams) {
		this.wrapStreams = wrapStreams;
	}

	@Override
	public void copyFrom(BaseData raw) throws SQLException {
		// After the base copy, a non-null source of the same class shares its stream reference, so
		// both objects read from one stream. Any other source is asked for its ascii stream with
		// no limit (-1). The type is then forced to 17 whatever the source held.
		super.copyFrom(raw);
		if (!this.isNull) {
			if (raw instanceof StreamData2) {
				this.stream = ((StreamData2) raw).stream;
			} else {
				this.stream = raw.getAsciiStream(-1, this.connection, this.connection.exceptions);
			}

		}

		this.columnType = 17;
	}

	@Override
	protected void applyPendingValue() throws SQLException {
		// pendingValues must hold at least one element, and its first entry must be an InputStream
		// or null. Null marks the column as SQL NULL.
		InputStream value = (InputStream) this.pendingValues[0];

		if (value == null)
			this.isNull = true;
		else
			this.isNull = false;
		this.stream = value;
	}

	@Override
	public void setNull(int sqlTypeValue) throws SQLException {
		// Only types that isSupportedType accepts are stored. Unlike the value setters, this keeps
		// the given type code instead of 17.
		if (!isSupportedType(sqlTypeValue)) {
			throw new SQLException("It is a development-time error to specify this type to 'setNull' on this BaseData object.", "HY000"); //$NON-NLS-1$
		}
		this.isNull = true;
		this.columnType = sqlTypeValue;
		this.stream = null;
		this.isdataChanged = false;
		this.pendingValues = null;
	}

	@Override
	public void clearValue() {
		this.isNull = true;
		this.stream = null;
		this.isdataChanged = false;
		this.pendingValues = null;
	}

	@Override
	public void setBinaryStream(InputStream inputStream) throws SQLException {
		this.columnType = 17;
		this.isdataChanged = false;
		this.pendingValues = null;

		if (inputStream == null) {
			this.isNull = true;
			this.stream = null;
		} else {
			this.isNull = false;
			this.stream = inputStream;
		}
	}

	@Override
	public void setObject(int sqlTypeValue, Object object) throws SQLException {
		if (object == null) {
			this.isNull = true;
		} else {
			// A non-null object must be an InputStream, or the cast throws ClassCastException,
			// which is not turned into an SQLException here.
			this.stream = (InputStream) object;
			this.isNull = false;
		}
		this.columnType = 17;
		this.isdataChanged = false;
		this.pendingValues = null;
	}

	@Override
	public Object getObject() throws SQLException {
		if (this.isNull)
			return null;
		// Returns the held stream itself, without the tracking wrappers that the stream getters
		// add.
		return this.stream;
	}

	@Override
	public InputStream getBinaryStream(int maxLen, BaseConnection conn, BaseExceptions exceptions) throws SQLException {
		if (this.isNull)
			return null;

		InputStream mysqlInput = null;

		try {
			// Wraps the held stream in a ByteInputStream and then in a TrackedInputStream. The
			// TrackedInputStream gets the source length, narrowed to int, when the source is
			// itself tracked, and -1 otherwise. A maxLen such as 4096 is stored as readLimit, and
			// -1 leaves readLimit untouched.
			int len = -1;
			mysqlInput = new ByteInputStream(this.stream);
			if (this.stream instanceof TrackedInputStream)
				len = (int) ((TrackedInputStream) this.stream).length();

			if (mysqlInput != null) {
				InputStream tmp = mysqlInput;
				if (!(tmp instanceof TrackedInputStream))
					mysqlInput = new TrackedInputStream(tmp, len, conn, exceptions);
				if (maxLen != -1)
					((TrackedInputStream) mysqlInput).readLimit = maxLen;

			}
		} catch (Exception e1) {
			// An SQLException from the wrappers passes through unchanged; any other exception is
			// replaced by code 6024.
			if (e1 instanceof SQLException)
				throw (SQLException) e1;

			throw exceptions.createSQLException(6024);
		}

		return mysqlInput;
	}

	@Override
	public InputStream getBinaryStream(int maxLen, BaseConnection conn, BaseExceptions exceptions, boolean isUpdatableResultSet) throws SQLException {
		if (this.isNull)
			return null;

		InputStream mysqlInput = null;
		try {
			int len = -1;
			mysqlInput = new ByteInputStream(this.stream);
			if (this.stream instanceof TrackedInputStream)
				len = (int) ((TrackedInputStream) this.stream).length();

			if (mysqlInput != null) {
				InputStream tmp = mysqlInput;
				if (!(tmp instanceof TrackedInputStream))
					mysqlInput = new TrackedInputStream(tmp, len, conn, exceptions);
				if (maxLen != -1)
					((TrackedInputStream) mysqlInput).readLimit = maxLen;

			}
		} catch (Exception e1) {
			if (e1 instanceof SQLException)
				throw (SQLException) e1;

			throw exceptions.createSQLException(6024);
		}

		return mysqlInput;
	}

	@Override
	public BigDecimal getBigDecimal(BaseExceptions exceptions) throws SQLException {
		if (this.isNull)
			return null;

		try {
			String valueAsString = getStringValue(-1, exceptions);
			// The text is trimmed before parsing, so " 3.50 " still yields 3.50. Here, as in the
			// other parsing getters, an SQLException is rethrown as is. Any other failure, such as
			// the NumberFormatException from text like "12x", becomes
			// exceptions.createSQLException(6024).
			return new BigDecimal(valueAsString.trim());
		} catch (Exception e1) {
			if (e1 instanceof SQLException)
				throw (SQLException) e1;

			throw exceptions.createSQLException(6024);
		}
	}

	@Override
	public Blob getBlob(BaseConnection conn, BaseExceptions exceptions) throws SQLException {
		if (this.isNull)
			return null;

		BufferedBlob blob = null;

		InputStream binaryIn = null;

		try {
			// wrapStreams is switched off only around the stream fetch. The full stream (limit -1)
			// is then buffered by BufferedBlob and handed to BaseBlob.
			this.wrapStreams = false;
			binaryIn = getBinaryStream(-1, conn, exceptions);
			this.wrapStreams = true;

			blob = new BufferedBlob(exceptions, binaryIn);

			return new BaseBlob(blob, conn, exceptions);
		} catch (Exception e1) {
			if (e1 instanceof SQLException)
				throw (SQLException) e1;

			throw exceptions.createSQLException(6024);
		}
	}

	@Override
	public boolean getBoolean(BaseExceptions exceptions) throws SQLException {
		if (this.isNull)
			return false;

		try {
			String valueAsString = getStringValue(-1, exceptions).trim();

			// Matching ignores case after trimming: "TRUE" and " 1 " give true, and "False" and
			// "0" give false. Anything else, such as "yes", raises 6024, and that SQLException
			// passes through the catch unchanged.
			if (valueAsString.equalsIgnoreCase("true") || valueAsString.equalsIgnoreCase("1"))
				return true;
			if (valueAsString.equalsIgnoreCase("false") || valueAsString.equalsIgnoreCase("0"))
				return false;
			throw exceptions.createSQLException(6024);
		} catch (Exception e1) {
			if (e1 instanceof SQLException)
				throw (SQLException) e1;

			throw exceptions.createSQLException(6024);
		}
	}

	@Override
	public byte getByte(BaseExceptions exceptions) throws SQLException {
		if (this.isNull)
			return 0;

		try {
			String valueAsString = getStringValue(-1, exceptions);
			return Byte.parseByte(valueAsString.trim());
		} catch (Exception e1) {
			if (e1 instanceof SQLException)
				throw (SQLException) e1;

			throw exceptions.createSQLException(6024);
		}
	}

	@Override
	public byte[] getBytes(int maxLen, CharsetConverter converter, BaseExceptions exceptions) throws SQLException {
		if (this.isNull)
			return null;

		try {
			// Converts the text with stringToBytes and the given converter, then truncates. With
			// 10 bytes and maxLen 4, the first 4 are kept; with maxLen -1, or 10 or more, the same
			// array is returned.
			byte[] b = stringToBytes(getStringValue(-1, exceptions), converter, exceptions);

			return (maxLen == -1 || b.length <= maxLen) ? b : Arrays.copyOf(b, maxLen);
		} catch (Exception e1) {
			if (e1 instanceof SQLException)
				throw (SQLException) e1;

			throw exceptions.createSQLException(6024);
		}
	}

	@Override
	public Reader getCharacterStream(int maxLen, BaseConnection conn, BaseExceptions exceptions) throws SQLException {
		if (this.isNull)
			return null;

		Reader reader = null;
		try {
			int len = -1;
			reader = new CharReaderAdapter(this.stream);
			if (this.stream instanceof TrackedInputStream)
				len = (int) ((TrackedInputStream) this.stream).length();

			// The CharReaderAdapter is wrapped in a TrackedReader only while wrapStreams is set.
			// maxLength becomes half of maxLen with integer division, so maxLen 100 and maxLen 101
			// both give 50.
			if (reader != null && this.wrapStreams) {
				Reader tmp = reader;
					if (!(tmp instanceof TrackedReader))
						reader = new TrackedReader(tmp, len, conn, exceptions);
					if (maxLen != -1)
						((TrackedReader) reader).maxLength = maxLen / 2;
			}
		} catch (Exception e1) {
			if (e1 instanceof SQLException)
				throw (SQLException) e1;

			throw exceptions.createSQLException(6024);
		}

		return reader;
	}

	@Override
	public Reader getCharacterStream(int maxLen, BaseConnection conn, BaseExceptions exceptions, boolean isUpdatableResultSet)
			throws SQLException {
		if (this.isNull)
			return null;

		Reader reader = null;
		try {
			int len = -1;
			reader = new CharReaderAdapter(this.stream);
			if (this.stream instanceof TrackedInputStream)
				len = (int) ((TrackedInputStream) this.stream).length();

			if (reader != null && this.wrapStreams) {
				Reader tmp = reader;
					if (!(tmp instanceof TrackedReader))
						reader = new TrackedReader(tmp, len, conn, exceptions);
					if (maxLen != -1)
						((TrackedReader) reader).maxLength = maxLen / 2;
			}
		} catch (Exception e1) {
			if (e1 instanceof SQLException)
				throw (SQLException) e1;

			throw exceptions.createSQLException(6024);
		}

		return reader;
	}

	@Override
	public short getShort(BaseExceptions exceptions) throws SQLException {
		if (this.isNull)
			return 0;

		try {
			String valueAsString = getStringValue(-1, exceptions);
			return Short.parseShort(valueAsString.trim());
		} catch (Exception e1) {
			if (e1 instanceof SQLException)
				throw (SQLException) e1;

			throw exceptions.createSQLException(6024);
		}
	}

	@Override
	public int getInt(BaseExceptions exceptions) throws SQLException {
		if (this.isNull)
			return 0;

		try {
			String valueAsString = getStringValue(-1, exceptions);
			return Integer.parseInt(valueAsString.trim());
		} catch (Exception e1) {
			if (e1 instanceof SQLException)
				throw (SQLException) e1;

			throw exceptions.createSQLException(6024);
		}
	}

	@Override
	public long getLong(BaseExceptions exceptions) throws SQLException {
		if (this.isNull)
			return 0L;

		try {
			String valueAsString = getStringValue(-1, exceptions);
			return Long.parseLong(valueAsString.trim());
		} catch (Exception e1) {
			if (e1 instanceof SQLException)
				throw (SQLException) e1;

			throw exceptions.createSQLException(6024);
		}
	}

	@Override
	public float getFloat(BaseExceptions exceptions) throws SQLException {
		if (this.isNull)
			return 0.0F;

		try {
			String valueAsString = getStringValue(-1, exceptions);
			return Float.valueOf(valueAsString.trim()).floatValue();
		} catch (Exception e1) {
			if (e1 instanceof SQLException)
				throw (SQLException) e1;

			throw exceptions.createSQLException(6024);
		}
	}

	@Override
	public double getDouble(BaseExceptions exceptions) throws SQLException {
		if (this.isNull)
			return 0.0D;

		try {
			String valueAsString = getStringValue(-1, exceptions);
			return Double.valueOf(valueAsString.trim()).doubleValue();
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

		String s = null;
		byte[] b = null;
		try {
			int len = -1;

			// A tracked stream's expectedLength sets the buffer size when it lies between 1 and
			// Integer.MAX_VALUE, so a 300-byte stream gets a 300-byte buffer. Zero, negative or
			// larger values fall back to the default.
			if (this.stream instanceof TrackedInputStream) {
				long streamLen = ((TrackedInputStream) this.stream).expectedLength;
				if (streamLen > 0L && streamLen <= 2147483647L)
					len = (int) streamLen;
			}

			// unknown length: read in 10240-byte chunks
			if (len == -1)
				len = 10240;

			StringBuilder sb = new StringBuilder(len);

			int bytesRead = 0;
			b = new byte[len];

			boolean done = false;

			// The loop reads until read returns -1 and encodes only the first bytesRead bytes of
			// each chunk, so a short final chunk adds no stale bytes from the previous pass.
			while (!done) {
				try {
					bytesRead = this.stream.read(b, 0, b.length);
				} catch (IOException ioEx) {
					// I/O failures are turned into SQLExceptions through wrapIOException and so
					// pass through the outer catch unchanged.
					throw exceptions.wrapIOException(ioEx);
				}

				if (bytesRead != -1) {

					sb.append(StreamUtils.encode(b, bytesRead));
				} else {
					done = true;

					try {
						this.stream.close();
					} catch (IOException ioEx) {
						throw exceptions.wrapIOException(ioEx);
					}
				}
			}
			s = sb.toString();
			// Truncation counts chars and happens only after the whole stream is read: 12
			// characters with maxLen 5 keep the first 5.
			if (maxLen != -1 && s.length() > maxLen)
				s = s.substring(0, maxLen);
		} catch (Exception e1) {
			if (e1 instanceof SQLException)
				throw (SQLException) e1;

			throw exceptions.createSQLException(6024);
		}

		return s;
	}

	@Override
	public Date getDate(int desiredType, BaseExceptions exceptions) throws SQLException {
		if (this.isNull)
			return null;

		try {
			String valueAsString = getStringValue(-1, exceptions);

			// Date.valueOf accepts only yyyy-[m]m-[d]d text. Anything else throws
			// IllegalArgumentException, which is reported as 6024.
			return Date.valueOf(valueAsString.trim());
		} catch (Exception e1) {
			if (e1 instanceof SQLException)
				throw (SQLException) e1;

			throw exceptions.createSQLException(6024);
		}
	}

	@Override
	public Time getTime(int desiredType, BaseExceptions exceptions) throws SQLException {
		if (this.isNull)
			return null;

		try {
			String valueAsString = getStringValue(-1, exceptions);
			// Time.valueOf accepts only hh:mm:ss text, and other input ends as 6024.
			return Time.valueOf(valueAsString.trim());
		} catch (Exception e1) {
			if (e1 instanceof SQLException)
				throw (SQLException) e1;

			throw exceptions.createSQLException(6024);
		}
	}

	@Override
	public DateTimeValue getDateTime(int desiredType, BaseExceptions exceptions) throws SQLException {
		if (this.isNull)
			return null;

		try {
			String valueAsString = getStringValue(-1, exceptions);

			return DateTimeValue.parse(valueAsString.trim());
		} catch (Exception e1) {
			if (e1 instanceof SQLException)
				throw (SQLException) e1;

			throw exceptions.createSQLException(6024);
		}
	}

	@Override
	public InputStream getBinaryStream() throws SQLException {
		// Returns the held stream without checking isNull and without any wrapping.
		return this.stream;
	}

	@Override
	public InputStream getAsciiStream(int maxLen, BaseConnection conn, BaseExceptions exceptions) throws SQLException {
		if (this.isNull)
			return null;

		try {
			InputStream stream = null;

			stream = this.stream;

			// Unlike getBinaryStream there is no ByteInputStream layer, and the length passed is
			// -1. When the held stream is already a TrackedInputStream it is returned itself, so
			// setting readLimit changes the held stream for later callers as well.
			if (stream != null) {
				InputStream tmp = stream;
					if (!(tmp instanceof TrackedInputStream))
						stream = new TrackedInputStream(tmp, -1, conn, exceptions);
					if (maxLen != -1)
						((TrackedInputStream) stream).readLimit = maxLen;
			}
			return stream;
		} catch (Exception e1) {
			if (e1 instanceof SQLException)
				throw (SQLException) e1;

			throw exceptions.createSQLException(6024);
		}
	}

	@Override
	public Clob getClob(BaseConnection conn, BaseExceptions exceptions) throws SQLException {
		if (this.isNull)
			return null;

		BufferedClob clob = null;

		Reader charIn = null;
		try {
			// With wrapStreams off, getCharacterStream returns the bare CharReaderAdapter with no
			// length cap. BufferedClob buffers it before ClobImpl wraps it.
			this.wrapStreams = false;
			charIn = getCharacterStream(-1, conn, exceptions);
			this.wrapStreams = true;

			clob = new BufferedClob(exceptions, charIn);

			return new ClobImpl(clob, conn, exceptions);
		} catch (Exception e1) {
			if (e1 instanceof SQLException)
				throw (SQLException) e1;

			throw exceptions.createSQLException(6024);
		}
	}

	@Override
	protected SQLException closeOnError(BaseExceptions exceptions) throws SQLException {
		try {
			// Any failure while closing is swallowed, so the base class still builds and returns
			// its SQLException.
			this.stream.close();
		} catch (Exception e) {
		}

		return super.closeOnError(exceptions);
	}

	@Override
	public boolean isStreamable() {
		return true;
	}

	@Override
	public void writeTo(DataWriter writer) throws SQLException {
		// The layout is a boolean null flag, followed by the stream only when the value is
		// non-null. readFrom reads the same fields in the same order.
		writer.writeBoolean(this.isNull);
		if (!this.isNull)
			writer.writeStream(this.stream, true);
	}

	@Override
	public void readFrom(DataReader reader) throws SQLException {
		// Restores isNull and the stream, then drops any pending update so the value just read is
		// the current state.
		this.isNull = reader.readBoolean();
		if (this.isNull)
			this.stream = null;
		else
			this.stream = reader.readStream();

		this.isdataChanged = false;
		this.pendingValues = null;
	}
}
