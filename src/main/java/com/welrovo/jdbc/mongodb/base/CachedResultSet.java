package com.welrovo.jdbc.mongodb.base;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Caches every row read from the delegate in memory, so rows already passed can be revisited by
 * their 1-based number.
 */
public final class CachedResultSet extends DelegatingResultSet {

    private static String footprint = "$Revision$";
    private ArrayList<BaseData[]> rows = new ArrayList<BaseData[]>();
    private int rowCount;
    private boolean exhausted;

    /**
     * Opens ResultSet by reading the first row from a delegate.
     *
     * @exception java.sql.SQLException there was an exception while reading a row.
     */
    @Override
    public void open() throws SQLException {
        super.open();
        // Reading row 1 here also pre-reads row 2, so the end of the data can be known right after
        // open.
        validateRow(1);
    }

    /**
     * Closes ResultSet and releases the cached rows.
     *
     * @exception java.sql.SQLException raised by super-classes.
     */
    @Override
    public void close() throws SQLException {
        super.close();
        rows = null;
    }

    @Override
    public int getResultSetType() {
        return ResultSet.TYPE_SCROLL_INSENSITIVE;
    }

    @Override
    public int getType2() {
        return 2;
    }

    public void setCurrentRow(int row) {
        this.currentRow = row;
    }

    /**
     * Makes sure the given row and, if available, the one after it are cached.
     *
     * @param row int
     * @return true if the row is available
     */
    @Override
    public boolean validateRow(int row) throws SQLException {
        boolean success = true;
        // Rows are 1-based and rowCount counts cached rows, so asking for row 5 with 3 cached
        // loads 2 more.
        if (row > rowCount) {
            success = loadRows(row - rowCount);
        }

        // One row of read-ahead is kept, so an exhausted delegate is noticed while the requested
        // row is still the last one.
        if (success && (row + 1) > rowCount) {
            loadRows(1);
        }
        return success;
    }

    /**
     * Reads up to the given number of rows from the delegate into the cache.
     *
     * @param rowsToLoad int
     * @return false once the delegate has no more rows
     */
    private boolean loadRows(int rowsToLoad) throws SQLException {
        boolean success = true;
        for (int n = 0; (success) && (n < rowsToLoad); n++) {
            // Once the delegate has returned false it is not called again; further loads simply
            // fail.
            if (exhausted)
                success = false;
            else
                success = this.delegate.next();
            if (success) {
                this.rowCount++;
                cacheCurrentRow();
            } else {
                exhausted = true;
                // The total row count is set only here, after the delegate has run out.
                super.rowCount = rowCount;
            }
        }
        return success;
    }

    private void cacheCurrentRow() throws SQLException {
        int count = this.resultMeta.getCount(0);
        BaseData[] columns = new BaseData[count];

        for (int i = 0; i < count; i++) {
            ColumnInfo column = this.resultMeta.getColumn(i + 1);
            // Each value is copied because the delegate may reuse its value objects on the next
            // row.
            columns[i] = this.delegate.getColumnInfo(i + 1, column.ordinal).copy();
        }

        rows.add(columns);
    }

    @Override
    public BaseData getColumnInfo(int columnIndex, int type) throws SQLException {
        return rows.get(this.currentRow - 1)[columnIndex - 1];
    }

    /**
     * Loads all remaining rows.
     */
    @Override
    protected boolean isIndexAllowed(int index) throws SQLException {
        // Loads up to Integer.MAX_VALUE rows, which in practice means until the delegate is
        // exhausted.
        loadRows(Integer.MAX_VALUE);
        return true;
    }
}
