package com.welrovo.jdbc.oracleservicecloud.phoenix.sql;

/** A table named in SQL: optional schema and name. */
public class TableRef {
	private final String schema;
	private final String name;

	public TableRef(String schema, String name) {
		this.schema = schema;
		this.name = name;
	}

	public String getSchema() {
		return schema;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		// Without a schema only the name is shown; ("Sales", "Orders") gives "Sales.Orders", with
		// nothing quoted.
		return schema == null ? name : schema + "." + name;
	}
}
