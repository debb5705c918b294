/*
 * Carries one table a statement reads, with the columns it names and its conditions, keeping the
 * lists exactly as given, nulls included. QueryModel passes them on to Query, which turns a null
 * column list into all of the table's columns and a null condition list into an empty one.
 */
package com.welrovo.jdbc.googleanalytics4.phoenix.sql;

import java.util.List;

import com.welrovo.jdbc.googleanalytics4.phoenix.api.metadata.MetaColumn;
import com.welrovo.jdbc.googleanalytics4.phoenix.api.metadata.TableDescriptor;
import com.welrovo.jdbc.googleanalytics4.phoenix.api.query.QueryExpression;

/** A table a statement reads: the columns it names and the conditions on it. */
public class SqlTable {
    private final TableDescriptor table;
    private final List<MetaColumn> queryColumns;
    private final List<QueryExpression> expressions;

    public SqlTable(TableDescriptor table, List<MetaColumn> queryColumns, List<QueryExpression> expressions) {
        this.table = table;
        this.queryColumns = queryColumns;
        this.expressions = expressions;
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
