package com.welrovo.jdbc.mongodb.phoenix.sql;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;

/**
 * The JVM's measures the engine reads, such as the CPU time of the running thread.
 */
public final class JvmMetrics {

    /**
     * One platform bean, looked up once when the class loads.
     */
    public static final ThreadMXBean THREAD_MX_BEAN = ManagementFactory.getThreadMXBean();

    private JvmMetrics() {
    }
}
