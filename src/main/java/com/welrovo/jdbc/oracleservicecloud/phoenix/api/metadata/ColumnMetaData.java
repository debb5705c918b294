/*
 * Base for a column's SQL description; subclasses fill the protected fields and supply the native
 * type id.
 */
package com.welrovo.jdbc.oracleservicecloud.phoenix.api.metadata;

/** A field (column) with its SQL properties. */
public abstract class ColumnMetaData {
	protected String name;
	protected int dataType;
	protected int length;
	protected int precision;
	protected int scale;
	protected int jdbcPrecision;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public abstract int getNativeTypeId();

	/**
	 * The SQL type is the dataType field; there is no separate field named for it.
	 */
	public int getSqlType() {
		return dataType;
	}

	public int getLength() {
		return length;
	}

	public int getPrecision() {
		return precision;
	}

	public int getScale() {
		return scale;
	}
}
