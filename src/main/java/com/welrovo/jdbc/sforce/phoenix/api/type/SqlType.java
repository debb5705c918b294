/*
 * Holds a column's JDBC type code, precision and scale. From these it derives the text test,
 * whether a precision is declared, and the DDL type name that engine tables are created with.
 */
package com.welrovo.jdbc.sforce.phoenix.api.type;

import java.sql.Types;

/** The SQL type of a column in the SQL layer: JDBC code, precision and scale. */
public class SqlType {
    private final int jdbcTypeCode;
    private final long precision;
    private final int scale;

    public SqlType(int jdbcTypeCode, long precision, int scale) {
        this.jdbcTypeCode = jdbcTypeCode;
        this.precision = precision;
        this.scale = scale;
    }

    public int getJDBCTypeCode() {
        return jdbcTypeCode;
    }

    public int getJDBCPrecision() {
        // Precision is a long; values above Integer.MAX_VALUE clamp to it.
        return (int) Math.min(Integer.MAX_VALUE, precision);
    }

    public int getScale() {
        return scale;
    }

    public boolean isText() {
        switch (jdbcTypeCode) {
            case Types.CHAR:
            case Types.VARCHAR:
            case Types.LONGVARCHAR:
            case Types.NCHAR:
            case Types.NVARCHAR:
            case Types.LONGNVARCHAR:
                return true;
            default:
                return false;
        }
    }

    /** Whether the type is declared with a precision (numbers) or length (strings, binaries). */
    public boolean acceptsPrecision() {
        // Only the fixed and variable character, binary and decimal codes answer true; the LONG
        // variants and all other codes answer false.
        switch (jdbcTypeCode) {
            case Types.CHAR:
            case Types.VARCHAR:
            case Types.NCHAR:
            case Types.NVARCHAR:
            case Types.BINARY:
            case Types.VARBINARY:
            case Types.DECIMAL:
            case Types.NUMERIC:
                return true;
            default:
                return false;
        }
    }

    /** The SQL type name used in DDL of the SQL engine. */
    public String getDefinition() {
        switch (jdbcTypeCode) {
            case Types.BOOLEAN:
            case Types.BIT:
                return "BOOLEAN";
            case Types.INTEGER:
                return "INTEGER";
            case Types.BIGINT:
                return "BIGINT";
            case Types.DOUBLE:
            case Types.FLOAT:
            case Types.REAL:
                return "DOUBLE";
            case Types.DECIMAL:
            case Types.NUMERIC:
                // Precision is raised to at least 1, so a decimal with precision 0 and scale 2
                // becomes DECIMAL(1,2), while precision 18 and scale 2 give DECIMAL(18,2).
                return "DECIMAL(" + Math.max(1, precision) + "," + scale + ")";
            case Types.DATE:
                return "DATE";
            case Types.TIME:
                return "TIME";
            case Types.TIMESTAMP:
                return "TIMESTAMP";
            case Types.LONGVARBINARY:
            case Types.VARBINARY:
            case Types.BINARY:
                // All three binary codes map to VARBINARY with the length, which is at least 1.
                return "VARBINARY(" + Math.max(1, precision) + ")";
            case Types.LONGVARCHAR:
            case Types.LONGNVARCHAR:
                return "LONGVARCHAR";
            default:
                // CHAR, NCHAR, NVARCHAR and any code not listed above become VARCHAR of the
                // precision, so precision 0 gives VARCHAR(1).
                return "VARCHAR(" + Math.max(1, precision) + ")";
        }
    }
}
