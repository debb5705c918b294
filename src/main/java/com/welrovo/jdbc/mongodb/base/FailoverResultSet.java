package com.welrovo.jdbc.mongodb.base;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.*;
import java.util.Calendar;
import java.util.Map;

/**
 * The result set of a connection with failover on (failoverMode not 0): as CheckedStatement,
 * every call first settles the pending error kept by the result set's statement.
 */
public class FailoverResultSet extends BaseResultSet {
	private static String footprint = "$Revision$";

	public FailoverResultSet() {
		super();
	}

	public FailoverResultSet(BaseStatement statement, ColumnList columns, AbstractResultSet rows)
			throws SQLException {
		super(statement, columns, rows);
	}

	/** Throws the pending error of the statement, if there is one. */
	private void checkPendingError() throws SQLException {
		if (statement != null) {
			statement.throwPendingError();
		}
	}

	@Override
	public boolean absolute(int p0) throws SQLException {
		checkPendingError();
		return super.absolute(p0);
	}

	@Override
	public void afterLast() throws SQLException {
		checkPendingError();
		super.afterLast();
	}

	@Override
	public void beforeFirst() throws SQLException {
		checkPendingError();
		super.beforeFirst();
	}

	@Override
	public void cancelRowUpdates() throws SQLException {
		checkPendingError();
		super.cancelRowUpdates();
	}

	@Override
	public void clearWarnings() throws SQLException {
		checkPendingError();
		super.clearWarnings();
	}

	@Override
	public void close() throws SQLException {
		checkPendingError();
		super.close();
	}

	@Override
	public void deleteRow() throws SQLException {
		checkPendingError();
		super.deleteRow();
	}

	@Override
	public int findColumn(String p0) throws SQLException {
		checkPendingError();
		return super.findColumn(p0);
	}

	@Override
	public boolean first() throws SQLException {
		checkPendingError();
		return super.first();
	}

	@Override
	public java.sql.Array getArray(String p0) throws SQLException {
		checkPendingError();
		return super.getArray(p0);
	}

	@Override
	public java.sql.Array getArray(int p0) throws SQLException {
		checkPendingError();
		return super.getArray(p0);
	}

	@Override
	public java.io.InputStream getAsciiStream(String p0) throws SQLException {
		checkPendingError();
		return super.getAsciiStream(p0);
	}

	@Override
	public java.io.InputStream getAsciiStream(int p0) throws SQLException {
		checkPendingError();
		return super.getAsciiStream(p0);
	}

	@Override
	public java.math.BigDecimal getBigDecimal(String p0, int p1) throws SQLException {
		checkPendingError();
		return super.getBigDecimal(p0, p1);
	}

	@Override
	public java.math.BigDecimal getBigDecimal(String p0) throws SQLException {
		checkPendingError();
		return super.getBigDecimal(p0);
	}

	@Override
	public java.math.BigDecimal getBigDecimal(int p0, int p1) throws SQLException {
		checkPendingError();
		return super.getBigDecimal(p0, p1);
	}

	@Override
	public java.math.BigDecimal getBigDecimal(int p0) throws SQLException {
		checkPendingError();
		return super.getBigDecimal(p0);
	}

	@Override
	public java.io.InputStream getBinaryStream(String p0) throws SQLException {
		checkPendingError();
		return super.getBinaryStream(p0);
	}

	@Override
	public java.io.InputStream getBinaryStream(int p0) throws SQLException {
		checkPendingError();
		return super.getBinaryStream(p0);
	}

	@Override
	public java.sql.Blob getBlob(String p0) throws SQLException {
		checkPendingError();
		return super.getBlob(p0);
	}

	@Override
	public java.sql.Blob getBlob(int p0) throws SQLException {
		checkPendingError();
		return super.getBlob(p0);
	}

	@Override
	public boolean getBoolean(String p0) throws SQLException {
		checkPendingError();
		return super.getBoolean(p0);
	}

	@Override
	public boolean getBoolean(int p0) throws SQLException {
		checkPendingError();
		return super.getBoolean(p0);
	}

	@Override
	public byte getByte(String p0) throws SQLException {
		checkPendingError();
		return super.getByte(p0);
	}

	@Override
	public byte getByte(int p0) throws SQLException {
		checkPendingError();
		return super.getByte(p0);
	}

	@Override
	public byte[] getBytes(String p0) throws SQLException {
		checkPendingError();
		return super.getBytes(p0);
	}

	@Override
	public byte[] getBytes(int p0) throws SQLException {
		checkPendingError();
		return super.getBytes(p0);
	}

	@Override
	public java.io.Reader getCharacterStream(String p0) throws SQLException {
		checkPendingError();
		return super.getCharacterStream(p0);
	}

	@Override
	public java.io.Reader getCharacterStream(int p0) throws SQLException {
		checkPendingError();
		return super.getCharacterStream(p0);
	}

	@Override
	public java.sql.Clob getClob(String p0) throws SQLException {
		checkPendingError();
		return super.getClob(p0);
	}

	@Override
	public java.sql.Clob getClob(int p0) throws SQLException {
		checkPendingError();
		return super.getClob(p0);
	}

	@Override
	public int getConcurrency() throws SQLException {
		checkPendingError();
		return super.getConcurrency();
	}

	@Override
	public String getCursorName() throws SQLException {
		checkPendingError();
		return super.getCursorName();
	}

	@Override
	public java.sql.Date getDate(String p0, java.util.Calendar p1) throws SQLException {
		checkPendingError();
		return super.getDate(p0, p1);
	}

	@Override
	public java.sql.Date getDate(String p0) throws SQLException {
		checkPendingError();
		return super.getDate(p0);
	}

	@Override
	public java.sql.Date getDate(int p0, java.util.Calendar p1) throws SQLException {
		checkPendingError();
		return super.getDate(p0, p1);
	}

	@Override
	public java.sql.Date getDate(int p0) throws SQLException {
		checkPendingError();
		return super.getDate(p0);
	}

	@Override
	public double getDouble(String p0) throws SQLException {
		checkPendingError();
		return super.getDouble(p0);
	}

	@Override
	public double getDouble(int p0) throws SQLException {
		checkPendingError();
		return super.getDouble(p0);
	}

	@Override
	public int getFetchDirection() throws SQLException {
		checkPendingError();
		return super.getFetchDirection();
	}

	@Override
	public int getFetchSize() throws SQLException {
		checkPendingError();
		return super.getFetchSize();
	}

	@Override
	public float getFloat(String p0) throws SQLException {
		checkPendingError();
		return super.getFloat(p0);
	}

	@Override
	public float getFloat(int p0) throws SQLException {
		checkPendingError();
		return super.getFloat(p0);
	}

	@Override
	public int getHoldability() throws SQLException {
		checkPendingError();
		return super.getHoldability();
	}

	@Override
	public int getInt(String p0) throws SQLException {
		checkPendingError();
		return super.getInt(p0);
	}

	@Override
	public int getInt(int p0) throws SQLException {
		checkPendingError();
		return super.getInt(p0);
	}

	@Override
	public long getLong(String p0) throws SQLException {
		checkPendingError();
		return super.getLong(p0);
	}

	@Override
	public long getLong(int p0) throws SQLException {
		checkPendingError();
		return super.getLong(p0);
	}

	@Override
	public java.sql.ResultSetMetaData getMetaData() throws SQLException {
		checkPendingError();
		return super.getMetaData();
	}

	@Override
	public java.io.Reader getNCharacterStream(String p0) throws SQLException {
		checkPendingError();
		return super.getNCharacterStream(p0);
	}

	@Override
	public java.io.Reader getNCharacterStream(int p0) throws SQLException {
		checkPendingError();
		return super.getNCharacterStream(p0);
	}

	@Override
	public java.sql.NClob getNClob(String p0) throws SQLException {
		checkPendingError();
		return super.getNClob(p0);
	}

	@Override
	public java.sql.NClob getNClob(int p0) throws SQLException {
		checkPendingError();
		return super.getNClob(p0);
	}

	@Override
	public String getNString(String p0) throws SQLException {
		checkPendingError();
		return super.getNString(p0);
	}

	@Override
	public String getNString(int p0) throws SQLException {
		checkPendingError();
		return super.getNString(p0);
	}

	@Override
	public <T> T getObject(String p0, Class<T> p1) throws SQLException {
		checkPendingError();
		return super.getObject(p0, p1);
	}

	@Override
	public Object getObject(String p0, java.util.Map<String, Class<?>> p1) throws SQLException {
		checkPendingError();
		return super.getObject(p0, p1);
	}

	@Override
	public Object getObject(String p0) throws SQLException {
		checkPendingError();
		return super.getObject(p0);
	}

	@Override
	public <T> T getObject(int p0, Class<T> p1) throws SQLException {
		checkPendingError();
		return super.getObject(p0, p1);
	}

	@Override
	public Object getObject(int p0, java.util.Map<String, Class<?>> p1) throws SQLException {
		checkPendingError();
		return super.getObject(p0, p1);
	}

	@Override
	public Object getObject(int p0) throws SQLException {
		checkPendingError();
		return super.getObject(p0);
	}

	@Override
	public java.sql.Ref getRef(String p0) throws SQLException {
		checkPendingError();
		return super.getRef(p0);
	}

	@Override
	public java.sql.Ref getRef(int p0) throws SQLException {
		checkPendingError();
		return super.getRef(p0);
	}

	@Override
	public int getRow() throws SQLException {
		checkPendingError();
		return super.getRow();
	}

	@Override
	public java.sql.RowId getRowId(String p0) throws SQLException {
		checkPendingError();
		return super.getRowId(p0);
	}

	@Override
	public java.sql.RowId getRowId(int p0) throws SQLException {
		checkPendingError();
		return super.getRowId(p0);
	}

	@Override
	public java.sql.SQLXML getSQLXML(String p0) throws SQLException {
		checkPendingError();
		return super.getSQLXML(p0);
	}

	@Override
	public java.sql.SQLXML getSQLXML(int p0) throws SQLException {
		checkPendingError();
		return super.getSQLXML(p0);
	}

	@Override
	public short getShort(String p0) throws SQLException {
		checkPendingError();
		return super.getShort(p0);
	}

	@Override
	public short getShort(int p0) throws SQLException {
		checkPendingError();
		return super.getShort(p0);
	}

	@Override
	public java.sql.Statement getStatement() throws SQLException {
		checkPendingError();
		return super.getStatement();
	}

	@Override
	public String getString(String p0) throws SQLException {
		checkPendingError();
		return super.getString(p0);
	}

	@Override
	public String getString(int p0) throws SQLException {
		checkPendingError();
		return super.getString(p0);
	}

	@Override
	public java.sql.Time getTime(String p0, java.util.Calendar p1) throws SQLException {
		checkPendingError();
		return super.getTime(p0, p1);
	}

	@Override
	public java.sql.Time getTime(String p0) throws SQLException {
		checkPendingError();
		return super.getTime(p0);
	}

	@Override
	public java.sql.Time getTime(int p0, java.util.Calendar p1) throws SQLException {
		checkPendingError();
		return super.getTime(p0, p1);
	}

	@Override
	public java.sql.Time getTime(int p0) throws SQLException {
		checkPendingError();
		return super.getTime(p0);
	}

	@Override
	public java.sql.Timestamp getTimestamp(String p0, java.util.Calendar p1) throws SQLException {
		checkPendingError();
		return super.getTimestamp(p0, p1);
	}

	@Override
	public java.sql.Timestamp getTimestamp(String p0) throws SQLException {
		checkPendingError();
		return super.getTimestamp(p0);
	}

	@Override
	public java.sql.Timestamp getTimestamp(int p0, java.util.Calendar p1) throws SQLException {
		checkPendingError();
		return super.getTimestamp(p0, p1);
	}

	@Override
	public java.sql.Timestamp getTimestamp(int p0) throws SQLException {
		checkPendingError();
		return super.getTimestamp(p0);
	}

	@Override
	public int getType() throws SQLException {
		checkPendingError();
		return super.getType();
	}

	@Override
	public java.net.URL getURL(String p0) throws SQLException {
		checkPendingError();
		return super.getURL(p0);
	}

	@Override
	public java.net.URL getURL(int p0) throws SQLException {
		checkPendingError();
		return super.getURL(p0);
	}

	@Override
	public java.io.InputStream getUnicodeStream(String p0) throws SQLException {
		checkPendingError();
		return super.getUnicodeStream(p0);
	}

	@Override
	public java.io.InputStream getUnicodeStream(int p0) throws SQLException {
		checkPendingError();
		return super.getUnicodeStream(p0);
	}

	@Override
	public java.sql.SQLWarning getWarnings() throws SQLException {
		checkPendingError();
		return super.getWarnings();
	}

	@Override
	public void insertRow() throws SQLException {
		checkPendingError();
		super.insertRow();
	}

	@Override
	public boolean isAfterLast() throws SQLException {
		checkPendingError();
		return super.isAfterLast();
	}

	@Override
	public boolean isBeforeFirst() throws SQLException {
		checkPendingError();
		return super.isBeforeFirst();
	}

	@Override
	public boolean isFirst() throws SQLException {
		checkPendingError();
		return super.isFirst();
	}

	@Override
	public boolean isLast() throws SQLException {
		checkPendingError();
		return super.isLast();
	}

	@Override
	public boolean last() throws SQLException {
		checkPendingError();
		return super.last();
	}

	@Override
	public void moveToCurrentRow() throws SQLException {
		checkPendingError();
		super.moveToCurrentRow();
	}

	@Override
	public void moveToInsertRow() throws SQLException {
		checkPendingError();
		super.moveToInsertRow();
	}

	@Override
	public boolean next() throws SQLException {
		checkPendingError();
		return super.next();
	}

	@Override
	public boolean previous() throws SQLException {
		checkPendingError();
		return super.previous();
	}

	@Override
	public void refreshRow() throws SQLException {
		checkPendingError();
		super.refreshRow();
	}

	@Override
	public boolean relative(int p0) throws SQLException {
		checkPendingError();
		return super.relative(p0);
	}

	@Override
	public boolean rowDeleted() throws SQLException {
		checkPendingError();
		return super.rowDeleted();
	}

	@Override
	public boolean rowInserted() throws SQLException {
		checkPendingError();
		return super.rowInserted();
	}

	@Override
	public boolean rowUpdated() throws SQLException {
		checkPendingError();
		return super.rowUpdated();
	}

	@Override
	public void setFetchDirection(int p0) throws SQLException {
		checkPendingError();
		super.setFetchDirection(p0);
	}

	@Override
	public void setFetchSize(int p0) throws SQLException {
		checkPendingError();
		super.setFetchSize(p0);
	}

	@Override
	public void updateArray(String p0, java.sql.Array p1) throws SQLException {
		checkPendingError();
		super.updateArray(p0, p1);
	}

	@Override
	public void updateArray(int p0, java.sql.Array p1) throws SQLException {
		checkPendingError();
		super.updateArray(p0, p1);
	}

	@Override
	public void updateAsciiStream(String p0, java.io.InputStream p1, int p2) throws SQLException {
		checkPendingError();
		super.updateAsciiStream(p0, p1, p2);
	}

	@Override
	public void updateAsciiStream(String p0, java.io.InputStream p1, long p2) throws SQLException {
		checkPendingError();
		super.updateAsciiStream(p0, p1, p2);
	}

	@Override
	public void updateAsciiStream(String p0, java.io.InputStream p1) throws SQLException {
		checkPendingError();
		super.updateAsciiStream(p0, p1);
	}

	@Override
	public void updateAsciiStream(int p0, java.io.InputStream p1, int p2) throws SQLException {
		checkPendingError();
		super.updateAsciiStream(p0, p1, p2);
	}

	@Override
	public void updateAsciiStream(int p0, java.io.InputStream p1, long p2) throws SQLException {
		checkPendingError();
		super.updateAsciiStream(p0, p1, p2);
	}

	@Override
	public void updateAsciiStream(int p0, java.io.InputStream p1) throws SQLException {
		checkPendingError();
		super.updateAsciiStream(p0, p1);
	}

	@Override
	public void updateBigDecimal(String p0, java.math.BigDecimal p1) throws SQLException {
		checkPendingError();
		super.updateBigDecimal(p0, p1);
	}

	@Override
	public void updateBigDecimal(int p0, java.math.BigDecimal p1) throws SQLException {
		checkPendingError();
		super.updateBigDecimal(p0, p1);
	}

	@Override
	public void updateBinaryStream(String p0, java.io.InputStream p1, int p2) throws SQLException {
		checkPendingError();
		super.updateBinaryStream(p0, p1, p2);
	}

	@Override
	public void updateBinaryStream(String p0, java.io.InputStream p1, long p2) throws SQLException {
		checkPendingError();
		super.updateBinaryStream(p0, p1, p2);
	}

	@Override
	public void updateBinaryStream(String p0, java.io.InputStream p1) throws SQLException {
		checkPendingError();
		super.updateBinaryStream(p0, p1);
	}

	@Override
	public void updateBinaryStream(int p0, java.io.InputStream p1, int p2) throws SQLException {
		checkPendingError();
		super.updateBinaryStream(p0, p1, p2);
	}

	@Override
	public void updateBinaryStream(int p0, java.io.InputStream p1, long p2) throws SQLException {
		checkPendingError();
		super.updateBinaryStream(p0, p1, p2);
	}

	@Override
	public void updateBinaryStream(int p0, java.io.InputStream p1) throws SQLException {
		checkPendingError();
		super.updateBinaryStream(p0, p1);
	}

	@Override
	public void updateBlob(String p0, java.io.InputStream p1, long p2) throws SQLException {
		checkPendingError();
		super.updateBlob(p0, p1, p2);
	}

	@Override
	public void updateBlob(String p0, java.io.InputStream p1) throws SQLException {
		checkPendingError();
		super.updateBlob(p0, p1);
	}

	@Override
	public void updateBlob(String p0, java.sql.Blob p1) throws SQLException {
		checkPendingError();
		super.updateBlob(p0, p1);
	}

	@Override
	public void updateBlob(int p0, java.io.InputStream p1, long p2) throws SQLException {
		checkPendingError();
		super.updateBlob(p0, p1, p2);
	}

	@Override
	public void updateBlob(int p0, java.io.InputStream p1) throws SQLException {
		checkPendingError();
		super.updateBlob(p0, p1);
	}

	@Override
	public void updateBlob(int p0, java.sql.Blob p1) throws SQLException {
		checkPendingError();
		super.updateBlob(p0, p1);
	}

	@Override
	public void updateBoolean(String p0, boolean p1) throws SQLException {
		checkPendingError();
		super.updateBoolean(p0, p1);
	}

	@Override
	public void updateBoolean(int p0, boolean p1) throws SQLException {
		checkPendingError();
		super.updateBoolean(p0, p1);
	}

	@Override
	public void updateByte(String p0, byte p1) throws SQLException {
		checkPendingError();
		super.updateByte(p0, p1);
	}

	@Override
	public void updateByte(int p0, byte p1) throws SQLException {
		checkPendingError();
		super.updateByte(p0, p1);
	}

	@Override
	public void updateBytes(String p0, byte[] p1) throws SQLException {
		checkPendingError();
		super.updateBytes(p0, p1);
	}

	@Override
	public void updateBytes(int p0, byte[] p1) throws SQLException {
		checkPendingError();
		super.updateBytes(p0, p1);
	}

	@Override
	public void updateCharacterStream(String p0, java.io.Reader p1, int p2) throws SQLException {
		checkPendingError();
		super.updateCharacterStream(p0, p1, p2);
	}

	@Override
	public void updateCharacterStream(String p0, java.io.Reader p1, long p2) throws SQLException {
		checkPendingError();
		super.updateCharacterStream(p0, p1, p2);
	}

	@Override
	public void updateCharacterStream(String p0, java.io.Reader p1) throws SQLException {
		checkPendingError();
		super.updateCharacterStream(p0, p1);
	}

	@Override
	public void updateCharacterStream(int p0, java.io.Reader p1, int p2) throws SQLException {
		checkPendingError();
		super.updateCharacterStream(p0, p1, p2);
	}

	@Override
	public void updateCharacterStream(int p0, java.io.Reader p1, long p2) throws SQLException {
		checkPendingError();
		super.updateCharacterStream(p0, p1, p2);
	}

	@Override
	public void updateCharacterStream(int p0, java.io.Reader p1) throws SQLException {
		checkPendingError();
		super.updateCharacterStream(p0, p1);
	}

	@Override
	public void updateClob(String p0, java.io.Reader p1, long p2) throws SQLException {
		checkPendingError();
		super.updateClob(p0, p1, p2);
	}

	@Override
	public void updateClob(String p0, java.io.Reader p1) throws SQLException {
		checkPendingError();
		super.updateClob(p0, p1);
	}

	@Override
	public void updateClob(String p0, java.sql.Clob p1) throws SQLException {
		checkPendingError();
		super.updateClob(p0, p1);
	}

	@Override
	public void updateClob(int p0, java.io.Reader p1, long p2) throws SQLException {
		checkPendingError();
		super.updateClob(p0, p1, p2);
	}

	@Override
	public void updateClob(int p0, java.io.Reader p1) throws SQLException {
		checkPendingError();
		super.updateClob(p0, p1);
	}

	@Override
	public void updateClob(int p0, java.sql.Clob p1) throws SQLException {
		checkPendingError();
		super.updateClob(p0, p1);
	}

	@Override
	public void updateDate(String p0, java.sql.Date p1) throws SQLException {
		checkPendingError();
		super.updateDate(p0, p1);
	}

	@Override
	public void updateDate(int p0, java.sql.Date p1) throws SQLException {
		checkPendingError();
		super.updateDate(p0, p1);
	}

	@Override
	public void updateDouble(String p0, double p1) throws SQLException {
		checkPendingError();
		super.updateDouble(p0, p1);
	}

	@Override
	public void updateDouble(int p0, double p1) throws SQLException {
		checkPendingError();
		super.updateDouble(p0, p1);
	}

	@Override
	public void updateFloat(String p0, float p1) throws SQLException {
		checkPendingError();
		super.updateFloat(p0, p1);
	}

	@Override
	public void updateFloat(int p0, float p1) throws SQLException {
		checkPendingError();
		super.updateFloat(p0, p1);
	}

	@Override
	public void updateInt(String p0, int p1) throws SQLException {
		checkPendingError();
		super.updateInt(p0, p1);
	}

	@Override
	public void updateInt(int p0, int p1) throws SQLException {
		checkPendingError();
		super.updateInt(p0, p1);
	}

	@Override
	public void updateLong(String p0, long p1) throws SQLException {
		checkPendingError();
		super.updateLong(p0, p1);
	}

	@Override
	public void updateLong(int p0, long p1) throws SQLException {
		checkPendingError();
		super.updateLong(p0, p1);
	}

	@Override
	public void updateNCharacterStream(String p0, java.io.Reader p1, long p2) throws SQLException {
		checkPendingError();
		super.updateNCharacterStream(p0, p1, p2);
	}

	@Override
	public void updateNCharacterStream(String p0, java.io.Reader p1) throws SQLException {
		checkPendingError();
		super.updateNCharacterStream(p0, p1);
	}

	@Override
	public void updateNCharacterStream(int p0, java.io.Reader p1, long p2) throws SQLException {
		checkPendingError();
		super.updateNCharacterStream(p0, p1, p2);
	}

	@Override
	public void updateNCharacterStream(int p0, java.io.Reader p1) throws SQLException {
		checkPendingError();
		super.updateNCharacterStream(p0, p1);
	}

	@Override
	public void updateNClob(String p0, java.io.Reader p1, long p2) throws SQLException {
		checkPendingError();
		super.updateNClob(p0, p1, p2);
	}

	@Override
	public void updateNClob(String p0, java.io.Reader p1) throws SQLException {
		checkPendingError();
		super.updateNClob(p0, p1);
	}

	@Override
	public void updateNClob(String p0, java.sql.NClob p1) throws SQLException {
		checkPendingError();
		super.updateNClob(p0, p1);
	}

	@Override
	public void updateNClob(int p0, java.io.Reader p1, long p2) throws SQLException {
		checkPendingError();
		super.updateNClob(p0, p1, p2);
	}

	@Override
	public void updateNClob(int p0, java.io.Reader p1) throws SQLException {
		checkPendingError();
		super.updateNClob(p0, p1);
	}

	@Override
	public void updateNClob(int p0, java.sql.NClob p1) throws SQLException {
		checkPendingError();
		super.updateNClob(p0, p1);
	}

	@Override
	public void updateNString(String p0, String p1) throws SQLException {
		checkPendingError();
		super.updateNString(p0, p1);
	}

	@Override
	public void updateNString(int p0, String p1) throws SQLException {
		checkPendingError();
		super.updateNString(p0, p1);
	}

	@Override
	public void updateNull(String p0) throws SQLException {
		checkPendingError();
		super.updateNull(p0);
	}

	@Override
	public void updateNull(int p0) throws SQLException {
		checkPendingError();
		super.updateNull(p0);
	}

	@Override
	public void updateObject(String p0, Object p1, int p2) throws SQLException {
		checkPendingError();
		super.updateObject(p0, p1, p2);
	}

	@Override
	public void updateObject(String p0, Object p1, java.sql.SQLType p2, int p3) throws SQLException {
		checkPendingError();
		super.updateObject(p0, p1, p2, p3);
	}

	@Override
	public void updateObject(String p0, Object p1, java.sql.SQLType p2) throws SQLException {
		checkPendingError();
		super.updateObject(p0, p1, p2);
	}

	@Override
	public void updateObject(String p0, Object p1) throws SQLException {
		checkPendingError();
		super.updateObject(p0, p1);
	}

	@Override
	public void updateObject(int p0, Object p1, int p2) throws SQLException {
		checkPendingError();
		super.updateObject(p0, p1, p2);
	}

	@Override
	public void updateObject(int p0, Object p1, java.sql.SQLType p2, int p3) throws SQLException {
		checkPendingError();
		super.updateObject(p0, p1, p2, p3);
	}

	@Override
	public void updateObject(int p0, Object p1, java.sql.SQLType p2) throws SQLException {
		checkPendingError();
		super.updateObject(p0, p1, p2);
	}

	@Override
	public void updateObject(int p0, Object p1) throws SQLException {
		checkPendingError();
		super.updateObject(p0, p1);
	}

	@Override
	public void updateRef(String p0, java.sql.Ref p1) throws SQLException {
		checkPendingError();
		super.updateRef(p0, p1);
	}

	@Override
	public void updateRef(int p0, java.sql.Ref p1) throws SQLException {
		checkPendingError();
		super.updateRef(p0, p1);
	}

	@Override
	public void updateRow() throws SQLException {
		checkPendingError();
		super.updateRow();
	}

	@Override
	public void updateRowId(String p0, java.sql.RowId p1) throws SQLException {
		checkPendingError();
		super.updateRowId(p0, p1);
	}

	@Override
	public void updateRowId(int p0, java.sql.RowId p1) throws SQLException {
		checkPendingError();
		super.updateRowId(p0, p1);
	}

	@Override
	public void updateSQLXML(String p0, java.sql.SQLXML p1) throws SQLException {
		checkPendingError();
		super.updateSQLXML(p0, p1);
	}

	@Override
	public void updateSQLXML(int p0, java.sql.SQLXML p1) throws SQLException {
		checkPendingError();
		super.updateSQLXML(p0, p1);
	}

	@Override
	public void updateShort(String p0, short p1) throws SQLException {
		checkPendingError();
		super.updateShort(p0, p1);
	}

	@Override
	public void updateShort(int p0, short p1) throws SQLException {
		checkPendingError();
		super.updateShort(p0, p1);
	}

	@Override
	public void updateString(String p0, String p1) throws SQLException {
		checkPendingError();
		super.updateString(p0, p1);
	}

	@Override
	public void updateString(int p0, String p1) throws SQLException {
		checkPendingError();
		super.updateString(p0, p1);
	}

	@Override
	public void updateTime(String p0, java.sql.Time p1) throws SQLException {
		checkPendingError();
		super.updateTime(p0, p1);
	}

	@Override
	public void updateTime(int p0, java.sql.Time p1) throws SQLException {
		checkPendingError();
		super.updateTime(p0, p1);
	}

	@Override
	public void updateTimestamp(String p0, java.sql.Timestamp p1) throws SQLException {
		checkPendingError();
		super.updateTimestamp(p0, p1);
	}

	@Override
	public void updateTimestamp(int p0, java.sql.Timestamp p1) throws SQLException {
		checkPendingError();
		super.updateTimestamp(p0, p1);
	}

	@Override
	public boolean wasNull() throws SQLException {
		checkPendingError();
		return super.wasNull();
	}

}
