/*
 * Describes a native type by its name, JDBC type code, precision and scale range. From the code it
 * derives the engine's type name and a few category tests.
 */
package com.welrovo.jdbc.eloqua.phoenix.api.type;

import java.sql.Types;

/** A native type of the service and the JDBC type it reads as. */
public class DataType {
	private final String name;
	private final int sqlType;
	private final int precision;
	private final int minScale;
	private final int maxScale;

	public DataType(String name, int sqlType, int precision, int minScale, int maxScale) {
		this.name = name;
		this.sqlType = sqlType;
		this.precision = precision;
		this.minScale = minScale;
		this.maxScale = maxScale;
	}

	public String getName() {
		return name;
	}

	/** The SQL type name the engine uses for columns of this type. */
	public String getTypeName() {
		// The listed codes map to their standard names. Any other code falls back to the
		// upper-cased native name, so a native "uuid" type with another code shows as UUID.
		switch (sqlType) {
		case Types.VARCHAR: return "VARCHAR";
		case Types.LONGVARCHAR: return "LONGVARCHAR";
		case Types.BIGINT: return "BIGINT";
		case Types.INTEGER: return "INTEGER";
		case Types.DECIMAL: return "DECIMAL";
		case Types.DOUBLE: return "DOUBLE";
		case Types.BOOLEAN: return "BOOLEAN";
		case Types.DATE: return "DATE";
		case Types.TIMESTAMP: return "TIMESTAMP";
		default: return name.toUpperCase();
		}
	}

	public int getSqlType() {
		return sqlType;
	}

	public int getPrecision() {
		return precision;
	}

	/**
	 * Scales are stored as int and boxed on return, so these getters never return null.
	 */
	public Integer getMinScale() {
		return minScale;
	}

	public Integer getMaxScale() {
		return maxScale;
	}

	public boolean isText() {
		return sqlType == Types.VARCHAR || sqlType == Types.LONGVARCHAR || sqlType == Types.CHAR;
	}

	public boolean isCharacter() {
		return isText();
	}

	/**
	 * TIMESTAMP counts as both a date and a time type, whereas DATE is only a date and TIME only a
	 * time.
	 */
	public boolean isDate() {
		return sqlType == Types.DATE || sqlType == Types.TIMESTAMP;
	}

	public boolean isTime() {
		return sqlType == Types.TIME || sqlType == Types.TIMESTAMP;
	}

	public boolean isNumeric() {
		return sqlType == Types.BIGINT || sqlType == Types.INTEGER || sqlType == Types.DECIMAL || sqlType == Types.DOUBLE;
	}
}
