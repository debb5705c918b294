package com.welrovo.jdbc.mongodb.base;

import java.io.Reader;
import java.sql.NClob;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.util.UUID;

/**
 * Conversion helpers shared by the data classes.
 */
public class ValueConversions
{
	
	public static NClob getNClob(BaseData data, BaseConnection connection, BaseExceptions exceptions)
			throws SQLException
	{
		// A disposed value never yields an NClob; in some cases the value is touched first so that
		// any error comes out.
		if (data.isDisposed())
		{
			// In this connection mode a disposed value reads as null.
			if (connection != null && connection.disposedValueMode == 0)
				return null;
			
			if (data.isClobType())
				return null;
			else
			{
				// Access the value so that any error surfaces.
				data.getStringValue(0, exceptions);
				return null;
			}
		}
		
		try
		{
			NClob lob = null;

			if (data.isClobType())
			{
				Object obj = data.getObject();
				if (obj != null)
				{
					// Wrap a raw clob in an NClob proxy.
					if (obj instanceof AbstractClob)
						obj = new NClobProxy((AbstractClob)obj, connection, exceptions);
					lob = (NClob)obj;
				}
			}

			else
			{
				// Disable stream wrapping while the reader is taken for the buffer.
				data.setWrapStreams(false);
				Reader reader = data.getCharacterStream(-1, connection, exceptions);
				data.setWrapStreams(true);

				BufferedClob bf = new BufferedClob(exceptions, reader);
				lob = new NClobProxy(bf, connection, exceptions);
			}
			
			return lob;
		}
		catch (SQLException se)
		{
			throw se;
		}
		catch (Exception e)
		{
			throw exceptions.createError(6024);
		}
	}
	
	
	/**
	 * @return a SQLXMLProxy object, or throws exception if the conversion fails
	 */
	public static SQLXML getSQLXML(BaseData data, BaseConnection connection, BaseExceptions exceptions) throws SQLException
	{
		if (data.isDisposed())
		{
			// In this connection mode a disposed value reads as null.
			if (connection != null && connection.disposedValueMode == 0)
				return null;
			else
			{
				// Access the value so that any error surfaces.
				data.getStringValue(0, exceptions);
				return null;
			}
		}
		
		try {
			// Always return a new proxy wrapping the value.
			SQLXMLProxy proxy = new SQLXMLProxy(exceptions);

			Object obj = null;
			// The character reader type (18) is turned into a clob, the other stream types into a
			// blob, before being given to the proxy.
			if (data.isClobType() || data.columnType == 18)
				obj = data.toClob(connection, exceptions);
			else if (data.isReaderType())
				obj = data.toBlob(connection, exceptions);
			else if (data.isStringType())
				obj = data.getText();
			else
				obj = data.getStringValue(-1, exceptions);
			proxy.setValue(obj);
			
			return proxy;
		} 
		catch (SQLException e) { throw e; }
		catch (Exception e) { throw exceptions.createError(6024); }
	}
	
	
	/**
	 * Reads 32 hex digits, skipping any other characters; digits missing at the end count as zero.
	 */
	public static UUID parseUuid(String s)
	{
		int slen = s.length();
		int digits = 0;
		long mostSig = 0;
		long leastSig = 0;
		int offset = 0;

		// Exactly 32 hex digits are consumed. The first 16 fill mostSig and the next 16 fill
		// leastSig, and any characters after them are ignored.
		while (digits < 32)
		{
			// Accomodate short format.
			int digit = offset < slen ? hexDigitValue(s.charAt(offset)) : 0;

			if (digit > -1)
			{
				if (digits < 16)
					mostSig = (mostSig << 4) | digit;
				else
					leastSig = (leastSig << 4) | digit;
				digits++;
			}

			offset++;
		}
		
		return new UUID(mostSig, leastSig);
	}
	
	private static final int hexDigitValue(int c)
    {
        if (c >= 0x30 && c <= 0x39)
            return c - 0x30;

        if (c >= 0x41 && c <= 0x46)
            return c - 0x41 + 10;

        if (c >= 0x61 && c <= 0x66)
            return c - 0x61 + 10;

        // Characters that are not hex digits give -1 and are skipped, so separators such as '-' or
        // braces can appear anywhere.
        return -1;
    }

	/** Same as getSQLXML. */
	public static SQLXML toSQLXML(BaseData data, BaseConnection connection, BaseExceptions exceptions) throws SQLException {
		return getSQLXML(data, connection, exceptions);
	}

	/** Same as getNClob. */
	public static NClob toNClob(BaseData data, BaseConnection connection, BaseExceptions exceptions) throws SQLException {
		return getNClob(data, connection, exceptions);
	}

	/** JSON text as org.json values (object, array, string, number, boolean); null stays null. */
	public static Object parseJson(String text) throws SQLException {
		if (text == null) {
			return null;
		}
		try {
			return new org.json.JSONTokener(text).nextValue();
		} catch (org.json.JSONException e) {
			throw new SQLException(e.getMessage(), "22000", e);
		}
	}
}
