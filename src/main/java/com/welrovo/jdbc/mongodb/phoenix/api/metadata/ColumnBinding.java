package com.welrovo.jdbc.mongodb.phoenix.api.metadata;

/**
 * Binds a table column to the key segment it fills.
 */
public class ColumnBinding
{
	static String footprint = "$Revision$";

	/** The key segment. */
	private final KeyMeta key;
	
	/** The column bound to a key segment.*/
	private final ColumnMetadata column;
	
	/** Creates a column binding. */
	public ColumnBinding(KeyMeta key, ColumnMetadata column) {
		this.key = key;
		this.column = column;
	}
	
	/** @return the bound column metadata */
	public ColumnMetadata getColumn() {
		return column;
	}
	
	/** @return the key segment */
	public KeyMeta getKey() {
		return key;
	}
}
