/*
 * Builds the request model for one statement table from a SqlTable and gives it its own
 * RequestOptions. getActualQueryColumns picks what the request asks for: the MetaColumn entries of
 * dimensionColumns when that list has any, and the query's columns otherwise.
 */
package com.welrovo.jdbc.googleanalytics4.phoenix.api.query;

import java.util.ArrayList;
import java.util.List;

import com.welrovo.jdbc.googleanalytics4.phoenix.api.metadata.ColumnMeta;
import com.welrovo.jdbc.googleanalytics4.phoenix.api.metadata.MetaColumn;
import com.welrovo.jdbc.googleanalytics4.phoenix.api.metadata.TableDescriptor;
import com.welrovo.jdbc.googleanalytics4.phoenix.sql.SqlTable;

/**
 * The query of one table of a statement; where dimensionColumns is filled, only those columns are
 * asked for (a count).
 */
public class QueryModel extends Query implements QueryExecution {
    /**
     * Public and mutable; callers fill it to narrow the request.
     */
    public final List<ColumnMeta> dimensionColumns = new ArrayList<>();
    private final RequestOptions requestOptions = new RequestOptions();

    public QueryModel(SqlTable table) {
        // Null lists in the SqlTable reach Query, which replaces them.
        super(table.getTable(), table.getQueryColumns(), table.getExpressions());
    }

    @Override
    public TableDescriptor getMetaObject() {
        return table;
    }

    @Override
    public RequestOptions getRequestOptions() {
        return requestOptions;
    }

    /** The columns the request asks for. */
    public MetaColumn[] getActualQueryColumns() {
        // If no entry of a non-empty dimensionColumns is a MetaColumn, the result is an empty
        // array and not the query columns.
        if (!dimensionColumns.isEmpty()) {
            List<MetaColumn> list = new ArrayList<>();
            for (ColumnMeta c : dimensionColumns)
                if (c instanceof MetaColumn)
                    list.add((MetaColumn) c);
            return list.toArray(new MetaColumn[0]);
        }
        return queryColumns.toArray(new MetaColumn[0]);
    }
}
