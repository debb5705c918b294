/*
 * Serves a scroll-sensitive result set by reading every key once and then fetching each row fresh
 * by its key. The open method copies the key column from the delegate into a list, closes that
 * delegate and prepares a single-parameter SELECT on the key column. Each validateRow call binds
 * the key for the requested position, runs the query and makes the first returned row the new
 * delegate. When no row comes back, endOfData is set and isClosedLocally reports it.
 */
package com.welrovo.jdbc.mongodb.base;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import com.welrovo.jdbc.mongodb.util.LongList;
import com.welrovo.jdbc.mongodb.util.annotation.ChangeLog;

public final class KeyLookupResultSet extends DelegatingResultSet {

    private static String footprint = "$Revision$";

    private BaseConnection connection;
    private LongList keys;
    private PreparedStatement statement;
    private String table;
    private String keyColumn;
    private int keyColumnIndex;
    private String columns;
    private String suffixClause;
    private boolean endOfData;

    KeyLookupResultSet(
            BaseConnection connection,
            String table,
            String columns,
            String suffixClause,
            String keyColumn,
            int keyColumnIndex) {
        this.connection = connection;
        this.table = table;
        this.columns = columns;
        this.suffixClause = suffixClause;
        this.keyColumn = keyColumn;
        this.keyColumnIndex = keyColumnIndex;
    }

    @Override
    public int getResultSetType() {
        return ResultSet.TYPE_SCROLL_SENSITIVE;
    }

    @Override
    public void close() throws SQLException {
        // Only close shuts the prepared statement; discardState further down only drops the
        // reference.
        if (statement != null) {
            statement.close();
            statement = null;
            this.delegate = null;
        }
        super.close();
        keys = null;
    }

    @Override
    public void discardState() throws SQLException {
        if (statement != null) {
            statement = null;
            this.delegate = null;
        }
        super.discardState();
        keys = null;
    }

    /**
     * Reads all key values from the delegate and prepares the statement that
     * looks up one row by its key.
     */
    @Override
    public void open() throws SQLException {
        super.open();

        int i = 0;
        this.keys = new LongList();
        // Keys are read until the delegate runs out or a known rowCount is reached: with rowCount
        // 3 and five delegate rows, keys 1 to 3 are kept; with rowCount -1, all five are kept and
        // rowCount becomes 5.
        while (this.delegate.validateRow(i + 1)) {
            this.keys.add(this.delegate.getColumnInfo(this.keyColumnIndex, 10).getObject());
            i++;
            if (rowCount != -1 && i == rowCount)
                break;
        }
        // From here on, row values come only from the keyed query, so the original delegate is no
        // longer needed.
        this.delegate.close();
        this.delegate = null;
        rowCount = i;

        StringBuilder sql = new StringBuilder();
        sql.append("SELECT ");
        sql.append(columns);
        sql.append(" FROM ");
        sql.append(table);
        sql.append(" WHERE ");
        sql.append(keyColumn);
        sql.append(" = ? ");

        if (this.suffixClause != null)
            sql.append(this.suffixClause);

        // The statement is prepared with queryMode 2 and savedMaxRows 0; the finally block sets
        // queryMode to 0 and restores savedMaxRows even if preparing fails.
        int savedMaxRows = connection.savedMaxRows;
        try {
            connection.queryMode = 2;
            connection.savedMaxRows = 0;
            this.statement = connection.prepareStatement(sql.toString());
            if (this.statement != null) {
                ((BasePreparedStatement) this.statement).internalCreated = true;
            }
        } finally {
            connection.queryMode = 0;
            connection.savedMaxRows = savedMaxRows;
        }
    }

    /**
     * Fetches the row for the key at the given position.
     *
     * @param row int
     * @return false if there are no keys
     */
    @Override
    @ChangeLog(author = "devuser", date = "2021-05-04", reference = "89:generated-sql")
    public boolean validateRow(int row) throws SQLException {
        try {
            if (this.keys.size() == 0)
                return false;

            this.endOfData = false;

            // Positions are 1-based and the key list is 0-based, so row 1 binds keys.get(0).
            this.statement.setObject(1, this.keys.get(row - 1));
            this.delegate = null;

            connection.queryMode = 2;

            BaseResultSet resultSet = (BaseResultSet) this.statement.executeQuery();

            // True is still returned when the key finds no row; the delegate then stays null and
            // only endOfData shows the gap.
            if (resultSet.next())
                this.delegate = resultSet.cursor;
            else
                this.endOfData = true;

            return true;
        } catch (SQLException ex) {
            // On failure, queryMode is set back to 0 before the exception is rethrown.
            connection.queryMode = 0;
            throw ex;
        }
    }

    @Override
    protected void refreshRow() throws SQLException {
        // Refreshing re-runs the key lookup for the current position, so the values reflect the
        // table as it is now.
        validateRow(this.currentRow);
    }

    @Override
    public boolean isClosedLocally() throws SQLException {
        return this.endOfData;
    }

    @Override
    public BaseData getColumnInfo(int columnIndex, int type) throws SQLException {
        return this.delegate.getColumnInfo(columnIndex, type);
    }

}
