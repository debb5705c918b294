/*
 * Bundles the parts of a single-table read exactly as given to the constructor, with no checks or
 * copies. getTable reaches the table's metadata through the from reference, so it needs a non-null
 * from. getWhereCondition and getWhere return the same object, typed either as a Condition or as a
 * Predicate for visitors. getColumnCount and getSelectColumn index the column list directly, so an
 * index outside 0 to size-1 throws.
 */
package com.welrovo.jdbc.oraclesalescloud.phoenix.api.query;

import com.welrovo.jdbc.oraclesalescloud.phoenix.api.LimitClause;
import com.welrovo.jdbc.oraclesalescloud.phoenix.api.metadata.ColumnReference;
import com.welrovo.jdbc.oraclesalescloud.phoenix.api.metadata.PObjMetaObject;
import com.welrovo.jdbc.oraclesalescloud.phoenix.api.metadata.TableReference;

import java.util.List;

/** A read of one table: its columns, WHERE condition, sort columns and row limit. */
public class Query {
	private final TableReference from;
	private final List<ColumnReference> columns;
	private final Condition where;
	private final OrderBy orderBy;
	private final LimitClause limit;

	public Query(TableReference from, List<ColumnReference> columns, Condition where, OrderBy orderBy,
			LimitClause limit) {
		this.from = from;
		this.columns = columns;
		this.where = where;
		this.orderBy = orderBy;
		this.limit = limit;
	}

	public TableReference getFromTable() {
		return from;
	}

	public PObjMetaObject getTable() {
		return from.getMetaObject();
	}

	public int getColumnCount() {
		return columns.size();
	}

	public ColumnReference getSelectColumn(int index) {
		return columns.get(index);
	}

	public Condition getWhereCondition() {
		return where;
	}

	public Predicate getWhere() {
		return where;
	}

	public OrderBy getOrderBy() {
		return orderBy;
	}

	public LimitClause getLimitClause() {
		return limit;
	}
}
