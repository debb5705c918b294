package com.welrovo.jdbc.sforce.phoenix.api;

import com.welrovo.jdbc.sforce.phoenix.api.metadata.MetaColumn;
import com.welrovo.jdbc.sforce.phoenix.api.query.Query;
import com.welrovo.jdbc.sforce.phoenix.api.type.ValueAccessor;

/** Base of readers of a query's result: the query's columns and the accessors of their types. */
public abstract class ResultReader implements com.welrovo.jdbc.sforce.phoenix.api.io.ResultReader {
    /**
     * The owning query, whose columns give the layout of the result.
     */
    protected final Query columns;
    protected final ConnectionContext context;

    protected ResultReader(Query ownerQuery, ConnectionContext context) {
        this.columns = ownerQuery;
        this.context = context;
    }

    /** The accessor of the type of column i. */
    protected ValueAccessor<?, ?, ?> getAccessor(ConnectionContext session, int i) {
        // Each column's field must be a MetaColumn; any other field fails here with
        // ClassCastException.
        return ((MetaColumn) columns.getColumn(i).getField()).getNativeType().getAccessor();
    }
}
