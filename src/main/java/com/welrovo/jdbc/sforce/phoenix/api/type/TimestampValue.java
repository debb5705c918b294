/*
 * An immutable instant held as epoch seconds and nanoseconds, with a zone offset kept only for
 * display. Comparison, equality and hashing ignore the offset, and conversions to java.sql types
 * build on the epoch seconds.
 */
package com.welrovo.jdbc.sforce.phoenix.api.type;

import java.sql.Timestamp;

/** A point in time: seconds since the epoch (UTC), nanoseconds, and the zone offset it is shown in. */
public final class TimestampValue implements Comparable<TimestampValue> {
    private final long epochSeconds;
    private final int nanos;
    private final int zoneSeconds;

    public TimestampValue(long epochSeconds, int nanos, int zoneSeconds) {
        this.epochSeconds = epochSeconds;
        this.nanos = nanos;
        this.zoneSeconds = zoneSeconds;
    }

    public long getEpochSeconds() {
        return epochSeconds;
    }

    public long getSeconds() {
        return epochSeconds;
    }

    public int getNanos() {
        return nanos;
    }

    public int getZoneSeconds() {
        return zoneSeconds;
    }

    public Timestamp toTimestamp() {
        Timestamp t = new Timestamp(epochSeconds * 1000L);
        // setNanos replaces the whole fraction of the second, so the nanos field gives the
        // sub-second part exactly.
        t.setNanos(nanos);
        return t;
    }

    public java.sql.Date toDate() {
        // Nanoseconds and the zone offset are dropped.
        return new java.sql.Date(epochSeconds * 1000L);
    }

    @Override
    public int compareTo(TimestampValue o) {
        int c = Long.compare(epochSeconds, o.epochSeconds);
        return c != 0 ? c : Integer.compare(nanos, o.nanos);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TimestampValue && compareTo((TimestampValue) o) == 0;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(epochSeconds) * 31 + nanos;
    }

    @Override
    public String toString() {
        // Timestamp.toString prints in the JVM's default time zone, not in the stored offset.
        return toTimestamp().toString();
    }
}
