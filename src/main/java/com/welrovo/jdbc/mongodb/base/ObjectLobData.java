package com.welrovo.jdbc.mongodb.base;

import java.io.InputStream;
import java.io.Reader;
import java.sql.Clob;
import java.sql.SQLException;

/**
 * Holds a clob value. toClob may swap a raw AbstractClob for a ClobImpl wrapper, so lobValue can
 * hold either type.
 */
public class ObjectLobData extends BaseData
{
	private static String footprint = "$Revision$";

	// Only one type of data is held by this class.
	protected Object lobValue;
	
	
	// default constructor to be used for object initialization.
	public ObjectLobData()
	{
		this.columnType = 20;
	}

	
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

		// If the source is another ObjectLobData, all we need is a reference.
		if (!isNull)
		{
			if (source instanceof ObjectLobData)
				lobValue = ((ObjectLobData)source).lobValue;

			else lobValue = source.toClob(this.connection, connection.exceptions);
		}

		this.columnType = 20;
	}
	
	
	@Override
	protected void applyPendingValue() throws SQLException
	{
		Object val = pendingValues[0];
		if (val == null) isNull = true;
		else isNull = false;

		// Store the value.
		lobValue = val;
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
		
		lobValue = null;
		isdataChanged = false;
		pendingValues = null;
	}
	
	
	// Clears the value and marks it as null. The lob itself is not closed.
	@Override
	public void clear()
	{
		isNull = true;

		lobValue = null;
		isdataChanged = false;
		pendingValues = null;
	}
	
	
	@Override
	public void setClob(AbstractClob lob) throws SQLException
	{
		columnType = 20;
		
		isdataChanged = false;
		pendingValues = null;
		
		if (lob == null)
		{
			isNull = true;
			
			lobValue = null;
		}
		else
		{
			isNull = false;
			
			lobValue = lob;
		}
	}
	

	@Override
	public void setObject(int sqlType, Object value) throws SQLException
	{
		// Process the object.
		if (value == null)
		{
			isNull = true;
			lobValue = null;
		}
		else
		{
			// Store the value.
			lobValue = value;
			isNull = false;
		}
		
		this.columnType = 20;

		// Clear values.
		isdataChanged = false;
		pendingValues = null;
	}
	
	
	@Override
	public Object getObject() throws SQLException
	{
		if (isNull) return null;

		return lobValue;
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
		
		try
		{
			// Goes through toClob so that a raw AbstractClob is wrapped before it is streamed.
			InputStream stream = this.toClob(con, exceptions).getAsciiStream();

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
		catch (Exception e)
		{
			if (e instanceof SQLException)
				throw (SQLException)e;
			
			else
				throw exceptions.createError(6024);
		}
	}
	
	
	/**
	 * This method is used internally to provide mode to the stream.
	 */
	@Override
	public InputStream getAsciiStream(int maxLen, BaseConnection con, BaseExceptions exceptions, boolean asciiMode) throws SQLException
	{
		if (isNull) return null;
		
		try
		{
			InputStream stream = null;
			
			Clob clob = this.toClob(con, exceptions);
			// Only ClobImpl accepts the mode flag; any other Clob falls back to the plain
			// getAsciiStream.
			if (clob instanceof ClobImpl)
				stream = ((ClobImpl)clob).openAsciiStream(asciiMode);
			
			else stream = clob.getAsciiStream();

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
		catch (Exception e)
		{
			if (e instanceof SQLException)
				throw (SQLException)e;
			
			else
				throw exceptions.createError(6024);
		}
	}	
	
	
	@Override
	public Reader getCharacterStream(int maxLen, BaseConnection con, BaseExceptions exceptions) throws SQLException
	{
		if (isNull) return null;
		
		try
		{
			Reader reader = null;
			
			reader = this.toClob(con, exceptions).getCharacterStream();

			// Ensure the stream is not null and is trackable.
			if (reader != null)
			{
				if (wrapEnabled)
				{
					// Wrap in a tracking stream to always support extended functions.
					if (!(reader instanceof TrackedReader))
						reader = new TrackedReader(reader, -1l, con, exceptions);
	
					// If a value was supplied set the read limit on the stream.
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
	public Reader getCharacterStream(int maxLen, BaseConnection con, BaseExceptions exceptions, boolean asciiMode) throws SQLException
	{
		if (isNull) return null;
		
		try
		{
			Reader reader = null;
			
			Clob clob = this.toClob(con, exceptions);
			if (clob instanceof ClobImpl)
			{
				// Attach the connection if the clob has none.
				if (((ClobImpl)clob).connection == null) ((ClobImpl)clob).connection = con;
				reader = ((ClobImpl)clob).openCharacterStream(asciiMode);
			}
			else
				reader = clob.getCharacterStream();

			// Ensure the stream is not null and is trackable.
			if (reader != null)
			{
				if (wrapEnabled)
				{
					// Wrap in a tracking stream to always support extended functions.
					if (!(reader instanceof TrackedReader))
						reader = new TrackedReader(reader, -1l, con, exceptions);
	
					// If a value was supplied set the read limit on the stream.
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
	public String getString(int maxLen, BaseExceptions exceptions) throws SQLException
	{
		if (isNull) return null;
		
		try
		{
			int len = 0;
			String val = null;
			
			Clob clob = this.toClob(connection, exceptions);
			
			// Ensure the length being requested does not exceed the length of the string.
			len = (int)clob.length();
			if (maxLen >= 0 && len > maxLen)
				len = maxLen;

			// Move down the clob value as a string.
			val = clob.getSubString(1, len);
			
			// If the user passed in a limit on the max value, truncate now.
			if (maxLen != -1 && val.length() > maxLen)
				val = val.substring(0, maxLen);

			return val;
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
	public Clob getClob() throws SQLException
	{
		// Returns the stored value as it is, without the ClobImpl wrapping that toClob applies.
		return (Clob)lobValue;
	}

	@Override
	public Clob getClob(BaseConnection connection, BaseExceptions exceptions)
			throws SQLException
	{
		if (isNull) return null;
		
		try
		{
			// Wrap a stored raw clob in a ClobImpl.
			if (lobValue instanceof AbstractClob)
				lobValue = new ClobImpl((AbstractClob)lobValue, connection, exceptions);
			
			return (Clob)lobValue;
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
	 * Closes the lob before the error is passed on; failures while closing are ignored.
	 */
	@Override
	protected SQLException closeOnError(BaseExceptions exceptions) throws SQLException
	{
		try
		{
			if (lobValue instanceof ClobImpl)
				((ClobImpl)lobValue).free();
			else if (lobValue != null)
				((AbstractClob)lobValue).close();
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
	 * Writes the null flag followed by the clob's contents.
	 */
	@Override
	public void writeTo(DataWriter dw) throws SQLException
	{
		// Write whether null or not.
		dw.writeBoolean(isNull);
		
		// Write the data; a clob that toClob has wrapped is written from the clob it wraps.
		if (!isNull) dw.writeClob(lobValue instanceof ClobImpl ? ((ClobImpl)lobValue).getInnermostClob() : (AbstractClob)lobValue);
	}


	/**
	 * Reads the null flag followed by the clob's contents.
	 */
	@Override
	public void readFrom(DataReader dr) throws SQLException
	{
		// Read the null flag.
		isNull = dr.readBoolean();

		// Read the data.
		if (isNull) lobValue = null;
		else lobValue = dr.readClob();

		// Clear bindings.
		isdataChanged = false;
		// Clearing valArray keeps a later bind from overwriting the value just read.
		pendingValues = null;
	}
}
