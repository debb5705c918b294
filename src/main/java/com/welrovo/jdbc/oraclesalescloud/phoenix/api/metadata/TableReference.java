package com.welrovo.jdbc.oraclesalescloud.phoenix.api.metadata;

/** A table as a statement names it. */
public class TableReference {
	private final PObjMetaObject table;

	/**
	 * Holds the table's schema object as given; null is not checked.
	 */
	public TableReference(PObjMetaObject table) {
		this.table = table;
	}

	public PObjMetaObject getMetaObject() {
		return table;
	}
}
