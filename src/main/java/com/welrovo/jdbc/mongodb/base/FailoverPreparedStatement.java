package com.welrovo.jdbc.mongodb.base;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.*;
import java.util.Calendar;

/**
 * The prepared statement of a connection with failover on (failoverMode not 0): as
 * CheckedStatement, every call first settles the pending error kept by BaseStatement, and calls
 * that run SQL clear it instead.
 */
public class FailoverPreparedStatement extends BasePreparedStatement {
	private static String footprint = "$Revision$";

	public FailoverPreparedStatement() {
		super();
	}

	public FailoverPreparedStatement(BaseConnection connection, String sql, int resultSetType,
			int resultSetConcurrency, int resultSetHoldability, boolean isReturnGeneratedKeys,
			ColumnList columnList, String[] columnNames) throws SQLException {
		super(connection, sql, resultSetType, resultSetConcurrency, resultSetHoldability,
				isReturnGeneratedKeys, columnList, columnNames);
	}

	@Override
	public void addBatch() throws SQLException {
		throwPendingError();
		super.addBatch();
	}

	@Override
	public void addBatch(String p0) throws SQLException {
		throwPendingError();
		super.addBatch(p0);
	}

	@Override
	public void cancel() throws SQLException {
		throwPendingError();
		super.cancel();
	}

	@Override
	public void clearBatch() throws SQLException {
		throwPendingError();
		super.clearBatch();
	}

	@Override
	public void clearParameters() throws SQLException {
		throwPendingError();
		super.clearParameters();
	}

	@Override
	public void clearWarnings() throws SQLException {
		throwPendingError();
		super.clearWarnings();
	}

	@Override
	public void close() throws SQLException {
		throwPendingError();
		super.close();
	}

	@Override
	public void closeOnCompletion() throws SQLException {
		throwPendingError();
		super.closeOnCompletion();
	}

	@Override
	public String enquoteIdentifier(String p0, boolean p1) throws SQLException {
		throwPendingError();
		return super.enquoteIdentifier(p0, p1);
	}

	@Override
	public String enquoteLiteral(String p0) throws SQLException {
		throwPendingError();
		return super.enquoteLiteral(p0);
	}

	@Override
	public String enquoteNCharLiteral(String p0) throws SQLException {
		throwPendingError();
		return super.enquoteNCharLiteral(p0);
	}

	@Override
	public boolean execute() throws SQLException {
		clearPendingError();
		return super.execute();
	}

	@Override
	public boolean execute(String p0, int[] p1) throws SQLException {
		clearPendingError();
		return super.execute(p0, p1);
	}

	@Override
	public boolean execute(String p0, String[] p1) throws SQLException {
		clearPendingError();
		return super.execute(p0, p1);
	}

	@Override
	public boolean execute(String p0, int p1) throws SQLException {
		clearPendingError();
		return super.execute(p0, p1);
	}

	@Override
	public boolean execute(String p0) throws SQLException {
		clearPendingError();
		return super.execute(p0);
	}

	@Override
	public int[] executeBatch() throws SQLException {
		clearPendingError();
		return super.executeBatch();
	}

	@Override
	public long[] executeLargeBatch() throws SQLException {
		clearPendingError();
		return super.executeLargeBatch();
	}

	@Override
	public long executeLargeUpdate() throws SQLException {
		clearPendingError();
		return super.executeLargeUpdate();
	}

	@Override
	public long executeLargeUpdate(String p0, int[] p1) throws SQLException {
		clearPendingError();
		return super.executeLargeUpdate(p0, p1);
	}

	@Override
	public long executeLargeUpdate(String p0, String[] p1) throws SQLException {
		clearPendingError();
		return super.executeLargeUpdate(p0, p1);
	}

	@Override
	public long executeLargeUpdate(String p0, int p1) throws SQLException {
		clearPendingError();
		return super.executeLargeUpdate(p0, p1);
	}

	@Override
	public long executeLargeUpdate(String p0) throws SQLException {
		clearPendingError();
		return super.executeLargeUpdate(p0);
	}

	@Override
	public java.sql.ResultSet executeQuery() throws SQLException {
		clearPendingError();
		return super.executeQuery();
	}

	@Override
	public java.sql.ResultSet executeQuery(String p0) throws SQLException {
		clearPendingError();
		return super.executeQuery(p0);
	}

	@Override
	public int executeUpdate() throws SQLException {
		clearPendingError();
		return super.executeUpdate();
	}

	@Override
	public int executeUpdate(String p0, int[] p1) throws SQLException {
		clearPendingError();
		return super.executeUpdate(p0, p1);
	}

	@Override
	public int executeUpdate(String p0, String[] p1) throws SQLException {
		clearPendingError();
		return super.executeUpdate(p0, p1);
	}

	@Override
	public int executeUpdate(String p0, int p1) throws SQLException {
		clearPendingError();
		return super.executeUpdate(p0, p1);
	}

	@Override
	public int executeUpdate(String p0) throws SQLException {
		clearPendingError();
		return super.executeUpdate(p0);
	}

	@Override
	public java.sql.Connection getConnection() throws SQLException {
		throwPendingError();
		return super.getConnection();
	}

	@Override
	public int getFetchDirection() throws SQLException {
		throwPendingError();
		return super.getFetchDirection();
	}

	@Override
	public int getFetchSize() throws SQLException {
		throwPendingError();
		return super.getFetchSize();
	}

	@Override
	public java.sql.ResultSet getGeneratedKeys() throws SQLException {
		throwPendingError();
		return super.getGeneratedKeys();
	}

	@Override
	public long getLargeMaxRows() throws SQLException {
		throwPendingError();
		return super.getLargeMaxRows();
	}

	@Override
	public long getLargeUpdateCount() throws SQLException {
		throwPendingError();
		return super.getLargeUpdateCount();
	}

	@Override
	public int getMaxFieldSize() throws SQLException {
		throwPendingError();
		return super.getMaxFieldSize();
	}

	@Override
	public int getMaxRows() throws SQLException {
		throwPendingError();
		return super.getMaxRows();
	}

	@Override
	public java.sql.ResultSetMetaData getMetaData() throws SQLException {
		throwPendingError();
		return super.getMetaData();
	}

	@Override
	public boolean getMoreResults() throws SQLException {
		throwPendingError();
		return super.getMoreResults();
	}

	@Override
	public boolean getMoreResults(int p0) throws SQLException {
		throwPendingError();
		return super.getMoreResults(p0);
	}

	@Override
	public java.sql.ParameterMetaData getParameterMetaData() throws SQLException {
		throwPendingError();
		return super.getParameterMetaData();
	}

	@Override
	public int getQueryTimeout() throws SQLException {
		throwPendingError();
		return super.getQueryTimeout();
	}

	@Override
	public java.sql.ResultSet getResultSet() throws SQLException {
		throwPendingError();
		return super.getResultSet();
	}

	@Override
	public int getResultSetConcurrency() throws SQLException {
		throwPendingError();
		return super.getResultSetConcurrency();
	}

	@Override
	public int getResultSetHoldability() throws SQLException {
		throwPendingError();
		return super.getResultSetHoldability();
	}

	@Override
	public int getResultSetType() throws SQLException {
		throwPendingError();
		return super.getResultSetType();
	}

	@Override
	public int getUpdateCount() throws SQLException {
		throwPendingError();
		return super.getUpdateCount();
	}

	@Override
	public java.sql.SQLWarning getWarnings() throws SQLException {
		throwPendingError();
		return super.getWarnings();
	}

	@Override
	public boolean isCloseOnCompletion() throws SQLException {
		throwPendingError();
		return super.isCloseOnCompletion();
	}

	@Override
	public boolean isPoolable() throws SQLException {
		throwPendingError();
		return super.isPoolable();
	}

	@Override
	public boolean isSimpleIdentifier(String p0) throws SQLException {
		throwPendingError();
		return super.isSimpleIdentifier(p0);
	}

	@Override
	public void setArray(int p0, java.sql.Array p1) throws SQLException {
		throwPendingError();
		super.setArray(p0, p1);
	}

	@Override
	public void setAsciiStream(int p0, java.io.InputStream p1, int p2) throws SQLException {
		throwPendingError();
		super.setAsciiStream(p0, p1, p2);
	}

	@Override
	public void setAsciiStream(int p0, java.io.InputStream p1, long p2) throws SQLException {
		throwPendingError();
		super.setAsciiStream(p0, p1, p2);
	}

	@Override
	public void setAsciiStream(int p0, java.io.InputStream p1) throws SQLException {
		throwPendingError();
		super.setAsciiStream(p0, p1);
	}

	@Override
	public void setBigDecimal(int p0, java.math.BigDecimal p1) throws SQLException {
		throwPendingError();
		super.setBigDecimal(p0, p1);
	}

	@Override
	public void setBinaryStream(int p0, java.io.InputStream p1, int p2) throws SQLException {
		throwPendingError();
		super.setBinaryStream(p0, p1, p2);
	}

	@Override
	public void setBinaryStream(int p0, java.io.InputStream p1, long p2) throws SQLException {
		throwPendingError();
		super.setBinaryStream(p0, p1, p2);
	}

	@Override
	public void setBinaryStream(int p0, java.io.InputStream p1) throws SQLException {
		throwPendingError();
		super.setBinaryStream(p0, p1);
	}

	@Override
	public void setBlob(int p0, java.io.InputStream p1, long p2) throws SQLException {
		throwPendingError();
		super.setBlob(p0, p1, p2);
	}

	@Override
	public void setBlob(int p0, java.io.InputStream p1) throws SQLException {
		throwPendingError();
		super.setBlob(p0, p1);
	}

	@Override
	public void setBlob(int p0, java.sql.Blob p1) throws SQLException {
		throwPendingError();
		super.setBlob(p0, p1);
	}

	@Override
	public void setBoolean(int p0, boolean p1) throws SQLException {
		throwPendingError();
		super.setBoolean(p0, p1);
	}

	@Override
	public void setByte(int p0, byte p1) throws SQLException {
		throwPendingError();
		super.setByte(p0, p1);
	}

	@Override
	public void setBytes(int p0, byte[] p1) throws SQLException {
		throwPendingError();
		super.setBytes(p0, p1);
	}

	@Override
	public void setCharacterStream(int p0, java.io.Reader p1, int p2) throws SQLException {
		throwPendingError();
		super.setCharacterStream(p0, p1, p2);
	}

	@Override
	public void setCharacterStream(int p0, java.io.Reader p1, long p2) throws SQLException {
		throwPendingError();
		super.setCharacterStream(p0, p1, p2);
	}

	@Override
	public void setCharacterStream(int p0, java.io.Reader p1) throws SQLException {
		throwPendingError();
		super.setCharacterStream(p0, p1);
	}

	@Override
	public void setClob(int p0, java.io.Reader p1, long p2) throws SQLException {
		throwPendingError();
		super.setClob(p0, p1, p2);
	}

	@Override
	public void setClob(int p0, java.io.Reader p1) throws SQLException {
		throwPendingError();
		super.setClob(p0, p1);
	}

	@Override
	public void setClob(int p0, java.sql.Clob p1) throws SQLException {
		throwPendingError();
		super.setClob(p0, p1);
	}

	@Override
	public void setCursorName(String p0) throws SQLException {
		throwPendingError();
		super.setCursorName(p0);
	}

	@Override
	public void setDate(int p0, java.sql.Date p1, java.util.Calendar p2) throws SQLException {
		throwPendingError();
		super.setDate(p0, p1, p2);
	}

	@Override
	public void setDate(int p0, java.sql.Date p1) throws SQLException {
		throwPendingError();
		super.setDate(p0, p1);
	}

	@Override
	public void setDouble(int p0, double p1) throws SQLException {
		throwPendingError();
		super.setDouble(p0, p1);
	}

	@Override
	public void setEscapeProcessing(boolean p0) throws SQLException {
		throwPendingError();
		super.setEscapeProcessing(p0);
	}

	@Override
	public void setFetchDirection(int p0) throws SQLException {
		throwPendingError();
		super.setFetchDirection(p0);
	}

	@Override
	public void setFetchSize(int p0) throws SQLException {
		throwPendingError();
		super.setFetchSize(p0);
	}

	@Override
	public void setFloat(int p0, float p1) throws SQLException {
		throwPendingError();
		super.setFloat(p0, p1);
	}

	@Override
	public void setInt(int p0, int p1) throws SQLException {
		throwPendingError();
		super.setInt(p0, p1);
	}

	@Override
	public void setLargeMaxRows(long p0) throws SQLException {
		throwPendingError();
		super.setLargeMaxRows(p0);
	}

	@Override
	public void setLong(int p0, long p1) throws SQLException {
		throwPendingError();
		super.setLong(p0, p1);
	}

	@Override
	public void setMaxFieldSize(int p0) throws SQLException {
		throwPendingError();
		super.setMaxFieldSize(p0);
	}

	@Override
	public void setMaxRows(int p0) throws SQLException {
		throwPendingError();
		super.setMaxRows(p0);
	}

	@Override
	public void setNCharacterStream(int p0, java.io.Reader p1, long p2) throws SQLException {
		throwPendingError();
		super.setNCharacterStream(p0, p1, p2);
	}

	@Override
	public void setNCharacterStream(int p0, java.io.Reader p1) throws SQLException {
		throwPendingError();
		super.setNCharacterStream(p0, p1);
	}

	@Override
	public void setNClob(int p0, java.io.Reader p1, long p2) throws SQLException {
		throwPendingError();
		super.setNClob(p0, p1, p2);
	}

	@Override
	public void setNClob(int p0, java.io.Reader p1) throws SQLException {
		throwPendingError();
		super.setNClob(p0, p1);
	}

	@Override
	public void setNClob(int p0, java.sql.NClob p1) throws SQLException {
		throwPendingError();
		super.setNClob(p0, p1);
	}

	@Override
	public void setNString(int p0, String p1) throws SQLException {
		throwPendingError();
		super.setNString(p0, p1);
	}

	@Override
	public void setNull(int p0, int p1, String p2) throws SQLException {
		throwPendingError();
		super.setNull(p0, p1, p2);
	}

	@Override
	public void setNull(int p0, int p1) throws SQLException {
		throwPendingError();
		super.setNull(p0, p1);
	}

	@Override
	public void setObject(int p0, Object p1, int p2, int p3) throws SQLException {
		throwPendingError();
		super.setObject(p0, p1, p2, p3);
	}

	@Override
	public void setObject(int p0, Object p1, int p2) throws SQLException {
		throwPendingError();
		super.setObject(p0, p1, p2);
	}

	@Override
	public void setObject(int p0, Object p1, java.sql.SQLType p2, int p3) throws SQLException {
		throwPendingError();
		super.setObject(p0, p1, p2, p3);
	}

	@Override
	public void setObject(int p0, Object p1, java.sql.SQLType p2) throws SQLException {
		throwPendingError();
		super.setObject(p0, p1, p2);
	}

	@Override
	public void setObject(int p0, Object p1) throws SQLException {
		throwPendingError();
		super.setObject(p0, p1);
	}

	@Override
	public void setPoolable(boolean p0) throws SQLException {
		throwPendingError();
		super.setPoolable(p0);
	}

	@Override
	public void setQueryTimeout(int p0) throws SQLException {
		throwPendingError();
		super.setQueryTimeout(p0);
	}

	@Override
	public void setRef(int p0, java.sql.Ref p1) throws SQLException {
		throwPendingError();
		super.setRef(p0, p1);
	}

	@Override
	public void setRowId(int p0, java.sql.RowId p1) throws SQLException {
		throwPendingError();
		super.setRowId(p0, p1);
	}

	@Override
	public void setSQLXML(int p0, java.sql.SQLXML p1) throws SQLException {
		throwPendingError();
		super.setSQLXML(p0, p1);
	}

	@Override
	public void setShort(int p0, short p1) throws SQLException {
		throwPendingError();
		super.setShort(p0, p1);
	}

	@Override
	public void setString(int p0, String p1) throws SQLException {
		throwPendingError();
		super.setString(p0, p1);
	}

	@Override
	public void setTime(int p0, java.sql.Time p1, java.util.Calendar p2) throws SQLException {
		throwPendingError();
		super.setTime(p0, p1, p2);
	}

	@Override
	public void setTime(int p0, java.sql.Time p1) throws SQLException {
		throwPendingError();
		super.setTime(p0, p1);
	}

	@Override
	public void setTimestamp(int p0, java.sql.Timestamp p1, java.util.Calendar p2) throws SQLException {
		throwPendingError();
		super.setTimestamp(p0, p1, p2);
	}

	@Override
	public void setTimestamp(int p0, java.sql.Timestamp p1) throws SQLException {
		throwPendingError();
		super.setTimestamp(p0, p1);
	}

	@Override
	public void setURL(int p0, java.net.URL p1) throws SQLException {
		throwPendingError();
		super.setURL(p0, p1);
	}

	@Override
	public void setUnicodeStream(int p0, java.io.InputStream p1, int p2) throws SQLException {
		throwPendingError();
		super.setUnicodeStream(p0, p1, p2);
	}

}
