package com.welrovo.jdbc.mongodb.phoenix.sql.types;

import org.hsqldb.types.IntervalType;

/**
 * An INTERVAL type with its leading field precision and fractional seconds precision.
 */
public class IntervalTypeInfo extends Collator {

    private IntervalTypeInfo(IntervalType engineType, int nativeTypeId) {
        super(engineType, nativeTypeId);
    }

    /**
     * The only way to build one. The leading precision limits the first field, e.g. INTERVAL
     * DAY(3) up to 999 days.
     */
    public static IntervalTypeInfo create(int sqlType, long leadingPrecision, int fractionPrecision, int nativeTypeId) {
        return new IntervalTypeInfo(IntervalType.getIntervalType(engineCode(sqlType), leadingPrecision, fractionPrecision),
                nativeTypeId);
    }
}
