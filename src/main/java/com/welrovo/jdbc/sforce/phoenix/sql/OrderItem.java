/*
 * Wraps the expression being sorted as the single child of a ParserNode and reuses that child's
 * column index, so the item reports the same column as what it sorts.
 */
package com.welrovo.jdbc.sforce.phoenix.sql;

import com.welrovo.jdbc.sforce.phoenix.api.parser.ParserNode;
import com.welrovo.jdbc.sforce.phoenix.api.type.DataType;

/** An ORDER BY item: what is sorted (its child), its type, direction and null order. */
public class OrderItem extends ParserNode {
    private final DataType dataType;
    private final boolean descending;
    private final boolean nullsLast;

    /**
     * sorted must be non-null, since its getColumnIndex is called while the super arguments are
     * built.
     */
    public OrderItem(ParserNode sorted, DataType dataType, boolean descending, boolean nullsLast) {
        super(new ParserNode[]{sorted}, sorted.getColumnIndex());
        this.dataType = dataType;
        this.descending = descending;
        this.nullsLast = nullsLast;
    }

    public DataType getDataType() {
        return dataType;
    }

    public boolean isDescending() {
        return descending;
    }

    public boolean isNullsLast() {
        return nullsLast;
    }
}
