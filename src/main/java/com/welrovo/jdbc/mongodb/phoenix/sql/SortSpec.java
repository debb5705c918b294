package com.welrovo.jdbc.mongodb.phoenix.sql;

import com.welrovo.jdbc.mongodb.phoenix.sql.types.Collator;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * The ORDER BY of a query: the columns of its result rows it sorts on, each ascending or
 * descending, nulls first or last.
 */
public class SortSpec {

    public int columnCount;
    public int[] columnIndexes;
    public boolean[] descending;
    public boolean[] nullsFirst;

    /** the types of the sorted columns, for values with no order of their own */
    Collator[] types;

    SortSpec(int[] columnIndexes, boolean[] descending, boolean[] nullsFirst) {
        // The count comes from the indexes, so descending and nullsFirst must be at least as long.
        this.columnCount = columnIndexes.length;
        this.columnIndexes = columnIndexes;
        this.descending = descending;
        this.nullsFirst = nullsFirst;
    }

    public int getColumnCount() {
        return columnCount;
    }

    /** sorts the rows in place; equal rows keep their order */
    void sort(List<Object[]> rows) {
        rows.sort(new Comparator<Object[]>() {
            @Override
            public int compare(Object[] a, Object[] b) {
                return compareRows(a, b);
            }
        });
    }

    int compareRows(Object[] a, Object[] b) {
        for (int i = 0; i < columnCount; i++) {
            Object x = a[columnIndexes[i]];
            Object y = b[columnIndexes[i]];
            int c;
            if (x == null || y == null) {
                // Two nulls are equal, so the next column decides.
                if (x == y) {
                    continue;
                }
                // nulls sort by their own rule, whatever the direction
                c = (x == null) == nullsFirst[i] ? -1 : 1;
                return c;
            }
            // With no types, compareValues gets a null collator.
            c = Expression.compareValues(x, y, types == null ? null : types[i]);
            if (c != 0) {
                // Only a comparison of two non-null values is flipped for a descending column.
                return descending[i] ? -c : c;
            }
        }
        return 0;
    }

    @Override
    public String toString() {
        return Arrays.toString(columnIndexes);
    }
}
