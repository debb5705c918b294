package com.welrovo.jdbc.mongodb.phoenix.api.core;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;

/**
 * The JVM's management beans the driver reads its timing from.
 */
public final class JvmMetrics {

    /** Thread CPU times; see ThreadMXBean.getCurrentThreadCpuTime. */
    public static final ThreadMXBean THREAD_MX_BEAN = ManagementFactory.getThreadMXBean();

    /**
     * Holds only the shared bean and is never instantiated.
     */
    private JvmMetrics() {
    }
}
