package com.welrovo.jdbc.mongodb.phoenix.sql.types;

import com.welrovo.jdbc.mongodb.phoenix.api.type.TimestampValue;

import org.hsqldb.types.DateTimeType;
import org.hsqldb.types.Type;
import org.hsqldb.types.Types;
import org.hsqldb.types.TimestampData;

/**
 * A TIMESTAMP or DATE value: seconds since the epoch, nanoseconds and a zone displacement in
 * seconds, held as the engine's timestamp data.
 */
public class LongIntPair extends TimestampData implements TimestampValue {

    public LongIntPair(long seconds) {
        super(seconds);
    }

    public LongIntPair(long seconds, int nanos) {
        super(seconds, nanos);
    }

    public LongIntPair(long seconds, int nanos, int zoneSeconds) {
        super(seconds, nanos, zoneSeconds);
    }

    public long getFirst() {
        return getSeconds();
    }

    public int getSecond() {
        return getNanos();
    }

    /** the zone displacement in seconds */
    public int getOffset() {
        return getZone();
    }

    @Override
    public long getLongValue() {
        return getSeconds();
    }

    /** the zone displacement in seconds */
    @Override
    public int getFractionDigits() {
        return getZone();
    }

    @Override
    public String getText() {
        return toFormattedString();
    }

    @Override
    public String toFormattedString() {
        return format(this, java.sql.Types.TIMESTAMP, getNanos(), getZone());
    }

    @Override
    public String toString() {
        return toFormattedString();
    }

    /**
     * The SQL literal text of a time or timestamp value, as the engine writes it: with as many
     * fraction digits as the nanoseconds need, and the zone where there is one.
     */
    static String format(Object value, int jdbcType, int nanos, int zone) {
        // Stays 0 when nanos is 0. The loop below must not run then, as 0 % 10 is always 0.
        int digits = 0;
        if (nanos != 0) {
            digits = 9;
            // Strips trailing zero digits: nanos 120000000 has seven trailing zeros, so digits is
            // 9 - 7 = 2 and the text ends in ".12".
            for (int n = nanos; n % 10 == 0; n /= 10) {
                digits--;
            }
        }
        // A zone of 0 counts as no zone, so a value at displacement 0 is written without one.
        int typeCode;
        if (jdbcType == java.sql.Types.TIME) {
            typeCode = zone == 0 ? Types.SQL_TIME : Types.SQL_TIME_WITH_TIME_ZONE;
        } else {
            typeCode = zone == 0 ? Types.SQL_TIMESTAMP : Types.SQL_TIMESTAMP_WITH_TIME_ZONE;
        }
        // Any jdbcType other than TIME is formatted as a TIMESTAMP.
        Type type = DateTimeType.getDateTimeType(typeCode, digits);
        return type.convertToString(value);
    }
}
