package com.welrovo.jdbc.sforce.phoenix.sql;

import java.util.TimeZone;

/** Settings of the SQL session of the current thread (the client time zone). */
public final class SessionConfigRegistry {
    /**
     * Each thread gets its own instance, starting at the JVM default zone, so setTimeZone changes
     * only the calling thread.
     */
    private static final ThreadLocal<SessionConfigRegistry> CURRENT =
            ThreadLocal.withInitial(() -> new SessionConfigRegistry(TimeZone.getDefault()));

    private TimeZone timeZone;

    private SessionConfigRegistry(TimeZone timeZone) {
        this.timeZone = timeZone;
    }

    public static SessionConfigRegistry getInstance() {
        return CURRENT.get();
    }

    public void setTimeZone(TimeZone tz) {
        this.timeZone = tz;
    }

    /** The offset of the client time zone now, in seconds. */
    public int getTimeZoneOffset() {
        // The offset includes daylight saving in force now; e.g. UTC+05:30 gives 19800.
        return timeZone.getOffset(System.currentTimeMillis()) / 1000;
    }
}
