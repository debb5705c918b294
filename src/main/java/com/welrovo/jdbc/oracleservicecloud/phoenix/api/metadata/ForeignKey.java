package com.welrovo.jdbc.oracleservicecloud.phoenix.api.metadata;

/** A foreign key of a column definition: the table and column it refers to. */
public class ForeignKey {
	private final String schema;
	private final String table;
	private final String column;

	/**
	 * Immutable once built; no part is checked or changed for case.
	 */
	public ForeignKey(String schema, String table, String column) {
		this.schema = schema;
		this.table = table;
		this.column = column;
	}

	public String getSchema() {
		return schema;
	}

	public String getTable() {
		return table;
	}

	public String getColumn() {
		return column;
	}
}
