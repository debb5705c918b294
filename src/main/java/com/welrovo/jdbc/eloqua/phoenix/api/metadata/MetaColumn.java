/*
 * Holds the table and name of a column and leaves type, size, nullability and updatability to
 * subclasses.
 */
package com.welrovo.jdbc.eloqua.phoenix.api.metadata;

import com.welrovo.jdbc.eloqua.phoenix.api.type.DataType;

/** A column of a table of the service. */
public abstract class MetaColumn {
	protected final MetaObject table;
	protected final String name;

	protected MetaColumn(MetaObject table, String name) {
		this.table = table;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public MetaObject getTable() {
		return table;
	}

	public abstract DataType getDataType();

	public abstract int getSize();

	public abstract boolean isNullable();

	public abstract boolean isUpdatable();

	/**
	 * Derived from getDataType, so subclasses need not supply the SQL type separately.
	 */
	public int getSqlType() {
		return getDataType().getSqlType();
	}
}
