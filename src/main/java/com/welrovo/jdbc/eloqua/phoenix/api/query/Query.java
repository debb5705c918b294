package com.welrovo.jdbc.eloqua.phoenix.api.query;

import com.welrovo.jdbc.eloqua.phoenix.api.metadata.ColumnHandle;
import com.welrovo.jdbc.eloqua.phoenix.api.metadata.TableHandle;

/** What a reader reads: the columns of one table, the condition handed to the service, paging. */
public class Query {
	private final TableHandle table;
	private final ColumnHandle[] columns;
	private final ConditionExpression condition;
	private final Object paging;
	/** The aggregates handed to the service (COUNT(*)); null where the rows are read. */
	public Object aggregate;
	public Object aggregation;
	/** Rows already read for this query; null where they are to be read. */
	public Object cachedRows;

	/**
	 * The columns array is held as given, not copied; a null condition is kept as null.
	 */
	public Query(TableHandle table, ColumnHandle[] columns, ConditionExpression condition, Object paging) {
		this.table = table;
		this.columns = columns;
		this.condition = condition;
		this.paging = paging;
	}

	/**
	 * getTableHandle, getTableReference and getTable all return the same table.
	 */
	public TableHandle getTableHandle() {
		return table;
	}

	public TableHandle getTableReference() {
		return table;
	}

	public TableHandle getTable() {
		return table;
	}

	public int getColumnCount() {
		return columns.length;
	}

	/**
	 * Valid only for i from 0 to getColumnCount() - 1; other values throw.
	 */
	public ColumnHandle getColumnHandle(int i) {
		return columns[i];
	}

	public ColumnHandle getSelectColumn(int i) {
		return columns[i];
	}

	public ColumnHandle getColumn(int i) {
		return columns[i];
	}

	public ConditionExpression getCondition() {
		return condition;
	}

	public ConditionExpression getFilter() {
		return condition;
	}

	public Object getPaging() {
		return paging;
	}
}
