/*
 * Holds a query's sort columns in the given order. getColumns hands them out as an Object array
 * built from the list by toArray.
 */
package com.welrovo.jdbc.oraclesalescloud.phoenix.api.query;

import com.welrovo.jdbc.oraclesalescloud.phoenix.api.metadata.ColumnReference;

import java.util.List;

/** The columns a query is sorted by. */
public class OrderBy {
	private final List<ColumnReference> columns;

	public OrderBy(List<ColumnReference> columns) {
		this.columns = columns;
	}

	public Object[] getColumns() {
		return columns.toArray();
	}
}
