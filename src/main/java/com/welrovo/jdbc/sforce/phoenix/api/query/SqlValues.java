/*
 * Converts query literals and parameters into the form chosen by a SQL type's JDBC code, and back
 * again. convert dispatches on that code: numbers and booleans become boxed Java types, dates,
 * timestamps and times become second-based value objects, and byte arrays are wrapped. toJdbc
 * unwraps those value objects.
 */
package com.welrovo.jdbc.sforce.phoenix.api.query;

import com.welrovo.jdbc.sforce.phoenix.api.type.BytesValue;
import com.welrovo.jdbc.sforce.phoenix.api.type.SqlType;
import com.welrovo.jdbc.sforce.phoenix.api.type.TimeValue;
import com.welrovo.jdbc.sforce.phoenix.api.type.TimestampValue;

import java.math.BigDecimal;
import java.sql.Types;

/** Converts JDBC values (parameters, literals) to the values the service layer works with. */
public final class SqlValues {
    private SqlValues() {
    }

    public static Object convert(Object v, SqlType type) {
        // A null value or a null type skips conversion entirely.
        if (v == null || type == null) {
            return v;
        }
        switch (type.getJDBCTypeCode()) {
            case Types.BOOLEAN:
            case Types.BIT:
                // Boolean.valueOf gives true only for "true" in any case, so " yes " becomes
                // false.
                return v instanceof Boolean ? v : Boolean.valueOf(v.toString().trim());
            case Types.INTEGER:
                // A Number is narrowed with intValue, so 3.9 becomes 3; text that does not parse
                // throws NumberFormatException.
                return v instanceof Number ? ((Number) v).intValue() : Integer.valueOf(v.toString().trim());
            case Types.BIGINT:
                return v instanceof Number ? ((Number) v).longValue() : Long.valueOf(v.toString().trim());
            case Types.DOUBLE:
            case Types.FLOAT:
                return v instanceof Number ? ((Number) v).doubleValue() : Double.valueOf(v.toString().trim());
            case Types.DECIMAL:
            case Types.NUMERIC:
                return v instanceof BigDecimal ? v : new BigDecimal(v.toString().trim());
            case Types.DATE:
                if (v instanceof java.util.Date) {
                    java.sql.Date d = v instanceof java.sql.Date ? (java.sql.Date) v : new java.sql.Date(((java.util.Date) v).getTime());
                    // The date's midnight is counted in whole days from the epoch times 86400
                    // seconds, so the day after the epoch gives 86400.
                    return new TimestampValue(d.toLocalDate().toEpochDay() * 86400L, 0, 0);
                }
                // Only the first ten characters are parsed as an ISO date, so a time part after
                // the date is ignored; text shorter than ten characters throws.
                return v instanceof TimestampValue ? v : new TimestampValue(java.time.LocalDate.parse(v.toString().trim().substring(0, 10)).toEpochDay() * 86400L, 0, 0);
            case Types.TIMESTAMP:
                if (v instanceof java.sql.Timestamp) {
                    java.sql.Timestamp t = (java.sql.Timestamp) v;
                    // floorDiv rounds toward negative infinity, so one millisecond before the
                    // epoch gives second -1 with nanos 999000000, not second 0.
                    return new TimestampValue(Math.floorDiv(t.getTime(), 1000L), t.getNanos(), 0);
                }
                if (v instanceof java.util.Date) {
                    // A plain Date has no nanosecond field, so milliseconds below a second are
                    // dropped.
                    return new TimestampValue(Math.floorDiv(((java.util.Date) v).getTime(), 1000L), 0, 0);
                }
                // Text is parsed by Timestamp.valueOf and then handled by the Timestamp branch
                // above through recursion.
                return v instanceof TimestampValue ? v : convert(java.sql.Timestamp.valueOf(v.toString().trim()), type);
            case Types.TIME:
                if (v instanceof java.sql.Time) {
                    // Only the second of the day is kept and fractional seconds are dropped, so
                    // 01:00:00 gives 3600.
                    return new TimeValue(((java.sql.Time) v).toLocalTime().toSecondOfDay(), 0, 0);
                }
                return v instanceof TimeValue ? v : new TimeValue(java.time.LocalTime.parse(v.toString().trim()).toSecondOfDay(), 0, 0);
            case Types.BINARY:
            case Types.VARBINARY:
            case Types.LONGVARBINARY:
                // Values that are not byte arrays pass through unchanged.
                return v instanceof byte[] ? new BytesValue((byte[]) v) : v;
            default:
                // Every other type code falls back to text via toString.
                return v instanceof String ? v : v.toString();
        }
    }

    /** A service value as the JDBC value of a column's SQL type. */
    public static Object toJdbc(Object v) {
        // Each value object is turned back into its JDBC form; any other object, including null,
        // is returned unchanged.
        if (v instanceof TimestampValue) {
            return ((TimestampValue) v).toTimestamp();
        }
        if (v instanceof TimeValue) {
            return ((TimeValue) v).toTime();
        }
        if (v instanceof BytesValue) {
            return ((BytesValue) v).getBytes();
        }
        return v;
    }
}
