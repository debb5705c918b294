package com.welrovo.jdbc.mongodb.phoenix.api;

/**
 * Runtime checks of internal invariants; see Asserts.
 */
public final class Assertions {

    private Assertions() {
    }

    /**
     * Same check as Asserts.check: a false condition throws IllegalStateException with the
     * message.
     */
    public static void checkRuntime(boolean condition, String message) {
        Asserts.check(condition, message);
    }
}
