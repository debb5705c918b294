package com.welrovo.jdbc.mongodb.base;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.sql.SQLException;

/**
 * A source of result rows that a result set reads through: it moves over rows numbered from 1
 * (0 is before the first row) and hands out column values as BaseData. Sources that can change
 * rows override the update methods; the others refuse them.
 */
public abstract class AbstractResultSet {
	private static String footprint = "$Revision$";

	/** Current row, 1-based; 0 is before the first row. */
	protected int currentRow;
	/** Number of rows, or -1 while unknown. */
	protected int rowCount = -1;
	/**
	 * This handler is set from the connection only when none was given before (see setConnection).
	 */
	protected AbstractProtocolHandler dataFactory;
	protected BaseConnection connection;
	protected BaseExceptions exceptions;
	protected ErrorLogger holder;
	protected int fetchSize;

	/**
	 * The value of a column of the current row.
	 *
	 * @param column 1-based column number
	 * @param type the handler type the caller wants, or -1
	 */
	public abstract BaseData getColumnInfo(int column, int type) throws SQLException;

	public void setConnection(BaseConnection connection) {
		this.connection = connection;
		if (connection != null) {
			this.exceptions = connection.exceptions;
			// A handler given to this source earlier is kept; the connection's handler is only the
			// fallback.
			if (this.dataFactory == null) {
				this.dataFactory = connection.implConnection;
			}
		}
	}

	public void open() throws SQLException {
	}

	public void close() throws SQLException {
	}

	/** Drops the rows and state held, keeping the source open. */
	public void discardState() throws SQLException {
		currentRow = 0;
	}

	/** Same as discardState. */
	public void discard() throws SQLException {
		discardState();
	}

	/** Same as discardState. */
	public void resetState() throws SQLException {
		discardState();
	}

	/** Where warnings of this source are added. */
	public void setHolder(ErrorLogger holder) {
		this.holder = holder;
	}

	public int getType2() {
		return 1;
	}

	public int getConcurrency() {
		return java.sql.ResultSet.CONCUR_READ_ONLY;
	}

	public int getHoldability() {
		return java.sql.ResultSet.HOLD_CURSORS_OVER_COMMIT;
	}

	public int getResultSetType() {
		return java.sql.ResultSet.TYPE_FORWARD_ONLY;
	}

	public void setFetchSize(int size) {
		this.fetchSize = size;
	}

	/** Makes the row current if it exists; rows are 1-based. */
	public boolean validateRow(int row) throws SQLException {
		// While rowCount is unknown (-1), every row from 1 up is accepted.
		if (row < 1 || (rowCount >= 0 && row > rowCount)) {
			return false;
		}
		currentRow = row;
		return true;
	}

	public boolean isClosedLocally() throws SQLException {
		return false;
	}

	/** Whether column values may be asked for by index (all rows can be reached). */
	protected boolean isIndexAllowed(int index) throws SQLException {
		return true;
	}

	// ---- navigation ----

	/** Rows past this many are not returned (0: no limit); the statement's max rows. */
	protected int maxRows;

	public void setMaxRows(int maxRows) {
		this.maxRows = maxRows;
	}

	protected boolean next() throws SQLException {
		// The statement's max rows cap: with maxRows 10 at row 10, next parks at 11 and returns
		// false even if the source has more rows.
		if (maxRows > 0 && currentRow >= maxRows) {
			currentRow = maxRows + 1;
			return false;
		}
		if (validateRow(currentRow + 1)) {
			return true;
		}
		// Past the end, the row is rowCount + 1 when the count is known, else one past the row
		// just tried.
		currentRow = rowCount >= 0 ? rowCount + 1 : currentRow + 1;
		return false;
	}

	protected boolean previous() throws SQLException {
		// From row 1 or from before the first row, previous lands before the first row (0).
		if (currentRow > 1 && validateRow(currentRow - 1)) {
			return true;
		}
		currentRow = 0;
		return false;
	}

	protected boolean first() throws SQLException {
		return absolute(1);
	}

	protected boolean last() throws SQLException {
		// Called before rowCount is read; its answer is not used.
		isIndexAllowed(Integer.MAX_VALUE);
		// An empty (0) or unknown (-1) count returns false without moving.
		return rowCount > 0 && absolute(rowCount);
	}

	protected boolean absolute(int row) throws SQLException {
		if (row < 0) {
			isIndexAllowed(Integer.MAX_VALUE);
			// A negative row counts back from the end: with 5 rows, -1 is row 5, -5 is row 1 and
			// -6 is 0 (before the first row).
			row = rowCount + 1 + row;
		}
		if (row == 0) {
			currentRow = 0;
			return false;
		}
		if (validateRow(row)) {
			return true;
		}
		// A row that fails parks before the first row when below 1, else after the last row, or at
		// the row asked for when the count is unknown.
		currentRow = row < 1 ? 0 : (rowCount >= 0 ? rowCount + 1 : row);
		return false;
	}

	protected boolean relative(int rows) throws SQLException {
		int row = currentRow + rows;
		// Moving back before row 1 parks before the first row instead of counting from the end as
		// absolute does.
		if (row < 1) {
			currentRow = 0;
			return false;
		}
		return absolute(row);
	}

	protected void beforeFirst() throws SQLException {
		currentRow = 0;
	}

	protected void afterLast() throws SQLException {
		isIndexAllowed(Integer.MAX_VALUE);
		currentRow = rowCount + 1;
	}

	protected boolean isBeforeFirst() throws SQLException {
		// An empty result is never before its first row, as JDBC asks of isBeforeFirst.
		return currentRow == 0 && rowCount != 0;
	}

	protected boolean isAfterLast() throws SQLException {
		// An empty result is never after its last row either.
		return rowCount >= 0 && currentRow > rowCount && rowCount > 0;
	}

	protected boolean isFirst() throws SQLException {
		return currentRow == 1 && rowCount != 0;
	}

	protected boolean isLast() throws SQLException {
		isIndexAllowed(Integer.MAX_VALUE);
		return rowCount > 0 && currentRow == rowCount;
	}

	protected int getRow() throws SQLException {
		// No current row past the end, so 0 is reported, as JDBC getRow does.
		return (rowCount >= 0 && currentRow > rowCount) ? 0 : currentRow;
	}

	/** Same as getRow. */
	protected int getRowIndex() throws SQLException {
		return getRow();
	}

	/** 0 for an unchanged row; sources that update rows report their own states. */
	protected int getRowStatus() throws SQLException {
		return 0;
	}

	protected boolean isRowDeleted() throws SQLException {
		return false;
	}

	protected boolean isOpen() throws SQLException {
		return !isClosedLocally();
	}

	// ---- updates: refused unless the source can change rows ----

	private SQLException notUpdatable(String method) {
		// Before setConnection, exceptions is null, so a new BaseExceptions builds the error.
		BaseExceptions ex = exceptions != null ? exceptions : new BaseExceptions();
		return ex.createArgs(6003, new String[] { "ResultSet." + method });
	}

	public void insertRow() throws SQLException {
		throw notUpdatable("insertRow");
	}

	public void deleteRow() throws SQLException {
		throw notUpdatable("deleteRow");
	}

	public void updateRow() throws SQLException {
		throw notUpdatable("updateRow");
	}

	protected void refreshRow() throws SQLException {
		throw notUpdatable("refreshRow");
	}

	public void cancelRowUpdates() throws SQLException {
		// Unlike the other update calls, this does not throw: there is nothing pending to drop.
		clearPendingUpdates();
	}

	public void moveToCurrentRow() throws SQLException {
		disableInsertMode();
	}

	public void enableInsertMode() throws SQLException {
		throw notUpdatable("moveToInsertRow");
	}

	public void disableInsertMode() throws SQLException {
	}

	public void clearPendingUpdates() throws SQLException {
	}

	/** Same as clearPendingUpdates. */
	public void clearNewValues() throws SQLException {
		clearPendingUpdates();
	}

	public void setColumnValue(int column, BaseData value) throws SQLException {
		throw notUpdatable("update");
	}

	/** Same as setColumnValue. */
	public void updateColumn(int column, BaseData value) throws SQLException {
		setColumnValue(column, value);
	}

	public String getCursorName() throws SQLException {
		throw notUpdatable("getCursorName");
	}

	// ---- large values kept in a temp file: length, then content ----

	public void writeValue(RandomAccessFile file, BlobValue value) throws SQLException, IOException {
		long len = value.getLength();
		// The record is an 8-byte length, then the content; readValue reads in the same order.
		file.writeLong(len);
		byte[] buf = new byte[8192];
		// Blob positions start at 1. With len 10000, the loop copies 8192 bytes, then 1808.
		long pos = 1;
		while (pos <= len) {
			int n = value.readBytes(pos, buf, 0, (int) Math.min(buf.length, len - pos + 1));
			if (n <= 0) {
				break;
			}
			file.write(buf, 0, n);
			pos += n;
		}
	}

	public BlobValue readValue(RandomAccessFile file) throws SQLException, IOException {
		long len = file.readLong();
		byte[] data = new byte[(int) len];
		file.readFully(data);
		BaseExceptions ex = exceptions != null ? exceptions : new BaseExceptions();
		return new BufferedBlob(ex, new ByteArrayInputStream(data));
	}

	public void writeRecord(RandomAccessFile file, AbstractClob value) throws SQLException, IOException {
		long len = value.getLength();
		// Each char goes out as two bytes, so 10 chars take 8 + 20 bytes of the file.
		file.writeLong(len);
		char[] buf = new char[4096];
		long pos = 1;
		while (pos <= len) {
			int n = value.readChars(buf, 0, pos, (int) Math.min(buf.length, len - pos + 1));
			if (n <= 0) {
				break;
			}
			for (int i = 0; i < n; i++) {
				file.writeChar(buf[i]);
			}
			pos += n;
		}
	}

	public AbstractClob readRecord(RandomAccessFile file) throws SQLException, IOException {
		long len = file.readLong();
		char[] chars = new char[(int) len];
		for (int i = 0; i < len; i++) {
			chars[i] = file.readChar();
		}
		BaseExceptions ex = exceptions != null ? exceptions : new BaseExceptions();
		SwappingClob clob = new SwappingClob(ex);
		// An empty record writes nothing into the clob.
		if (len > 0) {
			clob.writeChars(1, chars, 0, (int) len);
		}
		return clob;
	}

	/** Same as getColumnInfo. */
	public BaseData getColumnData(int column, int type) throws SQLException {
		return getColumnInfo(column, type);
	}

	/** Same as getType2: 1 for a source read once, front to back. */
	public int getFetchType() {
		return getType2();
	}

	/** Index of the handler's pool this source goes back to. */
	public int poolIndex;
	/** True while the source is closed by the finalizer of its result set. */
	public boolean closingOnFinalize;
	/** Protocol statement that produced the rows. */
	protected AbstractStatement protocol;

	/** Same as setHolder. */
	public void setWarnings(ErrorLogger warnings) {
		setHolder(warnings);
	}

	public void setProtocol(AbstractStatement protocol) {
		this.protocol = protocol;
	}

	/** Same as getResultSetType. */
	public int getType() {
		return getResultSetType();
	}

	/** Same as getType2. */
	public int getCursorMode() {
		return getType2();
	}

	/** Same as getRow. */
	public int getRowNumber() throws SQLException {
		return getRow();
	}

	/** Whether the current row exists. */
	public boolean isCurrentRowValid() throws SQLException {
		// While the count is unknown, any row from 1 up counts as present.
		return currentRow >= 1 && (rowCount < 0 || currentRow <= rowCount);
	}

	/** Called when the result set over this source is set up. */
	public void finishInit() throws SQLException {
	}

	/** Same as clearPendingUpdates. */
	public void resetRowUpdates() throws SQLException {
		clearPendingUpdates();
	}

	/** Same as enableInsertMode. */
	public void moveToInsertRow() throws SQLException {
		enableInsertMode();
	}

	/** Takes a buffer size given to the wrapper of this source before it opened; none here. */
	public void applySetting(int value) throws SQLException {
	}

	/** Lets the source outlive the statement that made it. */
	public void detach() {
		// The statement is no longer referenced, so closing it does not reach this source through
		// protocol.
		protocol = null;
	}
}
