package com.welrovo.jdbc.oraclesalescloud.phoenix.api.type;

import java.sql.Types;

/** A column type: its SQL type code, the SQL name the engine uses, and its size and scale. */
public class DataType {
	/** The type of a path key parameter (a value placed in a resource path). */
	public static final DataType PATH_KEY = new DataType("VARCHAR", Types.VARCHAR, 4000, 0);

	private final String sqlName;
	private final int sqlType;
	private final int precision;
	private final int scale;

	public DataType(String sqlName, int sqlType, int precision, int scale) {
		this.sqlName = sqlName;
		this.sqlType = sqlType;
		this.precision = precision;
		this.scale = scale;
	}

	public int getSqlType() {
		return sqlType;
	}

	public String getSqlName() {
		return sqlName;
	}

	public int getPrecision() {
		return precision;
	}

	public int getScale() {
		return scale;
	}

	/** The column type as the SQL engine declares it, e.g. VARCHAR(80) or DECIMAL(10,2). */
	public String getDeclaration() {
		switch (sqlType) {
		case Types.VARCHAR:
		case Types.LONGVARCHAR:
			// A size of zero or less counts as unknown and declares VARCHAR(16777216). LONGVARCHAR
			// is declared as VARCHAR too.
			return "VARCHAR(" + (precision > 0 ? precision : 16777216) + ")";
		case Types.DECIMAL:
			// Precision 10 and scale 2 give DECIMAL(10,2); without a precision the declaration is
			// DECIMAL(38,10).
			return precision > 0 ? "DECIMAL(" + precision + "," + scale + ")" : "DECIMAL(38,10)";
		default:
			// Other types take their SQL name alone, with no size.
			return sqlName;
		}
	}
}
