/*
 * Returns a type name for an integer type code.
 */
package com.welrovo.jdbc.oracleservicecloud.phoenix.sql.types;

import java.sql.JDBCType;

/** SQL type names for java.sql.Types codes. */
public final class SqlTypeNames {
	private SqlTypeNames() {
	}

	public static String getTypeName(int sqlType) {
		switch (sqlType) {
		// Codes 25 and 50 get fixed names first; other codes are looked up in JDBCType, and a code
		// it does not know gives OTHER.
		case 25:
			return "BIGINT";
		case 50:
			return "ARRAY";
		default:
			try {
				return JDBCType.valueOf(sqlType).getName();
			} catch (IllegalArgumentException e) {
				return "OTHER";
			}
		}
	}
}
