package com.welrovo.jdbc.oraclesalescloud.phoenix.api.metadata;

/** A column as a statement names it, with the table it belongs to. */
public class ColumnReference {
	private final Column column;
	private final TableReference table;

	/**
	 * Neither argument is checked for null; both are returned as given.
	 */
	public ColumnReference(Column column, TableReference table) {
		this.column = column;
		this.table = table;
	}

	public Column getColumn() {
		return column;
	}

	public TableReference getTableReference() {
		return table;
	}
}
