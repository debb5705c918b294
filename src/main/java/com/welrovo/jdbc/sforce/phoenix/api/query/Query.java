package com.welrovo.jdbc.sforce.phoenix.api.query;

import com.welrovo.jdbc.sforce.phoenix.api.metadata.TableMeta;

/** A query of one table; its result has the table's shape. */
public class Query extends QueryNode {
    public Query(TableMeta table) {
        super(table);
    }

    /**
     * The result has the table's shape, so the queried table is returned.
     */
    public TableMeta getResult() {
        return table;
    }
}
