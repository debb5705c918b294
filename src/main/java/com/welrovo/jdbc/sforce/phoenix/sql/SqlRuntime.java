package com.welrovo.jdbc.sforce.phoenix.sql;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;

public final class SqlRuntime {
    /** CPU time of threads, for timing logs. */
    public static final ThreadMXBean cpuClock = ManagementFactory.getThreadMXBean();

    /**
     * No instances are made; the class only holds the shared bean.
     */
    private SqlRuntime() {
    }
}
