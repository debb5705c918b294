package com.welrovo.jdbc.mongodb.phoenix.api.metadata;

/** The column alias. */
public class ColumnAlias {
	/**
	 * Pairs a column with the name it is exposed under.
	 */
	ColumnMetadata column;
	
	String alias;
	
	public ColumnAlias(ColumnMetadata column, String alias) {
		this.column = column;
		this.alias = alias;
	}
	
	/** @return the column metadata */
	public ColumnMetadata getColumn() {
		return column;
	}
	
	/** @return the column alias */
	public String getAlias() {
		return alias;
	}
}
