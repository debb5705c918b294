package com.welrovo.jdbc.eloqua.phoenix.api.metadata;

/** A column as a query uses it. */
public class FieldDescriptor {
	protected final MetaColumn column;
	/**
	 * TableDescriptor sets it to the column's position in MetaObject.getColumns.
	 */
	protected final int index;

	public FieldDescriptor(MetaColumn column, int index) {
		this.column = column;
		this.index = index;
	}

	public MetaColumn getMetaField() {
		return column;
	}

	/** The position of the column in its table. */
	public int getIndex() {
		return index;
	}
}
