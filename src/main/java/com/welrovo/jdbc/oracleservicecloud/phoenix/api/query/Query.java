/*
 * Extends the per-table column and reference lists of QueryResult with a WHERE filter, a list of
 * nested child queries and the relationship that links the query to its parent. A query tree is
 * walked down through getNestedQuery or getChild, which read the same list.
 */
package com.welrovo.jdbc.oracleservicecloud.phoenix.api.query;

import com.welrovo.jdbc.oracleservicecloud.phoenix.api.metadata.MetaTable;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.metadata.RelationshipInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A query of one table as the service runs it: the selected columns, the filter pushed into the
 * service's query, the referenced parents and the nested child queries.
 */
public class Query extends QueryResult {
	public boolean includeUpdatedTime;
	/**
	 * Null until setFilter is called.
	 */
	private FilterExpression filter;
	private final List<Query> nested = new ArrayList<>();
	/**
	 * Null for a top-level query built with the one-argument constructor.
	 */
	private final RelationshipInfo relationInfo;
	private boolean noLog;

	public Query(MetaTable table) {
		this(table, null);
	}

	public Query(MetaTable table, RelationshipInfo relationInfo) {
		super(table);
		this.relationInfo = relationInfo;
	}

	public MetaTable getTable() {
		return table;
	}

	/**
	 * Always one, because parents and children are held in separate QueryResult objects.
	 */
	public int getTableCount() {
		return 1;
	}

	public MetaTable getSelectList() {
		return table;
	}

	public FilterExpression getFilter() {
		return filter;
	}

	public void setFilter(FilterExpression filter) {
		this.filter = filter;
	}

	public void addNestedQuery(Query q) {
		nested.add(q);
	}

	public int getNestedQueryCount() {
		return nested.size();
	}

	public Query getNestedQuery(int i) {
		return nested.get(i);
	}

	/**
	 * The same count as getNestedQueryCount, because both read the nested list.
	 */
	public int getChildCount() {
		return nested.size();
	}

	public Query getChild(int i) {
		return nested.get(i);
	}

	public RelationshipInfo getRelationInfo() {
		return relationInfo;
	}

	/**
	 * True only when the query has neither nested child queries nor parent references.
	 */
	public boolean isFlat() {
		return nested.isEmpty() && references.isEmpty();
	}

	public boolean isNoLog() {
		return noLog;
	}

	public void setNoLog(boolean noLog) {
		this.noLog = noLog;
	}
}
