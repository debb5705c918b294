/*
 * Serves a fixed array of value rows: current starts before the first row, advance steps it by one
 * and counts rowCount, and both reaching the end and close park it at rows.length.
 */
package com.welrovo.jdbc.db2.base;

import java.sql.SQLException;

/**
 * A result the driver makes up from values it holds (generated keys), row by row.
 */
public class BaseImplResultSetRows extends BaseImplResultSet
{
    private final BaseData[][] rows;
    private int current = -1;

    public BaseImplResultSetRows(BaseData[][] rows)
    {
        this.rows = rows;
    }

    @Override
    public boolean advance(int hint) throws SQLException
    {
        if (current + 1 >= rows.length)
        {
            current = rows.length;
            return false;
        }
        current++;
        rowCount++;
        return true;
    }

    @Override
    public TrackedValue getObjectTracked(int index, int type) throws SQLException
    {
        // index counts from 1; a value that is already a TrackedValue is returned as held, any
        // other is wrapped and tagged with its row.
        BaseData d = rows[current][index - 1];
        if (d instanceof TrackedValue)
            return (TrackedValue) d;
        TrackedValue v = new TrackedValue(d == null ? null : d.getObject());
        v.row = current;
        return v;
    }

    @Override
    public void close() throws SQLException
    {
        current = rows.length;
    }
}
