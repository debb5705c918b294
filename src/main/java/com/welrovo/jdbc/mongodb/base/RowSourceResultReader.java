/*
 * Adapts an XmlResultSet to ResultReader, and read() advances the underlying set while applying a
 * starting row and a row limit. Apart from getColumnTypeName, getBytes and getCharacterStream,
 * each getter returns the result of a single xmlResultSet call with the same column index.
 * getBytes and getCharacterStream build their result from xmlResultSet data.
 */
package com.welrovo.jdbc.mongodb.base;

import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.sql.SQLException;

class RowSourceResultReader extends ResultReader
{
	XmlResultSet xmlResultSet;

	RowSourceResultReader(XmlResultSet xmlResultSet, BaseExceptions e)
	{
		this.xmlResultSet = xmlResultSet;
		this.exceptions = e;
		this.index = 1;
	}

	//###########################################################################
	// Metadata
	//###########################################################################

	@Override
	public int getFieldCount() throws SQLException
	{
		return xmlResultSet.getFieldCount();
	}

	@Override
	public int getColumnType(int i) throws SQLException
	{
		return xmlResultSet.getSqlType(i);
	}

	@Override
	public String getColumnTypeName(int i) throws SQLException
	{
		// Always null, so callers must handle a missing type name.
		return null;
	}

	@Override
	public String getColumnName(int i) throws SQLException
	{
		return xmlResultSet.getRawValue(i);
	}

	@Override
	public String getColumnLabel(int i) throws SQLException
	{
		return xmlResultSet.getSourceCodePage(i);
	}

	@Override
	public boolean isSearchable(int i) throws SQLException
	{
		return xmlResultSet.isNullable(i);
	}

	@Override
	public int getDisplaySize(int i) throws SQLException
	{
		return xmlResultSet.getColumnSize(i);
	}

	@Override
	public short getScale(int i) throws SQLException
	{
		return xmlResultSet.getScale(i);
	}

	@Override
	public short getPrecision(int i) throws SQLException
	{
		return xmlResultSet.getPrecision(i);
	}

	//###########################################################################
	// Control
	//###########################################################################

	@Override
	public boolean read() throws SQLException
	{
		// Rows before startPosition are skipped only while offset is 0, before any row has been
		// counted. For example, startPosition 3 calls xmlResultSet.read() twice to pass rows 1 and
		// 2, and ignores whether those calls found a row.
		if (offset == 0 && startPosition > 1)
		{
			int i;
			for (i = 1; i < startPosition; i++)
			{
				xmlResultSet.read();
			}
		}
		// The && chain is checked left to right, so xmlResultSet.read() runs only when no data is
		// pending and fewer than maxLength rows have been returned. Once the limit is reached, no
		// further row is consumed. With maxLength 2 and startPosition 3, the calls return rows 3
		// and 4, then false.
		if (!hasPendingData() && offset < maxLength && xmlResultSet.read())
		{
			offset++;
			return true;
		}
		return false;
	}

	//###########################################################################
	// Fields
	//###########################################################################

	@Override
	public boolean isNull(int col) throws SQLException
	{
		return xmlResultSet.isNull(col);
	}

	@Override
	public BigDecimal getBigDecimal(int col) throws SQLException
	{
		return xmlResultSet.getBigDecimal(col);
	}

	@Override
	public boolean getBoolean(int col) throws SQLException
	{
		return xmlResultSet.getBoolean(col);
	}

	@Override
	public byte getByte(int col) throws SQLException
	{
		return xmlResultSet.getByte(col);
	}

	@Override
	public short getShort(int col) throws SQLException
	{
		return xmlResultSet.getShort(col);
	}

	@Override
	public int getColumnDisplayPosition(int col) throws SQLException
	{
		return xmlResultSet.getInt(col);
	}

	@Override
	public long getLong(int col) throws SQLException
	{
		return xmlResultSet.getLong(col);
	}

	@Override
	public String getString(int col) throws SQLException
	{
		return xmlResultSet.getString(col);
	}

	@Override
	public long readChars(int col, long position, char[] buf, int off, int len) throws SQLException
	{
		return xmlResultSet.readChars(col, position, buf, off, len);
	}

	@Override
	public double getDouble(int col) throws SQLException
	{
		return xmlResultSet.getDouble(col);
	}

	@Override
	public float getFloat(int col) throws SQLException
	{
		return xmlResultSet.getFloat(col);
	}

	@Override
	public byte[] getBytes(int col) throws SQLException
	{
		// A first call with a null buffer and zero length gives the value's byte count. A count of
		// 0 yields an empty array, and the second read is skipped.
		int valueLen = (int) xmlResultSet.readBytes(col, 0, null, 0, 0);
		byte[] value = new byte[valueLen];
		if (valueLen > 0)
			xmlResultSet.readBytes(col, 0, value, 0, valueLen);
		return value;
	}

	@Override
	public DateTimeValue getStreamValue(int col) throws SQLException
	{
		return xmlResultSet.getBinaryValue(col);
	}

	@Override
	public Reader getCharacterStream(int col) throws SQLException
	{
		// The whole string is fetched at once and wrapped, so the reader does not pull data from
		// xmlResultSet while it is being read.
		return new StringReader(xmlResultSet.getString(col));
	}

	@Override
	public long readBytes(int col, long position, byte[] buf, int off, int len) throws SQLException
	{
		return xmlResultSet.readBytes(col, position, buf, off, len);
	}

	@Override
	public long readBinary(int col, long position, byte[] buf, int off, int len) throws SQLException
	{
		// Goes through readBytesFrom, while readBytes above uses xmlResultSet.readBytes.
		return xmlResultSet.readBytesFrom(col, position, buf, off, len);
	}

	@Override
	public boolean isUpdatable(int col) throws SQLException
	{
		return xmlResultSet.isNullAt(col);
	}

}
