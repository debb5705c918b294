package com.welrovo.jdbc.oracleservicecloud.phoenix.api.metadata;

/** A field of a native object: its owner and its place in the primary key (-1: none). */
public abstract class FieldInfo extends ColumnMetaData {
	/**
	 * Starts at -1, meaning not in the key, until setPrimaryKeyOrdinal is called.
	 */
	protected int primaryKeyOrdinal = -1;

	public abstract ObjectInfo getOwner();

	public int getPrimaryKeyOrdinal() {
		return primaryKeyOrdinal;
	}

	public void setPrimaryKeyOrdinal(int ordinal) {
		this.primaryKeyOrdinal = ordinal;
	}
}
