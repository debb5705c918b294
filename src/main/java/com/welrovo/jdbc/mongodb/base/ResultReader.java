package com.welrovo.jdbc.mongodb.base;

import java.io.Reader;
import java.math.BigDecimal;
import java.sql.SQLException;

/**
 * A forward-only source of rows for a bulk load (see BulkLoader.setRowSource). Columns are
 * addressed by the index the source gives them; read moves to the next row. startPosition is the
 * first row handed out (1-based) and maxLength the most rows handed out; offset counts the rows
 * handed out so far.
 */
public abstract class ResultReader
{
	private static String footprint = "$Revision$";

	protected BaseExceptions exceptions;
	/** First column index of the source. */
	protected int index;
	protected long offset;
	/**
	 * 1-based: 1 starts at the first row.
	 */
	protected long startPosition = 1;
	/**
	 * Long.MAX_VALUE means no limit on the rows handed out.
	 */
	protected long maxLength = Long.MAX_VALUE;

	/** Whether a value of the current row is still being streamed, so the row cannot move on. */
	protected boolean hasPendingData()
	{
		// Default for sources that never stream a value in parts.
		return false;
	}

	// Metadata
	public abstract int getFieldCount() throws SQLException;
	public abstract int getColumnType(int i) throws SQLException;
	public abstract String getColumnTypeName(int i) throws SQLException;
	public abstract String getColumnName(int i) throws SQLException;
	public abstract String getColumnLabel(int i) throws SQLException;
	public abstract boolean isSearchable(int i) throws SQLException;
	public abstract int getDisplaySize(int i) throws SQLException;
	public abstract short getScale(int i) throws SQLException;
	public abstract short getPrecision(int i) throws SQLException;

	// Control
	public abstract boolean read() throws SQLException;

	// Fields
	public abstract boolean isNull(int col) throws SQLException;
	public abstract BigDecimal getBigDecimal(int col) throws SQLException;
	public abstract boolean getBoolean(int col) throws SQLException;
	public abstract byte getByte(int col) throws SQLException;
	public abstract short getShort(int col) throws SQLException;
	public abstract int getColumnDisplayPosition(int col) throws SQLException;
	public abstract long getLong(int col) throws SQLException;
	public abstract String getString(int col) throws SQLException;
	public abstract long readChars(int col, long position, char[] buf, int off, int len) throws SQLException;
	public abstract double getDouble(int col) throws SQLException;
	public abstract float getFloat(int col) throws SQLException;
	public abstract byte[] getBytes(int col) throws SQLException;
	public abstract DateTimeValue getStreamValue(int col) throws SQLException;
	public abstract Reader getCharacterStream(int col) throws SQLException;
	public abstract long readBytes(int col, long position, byte[] buf, int off, int len) throws SQLException;
	public abstract long readBinary(int col, long position, byte[] buf, int off, int len) throws SQLException;
	public abstract boolean isUpdatable(int col) throws SQLException;

	public int getInt(int col) throws SQLException
	{
		// The cast keeps only the low 32 bits, so a long out of int range wraps: 4294967297 gives
		// 1.
		return (int) getLong(col);
	}

	/** Same as getStreamValue: the date, time or timestamp value of the column. */
	public DateTimeValue getDateTime(int col) throws SQLException
	{
		return getStreamValue(col);
	}
}
