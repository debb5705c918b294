package com.welrovo.jdbc.mongodb.base;

import java.io.InputStream;
import java.io.Reader;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;

/**
 * Holds a character stream value; the Reader is shared, not copied, so a consumer that reads or
 * closes it drains it for every holder.
 */
public class CharacterStreamData extends BaseData
{
	private static String footprint = "$Revision$";

	protected Reader			reader;
	
	
	// default constructor to be used for object initialization.
	public CharacterStreamData()
	{
		this.columnType = 18;
	}
	
	
	/**
	 * When false, getCharacterStream hands back the raw reader without a TrackedReader wrapper or
	 * read limit.
	 */
	private boolean wrapEnabled = true;
	@Override
	public void setWrapStreams(boolean wrapStreams)
	{
		wrapEnabled = wrapStreams;
	}	
	
	
	/**
	 * Copies the value of another data object into this one.
	 * @param source
	 * @throws SQLException 
	 */
	@Override
	public void copyFrom(BaseData source) throws SQLException
	{
		super.copyFrom(source);

		if (!isNull)
		{
			// Share the reader directly when the source is of the same type.
			if (source instanceof CharacterStreamData)
				reader = ((CharacterStreamData)source).reader;
	
			// Otherwise take the source's character stream.
			else
			{
				// Called with -1 so the source stream is taken without a read limit.
				reader = source.getCharacterStream(-1, this.connection, connection.exceptions);
			}
		}
		
		// Reset after super.populate, which may have copied the source's type code.
		this.columnType = 18;
	}
	
	
	@Override
	protected void applyPendingValue() throws SQLException
	{
		// A null bound value marks this slot as null rather than failing.
		Reader val = ((Reader)pendingValues[0]);
		if (val == null) isNull = true;
		else isNull = false;

		// Store
		reader = val;
	}

	
	// Wake up an empty slot.
	@Override
	public void setNull(int sqlType) throws SQLException
	{
		// Rejects type codes this object cannot represent before any state is changed.
		if (!isValidType(sqlType)) throw new SQLException("It is a development-time error to specify this type to 'setNull' on this BaseData object.", "HY000");

		// Clear and mark as null.
		isNull = true;

		this.columnType = sqlType;

		reader = null;
		isdataChanged = false;
		pendingValues = null;
	}

	
	// Clears the value and marks it as null. The stream itself is not closed.
	@Override
	public void clear()
	{
		isNull = true;

		reader = null;
		isdataChanged = false;
		pendingValues = null;
	}

	
	@Override
	public void setCharacterStream(Reader stream) throws SQLException
	{
		columnType = 18;
		
		isdataChanged = false;
		pendingValues = null;
		
		if (stream == null)
		{
			isNull = true;
			
			reader = null;
		}
		else
		{
			isNull = false;
			
			reader = stream;
		}
	}
	
	
	@Override
	public void setObject(int targetSqlType, Object value) throws SQLException
	{
		// Process the object.
		if (value == null)
			isNull = true;
		else
		{
			// Store the stream.
			reader = (Reader)value;
			isNull = false;
		}

		this.columnType = 18;

		// Clear values.
		isdataChanged = false;
		pendingValues = null;
	}
	
	
	@Override
	public Object getObject() throws SQLException
	{
		if (isNull) return null;

		// The Reader is returned, not the string value.
		return reader;
	}

	
	/**
	 * Get data as an Ascii stream.
	 * @param maxLen
	 * @param con
	 * @return
	 * @throws SQLException
	 */
	@Override
	public InputStream getAsciiStream(int maxLen, BaseConnection con, com.welrovo.jdbc.mongodb.base.BaseExceptions exceptions) throws SQLException
	{
		if (isNull) return null;
		
		// The reader is converted to bytes here; a fresh ReaderInputStream is built on every call,
		// but all of them draw from the same underlying reader.
		InputStream stream = new com.welrovo.jdbc.mongodb.util.ReaderInputStream(reader);
		
		// Ensure the stream is not null and is trackable.
		if (stream != null)
		{
			// Wrap in a tracking stream to always support extended functions.
			if (!(stream instanceof TrackedInputStream))
				stream = new TrackedInputStream(stream, -1l, con, exceptions); 

			// If a value was supplied set the read limit on the stream.
			if (maxLen != -1)
				((TrackedInputStream)stream).readLimit = maxLen;
		}
		
		return stream;
	}	
	
	/**
	 * This method is used internally to provide mode to the stream.
	 */
	@Override
	public InputStream getAsciiStream(int maxLen, BaseConnection con, BaseExceptions exceptions, boolean asciiMode) throws SQLException
	{
		if (isNull) return null;
		
		InputStream stream = new com.welrovo.jdbc.mongodb.util.ReaderInputStream(reader);
		
		// Ensure the stream is not null and is trackable.
		if (stream != null)
		{
			// Wrap in a tracking stream to always support extended functions.
			if (!(stream instanceof TrackedInputStream))
				stream = new TrackedInputStream(stream, -1l, con, exceptions); 

			// If a value was supplied set the read limit on the stream.
			if (maxLen != -1)
				((TrackedInputStream)stream).readLimit = maxLen;
		}
		
		return stream;
	}		
	
	
	
	@Override
	public java.math.BigDecimal getBigDecimal(BaseExceptions exceptions) throws SQLException
	{
		// A null value always appears as a null for all types.
		if (isNull) return null;

		try
		{
			// Just parse the value as a string and let the parse be do the conversion work.
			String val = getStringValue(-1, exceptions);
			// Trimmed so padding such as " 12.5 " still parses; any parse failure becomes error
			// 6024.
			return new java.math.BigDecimal(val.trim());
		}
		catch (Exception e)
		{
			if (e instanceof SQLException)
				throw (SQLException)e;
			else
				throw exceptions.createError(6024);
		}
	}
	
	
	@Override
	public Blob getBlob(BaseConnection connection, BaseExceptions exceptions)
			throws SQLException
	{
		if (isNull) return null;
		
		try
		{
			// Wrapping is switched off so the blob buffers the raw stream. If getBinaryStream
			// throws, this line never turns it back on and wrapping stays off.
			wrapEnabled = false;
			
			InputStream stream = getBinaryStream(-1, connection, exceptions);
			
			wrapEnabled = true;

			BufferedBlob bf = new BufferedBlob(exceptions, stream);
			return new BaseBlob(bf, connection, exceptions);
		}
		catch (Exception e)
		{
			if (e instanceof SQLException)
				throw (SQLException)e;
			else
				throw exceptions.createError(6024);
		}
	}
	

	@Override
	public boolean getBoolean(BaseExceptions exceptions) throws SQLException
	{
		// Null reads as false; only "true", "false", "1" and "0" are accepted, ignoring case and
		// surrounding spaces.
		if (isNull) return false;
				
		try
		{
			String val = getStringValue(-1, exceptions).trim();
			if (val.equalsIgnoreCase("true") || val.equalsIgnoreCase("1"))
				return true;
			else if (val.equalsIgnoreCase("false") || val.equalsIgnoreCase("0"))
				return false;
			
			throw exceptions.createError(6024);
		}
		catch (Exception e)
		{
			if (e instanceof SQLException)
				throw (SQLException)e;
			else
				throw exceptions.createError(6024);
		}		
	}


	@Override
	public byte getByte(BaseExceptions exceptions) throws SQLException
	{
		if (isNull) return 0;

		try
		{
			// getStringValue closes the reader, so each numeric getter can succeed only once per
			// stream.
			return Byte.parseByte(getStringValue(-1, exceptions).trim());
		}
		catch (Exception e)
		{
			if (e instanceof SQLException)
				throw (SQLException)e;
			else
				throw exceptions.createError(6024);
		}
	}
	

	@Override
	public byte[] getBytes(int maxLen, com.welrovo.jdbc.mongodb.util.CharsetConverter converter, com.welrovo.jdbc.mongodb.base.BaseExceptions exceptions) throws SQLException
	{
		if (isNull) return null;
		
		try
		{
			// Get the string and use this to get the converted bytes.
			byte[] bytes = toBytes(getStringValue(-1, exceptions), converter, exceptions);
			
			// Trim any bytes beyond the max length.
			if (maxLen == -1 || bytes.length <= maxLen)
				return bytes;
			
			else
			{
				byte[] buf = new byte[maxLen];
				System.arraycopy(bytes, 0, buf, 0, maxLen);
				
				return buf;
			}
		}
		catch (Exception e)
		{
			if (e instanceof SQLException)
				throw (SQLException)e;
			else
				throw exceptions.createError(6024);
		}
	}
	
	
	@Override
	public Reader getCharacterStream() throws SQLException
	{
		return reader;
	}
	
	
	@Override
	public Reader getCharacterStream(int maxLen, BaseConnection con, BaseExceptions exceptions) throws SQLException
	{
		if (isNull) return null;
		
		try
		{
			Reader reader = this.reader;

			// Ensure the stream is not null and is trackable.
			if (reader != null)
			{
				if (wrapEnabled) 
				{
					// Wrap in a tracking stream to always support extended functions.
					if (!(reader instanceof TrackedReader))
						reader = new TrackedReader(reader, -1l, con, exceptions);

					// If a value was supplied, set the actual read limit.
					if (maxLen != -1)
						((TrackedReader)reader).maxLength = maxLen/2;
				}
			}
			
			return reader;
		}
		catch (Exception e)
		{
			if (e instanceof SQLException)
				throw (SQLException)e;
			else
				throw exceptions.createError(6024);
		}
	}
	
	@Override
	public Reader getCharacterStream(int maxLen, BaseConnection con, BaseExceptions exceptions, boolean supportMode) throws SQLException
	{
		if (isNull) return null;
		
		try
		{
			Reader reader = this.reader;

			// Ensure the stream is not null and is trackable.
			if (reader != null)
			{
				if (wrapEnabled) 
				{
					// Wrap in a tracking stream to always support extended functions.
					if (!(reader instanceof TrackedReader))
						reader = new TrackedReader(reader, -1l, con, exceptions);

					// If a value was supplied, set the actual read limit.
					if (maxLen != -1)
						((TrackedReader)reader).maxLength = maxLen/2;
				}
			}
			
			return reader;
		}
		catch (Exception e)
		{
			if (e instanceof SQLException)
				throw (SQLException)e;
			else
				throw exceptions.createError(6024);
		}
	}

	@Override
	public Clob getClob(BaseConnection connection, BaseExceptions exceptions)
			throws SQLException
	{
		if (isNull) return null;
		
		try
		{
			// Wrapping is switched off so the clob buffers the raw reader. If getCharacterStream
			// throws, it stays off afterwards.
			wrapEnabled = false;
			
			Reader stream = getCharacterStream(-1, connection, exceptions);

			wrapEnabled = true;

			BufferedClob bf = new BufferedClob(exceptions, stream);
			return new ClobImpl(bf, connection, exceptions);
		}
		catch (Exception e)
		{
			if (e instanceof SQLException)
				throw (SQLException)e;
			else
				throw exceptions.createError(6024);
		}
	}	
	

	@Override
	public short getShort(BaseExceptions exceptions) throws SQLException
	{
		if (isNull) return 0;

		try
		{
			return Short.parseShort(getStringValue(-1, exceptions).trim());
		}
		catch (Exception e)
		{
			if (e instanceof SQLException)
				throw (SQLException)e;
			else
				throw exceptions.createError(6024);
		}
	}
	

	@Override
	public int getInt(BaseExceptions exceptions) throws SQLException
	{
		if (isNull) return 0;

		try
		{
			return Integer.parseInt(getStringValue(-1, exceptions).trim());
		}
		catch (Exception e)
		{
			if (e instanceof SQLException)
				throw (SQLException)e;
			else
				throw exceptions.createError(6024);
		}
	}
	
	
	@Override
	public long getLong(BaseExceptions exceptions) throws SQLException
	{
		if (isNull) return 0l;

		try
		{
			return Long.parseLong(getStringValue(-1, exceptions).trim());
		}
		catch (Exception e)
		{
			if (e instanceof SQLException)
				throw (SQLException)e;
			else
				throw exceptions.createError(6024);
		}
	}
	
	
	// ***************************************************************************************
	//   F L O A T   N U M B E R   C O N V E R S I O N   M E T H O D S
	// ***************************************************************************************
	
	@Override
	public float getFloat(BaseExceptions exceptions) throws SQLException
	{
		if (isNull) return 0f;
		
		try
		{
			return Float.valueOf(getStringValue(-1, exceptions).trim()).floatValue();
		}
		catch (Exception e)
		{
			if (e instanceof SQLException)
				throw (SQLException)e;
			else
				throw exceptions.createError(6024);
		}
	}
	
	
	@Override
	public double getDouble(BaseExceptions exceptions) throws SQLException
	{
		if (isNull) return 0.0;
		
		try
		{
			return Double.valueOf(getStringValue(-1, exceptions).trim()).doubleValue();
		}
		catch (Exception e)
		{
			if (e instanceof SQLException)
				throw (SQLException)e;
			else
				throw exceptions.createError(6024);
		}
	}
	

	// ***************************************************************************************
	//   S T R I N G   C O N V E R S I O N   M E T H O D S
	// ***************************************************************************************
	

	/**
	 * Reads the whole stream as a string and closes the reader.
	 */
	@Override
	public String getString(int maxLen, BaseExceptions exceptions) throws SQLException
	{
		return readString(maxLen, exceptions, true);
	}
	
	/**
	 * closeReader decides whether the reader is closed after it is drained; either way the stream
	 * is consumed and cannot be read again.
	 */
	public String readString(int maxLen, BaseExceptions exceptions, Boolean closeReader) throws SQLException
	{
		if (isNull) return null;

		try
		{
			// Create a buffer to read the stream contents.
			StringBuilder sb = new StringBuilder();
			char[] buf = new char[1024];
			boolean iow = false;
			int bytesRead;

			while (!iow)
			{
				try
				{
					// Reads in 1024 char chunks until -1; a read that returns 0 adds nothing and
					// the loop goes on.
					bytesRead = reader.read(buf, 0, buf.length);
				}
				catch (java.io.IOException e)
				{
					throw exceptions.fromIOException(e);
				}

				// Check for end of stream to terminate loop.
				if (bytesRead == -1)
					iow = true;

				// Otherwise append what was read.
				else
				{
					sb.append(buf, 0, bytesRead);
				}
			}

			if (closeReader)
			{
				// Now close the stream.
				try { reader.close(); }
				catch (java.io.IOException e)
				{
					throw exceptions.fromIOException(e);
				}
			}

			// Get the stream contents.
			String s = sb.toString();

			// If the user passed in a limit on the max string value, truncate it now.
			if (maxLen != -1 && s.length() > maxLen)
				s = s.substring(0, maxLen);
	
			return s;
		}
		catch (Exception e)
		{
			if (e instanceof SQLException)
				throw (SQLException)e;
			else
				throw exceptions.createError(6024);
		}
	}	
	
	
	@Override
	public java.sql.Date getDate(int calendarId, BaseExceptions exceptions) throws SQLException
	{
		if (isNull) return null;

		try
		{
			// Expects the JDBC escape form yyyy-mm-dd, for example "2000-01-31"; anything else
			// becomes error 6024.
			return Date.valueOf(getStringValue(-1, exceptions).trim());
		}
		catch (Exception e)
		{
			if (e instanceof SQLException)
				throw (SQLException)e;
			else
				throw exceptions.createError(6024);
		}
	}
	
	
	@Override
	public java.sql.Time getTime(int calendarId, BaseExceptions exceptions) throws SQLException
	{
		if (isNull) return null;

		try
		{
			// Expects hh:mm:ss, for example "13:05:00".
			return Time.valueOf(getStringValue(-1, exceptions).trim());
		}
		catch (Exception e)
		{
			if (e instanceof SQLException)
				throw (SQLException)e;
			else
				throw exceptions.createError(6024);
		}
	}
	

	@Override
	public DateTimeValue getDateTime(int calendarId, BaseExceptions exceptions) throws SQLException
	{
		if (isNull) return null;

		try
		{
			return DateTimeValue.parseDateTime(getStringValue(-1, exceptions).trim());
		}
		catch (Exception e)
		{
			if (e instanceof SQLException)
				throw (SQLException)e;
			else
				throw exceptions.createError(6024);
		}
	}
	
	
	/**
	 * Closes the reader before the error is passed on; failures while closing are ignored.
	 */
	@Override
	protected SQLException closeOnError(com.welrovo.jdbc.mongodb.base.BaseExceptions exceptions) throws SQLException
	{
		try
		{
			// Closing first releases the stream even when the error came from reading it.
			if (reader != null)
				reader.close();
		}
		catch (Exception e) {}
		
		// Call the super reset processing.
		return super.closeOnError(exceptions);
	}

	// ============  S T R E A M I N G   M E T H O D S  ============
	
	/**
	 * Streamable items can be read and written without fully loading them in memory.
	 */
	@Override
	public boolean isStreamable()
	{
		return true;
	}

	/**
	 * Writes the null flag followed by the reader's contents.
	 */
	@Override
	public void writeTo(DataWriter dw) throws SQLException
	{
		// Write whether null or not.
		dw.writeBoolean(isNull);

		// Write the data.
		if (!isNull) dw.writeReader(reader);
	}
	

	/**
	 * Reads the null flag followed by the reader's contents.
	 */
	@Override
	public void readFrom(DataReader dr) throws SQLException
	{
		// Read the null flag.
		isNull = dr.readBoolean();

		// Read the data.
		if (isNull) reader = null;
		else reader = dr.readReader();

		// Clear bindings.
		isdataChanged = false;
		pendingValues = null;
	}	
}
