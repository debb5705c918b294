/*
 * An immutable time of day used by readers and by the engine bridge. Ordering, equality and
 * hashing use seconds and nanoseconds only, so two values that differ only in zone offset are
 * equal.
 */
package com.welrovo.jdbc.sforce.phoenix.api.type;

import java.sql.Time;

/** A time of day: seconds since midnight, nanoseconds, and the zone offset in seconds. */
public final class TimeValue implements Comparable<TimeValue> {
    private final int seconds;
    private final int nanos;
    private final int zoneSeconds;

    public TimeValue(int seconds, int nanos, int zoneSeconds) {
        this.seconds = seconds;
        this.nanos = nanos;
        this.zoneSeconds = zoneSeconds;
    }

    public int getSeconds() {
        return seconds;
    }

    public int getNanos() {
        return nanos;
    }

    public int getZoneSeconds() {
        return zoneSeconds;
    }

    public Time toTime() {
        // Nanoseconds are dropped; for example, 3725 seconds gives 01:02:05.
        return Time.valueOf(String.format("%02d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60));
    }

    @Override
    public int compareTo(TimeValue o) {
        int c = Integer.compare(seconds, o.seconds);
        return c != 0 ? c : Integer.compare(nanos, o.nanos);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TimeValue && compareTo((TimeValue) o) == 0;
    }

    @Override
    public int hashCode() {
        // Consistent with equals: the zone offset is left out here too.
        return seconds * 31 + nanos;
    }

    @Override
    public String toString() {
        // The text form is HH:mm:ss.SSS followed by Z, taken from TimeValues.format.
        return TimeValues.format(this);
    }
}
