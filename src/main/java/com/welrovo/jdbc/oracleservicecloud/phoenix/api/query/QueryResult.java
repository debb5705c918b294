/*
 * Collects, for one table, the ordered columns a query reads and the relation nodes for parent
 * tables read alongside it. Positions in the column list serve as the column indexes callers look
 * up.
 */
package com.welrovo.jdbc.oracleservicecloud.phoenix.api.query;

import com.welrovo.jdbc.oracleservicecloud.phoenix.api.metadata.FieldDef;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.metadata.MetaTable;

import java.util.ArrayList;
import java.util.List;

/** The columns a query reads from one table, and the parent rows it reads along (references). */
public class QueryResult {
	protected final MetaTable table;
	protected final List<FieldDef> columns = new ArrayList<>();
	protected final List<RelationNode> references = new ArrayList<>();

	public QueryResult(MetaTable table) {
		this.table = table;
	}

	public MetaTable getMeta() {
		return table;
	}

	/**
	 * Duplicates are not rejected; the column is appended at the end.
	 */
	public void addColumn(FieldDef column) {
		columns.add(column);
	}

	public int getColumnCount() {
		return columns.size();
	}

	public FieldDef getColumn(int i) {
		return columns.get(i);
	}

	/**
	 * Uses the list's equals-based search, so it returns -1 when the field is absent and the first
	 * position when the field was added twice.
	 */
	public int indexOfField(FieldDef field) {
		return columns.indexOf(field);
	}

	public int getColumnIndex(FieldDef field) {
		return indexOfField(field);
	}

	public void addReference(RelationNode node) {
		references.add(node);
	}

	public int getReferenceCount() {
		return references.size();
	}

	public RelationNode getReference(int i) {
		return references.get(i);
	}
}
