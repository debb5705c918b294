package com.welrovo.jdbc.mongodb.phoenix.sql;

import com.welrovo.jdbc.mongodb.phoenix.api.parser.OrderByItem;

/**
 * An ORDER BY item naming a field of the documents by its path, offered to the adapter.
 */
public abstract class NamedOrderItem implements OrderByItem {

    private final String path;

    /**
     * The path is kept as given; subclasses supply the rest of OrderByItem.
     */
    protected NamedOrderItem(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
