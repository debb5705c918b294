/*
 * Wraps another result set and, each time validateRow or a cursor move lands on a row, folds all
 * of that row's columns into an Adler32 checksum and may record the row index on the protocol.
 * open creates the checksum and the per-row list, so it must run before any move. close and
 * discardState reset the checksum and drop the list; later rows are still summed but no longer
 * stored. beforeFirst, afterLast and refreshRow leave no newly reached row, so they pass straight
 * through untracked.
 */
package com.welrovo.jdbc.mongodb.base;

import com.welrovo.jdbc.mongodb.util.PagedBuffer;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.zip.Adler32;
import java.util.zip.Checksum;

public final class ChecksumResultSet extends DelegatingResultSet
{
	private static String footprint = "$Revision$";
	private PagedBuffer buffer;
	Checksum checksum;
	long checksumValue;
	/**
	 * One Long per tracked row, in the order rows were reached; null before open and after close
	 * or discardState.
	 */
	LinkedList rowChecksums;

	@Override
	public void open() throws SQLException
	{
		// A buffer size stored by applySetting before open goes to the delegate first, so the
		// delegate opens with it already set.
		if (pendingSetting != -1) delegate.applySetting(pendingSetting);
		delegate.open();
		// Created only here, after the delegate opened; close and discardState call reset on it
		// and so assume open ran.
		checksum = new Adler32();
		rowChecksums = new LinkedList();
	}

	@Override
	public void close() throws SQLException
	{
		delegate.close();
		checksum.reset();
		rowChecksums = null;
	}

	@Override
	public void discardState() throws SQLException
	{
		delegate.discardState();
		checksum.reset();
		rowChecksums = null;
	}

	@Override
	public boolean validateRow(int n) throws SQLException
	{
		boolean result = delegate.validateRow(n);
		if (result) trackRow(n);
		return result;
	}

	// Records the row checksum unless the connection is in mode 3, and remembers
	// the row index for result sets that are not forward-only
	private void trackRow(int index) throws SQLException
	{
		BaseConnection conn = protocol.connection.connection;

		// Mode 3 skips the checksum work entirely, so nothing is added to rowChecksums for that
		// row.
		if (conn.mode != 3) computeChecksum();

		if (!conn.cached && delegate.getResultSetType() != ResultSet.TYPE_FORWARD_ONLY)
			protocol.batchRowIds.add(new Integer(index));
	}

	private void computeChecksum() throws SQLException
	{
		// A locally closed delegate has no column values to read, so 0 is stored as a placeholder,
		// keeping one list entry per tracked row.
		if (delegate.isClosedLocally() && rowChecksums != null)
			rowChecksums.add(new Long(0));
		else
		{
			checksum.reset();
			// Seeds the running value with the freshly reset Adler32 value, which is 1; each
			// column's BaseData then folds in its data and returns the new running value, carried
			// into the next column.
			checksumValue = checksum.getValue();
			// Columns are walked from 1 to the count resultMeta reports, each read with its own
			// ordinal as the type argument.
			int count = resultMeta.getCount(1);
			for (int i = 1; i <= count; i++)
			{
				ColumnInfo col = resultMeta.getColumn(i);
				BaseData val = delegate.getColumnInfo(i, col.ordinal);
				checksumValue = val.updateChecksum(col, checksum, checksumValue);
			}
			if (rowChecksums != null) rowChecksums.add(new Long(checksumValue));
		}
	}

	@Override
	public BaseData getColumnInfo(int column, int type) throws SQLException
	{
		return delegate.getColumnInfo(column, type);
	}

	@Override
	protected boolean next() throws SQLException
	{
		boolean result = delegate.next();
		// A move that fails records nothing; on success the delegate's row index, not getRow, is
		// what gets tracked.
		if (result) trackRow(getRowIndex());
		return result;
	}

	@Override
	protected boolean previous() throws SQLException
	{
		boolean result = delegate.previous();
		if (result) trackRow(getRowIndex());
		return result;
	}

	@Override
	protected boolean absolute(int n) throws SQLException
	{
		boolean result = delegate.absolute(n);
		if (result) trackRow(getRowIndex());
		return result;
	}

	@Override
	protected boolean relative(int n) throws SQLException
	{
		boolean result = delegate.relative(n);
		if (result) trackRow(getRowIndex());
		return result;
	}

	@Override
	protected void refreshRow() throws SQLException
	{
		delegate.refreshRow();
	}

	@Override
	protected boolean first() throws SQLException
	{
		boolean result = delegate.first();
		if (result) trackRow(getRowIndex());
		return result;
	}

	@Override
	protected boolean last() throws SQLException
	{
		boolean result = delegate.last();
		if (result) trackRow(getRowIndex());
		return result;
	}

	@Override
	protected void beforeFirst() throws SQLException
	{
		delegate.beforeFirst();
	}

	@Override
	protected void afterLast() throws SQLException
	{
		delegate.afterLast();
	}

	@Override
	protected boolean isBeforeFirst() throws SQLException
	{
		return delegate.isBeforeFirst();
	}

	@Override
	protected boolean isAfterLast() throws SQLException
	{
		return delegate.isAfterLast();
	}

	@Override
	protected boolean isFirst() throws SQLException
	{
		return delegate.isFirst();
	}

	@Override
	protected boolean isLast() throws SQLException
	{
		return delegate.isLast();
	}

	@Override
	protected int getRow() throws SQLException
	{
		return delegate.getRow();
	}

	@Override
	protected boolean isOpen() throws SQLException
	{
		return delegate.isOpen();
	}

	@Override
	public void cancelRowUpdates() throws SQLException
	{
		delegate.cancelRowUpdates();
	}

	@Override
	public void insertRow() throws SQLException
	{
		delegate.insertRow();
	}

	@Override
	public void moveToCurrentRow() throws SQLException
	{
		delegate.moveToCurrentRow();
	}

	@Override
	public void deleteRow() throws SQLException
	{
		delegate.deleteRow();
	}

	@Override
	public String getCursorName() throws SQLException
	{
		return delegate.getCursorName();
	}

	@Override
	public void clearPendingUpdates() throws SQLException
	{
		delegate.clearPendingUpdates();
	}

	@Override
	public void setColumnValue(int col, BaseData val) throws SQLException
	{
		// Forwarded under the delegate's updateColumn name rather than setColumnValue.
		delegate.updateColumn(col, val);
	}

	@Override
	public void updateRow() throws SQLException
	{
		delegate.updateRow();
	}

	@Override
	protected int getRowIndex() throws SQLException
	{
		return delegate.getRowIndex();
	}
}
