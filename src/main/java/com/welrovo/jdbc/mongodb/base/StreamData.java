package com.welrovo.jdbc.mongodb.base;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.SQLException;
import com.welrovo.jdbc.mongodb.util.ByteStreamAdapter;
import com.welrovo.jdbc.mongodb.util.CharsetConverter;
import com.welrovo.jdbc.mongodb.util.InputStreamReaderAdapter;
import com.welrovo.jdbc.mongodb.util.StreamUtils;

public class StreamData extends BaseData {
	private static String footprint = "$Revision$";

	/**
	 * The backing stream field.
	 */
	protected InputStream stream;

	/**
	 * Set to true when returned readers and streams are wrapped for size
	 * tracking. Set to false while a blob or clob is built from this field.
	 */
	private boolean wrapStreams = true;

	/**
	 * This creates an instance of this class.
	 */
	public StreamData() {
		// This type code marks a stream-backed field. Setters other than setNull put it back.
		this.columnType = 14;
	}

	/**
	 * Set the wrapStreams state of this field.
	 * 
	 * @param value
	 *            The state setting.
	 */
	@Override
	public void setWrapStreams(boolean value) {
		this.wrapStreams = value;
	}

	/**
	 * Assign this field from another field. Used for conversions.
	 * 
	 * @param data
	 *            The other field to be used as the data for this object.
	 * @throws SQLException
	 */
	@Override
	public void copyFrom(BaseData data) throws SQLException {
		super.copyFrom(data);

		if (!isNull) {
			if (data instanceof StreamData)
				this.stream = ((StreamData) data).stream;
			else
				this.stream = data.getAsciiStream(-1, this.connection,
						this.connection.exceptions);
		}

		this.columnType = 14;
	}

	/**
	 * Set this field from the specified input parameter.
	 * 
	 * @throws SQLException
	 */
	@Override
	protected void applyPendingValue() throws SQLException {

		InputStream streamValue = (InputStream) this.pendingValues[0];

		if (streamValue == null)
			this.isNull = true;
		else
			this.isNull = false;

		this.stream = streamValue;
	}

	/**
	 * Set the value of this binary object to null.
	 * 
	 * @param sqlType
	 *            The SQL type number for the object.
	 * @throws SQLException
	 */
	@Override
	public void setNull(int sqlType) throws SQLException {
		if (!isSupportedType(sqlType))
			throw new SQLException(
					"It is a development-time error to specify this type "
							+ "to 'setNull' on this BaseData object.",
					"HY000");

		this.isNull = true;
		this.columnType = sqlType;
		this.stream = null;
		this.isdataChanged = false;
		this.pendingValues = null;
	}

	/**
	 * Clear the value of this data and make it null. Does nothing to the type.
	 */
	@Override
	public void clearValue() {
		this.isNull = true;
		this.stream = null;
		this.isdataChanged = false;
		this.pendingValues = null;
	}

	/**
	 * Set the value of this binary object as a stream.
	 * 
	 * @param byteStream
	 *            The bytes in a stream to set into this object.
	 * @throws SQLException
	 */
	@Override
	public void setBinaryStream(InputStream byteStream) throws SQLException {
		this.columnType = 14;

		this.isdataChanged = false;
		this.pendingValues = null;

		if (byteStream == null) {
			this.isNull = true;
			this.stream = null;
		} else {
			this.isNull = false;
			this.stream = byteStream;
		}
	}

	/**
	 * Set the value of this binary object.
	 * 
	 * @param type
	 *            The SQL type number for the object.
	 * @param objectValue
	 *            The object's value to set into this object.
	 * @throws SQLException
	 */
	@Override
	public void setObject(int type, Object objectValue) throws SQLException {
		if (objectValue == null)
			this.isNull = true;
		else {
			this.stream = (InputStream) objectValue;
			this.isNull = false;
		}

		this.columnType = 14;

		this.isdataChanged = false;
		this.pendingValues = null;
	}

	/**
	 * Get the value of this binary object. Return a null for the null field.
	 * 
	 * @return This object as an Object.
	 * @throws SQLException
	 */
	@Override
	public Object getObject() throws SQLException {
		if (this.isNull)
			return null;

		return this.stream;
	}

	/**
	 * Get Get the value of this field as a binary stream.
	 * 
	 * @param maxLength
	 *            The maxlength of this stream based on the setMaxFieldSize.
	 * @param conn
	 *            This connections internal wrapper.
	 * @param exceptions
	 *            The context this call is made under.
	 * @return The binary stream for this object.
	 * @throws SQLException
	 */
	@Override
	public InputStream getBinaryStream(int maxLength, BaseConnection conn,
			BaseExceptions exceptions) throws SQLException {
		if (this.isNull)
			return null;

		// Convert
		//
		InputStream result = new ByteStreamAdapter(this.stream);

		// Bound the size.
		//
		if (result != null) {
			// Add size checking. Do not nest tracked classes.
			//
			if (!(result instanceof TrackedInputStream))
				result = new TrackedInputStream(result, // The raw stream
						-1, // Expected length
						conn, // This connections object
						exceptions); // The context this call is made under

			// Set the bounds checking option.
			//
			if (maxLength != -1)
				((TrackedInputStream) result).readLimit = maxLength;
		}

		return result;

	}

	/**
	 * Get Get the value of this field as a binary stream.
	 * 
	 * @param maxLength
	 *            The maxlength of this stream based on the setMaxFieldSize.
	 * @param conn
	 *            This connections internal wrapper.
	 * @param exceptions
	 *            The context this call is made under.
	 * @param ZeroFlag
	 *            Not used by this implementation.
	 * @return The binary stream for this object.
	 * @throws SQLException
	 */
	@Override
	public InputStream getBinaryStream(int maxLength, BaseConnection conn,
			BaseExceptions exceptions, boolean ZeroFlag) throws SQLException {
		if (this.isNull)
			return null;

		// Convert
		//
		InputStream result = new ByteStreamAdapter(this.stream);

		// Bound the size.
		//
		if (result != null) {
			// Add size checking. Do not nest tracked classes.
			//
			if (!(result instanceof TrackedInputStream))
				result = new TrackedInputStream(result, // The raw stream
						-1, // Expected length
						conn, // This connections object
						exceptions); // The context this call is made under

			// Set the bounds checking option.
			//
			if (maxLength != -1)
				((TrackedInputStream) result).readLimit = maxLength;
		}

		return result;

	}

	/**
	 * Get the value of this field as a Blob, built from the unwrapped ascii
	 * stream of this field.
	 * 
	 * @param conn
	 *            This connections internal wrapper.
	 * @param exceptions
	 *            The context this call is made under.
	 * @return The Blob for this object.
	 * @throws SQLException
	 */

	@Override
	public Blob getBlob(BaseConnection conn, BaseExceptions exceptions)
			throws SQLException {
		if (this.isNull)
			return null;

		try {
			// Disable stream wrapping while the stream is taken.
			//
			this.wrapStreams = false;

			// Get a stream to get the data out of this.
			// Internal, do not wrap.
			//
			InputStream stream = getAsciiStream(
					-1, // Use the default maximum (cell max value).
					conn, // This connections object
					exceptions); // The contect this call is made under

			// Reset the wrapping state of this data object.
			//
			this.wrapStreams = true;

			// Create my own buffer internal class instance.
			//
			BufferedBlob buffer = new BufferedBlob(
					exceptions, // This connections error message source
					stream); // The binary stream

			// Construct a Blob implementation and return it.
			//
			return new BaseBlob(
					buffer, // The buffered data.
					conn, // This connections object
					exceptions); // The contect this call is made under
		} catch (Exception e) {
			if (e instanceof SQLException)
				throw (SQLException) e;

			throw exceptions.createException(// Conversion failed
					6024);
		}
	}

	/**
	 * Get the value of this binary object as a byte array.
	 * 
	 * @param len
	 *            The length of the field as a string, or -1 for maxLength.
	 * @param converter
	 *            The conversion method between unicode characters and bytes.
	 * @param exceptions
	 *            The context this call is made under.
	 * @return This object as a byte array, or null.
	 * @throws SQLException
	 */
	@Override
	public byte[] getBytes(int len, CharsetConverter converter,
			BaseExceptions exceptions) throws SQLException {
		if (this.isNull)
			return null;

		// Allocate a copy buffer and use a ByteArrayOutputStream to
		// copy the stream completely.
		// Do not try to read len byte. We do not trust it is correct.
		//
		ByteArrayOutputStream bas = null;

		try {
			// Read to the end of the stream. Do not trust the limit is
			// correct.
			//
			bas = new ByteArrayOutputStream();

			// The data is copied in 1024-byte chunks until read returns -1.
			byte[] buffer = new byte[1024];

			boolean done = false;

			while (!done) {
				int count = -1;

				try {
					count = this.stream.read(buffer, 0, buffer.length);
				} catch (IOException io) {
					throw exceptions.wrapException(io);
				}

				if (count == -1) {
					done = true;

					try {
						this.stream.close();
					} catch (IOException io) {
						throw exceptions.wrapException(io);
					}
				} else
					bas.write(buffer, 0, count);
			}

			byte[] resultArray = bas.toByteArray();

			// Truncate iff requested.
			//
			if (len != -1 && resultArray.length > len) {
				byte[] newArray = new byte[len];

				System.arraycopy(resultArray, 0, newArray, 0, len);

				resultArray = newArray;
			}

			return resultArray;
		} catch (Exception e) {
			if (e instanceof SQLException)
				throw (SQLException) e;

			throw exceptions.createException(// Conversion failed
					6024);
		}
	}

	/**
	 * Get the value of this field as a character stream.
	 * 
	 * @param maxLength
	 *            The maxlength of this stream based on the setMaxFieldSize.
	 * @param conn
	 *            This connections internal wrapper.
	 * @param exceptions
	 *            The context this call is made under.
	 * @return The character stream for this object.
	 * @throws SQLException
	 */
	@Override
	public Reader getCharacterStream(int maxLength, BaseConnection conn,
			BaseExceptions exceptions) throws SQLException {
		if (this.isNull)
			return null;

		try {
			int readerLength = -1;

			// Convert the stream to characters from bytes.
			//
			ByteStreamAdapter adapter = new ByteStreamAdapter(this.stream);

			// The length is known only if the stored stream is already tracked. Otherwise the
			// reader's expected length stays -1, meaning unknown.
			if (this.stream instanceof TrackedInputStream)
				readerLength = (int) (((TrackedInputStream) this.stream).length());

			// Each byte reads as two hex digits, so the reader's expected length is twice the
			// byte length.
			if (readerLength != -1)
				readerLength *= 2;

			Reader result = new InputStreamReaderAdapter(adapter);

			// Bound the size.
			//
			if (result != null && this.wrapStreams) {
				// Add size checking. Do not nest tracked classes.
				//
				if (!(result instanceof TrackedReader))
					result = new TrackedReader(result, // The raw stream
							readerLength, // Expected length
							conn, // This connections object
							exceptions); // The context this call is made under

				// Set the bounds checking option.
				//
				if (maxLength != -1)
					((TrackedReader) result).maxLength = maxLength / 2;
			}

			return result;
		} catch (Exception e) {
			if (e instanceof SQLException)
				throw (SQLException) e;

			throw exceptions.createException(// Conversion failed
					6024);
		}
	}

	/**
	 * Get the value of this field as a character stream.
	 * 
	 * @param maxLength
	 *            The maxlength of this stream based on the setMaxFieldSize.
	 * @param conn
	 *            This connections internal wrapper.
	 * @param exceptions
	 *            The context this call is made under.
	 * @param ZeroFlag
	 *            Not used by this implementation.
	 * @return The character stream for this object.
	 * @throws SQLException
	 */
	@Override
	public Reader getCharacterStream(int maxLength, BaseConnection conn,
			BaseExceptions exceptions, boolean ZeroFlag) throws SQLException {
		if (this.isNull)
			return null;

		try {
			int readerLength = -1;

			// Convert the stream to characters from bytes.
			//
			ByteStreamAdapter adapter = new ByteStreamAdapter(this.stream);

			if (this.stream instanceof TrackedInputStream)
				readerLength = (int) (((TrackedInputStream) this.stream).length());

			if (readerLength != -1)
				readerLength *= 2;

			Reader result = new InputStreamReaderAdapter(adapter);

			// Bound the size.
			//
			if (result != null && this.wrapStreams) {
				// Add size checking. Do not nest tracked classes.
				//
				if (!(result instanceof TrackedReader))
					result = new TrackedReader(result, // The raw stream
							readerLength, // Expected length
							conn, // This connections object
							exceptions); // The context this call is made under

				// Set the bounds checking option.
				//
				if (maxLength != -1)
					((TrackedReader) result).maxLength = maxLength / 2;
			}

			return result;
		} catch (Exception e) {
			if (e instanceof SQLException)
				throw (SQLException) e;

			throw exceptions.createException(// Conversion failed
					6024);
		}
	}

	/**
	 * Get the value of field as a string.
	 * 
	 * @param len
	 *            The length of the field as a string, or -1 for maxLength.
	 * @param exceptions
	 *            This connections error message provider.
	 * @return This object as a String.
	 * @throws SQLException
	 */
	@Override
	public String getString(int len, BaseExceptions exceptions)
			throws SQLException {
		if (this.isNull)
			return null;

		try {
			// Get the byte array of the field.
			//
			byte[] bytes = this.getBytes(len, exceptions);

			// Convert the result.
			//
			String result = StreamUtils.bytesToString(bytes, bytes.length);

			// Truncate if requested.
			//
			if (len != -1 && result.length() > len)
				result = result.substring(0, len);

			return result;
		} catch (Exception e) {
			if (e instanceof SQLException)
				throw (SQLException) e;

			throw exceptions.createException(// Conversion failed
					6024);
		}
	}

	/**
	 * Get the value of this field as an ascii stream.
	 * 
	 * @param maxLength
	 *            The maxlength of this stream based on the setMaxFieldSize.
	 * @param conn
	 *            This connections internal wrapper.
	 * @param exceptions
	 *            The context this call is made under.
	 * @return The binary stream for this object.
	 * @throws SQLException
	 */
	@Override
	public InputStream getAsciiStream(int maxLength, BaseConnection conn,
			BaseExceptions exceptions) throws SQLException {
		if (this.isNull)
			return null;

		// Convert.
		//
		InputStream result = this.stream;

		// Bound the size.
		//
		if (result != null && this.wrapStreams) {
			// Add size checking. Do not nest tracked classes.
			//
			if (!(result instanceof TrackedInputStream))
				result = new TrackedInputStream(result, // The raw stream
						-1, // Expected length
						conn, // This connections object
						exceptions); // The context this call is made under

			// Set the bounds checking option.
			//
			if (maxLength != -1)
				((TrackedInputStream) result).readLimit = maxLength;
		}

		return result;
	}

	/**
	 * Get the value of this field as an ascii stream.
	 * 
	 * @param maxLength
	 *            The maxlength of this stream based on the setMaxFieldSize.
	 * @param conn
	 *            This connections internal wrapper.
	 * @param exceptions
	 *            The context this call is made under.
	 * @param ZeroFlag
	 *            Not used by this implementation.
	 * @return The binary stream for this object.
	 * @throws SQLException
	 */
	@Override
	public InputStream getAsciiStream(int maxLength, BaseConnection conn,
			BaseExceptions exceptions, boolean ZeroFlag) throws SQLException {
		if (this.isNull)
			return null;

		// Convert.
		//
		InputStream result = this.stream;

		// Bound the size.
		//
		if (result != null && this.wrapStreams) {
			// Add size checking. Do not nest tracked classes.
			//
			if (!(result instanceof TrackedInputStream))
				result = new TrackedInputStream(result, // The raw stream
						-1, // Expected length
						conn, // This connections object
						exceptions); // The context this call is made under

			// Set the bounds checking option.
			//
			if (maxLength != -1)
				((TrackedInputStream) result).readLimit = maxLength;
		}

		return result;
	}

	/**
	 * Get the input stream, not wrapped.
	 * 
	 * @return The input stream.
	 * @throws SQLException
	 */
	@Override
	public InputStream getBinaryStream() throws SQLException {
		// This returns the stored stream with no tracking and no null check. It is null whenever
		// the field is null.
		return this.stream;
	}

	/**
	 * Get the value of this field as a Clob, built from the unwrapped
	 * character stream of this field.
	 * 
	 * @param conn
	 *            This connections internal wrapper.
	 * @param exceptions
	 *            The context this call is made under.
	 * @return The Clob for this object.
	 * @throws SQLException
	 */
	@Override
	public Clob getClob(BaseConnection conn, BaseExceptions exceptions)
			throws SQLException {
		if (this.isNull)
			return null;

		try {
			// Disable stream wrapping while the reader is taken.
			//
			this.wrapStreams = false;

			// Create a reader to get the data out of this.
			// Internal, do not wrap.
			//
			Reader reader = getCharacterStream(
					-1, // Use the default maximum (cell max value).
					conn, // This connections object
					exceptions); // The contect this call is made under

			// Reset the wrapping state of this data object.
			//
			this.wrapStreams = true;

			// Create my own buffer internal class instance.
			//
			BufferedClob buffer = new BufferedClob(
					exceptions, // This connections error message source
					reader); // The character stream

			// Construct a Clob implementation and return it.
			//
			return new ClobImpl(
					buffer, // The buffered data.
					conn, // This connections object
					exceptions); // The contect this call is made under
		} catch (Exception e) {
			if (e instanceof SQLException)
				throw (SQLException) e;

			throw exceptions.createException(// Conversion failed
					6024);
		}
	}

	/**
	 * Release any active resources back to their holding entities.
	 * 
	 * Attempt to close the stream, if open. Calls super() on exit.
	 * 
	 * @param exceptions
	 *            The context this call is made under.
	 * @return The result of the superclass release.
	 * @throws SQLException
	 */
	@Override
	protected SQLException closeOnError(BaseExceptions exceptions)
			throws SQLException {
		// Attempt to close the stream and ignore any errors trying to do so.
		//
		try {
			if (this.stream != null)
				this.stream.close();
		} catch (Exception e) {
		}

		// Call super's method.
		//
		return super.closeOnError(exceptions);
	}

	/**
	 * If this object supports streams.
	 * 
	 * @return True always.
	 */
	@Override
	public boolean isStreamable() {

		return true;
	}

	/**
	 * Write out the field data to the output stream.
	 * 
	 * It is important to note that this method of writing out a stream will
	 * cause the stream to be consumed (written).
	 * 
	 * @param writer
	 *            The data writing interface.
	 * @throws SQLException
	 */
	@Override
	public void writeTo(DataWriter writer) throws SQLException {
		// Write out the is data is null marker. Then if there was data,
		// write the data.
		//
		writer.writeBoolean(this.isNull);

		if (!this.isNull)
			writer.writeStream(this.stream, false);

	}

	/**
	 * Read in the field data from the reader. A NULL field results in a null
	 * stream being returned.
	 * 
	 * @param reader
	 *            The data reading interface.
	 * @throws SQLException
	 */
	@Override
	public void readFrom(DataReader reader) throws SQLException {

		// Get the indicator.
		//
		this.isNull = reader.readBoolean();

		// Set the stream.
		//
		if (this.isNull)
			this.stream = null;
		else
			this.stream = reader.readStream();

		// Drop any pending parameter value so it does not replace the stream.
		//
		this.isdataChanged = false;
		this.pendingValues = null;
	}
}
