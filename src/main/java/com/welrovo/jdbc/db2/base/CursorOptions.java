package com.welrovo.jdbc.db2.base;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A cursor over the rows of a result: how it is read (direction, fetch size, maximum rows,
 * holdability) and reading it row by row from the driver's own code (positionAt, getColumn).
 */
public abstract class CursorOptions
{
    public BaseStatement statement;
    public BaseWarnings warnings;
    public int fetchDirection = ResultSet.FETCH_FORWARD;
    public int fetchSize;
    public int maxRows;
    public int holdability = ResultSet.HOLD_CURSORS_OVER_COMMIT;
    /** The row the cursor is on, counted from 0; -1 before the first. */
    protected int position = -1;

    /** Moves to the next row; false when there is none. */
    public abstract boolean advance(int hint) throws SQLException;

    /** The value of column index (from 1) of the current row, read as the given type. */
    public abstract TrackedValue getObjectTracked(int index, int type) throws SQLException;

    public abstract void close() throws SQLException;

    public void setStatement(BaseStatement statement)
    {
        this.statement = statement;
    }

    public void setWarnings(BaseWarnings warnings)
    {
        this.warnings = warnings;
    }

    /** Moves forward to row (counted from 0); false when the result ends before it. */
    public boolean positionAt(int row) throws SQLException
    {
        while (position < row)
        {
            if (!advance(0))
                return false;
            position++;
        }
        return position == row;
    }

    public boolean fetchRow(int row) throws SQLException
    {
        return positionAt(row);
    }

    public BaseData getColumn(int index, int type) throws SQLException
    {
        return getObjectTracked(index, type);
    }
}
