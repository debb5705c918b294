package com.welrovo.jdbc.db2.base;

import java.util.ArrayList;
import java.util.List;

/**
 * The columns of a result, as ResultSetMetaData reports them (counted from 1).
 */
public class BaseColumnList
{
    protected final List<BaseEncoding> columns = new ArrayList<>();

    public void add(BaseEncoding column)
    {
        columns.add(column);
    }

    /** The number of columns; hidden columns (past the visible count) are not counted. */
    public int getColumnCount(int hidden)
    {
        // hidden must not exceed the list size. Five columns with two hidden give 3.
        return columns.size() - hidden;
    }

    public BaseEncoding getColumn(int index)
    {
        // index counts from 1, so 0 or a value past the end throws IndexOutOfBoundsException.
        return columns.get(index - 1);
    }

    /** The number (from 1) of the column with the given label or name, 0 if none. */
    public int findColumn(String name)
    {
        // Every label is tried before any name, so a label wins over another column's equal name.
        // Among duplicates, the first in order wins.
        for (int i = 0; i < columns.size(); i++)
            if (name.equalsIgnoreCase(columns.get(i).label))
                return i + 1;
        for (int i = 0; i < columns.size(); i++)
            if (name.equalsIgnoreCase(columns.get(i).name))
                return i + 1;
        return 0;
    }
}
