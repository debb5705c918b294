/*
 * A fixed set of SQL data types, each a JDBC type code and a name, with a lookup by code and a
 * converter that turns service values into Java objects of that type. forCode searches the eleven
 * constants and maps unlisted codes to the nearest one. convert parses the value's text when the
 * value is not already a matching Java object.
 */
package com.welrovo.jdbc.sforce.phoenix.api.type;

import com.welrovo.jdbc.sforce.phoenix.api.ConnectionContext;
import com.welrovo.jdbc.sforce.phoenix.api.data.DataValue;

import java.math.BigDecimal;
import java.sql.Types;

/** A SQL data type of the SQL layer with the conversion of values to it. */
public final class DataType {
    /** Converts a value to a data type. */
    public interface Converter {
        Object convert(ConnectionContext session, Object options, DataValue input, Object firstArg, Object secondArg);
    }

    public static final DataType VarChar = new DataType(Types.VARCHAR, "VARCHAR");
    public static final DataType Integer = new DataType(Types.INTEGER, "INTEGER");
    public static final DataType BigInt = new DataType(Types.BIGINT, "BIGINT");
    public static final DataType Double = new DataType(Types.DOUBLE, "DOUBLE");
    public static final DataType Decimal = new DataType(Types.DECIMAL, "DECIMAL");
    public static final DataType Boolean = new DataType(Types.BOOLEAN, "BOOLEAN");
    public static final DataType Timestamp = new DataType(Types.TIMESTAMP, "TIMESTAMP");
    public static final DataType Date = new DataType(Types.DATE, "DATE");
    public static final DataType Time = new DataType(Types.TIME, "TIME");
    public static final DataType LongVarChar = new DataType(Types.LONGVARCHAR, "LONGVARCHAR");
    public static final DataType LongVarBinary = new DataType(Types.LONGVARBINARY, "LONGVARBINARY");
    private static final DataType[] ALL = {VarChar, Integer, BigInt, Double, Decimal, Boolean, Timestamp, Date, Time,
            LongVarChar, LongVarBinary};

    public final int sqlType;
    public final String name;

    private DataType(int sqlType, String name) {
        this.sqlType = sqlType;
        this.name = name;
    }

    public static DataType forCode(int sqlType) {
        for (DataType t : ALL) {
            if (t.sqlType == sqlType) {
                return t;
            }
        }
        // Codes not in ALL map by family: NUMERIC to Decimal, FLOAT and REAL to Double, and every
        // other code, such as CHAR or BLOB, to VarChar.
        return sqlType == Types.NUMERIC ? Decimal : sqlType == Types.FLOAT || sqlType == Types.REAL ? Double : VarChar;
    }

    public boolean isString() {
        return sqlType == Types.VARCHAR || sqlType == Types.LONGVARCHAR || sqlType == Types.CHAR
                || sqlType == Types.NVARCHAR || sqlType == Types.NCHAR || sqlType == Types.LONGNVARCHAR;
    }

    public Converter getConverter() {
        // The returned converter ignores the session, the options and both extra arguments, and
        // converts only the input's value.
        return (session, options, input, a, b) -> convert(input.value);
    }

    /** Converts a value (commonly the text the service answered) to this type. */
    public Object convert(Object v) {
        if (v == null) {
            return null;
        }
        String s = v.toString();
        switch (sqlType) {
            case Types.INTEGER:
                // Text goes through BigDecimal, so decimal text is accepted and truncated; for
                // example "12.7" gives 12.
                return v instanceof Number ? ((Number) v).intValue() : new BigDecimal(s.trim()).intValue();
            case Types.BIGINT:
                return v instanceof Number ? ((Number) v).longValue() : new BigDecimal(s.trim()).longValue();
            case Types.DOUBLE:
                // The constant fields named Integer, Double and Boolean hide the java.lang classes
                // here, so the library types are written out in full.
                return v instanceof Number ? ((Number) v).doubleValue() : java.lang.Double.valueOf(s.trim());
            case Types.DECIMAL:
                return v instanceof BigDecimal ? v : new BigDecimal(s.trim());
            case Types.BOOLEAN:
                // Boolean.valueOf gives true only for text equal to true, ignoring case; "yes" or
                // "1" give false.
                return v instanceof java.lang.Boolean ? v : java.lang.Boolean.valueOf(s.trim());
            default:
                // Date, time, timestamp, string and binary types get the value's toString text
                // unchanged.
                return s;
        }
    }
}
