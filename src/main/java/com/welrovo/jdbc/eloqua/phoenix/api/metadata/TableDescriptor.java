package com.welrovo.jdbc.eloqua.phoenix.api.metadata;

/** A table as a query uses it, with handles of all its columns. */
public class TableDescriptor {
	protected final MetaObject table;
	protected final ColumnHandle[] fields;

	public TableDescriptor(MetaObject table) {
		this.table = table;
		// Sized from the columns present now; a column added to the table later gets no handle
		// here.
		this.fields = new ColumnHandle[table.getFieldCount()];
		for (int i = 0; i < fields.length; i++) {
			fields[i] = new ColumnHandle(table.getField(i), i);
		}
	}

	public MetaObject getMetaObject() {
		return table;
	}

	public ColumnHandle[] getFields() {
		return fields;
	}
}
