/*
 * Puts a pending-error check in front of the result-set operations it overrides from
 * BaseResultSet. Each override first calls checkPendingError, which asks the inherited statement
 * field's throwPendingError to raise any error held there. Only when that call returns normally
 * does the override call the same superclass method with the same arguments and return its result
 * unchanged. An exception from the check propagates before the base method runs, so that call
 * moves no cursor and does no read, update or close. When statement is null the check does
 * nothing, and methods not overridden here reach BaseResultSet without any check.
 */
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

	/**
	 * Passes no arguments to the base class. The check still runs on every overridden call, but it
	 * is skipped while the inherited statement field is null.
	 */
	public FailoverResultSet() {
		super();
	}

	/**
	 * Hands the statement, columns and row source unchanged to BaseResultSet. The check reads the
	 * inherited statement field, not this parameter, so whether checks fire depends on what the
	 * base constructor keeps there.
	 */
	public FailoverResultSet(BaseStatement statement, ColumnList columns, AbstractResultSet rows)
			throws SQLException {
		super(statement, columns, rows);
	}

	/** Throws the pending error of the statement, if there is one. */
	private void checkPendingError() throws SQLException {
		// This null guard lets a result set without a statement skip the check and go straight to
		// the superclass method, instead of failing with a NullPointerException.
		if (statement != null) {
			// Any SQLException or runtime exception raised here leaves checkPendingError, and then
			// the calling override, before its super call. A normal return lets the wrapped
			// operation go ahead.
			statement.throwPendingError();
		}
	}

	/**
	 * For absolute(5), a pending error stops the call before the base class sees the 5, so the
	 * cursor keeps its place. Otherwise the base method's boolean comes back as is.
	 */
	@Override
	public boolean absolute(int row) throws SQLException {
		checkPendingError();
		return super.absolute(row);
	}

	/**
	 * The check comes first, so a pending error leaves the cursor where it was, not after the last
	 * row.
	 */
	@Override
	public void afterLast() throws SQLException {
		checkPendingError();
		super.afterLast();
	}

	/**
	 * The same ordering holds here: the base repositioning runs only if the check passes.
	 */
	@Override
	public void beforeFirst() throws SQLException {
		checkPendingError();
		super.beforeFirst();
	}

	/**
	 * If the check throws, super.cancelRowUpdates is not reached, so any updates made to the
	 * current row are not cancelled by this call.
	 */
	@Override
	public void cancelRowUpdates() throws SQLException {
		checkPendingError();
		super.cancelRowUpdates();
	}

	/**
	 * A pending error is thrown before super.clearWarnings runs, so the warning chain stays as it
	 * was and can still be read later.
	 */
	@Override
	public void clearWarnings() throws SQLException {
		checkPendingError();
		super.clearWarnings();
	}

	/**
	 * The check runs even on close. If it throws, super.close is not reached on that call, so the
	 * caller sees the statement's error rather than a finished close.
	 */
	@Override
	public void close() throws SQLException {
		checkPendingError();
		super.close();
	}

	/**
	 * Deleting is guarded like every write here: nothing is passed to the base class while the
	 * check throws.
	 */
	@Override
	public void deleteRow() throws SQLException {
		checkPendingError();
		super.deleteRow();
	}

	/**
	 * Even a name-to-index lookup, which needs no row, goes through the check first, so a pending
	 * error surfaces here too.
	 */
	@Override
	public int findColumn(String columnLabel) throws SQLException {
		checkPendingError();
		return super.findColumn(columnLabel);
	}

	/**
	 * The same check-then-delegate order applies, so a pending error keeps the cursor from moving
	 * to the first row.
	 */
	@Override
	public boolean first() throws SQLException {
		checkPendingError();
		return super.first();
	}

	/**
	 * Column access by label or by index (next method) runs the same check before the base class
	 * resolves the column.
	 */
	@Override
	public java.sql.Array getArray(String columnLabel) throws SQLException {
		checkPendingError();
		return super.getArray(columnLabel);
	}

	@Override
	public java.sql.Array getArray(int columnIndex) throws SQLException {
		checkPendingError();
		return super.getArray(columnIndex);
	}

	/**
	 * The stream getters check before the base class builds or returns a stream, so a pending
	 * error means the caller gets no stream.
	 */
	@Override
	public java.io.InputStream getAsciiStream(String columnLabel) throws SQLException {
		checkPendingError();
		return super.getAsciiStream(columnLabel);
	}

	@Override
	public java.io.InputStream getAsciiStream(int columnIndex) throws SQLException {
		checkPendingError();
		return super.getAsciiStream(columnIndex);
	}

	/**
	 * Both the scale argument and the label go unchanged to the base method, and only after the
	 * check has passed.
	 */
	@Override
	public java.math.BigDecimal getBigDecimal(String columnLabel, int scale) throws SQLException {
		checkPendingError();
		return super.getBigDecimal(columnLabel, scale);
	}

	@Override
	public java.math.BigDecimal getBigDecimal(String columnLabel) throws SQLException {
		checkPendingError();
		return super.getBigDecimal(columnLabel);
	}

	@Override
	public java.math.BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException {
		checkPendingError();
		return super.getBigDecimal(columnIndex, scale);
	}

	/**
	 * The overloads without a scale follow the same pattern; the result of the base class is
	 * returned without change.
	 */
	@Override
	public java.math.BigDecimal getBigDecimal(int columnIndex) throws SQLException {
		checkPendingError();
		return super.getBigDecimal(columnIndex);
	}

	@Override
	public java.io.InputStream getBinaryStream(String columnLabel) throws SQLException {
		checkPendingError();
		return super.getBinaryStream(columnLabel);
	}

	@Override
	public java.io.InputStream getBinaryStream(int columnIndex) throws SQLException {
		checkPendingError();
		return super.getBinaryStream(columnIndex);
	}

	/**
	 * LOB getters are checked the same way before the base class is asked for the Blob.
	 */
	@Override
	public java.sql.Blob getBlob(String columnLabel) throws SQLException {
		checkPendingError();
		return super.getBlob(columnLabel);
	}

	@Override
	public java.sql.Blob getBlob(int columnIndex) throws SQLException {
		checkPendingError();
		return super.getBlob(columnIndex);
	}

	/**
	 * For primitive getters, an error from the check replaces the value entirely; no default value
	 * such as false is returned in its place.
	 */
	@Override
	public boolean getBoolean(String columnLabel) throws SQLException {
		checkPendingError();
		return super.getBoolean(columnLabel);
	}

	@Override
	public boolean getBoolean(int columnIndex) throws SQLException {
		checkPendingError();
		return super.getBoolean(columnIndex);
	}

	@Override
	public byte getByte(String columnLabel) throws SQLException {
		checkPendingError();
		return super.getByte(columnLabel);
	}

	@Override
	public byte getByte(int columnIndex) throws SQLException {
		checkPendingError();
		return super.getByte(columnIndex);
	}

	/**
	 * The array the base class returns comes back directly; this class neither copies nor inspects
	 * it.
	 */
	@Override
	public byte[] getBytes(String columnLabel) throws SQLException {
		checkPendingError();
		return super.getBytes(columnLabel);
	}

	@Override
	public byte[] getBytes(int columnIndex) throws SQLException {
		checkPendingError();
		return super.getBytes(columnIndex);
	}

	@Override
	public java.io.Reader getCharacterStream(String columnLabel) throws SQLException {
		checkPendingError();
		return super.getCharacterStream(columnLabel);
	}

	@Override
	public java.io.Reader getCharacterStream(int columnIndex) throws SQLException {
		checkPendingError();
		return super.getCharacterStream(columnIndex);
	}

	@Override
	public java.sql.Clob getClob(String columnLabel) throws SQLException {
		checkPendingError();
		return super.getClob(columnLabel);
	}

	@Override
	public java.sql.Clob getClob(int columnIndex) throws SQLException {
		checkPendingError();
		return super.getClob(columnIndex);
	}

	/**
	 * Even property reads that touch no row, such as the concurrency, are stopped by a pending
	 * error.
	 */
	@Override
	public int getConcurrency() throws SQLException {
		checkPendingError();
		return super.getConcurrency();
	}

	/**
	 * The cursor name is likewise only returned after the check passes.
	 */
	@Override
	public String getCursorName() throws SQLException {
		checkPendingError();
		return super.getCursorName();
	}

	/**
	 * The Calendar goes to the base class unchanged; no time-zone handling happens in this class.
	 */
	@Override
	public java.sql.Date getDate(String columnLabel, java.util.Calendar cal) throws SQLException {
		checkPendingError();
		return super.getDate(columnLabel, cal);
	}

	@Override
	public java.sql.Date getDate(String columnLabel) throws SQLException {
		checkPendingError();
		return super.getDate(columnLabel);
	}

	@Override
	public java.sql.Date getDate(int columnIndex, java.util.Calendar cal) throws SQLException {
		checkPendingError();
		return super.getDate(columnIndex, cal);
	}

	/**
	 * This is the plain overload; it delegates the same way, with no Calendar.
	 */
	@Override
	public java.sql.Date getDate(int columnIndex) throws SQLException {
		checkPendingError();
		return super.getDate(columnIndex);
	}

	@Override
	public double getDouble(String columnLabel) throws SQLException {
		checkPendingError();
		return super.getDouble(columnLabel);
	}

	@Override
	public double getDouble(int columnIndex) throws SQLException {
		checkPendingError();
		return super.getDouble(columnIndex);
	}

	/**
	 * This fetch-direction getter and the fetch-size getter below are guarded like data reads.
	 */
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
	public float getFloat(String columnLabel) throws SQLException {
		checkPendingError();
		return super.getFloat(columnLabel);
	}

	@Override
	public float getFloat(int columnIndex) throws SQLException {
		checkPendingError();
		return super.getFloat(columnIndex);
	}

	/**
	 * Holdability is returned from the base class only when no error is pending.
	 */
	@Override
	public int getHoldability() throws SQLException {
		checkPendingError();
		return super.getHoldability();
	}

	/**
	 * For getInt(3), the index 3 reaches the base class only after checkPendingError returns
	 * normally; the int it gives back is returned without conversion.
	 */
	@Override
	public int getInt(String columnLabel) throws SQLException {
		checkPendingError();
		return super.getInt(columnLabel);
	}

	@Override
	public int getInt(int columnIndex) throws SQLException {
		checkPendingError();
		return super.getInt(columnIndex);
	}

	@Override
	public long getLong(String columnLabel) throws SQLException {
		checkPendingError();
		return super.getLong(columnLabel);
	}

	@Override
	public long getLong(int columnIndex) throws SQLException {
		checkPendingError();
		return super.getLong(columnIndex);
	}

	/**
	 * The metadata object is obtained from the base class after the check, so metadata cannot be
	 * read while an error is pending.
	 */
	@Override
	public java.sql.ResultSetMetaData getMetaData() throws SQLException {
		checkPendingError();
		return super.getMetaData();
	}

	@Override
	public java.io.Reader getNCharacterStream(String columnLabel) throws SQLException {
		checkPendingError();
		return super.getNCharacterStream(columnLabel);
	}

	@Override
	public java.io.Reader getNCharacterStream(int columnIndex) throws SQLException {
		checkPendingError();
		return super.getNCharacterStream(columnIndex);
	}

	@Override
	public java.sql.NClob getNClob(String columnLabel) throws SQLException {
		checkPendingError();
		return super.getNClob(columnLabel);
	}

	@Override
	public java.sql.NClob getNClob(int columnIndex) throws SQLException {
		checkPendingError();
		return super.getNClob(columnIndex);
	}

	@Override
	public String getNString(String columnLabel) throws SQLException {
		checkPendingError();
		return super.getNString(columnLabel);
	}

	@Override
	public String getNString(int columnIndex) throws SQLException {
		checkPendingError();
		return super.getNString(columnIndex);
	}

	/**
	 * The typed getObject overloads pass the requested Class through, so the base class alone
	 * decides the conversion to T.
	 */
	@Override
	public <T> T getObject(String columnLabel, Class<T> type) throws SQLException {
		checkPendingError();
		return super.getObject(columnLabel, type);
	}

	/**
	 * The type map is handed over as given, including null, and this class makes no decision based
	 * on it.
	 */
	@Override
	public Object getObject(String columnLabel, java.util.Map<String, Class<?>> map) throws SQLException {
		checkPendingError();
		return super.getObject(columnLabel, map);
	}

	@Override
	public Object getObject(String columnLabel) throws SQLException {
		checkPendingError();
		return super.getObject(columnLabel);
	}

	@Override
	public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
		checkPendingError();
		return super.getObject(columnIndex, type);
	}

	@Override
	public Object getObject(int columnIndex, java.util.Map<String, Class<?>> map) throws SQLException {
		checkPendingError();
		return super.getObject(columnIndex, map);
	}

	@Override
	public Object getObject(int columnIndex) throws SQLException {
		checkPendingError();
		return super.getObject(columnIndex);
	}

	@Override
	public java.sql.Ref getRef(String columnLabel) throws SQLException {
		checkPendingError();
		return super.getRef(columnLabel);
	}

	@Override
	public java.sql.Ref getRef(int columnIndex) throws SQLException {
		checkPendingError();
		return super.getRef(columnIndex);
	}

	/**
	 * The row number comes straight from the base class once the check has passed.
	 */
	@Override
	public int getRow() throws SQLException {
		checkPendingError();
		return super.getRow();
	}

	@Override
	public java.sql.RowId getRowId(String columnLabel) throws SQLException {
		checkPendingError();
		return super.getRowId(columnLabel);
	}

	@Override
	public java.sql.RowId getRowId(int columnIndex) throws SQLException {
		checkPendingError();
		return super.getRowId(columnIndex);
	}

	@Override
	public java.sql.SQLXML getSQLXML(String columnLabel) throws SQLException {
		checkPendingError();
		return super.getSQLXML(columnLabel);
	}

	@Override
	public java.sql.SQLXML getSQLXML(int columnIndex) throws SQLException {
		checkPendingError();
		return super.getSQLXML(columnIndex);
	}

	@Override
	public short getShort(String columnLabel) throws SQLException {
		checkPendingError();
		return super.getShort(columnLabel);
	}

	@Override
	public short getShort(int columnIndex) throws SQLException {
		checkPendingError();
		return super.getShort(columnIndex);
	}

	/**
	 * Even reaching the owning statement through the result set raises a pending error first, so
	 * the statement is not returned on that call.
	 */
	@Override
	public java.sql.Statement getStatement() throws SQLException {
		checkPendingError();
		return super.getStatement();
	}

	/**
	 * The most common read path also runs the check on each call, so one pending error is raised
	 * before any string is read.
	 */
	@Override
	public String getString(String columnLabel) throws SQLException {
		checkPendingError();
		return super.getString(columnLabel);
	}

	@Override
	public String getString(int columnIndex) throws SQLException {
		checkPendingError();
		return super.getString(columnIndex);
	}

	/**
	 * The time and timestamp getters mirror the date overloads; each Calendar is forwarded
	 * unchanged.
	 */
	@Override
	public java.sql.Time getTime(String columnLabel, java.util.Calendar cal) throws SQLException {
		checkPendingError();
		return super.getTime(columnLabel, cal);
	}

	@Override
	public java.sql.Time getTime(String columnLabel) throws SQLException {
		checkPendingError();
		return super.getTime(columnLabel);
	}

	@Override
	public java.sql.Time getTime(int columnIndex, java.util.Calendar cal) throws SQLException {
		checkPendingError();
		return super.getTime(columnIndex, cal);
	}

	@Override
	public java.sql.Time getTime(int columnIndex) throws SQLException {
		checkPendingError();
		return super.getTime(columnIndex);
	}

	@Override
	public java.sql.Timestamp getTimestamp(String columnLabel, java.util.Calendar cal) throws SQLException {
		checkPendingError();
		return super.getTimestamp(columnLabel, cal);
	}

	@Override
	public java.sql.Timestamp getTimestamp(String columnLabel) throws SQLException {
		checkPendingError();
		return super.getTimestamp(columnLabel);
	}

	@Override
	public java.sql.Timestamp getTimestamp(int columnIndex, java.util.Calendar cal) throws SQLException {
		checkPendingError();
		return super.getTimestamp(columnIndex, cal);
	}

	@Override
	public java.sql.Timestamp getTimestamp(int columnIndex) throws SQLException {
		checkPendingError();
		return super.getTimestamp(columnIndex);
	}

	/**
	 * The result-set type is reported by the base class only after the check has passed.
	 */
	@Override
	public int getType() throws SQLException {
		checkPendingError();
		return super.getType();
	}

	@Override
	public java.net.URL getURL(String columnLabel) throws SQLException {
		checkPendingError();
		return super.getURL(columnLabel);
	}

	@Override
	public java.net.URL getURL(int columnIndex) throws SQLException {
		checkPendingError();
		return super.getURL(columnIndex);
	}

	/**
	 * The two remaining stream getters follow the same rule: no stream is returned while the check
	 * throws.
	 */
	@Override
	public java.io.InputStream getUnicodeStream(String columnLabel) throws SQLException {
		checkPendingError();
		return super.getUnicodeStream(columnLabel);
	}

	@Override
	public java.io.InputStream getUnicodeStream(int columnIndex) throws SQLException {
		checkPendingError();
		return super.getUnicodeStream(columnIndex);
	}

	/**
	 * Reading warnings is itself checked, so a pending error is thrown instead of the warning
	 * chain being returned.
	 */
	@Override
	public java.sql.SQLWarning getWarnings() throws SQLException {
		checkPendingError();
		return super.getWarnings();
	}

	/**
	 * Inserting the prepared row only reaches the base class when no error is pending.
	 */
	@Override
	public void insertRow() throws SQLException {
		checkPendingError();
		super.insertRow();
	}

	/**
	 * The position tests, including this one and the three below, are all checked, so even a
	 * read-only question about cursor position can throw.
	 */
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

	/**
	 * The same check runs before the cursor is moved to the last row.
	 */
	@Override
	public boolean last() throws SQLException {
		checkPendingError();
		return super.last();
	}

	/**
	 * Leaving the insert row is guarded, so a pending error keeps the cursor where it is.
	 */
	@Override
	public void moveToCurrentRow() throws SQLException {
		checkPendingError();
		super.moveToCurrentRow();
	}

	/**
	 * Entering the insert row is guarded the same way.
	 */
	@Override
	public void moveToInsertRow() throws SQLException {
		checkPendingError();
		super.moveToInsertRow();
	}

	/**
	 * In a loop over next(), a pending error surfaces on the first call after it was set, and the
	 * base class does not advance on that call.
	 */
	@Override
	public boolean next() throws SQLException {
		checkPendingError();
		return super.next();
	}

	/**
	 * Moving backwards is checked exactly like next.
	 */
	@Override
	public boolean previous() throws SQLException {
		checkPendingError();
		return super.previous();
	}

	/**
	 * Refreshing the row is checked before the base class is asked to do it.
	 */
	@Override
	public void refreshRow() throws SQLException {
		checkPendingError();
		super.refreshRow();
	}

	/**
	 * For relative(-2), a pending error stops the call before the base class gets the -2.
	 * Otherwise the -2 is passed as is and the base result is returned.
	 */
	@Override
	public boolean relative(int rows) throws SQLException {
		checkPendingError();
		return super.relative(rows);
	}

	/**
	 * These row-state queries, and the two below, are also guarded.
	 */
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

	/**
	 * Setting the fetch direction or size is checked first, so a pending error keeps the old
	 * setting in place.
	 */
	@Override
	public void setFetchDirection(int direction) throws SQLException {
		checkPendingError();
		super.setFetchDirection(direction);
	}

	@Override
	public void setFetchSize(int rows) throws SQLException {
		checkPendingError();
		super.setFetchSize(rows);
	}

	/**
	 * Every update method from here on checks first and then forwards its value unchanged, with no
	 * conversion or null handling of its own.
	 */
	@Override
	public void updateArray(String columnLabel, java.sql.Array x) throws SQLException {
		checkPendingError();
		super.updateArray(columnLabel, x);
	}

	@Override
	public void updateArray(int columnIndex, java.sql.Array x) throws SQLException {
		checkPendingError();
		super.updateArray(columnIndex, x);
	}

	/**
	 * Stream updates forward the stream and its int or long length to the base class; this class
	 * reads nothing from the stream.
	 */
	@Override
	public void updateAsciiStream(String columnLabel, java.io.InputStream x, int length) throws SQLException {
		checkPendingError();
		super.updateAsciiStream(columnLabel, x, length);
	}

	@Override
	public void updateAsciiStream(String columnLabel, java.io.InputStream x, long length) throws SQLException {
		checkPendingError();
		super.updateAsciiStream(columnLabel, x, length);
	}

	@Override
	public void updateAsciiStream(String columnLabel, java.io.InputStream x) throws SQLException {
		checkPendingError();
		super.updateAsciiStream(columnLabel, x);
	}

	@Override
	public void updateAsciiStream(int columnIndex, java.io.InputStream x, int length) throws SQLException {
		checkPendingError();
		super.updateAsciiStream(columnIndex, x, length);
	}

	@Override
	public void updateAsciiStream(int columnIndex, java.io.InputStream x, long length) throws SQLException {
		checkPendingError();
		super.updateAsciiStream(columnIndex, x, length);
	}

	@Override
	public void updateAsciiStream(int columnIndex, java.io.InputStream x) throws SQLException {
		checkPendingError();
		super.updateAsciiStream(columnIndex, x);
	}

	@Override
	public void updateBigDecimal(String columnLabel, java.math.BigDecimal x) throws SQLException {
		checkPendingError();
		super.updateBigDecimal(columnLabel, x);
	}

	@Override
	public void updateBigDecimal(int columnIndex, java.math.BigDecimal x) throws SQLException {
		checkPendingError();
		super.updateBigDecimal(columnIndex, x);
	}

	/**
	 * Binary stream updates follow the same rule, with or without a length.
	 */
	@Override
	public void updateBinaryStream(String columnLabel, java.io.InputStream x, int length) throws SQLException {
		checkPendingError();
		super.updateBinaryStream(columnLabel, x, length);
	}

	@Override
	public void updateBinaryStream(String columnLabel, java.io.InputStream x, long length) throws SQLException {
		checkPendingError();
		super.updateBinaryStream(columnLabel, x, length);
	}

	@Override
	public void updateBinaryStream(String columnLabel, java.io.InputStream x) throws SQLException {
		checkPendingError();
		super.updateBinaryStream(columnLabel, x);
	}

	@Override
	public void updateBinaryStream(int columnIndex, java.io.InputStream x, int length) throws SQLException {
		checkPendingError();
		super.updateBinaryStream(columnIndex, x, length);
	}

	@Override
	public void updateBinaryStream(int columnIndex, java.io.InputStream x, long length) throws SQLException {
		checkPendingError();
		super.updateBinaryStream(columnIndex, x, length);
	}

	@Override
	public void updateBinaryStream(int columnIndex, java.io.InputStream x) throws SQLException {
		checkPendingError();
		super.updateBinaryStream(columnIndex, x);
	}

	/**
	 * Blob updates taking a stream or a Blob object are forwarded after the same check.
	 */
	@Override
	public void updateBlob(String columnLabel, java.io.InputStream inputStream, long length) throws SQLException {
		checkPendingError();
		super.updateBlob(columnLabel, inputStream, length);
	}

	@Override
	public void updateBlob(String columnLabel, java.io.InputStream inputStream) throws SQLException {
		checkPendingError();
		super.updateBlob(columnLabel, inputStream);
	}

	@Override
	public void updateBlob(String columnLabel, java.sql.Blob x) throws SQLException {
		checkPendingError();
		super.updateBlob(columnLabel, x);
	}

	@Override
	public void updateBlob(int columnIndex, java.io.InputStream inputStream, long length) throws SQLException {
		checkPendingError();
		super.updateBlob(columnIndex, inputStream, length);
	}

	@Override
	public void updateBlob(int columnIndex, java.io.InputStream inputStream) throws SQLException {
		checkPendingError();
		super.updateBlob(columnIndex, inputStream);
	}

	@Override
	public void updateBlob(int columnIndex, java.sql.Blob x) throws SQLException {
		checkPendingError();
		super.updateBlob(columnIndex, x);
	}

	@Override
	public void updateBoolean(String columnLabel, boolean x) throws SQLException {
		checkPendingError();
		super.updateBoolean(columnLabel, x);
	}

	@Override
	public void updateBoolean(int columnIndex, boolean x) throws SQLException {
		checkPendingError();
		super.updateBoolean(columnIndex, x);
	}

	@Override
	public void updateByte(String columnLabel, byte x) throws SQLException {
		checkPendingError();
		super.updateByte(columnLabel, x);
	}

	@Override
	public void updateByte(int columnIndex, byte x) throws SQLException {
		checkPendingError();
		super.updateByte(columnIndex, x);
	}

	@Override
	public void updateBytes(String columnLabel, byte[] x) throws SQLException {
		checkPendingError();
		super.updateBytes(columnLabel, x);
	}

	@Override
	public void updateBytes(int columnIndex, byte[] x) throws SQLException {
		checkPendingError();
		super.updateBytes(columnIndex, x);
	}

	/**
	 * Character stream updates pass the Reader through unchanged after the check.
	 */
	@Override
	public void updateCharacterStream(String columnLabel, java.io.Reader reader, int length) throws SQLException {
		checkPendingError();
		super.updateCharacterStream(columnLabel, reader, length);
	}

	@Override
	public void updateCharacterStream(String columnLabel, java.io.Reader reader, long length) throws SQLException {
		checkPendingError();
		super.updateCharacterStream(columnLabel, reader, length);
	}

	@Override
	public void updateCharacterStream(String columnLabel, java.io.Reader reader) throws SQLException {
		checkPendingError();
		super.updateCharacterStream(columnLabel, reader);
	}

	@Override
	public void updateCharacterStream(int columnIndex, java.io.Reader reader, int length) throws SQLException {
		checkPendingError();
		super.updateCharacterStream(columnIndex, reader, length);
	}

	@Override
	public void updateCharacterStream(int columnIndex, java.io.Reader reader, long length) throws SQLException {
		checkPendingError();
		super.updateCharacterStream(columnIndex, reader, length);
	}

	@Override
	public void updateCharacterStream(int columnIndex, java.io.Reader reader) throws SQLException {
		checkPendingError();
		super.updateCharacterStream(columnIndex, reader);
	}

	/**
	 * Clob and NClob updates, here and below, behave in the same way.
	 */
	@Override
	public void updateClob(String columnLabel, java.io.Reader reader, long length) throws SQLException {
		checkPendingError();
		super.updateClob(columnLabel, reader, length);
	}

	@Override
	public void updateClob(String columnLabel, java.io.Reader reader) throws SQLException {
		checkPendingError();
		super.updateClob(columnLabel, reader);
	}

	@Override
	public void updateClob(String columnLabel, java.sql.Clob x) throws SQLException {
		checkPendingError();
		super.updateClob(columnLabel, x);
	}

	@Override
	public void updateClob(int columnIndex, java.io.Reader reader, long length) throws SQLException {
		checkPendingError();
		super.updateClob(columnIndex, reader, length);
	}

	@Override
	public void updateClob(int columnIndex, java.io.Reader reader) throws SQLException {
		checkPendingError();
		super.updateClob(columnIndex, reader);
	}

	@Override
	public void updateClob(int columnIndex, java.sql.Clob x) throws SQLException {
		checkPendingError();
		super.updateClob(columnIndex, x);
	}

	@Override
	public void updateDate(String columnLabel, java.sql.Date x) throws SQLException {
		checkPendingError();
		super.updateDate(columnLabel, x);
	}

	@Override
	public void updateDate(int columnIndex, java.sql.Date x) throws SQLException {
		checkPendingError();
		super.updateDate(columnIndex, x);
	}

	@Override
	public void updateDouble(String columnLabel, double x) throws SQLException {
		checkPendingError();
		super.updateDouble(columnLabel, x);
	}

	@Override
	public void updateDouble(int columnIndex, double x) throws SQLException {
		checkPendingError();
		super.updateDouble(columnIndex, x);
	}

	@Override
	public void updateFloat(String columnLabel, float x) throws SQLException {
		checkPendingError();
		super.updateFloat(columnLabel, x);
	}

	@Override
	public void updateFloat(int columnIndex, float x) throws SQLException {
		checkPendingError();
		super.updateFloat(columnIndex, x);
	}

	@Override
	public void updateInt(String columnLabel, int x) throws SQLException {
		checkPendingError();
		super.updateInt(columnLabel, x);
	}

	@Override
	public void updateInt(int columnIndex, int x) throws SQLException {
		checkPendingError();
		super.updateInt(columnIndex, x);
	}

	@Override
	public void updateLong(String columnLabel, long x) throws SQLException {
		checkPendingError();
		super.updateLong(columnLabel, x);
	}

	@Override
	public void updateLong(int columnIndex, long x) throws SQLException {
		checkPendingError();
		super.updateLong(columnIndex, x);
	}

	@Override
	public void updateNCharacterStream(String columnLabel, java.io.Reader reader, long length) throws SQLException {
		checkPendingError();
		super.updateNCharacterStream(columnLabel, reader, length);
	}

	@Override
	public void updateNCharacterStream(String columnLabel, java.io.Reader reader) throws SQLException {
		checkPendingError();
		super.updateNCharacterStream(columnLabel, reader);
	}

	@Override
	public void updateNCharacterStream(int columnIndex, java.io.Reader reader, long length) throws SQLException {
		checkPendingError();
		super.updateNCharacterStream(columnIndex, reader, length);
	}

	@Override
	public void updateNCharacterStream(int columnIndex, java.io.Reader reader) throws SQLException {
		checkPendingError();
		super.updateNCharacterStream(columnIndex, reader);
	}

	@Override
	public void updateNClob(String columnLabel, java.io.Reader reader, long length) throws SQLException {
		checkPendingError();
		super.updateNClob(columnLabel, reader, length);
	}

	@Override
	public void updateNClob(String columnLabel, java.io.Reader reader) throws SQLException {
		checkPendingError();
		super.updateNClob(columnLabel, reader);
	}

	@Override
	public void updateNClob(String columnLabel, java.sql.NClob x) throws SQLException {
		checkPendingError();
		super.updateNClob(columnLabel, x);
	}

	@Override
	public void updateNClob(int columnIndex, java.io.Reader reader, long length) throws SQLException {
		checkPendingError();
		super.updateNClob(columnIndex, reader, length);
	}

	@Override
	public void updateNClob(int columnIndex, java.io.Reader reader) throws SQLException {
		checkPendingError();
		super.updateNClob(columnIndex, reader);
	}

	@Override
	public void updateNClob(int columnIndex, java.sql.NClob x) throws SQLException {
		checkPendingError();
		super.updateNClob(columnIndex, x);
	}

	@Override
	public void updateNString(String columnLabel, String x) throws SQLException {
		checkPendingError();
		super.updateNString(columnLabel, x);
	}

	@Override
	public void updateNString(int columnIndex, String x) throws SQLException {
		checkPendingError();
		super.updateNString(columnIndex, x);
	}

	/**
	 * Setting a column to SQL NULL is guarded like any other update.
	 */
	@Override
	public void updateNull(String columnLabel) throws SQLException {
		checkPendingError();
		super.updateNull(columnLabel);
	}

	@Override
	public void updateNull(int columnIndex) throws SQLException {
		checkPendingError();
		super.updateNull(columnIndex);
	}

	/**
	 * The scaleOrLength value is not interpreted here; it reaches the base class as given.
	 */
	@Override
	public void updateObject(String columnLabel, Object x, int scaleOrLength) throws SQLException {
		checkPendingError();
		super.updateObject(columnLabel, x, scaleOrLength);
	}

	/**
	 * The SQLType overloads forward the target type unchanged, so the base class alone handles it.
	 */
	@Override
	public void updateObject(String columnLabel, Object x, java.sql.SQLType targetSqlType, int scaleOrLength) throws SQLException {
		checkPendingError();
		super.updateObject(columnLabel, x, targetSqlType, scaleOrLength);
	}

	@Override
	public void updateObject(String columnLabel, Object x, java.sql.SQLType targetSqlType) throws SQLException {
		checkPendingError();
		super.updateObject(columnLabel, x, targetSqlType);
	}

	@Override
	public void updateObject(String columnLabel, Object x) throws SQLException {
		checkPendingError();
		super.updateObject(columnLabel, x);
	}

	@Override
	public void updateObject(int columnIndex, Object x, int scaleOrLength) throws SQLException {
		checkPendingError();
		super.updateObject(columnIndex, x, scaleOrLength);
	}

	@Override
	public void updateObject(int columnIndex, Object x, java.sql.SQLType targetSqlType, int scaleOrLength) throws SQLException {
		checkPendingError();
		super.updateObject(columnIndex, x, targetSqlType, scaleOrLength);
	}

	@Override
	public void updateObject(int columnIndex, Object x, java.sql.SQLType targetSqlType) throws SQLException {
		checkPendingError();
		super.updateObject(columnIndex, x, targetSqlType);
	}

	@Override
	public void updateObject(int columnIndex, Object x) throws SQLException {
		checkPendingError();
		super.updateObject(columnIndex, x);
	}

	@Override
	public void updateRef(String columnLabel, java.sql.Ref x) throws SQLException {
		checkPendingError();
		super.updateRef(columnLabel, x);
	}

	@Override
	public void updateRef(int columnIndex, java.sql.Ref x) throws SQLException {
		checkPendingError();
		super.updateRef(columnIndex, x);
	}

	/**
	 * Writing the changed row back happens only if the check passes. If the check throws, the
	 * changes stay unapplied by this call.
	 */
	@Override
	public void updateRow() throws SQLException {
		checkPendingError();
		super.updateRow();
	}

	@Override
	public void updateRowId(String columnLabel, java.sql.RowId x) throws SQLException {
		checkPendingError();
		super.updateRowId(columnLabel, x);
	}

	@Override
	public void updateRowId(int columnIndex, java.sql.RowId x) throws SQLException {
		checkPendingError();
		super.updateRowId(columnIndex, x);
	}

	@Override
	public void updateSQLXML(String columnLabel, java.sql.SQLXML x) throws SQLException {
		checkPendingError();
		super.updateSQLXML(columnLabel, x);
	}

	@Override
	public void updateSQLXML(int columnIndex, java.sql.SQLXML x) throws SQLException {
		checkPendingError();
		super.updateSQLXML(columnIndex, x);
	}

	@Override
	public void updateShort(String columnLabel, short x) throws SQLException {
		checkPendingError();
		super.updateShort(columnLabel, x);
	}

	@Override
	public void updateShort(int columnIndex, short x) throws SQLException {
		checkPendingError();
		super.updateShort(columnIndex, x);
	}

	/**
	 * String updates by label and by index follow the same check-then-delegate pattern.
	 */
	@Override
	public void updateString(String columnLabel, String x) throws SQLException {
		checkPendingError();
		super.updateString(columnLabel, x);
	}

	@Override
	public void updateString(int columnIndex, String x) throws SQLException {
		checkPendingError();
		super.updateString(columnIndex, x);
	}

	@Override
	public void updateTime(String columnLabel, java.sql.Time x) throws SQLException {
		checkPendingError();
		super.updateTime(columnLabel, x);
	}

	@Override
	public void updateTime(int columnIndex, java.sql.Time x) throws SQLException {
		checkPendingError();
		super.updateTime(columnIndex, x);
	}

	/**
	 * The timestamp updates are forwarded unchanged as well.
	 */
	@Override
	public void updateTimestamp(String columnLabel, java.sql.Timestamp x) throws SQLException {
		checkPendingError();
		super.updateTimestamp(columnLabel, x);
	}

	@Override
	public void updateTimestamp(int columnIndex, java.sql.Timestamp x) throws SQLException {
		checkPendingError();
		super.updateTimestamp(columnIndex, x);
	}

	/**
	 * wasNull is also checked, so after a pending error is set a caller gets that error here
	 * instead of an answer about the last column read.
	 */
	@Override
	public boolean wasNull() throws SQLException {
		checkPendingError();
		return super.wasNull();
	}

}
