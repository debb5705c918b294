package com.welrovo.jdbc.sforce.phoenix.api.core;

import java.util.TimeZone;

/**
 * TIME_ZONE is read once at class load; a later TimeZone.setDefault does not change it.
 */
public final class TimeUtil {
    /** The time zone of this JVM, read once. */
    public static final TimeZone TIME_ZONE = TimeZone.getDefault();

    private TimeUtil() {
    }
}
