package com.welrovo.jdbc.mongodb.phoenix.sql.types;

import com.welrovo.jdbc.mongodb.phoenix.api.type.TimeValue;

import org.hsqldb.types.TimeData;

/**
 * A TIME value: seconds of the day, nanoseconds and a zone displacement in seconds, held as the
 * engine's time data.
 */
public class IntPair extends TimeData implements TimeValue {

    /**
     * seconds is the second of the day and zoneSeconds the displacement, e.g. 3600 for one hour
     * east.
     */
    public IntPair(int seconds, int nanos, int zoneSeconds) {
        super(seconds, nanos, zoneSeconds);
    }

    /**
     * Built without a zone argument.
     */
    public IntPair(int seconds, int nanos) {
        super(seconds, nanos);
    }

    /**
     * getFirst and getSecond expose the pair as seconds and nanoseconds.
     */
    public int getFirst() {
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
    public int toIntValue() {
        return getSeconds();
    }

    /** the zone displacement in seconds */
    @Override
    public int getFractionDigits() {
        return getZone();
    }

    @Override
    public String toFormattedString() {
        // A zone of 0 is written as TIME without time zone.
        return LongIntPair.format(this, java.sql.Types.TIME, getNanos(), getZone());
    }

    @Override
    public String toString() {
        return toFormattedString();
    }
}
