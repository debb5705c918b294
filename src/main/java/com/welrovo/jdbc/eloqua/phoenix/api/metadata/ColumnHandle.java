/*
 * A FieldDescriptor that also returns its column through getMetadata, the same as getMetaField.
 */
package com.welrovo.jdbc.eloqua.phoenix.api.metadata;

public class ColumnHandle extends FieldDescriptor {
	public ColumnHandle(MetaColumn column, int index) {
		super(column, index);
	}

	public MetaColumn getMetadata() {
		return column;
	}
}
