package com.welrovo.jdbcspy.mongodb;

import java.io.PrintWriter;

/**
 * A SpyLogger which provides a switch for whether or not to log, delegating to another SpyLogger.
 *
 * @see SpyLogger
 */
public class SpyLoggerSwitch extends SpyLogger {
    private static String footprint = "$Revision$";
    /**
     * Primary switch for log output. If this is false, no writer is returned.
     * Volatile so that changes are seen by other threads at once.
     */
    volatile boolean enabled = true;

    /**
     * Underlying standard implementation.
     */
    SpyLogger delegate;

    SpyLoggerSwitch(SpyLogger subtype) {
        delegate = subtype;
    }

    /**
     * Delegated while enabled.
     */
    @Override
    protected PrintWriter getWriter() {
        // Returning null is enough to silence output, since SpyLogger.println and logStackTrace
        // print nothing without a writer. The delegate must be non-null while this logger is
        // enabled.
        if (enabled) return delegate.getWriter();
        else return null;
    }

    /**
     * Delegated. The underlying type must know about its properties.
     *
     * @see SpyLogger#configure(SpyConfigInterface)
     */
    @Override
    protected void configure(SpyConfigInterface config) {
        // Only the delegate is configured. This logger's own inherited fields, such as the line
        // limit, are not changed by this call.
        delegate.configure(config);
    }

    /**
     * No-op, does nothing
     */
    @Override
    void onInit() {
    }

    /**
     * No-op, does nothing
     */
    @Override
    void onClose() {
    }
}
