package com.welrovo.jdbc.mongodb.base;

import java.sql.SQLException;

import com.welrovo.jdbc.mongodb.util.BufferException;
import com.welrovo.jdbc.mongodb.util.PagedBuffer;

/**
 * Reads all delegate rows once at open and keeps a sorted index of their row numbers in a paged
 * buffer: entry i, at byte offset i*4, holds the delegate row at sorted position i+1.
 */
public final class ScrollableCachedResultSet extends DelegatingResultSet {

    private static String footprint = "$Revision$";
    private PagedBuffer pagedBuffer;
    boolean sorted = false;
    RowOrder orderBy;
    private BaseData[] currentValues;
    private BaseData[] previousValues;
    private AbstractProtocolHandler typeFactory;

    public ScrollableCachedResultSet(BaseConnection connection) {
	this.typeFactory = connection.typeFactory;
    }

    @Override
    public void open() throws SQLException {
	this.pagedBuffer = new PagedBuffer();
	super.open();
	// The value arrays must exist before sortRows fills them.
	allocateBuffers();
	sortRows();
    }

    public void setOrderBy(RowOrder orderBy) {
	this.orderBy = orderBy;
    }

    @Override
    public void close() throws SQLException {
	super.close();
	try {
	    this.pagedBuffer.release();
	} catch (BufferException ex) {
	}
    }

    @Override
    public int getType2() {
	return 2;
    }

    @Override
    public void setFetchSize(int rows) {
    }

    @Override
    public boolean validateRow(int row) throws SQLException {
	// Past the row count this returns false without touching the buffer.
	if (row > rowCount)
	    return false;
	seekRow(row, false);
	return true;
    }

    /**
     * Reads all rows of the delegate and inserts each into the sorted row index.
     */
    private void sortRows() throws SQLException {
	int count = 1;
	boolean rowLoaded;
	do {
	    rowLoaded = this.delegate.validateRow(count);
	    if (rowLoaded) {
		// The new row goes into previousValues, and each probe goes into currentValues, so
		// compareKeys compares the new row with the probe.
		fillRow(previousValues, false);
		sortPrefix(count);
		count++;
	    }
	} while (rowLoaded);
	this.sorted = true;
	// count ends one past the last row read, so an empty delegate gives 0.
	rowCount = count - 1;
    }

    /**
     * Finds the position of the newly read row with a binary search and
     * shifts the following index entries to insert it.
     * 
     * @param rowCount number of the new row
     */
    private void sortPrefix(int rowCount) throws SQLException {
	// Binary insertion: with 3 rows already indexed and the new row number 4, the search runs over
	// positions 1..4, then entries from the insert position onward move one slot to the right.
	try {
	    int index = 0;
	    int rightEdge;
	    int maxCount = rowCount;
	    int startOffset = 0;
	    int shaddow = 0;

	    if (rowCount != 1) {
		int leftEdge = 1;
		rightEdge = rowCount;
		index = (leftEdge + rightEdge) / 2;
		int initialValue = 0;
		do {
		    initialValue = index;
		    seekRow(index, true);
		    boolean rightLessThanLeft = compareKeys();
		    if (rightLessThanLeft) {
			leftEdge = index;
			shaddow = 1;
		    } else {
			rightEdge = index;
			shaddow = 0;
		    }
		    index = (leftEdge + rightEdge) / 2;
		} while (initialValue != index); // until the position no longer changes
		// shaddow is 1 when the last probe did not sort after the new row, which puts the new row
		// after that probe.
		startOffset = index - 1 + shaddow;
	    }
	    int shiftedValue = 0;
	    int offset = 0;
	    index = maxCount;
	    for (int i = startOffset; i < maxCount; i++) {
		// The last slot has no old entry yet, so nothing is read from it; it receives the value
		// carried over from the previous slot.
		if (i != (maxCount - 1)) {
		    offset = i * 4;
		    shiftedValue = this.pagedBuffer.readInt(offset);
		}
		offset = i * 4;
		this.pagedBuffer.writeInt(offset, index);
		index = shiftedValue;
	    }
	} catch (BufferException ex) {
	    SQLException exception = DriverContext.global.exceptions.fromBufferException(ex);
	    // Buffer errors are reported as error 6043 with TMPDIR as its parameter.
	    throw DriverContext.global.exceptions.wrapWithParameter(exception, 6043, "TMPDIR");
	}
    }

    /**
     * Positions the delegate on the row stored at the given index entry and
     * loads its values.
     * 
     * @param row      int
     * @param forRight true to load only the ORDER BY columns
     */
    private void seekRow(int row, boolean forRight) throws SQLException {
	try {
	    int offset = (row - 1) * 4;
	    int loadRow;

	    loadRow = this.pagedBuffer.readInt(offset);
	    this.delegate.validateRow(loadRow);

	    fillRow(this.currentValues, forRight);
	} catch (BufferException ex) {
	    SQLException exception = DriverContext.global.exceptions.fromBufferException(ex);
	    throw DriverContext.global.exceptions.wrapWithParameter(exception, 6043, "TMPDIR");
	}
    }

    private void fillRow(BaseData[] values, boolean columnsLeft) throws SQLException {
	// var columnsLeft defines if only the values should be loaded
	// which are part of the current ORDER BY columns.
	// If this is true, the number of columns is determined by the OrderBy
	// clause.
	if (columnsLeft) {
	    int columnCount = this.orderBy.length();
	    for (int n = 0; n < columnCount; n++) {
		int index = this.orderBy.getAt(n);
		ColumnInfo column = this.resultMeta.getColumn(index);
		int ordinal = column.ordinal;
		BaseData value = this.delegate.getColumnInfo(index, ordinal);

		// If there is a type conversion necessary
		if (values[index - 1] == null || !values[index - 1].isCompatible(ordinal))
		    values[index - 1] = this.typeFactory.createValue(value.getType(), column);

		values[index - 1].assign(value);
	    }
	} else // load all columns.
	{
	    int columnCount = this.resultMeta.getCount(1);
	    for (int n = 1; n <= columnCount; n++) {
		ColumnInfo column = this.resultMeta.getColumn(n);
		int ordinal = column.ordinal;
		BaseData value = this.delegate.getColumnInfo(n, ordinal);

		// If there is a type conversion necessary
		if (values[n - 1] == null || !values[n - 1].isCompatible(ordinal))
		    values[n - 1] = this.typeFactory.createValue(value.getType(), column);

		values[n - 1].assign(value);
	    }
	}
    }

    /**
     * Compares the ORDER BY columns of the previous and the current values.
     * 
     * @return true if the previous values do not sort before the current ones
     */
    private boolean compareKeys() throws SQLException {
	int result = 0;
	int n = 0;
	while ((n < this.orderBy.length()) && (result == 0)) {
	    int keyIndex = this.orderBy.getAt(n);
	    ColumnInfo column = this.resultMeta.getColumn(keyIndex);
	    result = BaseData.compareValues(
		    this.previousValues[keyIndex - 1], this.currentValues[keyIndex - 1],
		    BaseData.toComparisonType(column.getType()), DriverContext.global.compareSettings,
		    DriverContext.global.exceptions);
	    n++;
	}
	// Equal keys return true, so a new row goes after existing rows with the same key and equal
	// rows stay in read order.
	if (result >= 0)
	    return true;
	else
	    return false;
    }

    private void allocateBuffers() {
	int columnCount = this.resultMeta.getCount(1);
	this.currentValues = new BaseData[columnCount];
	this.previousValues = new BaseData[columnCount];
    }

    @Override
    public BaseData getColumnInfo(int columnIndex, int type) throws SQLException {
	return this.currentValues[columnIndex - 1];
    }

}
