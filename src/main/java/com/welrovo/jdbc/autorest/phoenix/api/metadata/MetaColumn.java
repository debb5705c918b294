package com.welrovo.jdbc.autorest.phoenix.api.metadata;

/**
 * A column of a table built from the service: its name, JDBC type and size (0 where the type has
 * none).
 */
public class MetaColumn {
	private final String name;
	/**
	 * This holds a java.sql.Types number.
	 */
	private final int sqlType;
	/**
	 * The size is 0 for types without a size.
	 */
	private final int size;

	public MetaColumn(String name, int sqlType, int size) {
		this.name = name;
		this.sqlType = sqlType;
		this.size = size;
	}

	public String getName() {
		return name;
	}

	public int getSqlType() {
		return sqlType;
	}

	public int getSize() {
		return size;
	}
}
