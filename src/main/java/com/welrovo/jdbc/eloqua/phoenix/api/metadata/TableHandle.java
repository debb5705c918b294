/*
 * A TableDescriptor that adds name lookup: findColumn maps the case-insensitive position from
 * indexOf to the handle built for it.
 */
package com.welrovo.jdbc.eloqua.phoenix.api.metadata;

public class TableHandle extends TableDescriptor {
	public TableHandle(MetaObject table) {
		super(table);
	}

	public String getName() {
		return table.getName();
	}

	public ColumnHandle findColumn(String name) {
		int i = table.indexOf(name);
		return i < 0 ? null : fields[i];
	}
}
