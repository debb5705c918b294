/*
 * Holds one table together with the columns a query uses and its conditions. Lists that are passed
 * in are kept by reference, and missing ones are replaced, so neither getter returns null.
 */
package com.welrovo.jdbc.googleanalytics4.phoenix.api.query;

import java.util.ArrayList;
import java.util.List;

import com.welrovo.jdbc.googleanalytics4.phoenix.api.metadata.MetaColumn;
import com.welrovo.jdbc.googleanalytics4.phoenix.api.metadata.TableDescriptor;

/** A query of one table: the columns it uses and its conditions. */
public class Query {
    protected final TableDescriptor table;
    protected final List<MetaColumn> queryColumns;
    protected final List<QueryExpression> expressions;

    public Query(TableDescriptor table, List<MetaColumn> queryColumns, List<QueryExpression> expressions) {
        this.table = table;
        // A null column list means every column of the table, copied into a new ArrayList; table
        // must be non-null in that case.
        this.queryColumns = queryColumns == null ? new ArrayList<>(table.getColumns()) : queryColumns;
        this.expressions = expressions == null ? new ArrayList<>() : expressions;
    }

    public TableDescriptor getTable() {
        return table;
    }

    public List<MetaColumn> getQueryColumns() {
        return queryColumns;
    }

    public List<QueryExpression> getExpressions() {
        return expressions;
    }
}
