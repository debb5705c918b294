package com.welrovo.jdbc.dynamics365.phoenix.api.query;

import com.welrovo.jdbc.dynamics365.phoenix.api.metadata.MetaTable;

/** A read of one table: the filter pushed to the service and whether top/skip are the query's own. */
public class Query {
    public final MetaTable table;
    public final Expression filter;
    /** Set when the statement itself limits rows (top/skip belong to it and may not be used for paging). */
    public boolean restrictsTopSkip;

    /**
     * restrictsTopSkip starts false. Set it after construction when the statement limits rows
     * itself.
     */
    public Query(MetaTable table, Expression filter) {
        this.table = table;
        this.filter = filter;
    }
}
