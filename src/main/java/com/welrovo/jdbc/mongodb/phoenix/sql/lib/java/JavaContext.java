package com.welrovo.jdbc.mongodb.phoenix.sql.lib.java;

/**
 * The session a Java routine runs for, kept per thread while the routine runs.
 */
public final class JavaContext {

    private static final ThreadLocal<Object> current = new ThreadLocal<Object>();

    private JavaContext() {
    }

    public static void set(Object session) {
        current.set(session);
    }

    public static Object get() {
        // null when no session was set on this thread.
        return current.get();
    }

    /** forgets the thread's session */
    public static void reset() {
        // remove rather than set(null), so a reused thread holds no entry for the session.
        current.remove();
    }
}
