package com.welrovo.jdbc.mongodb.phoenix.sql;

import com.welrovo.jdbc.mongodb.phoenix.api.parser.OrderByItem;

import java.util.List;

/**
 * An ORDER BY item as the adapter is offered it to sort on the server: the items sorted on and
 * the direction.
 */
public abstract class SortClause implements OrderByItem {

    private final List<OrderByItem> items;
    private final boolean descending;

    protected SortClause(List<OrderByItem> items, boolean descending) {
        // The list is kept as passed, not copied.
        this.items = items;
        this.descending = descending;
    }

    public List<OrderByItem> getItems() {
        return items;
    }

    /**
     * True for a descending sort.
     */
    public boolean isDescending() {
        return descending;
    }
}
