package com.welrovo.jdbc.ddcloud.base;

import java.util.ArrayList;
import java.util.List;

/**
 * The columns of a result set, numbered from 1.
 */
public class ColumnSet
{
    private final List<BaseColumn> columns = new ArrayList<>();

    public ColumnSet()
    {
    }

    public ColumnSet(BaseColumn... columns)
    {
        for (BaseColumn column : columns)
            addColumn(column);
    }

    public void addColumn(BaseColumn column)
    {
        columns.add(column);
    }

    /** Number of columns from the given (0-based) position on: getColumnCount(0) is all of them. */
    public int getColumnCount(int from)
    {
        // Never negative: with 5 columns, getColumnCount(2) is 3 and getColumnCount(7) is 0.
        return Math.max(columns.size() - from, 0);
    }

    public int getColumnCount()
    {
        return columns.size();
    }

    public BaseColumn getColumn(int index)
    {
        // Numbered from 1; 0 or a number past the count throws IndexOutOfBoundsException.
        return columns.get(index - 1);
    }

    /** Number of the column with the given label or name (case ignored), or 0. */
    public int findColumn(String label)
    {
        // label must not be null. The first column whose label or name matches wins, so the name
        // of an earlier column beats the label of a later one.
        for (int i = 0; i < columns.size(); i++) {
            BaseColumn c = columns.get(i);
            if (label.equalsIgnoreCase(c.label) || label.equalsIgnoreCase(c.name))
                return i + 1;
        }
        return 0;
    }
}
