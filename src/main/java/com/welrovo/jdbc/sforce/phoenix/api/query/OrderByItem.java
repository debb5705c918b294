/*
 * Describes one ORDER BY entry as either a column or an alias, never both, because each
 * constructor sets one and leaves the other null. Callers tell the two kinds apart by which getter
 * returns non-null.
 */
package com.welrovo.jdbc.sforce.phoenix.api.query;

import com.welrovo.jdbc.sforce.phoenix.api.metadata.ColumnMeta;

/** An ORDER BY item pushed to the service: a column, or an aggregate named by its alias. */
public class OrderByItem {
    private final ColumnMeta column;
    private final String alias;
    private final boolean descending;
    private final boolean nullsLast;

    public OrderByItem(ColumnMeta column, boolean descending, boolean nullsLast) {
        this.column = column;
        this.alias = null;
        this.descending = descending;
        this.nullsLast = nullsLast;
    }

    public OrderByItem(String alias, boolean descending) {
        this.column = null;
        this.alias = alias;
        this.descending = descending;
        // For an alias item the nulls-last flag follows the direction: descending sorts put nulls
        // last and ascending sorts put them first.
        this.nullsLast = descending;
    }

    public ColumnMeta getColumnMeta() {
        return column;
    }

    public String getAlias() {
        return alias;
    }

    public boolean isDescending() {
        return descending;
    }

    public boolean isNullsLast() {
        return nullsLast;
    }
}
