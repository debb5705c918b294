package com.welrovo.jdbc.oraclesalescloud.phoenix.api.metadata;

import com.welrovo.jdbc.oraclesalescloud.phoenix.api.MetaField;

/** A column of a table: its name, its table, and the binding that maps it to the service. */
public abstract class Column implements MetaField {
	/**
	 * The schema object (table) this column belongs to.
	 */
	public abstract PObjMetaObject getTable();

	/** What the column is bound to in the service's requests. */
	public abstract Object getBinding();
}
