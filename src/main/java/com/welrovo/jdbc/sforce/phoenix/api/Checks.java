package com.welrovo.jdbc.sforce.phoenix.api;

/** Internal consistency checks; a failed check is a programming error. */
public final class Checks {
    private Checks() {
    }

    /**
     * Throws IllegalStateException carrying message when condition is false.
     */
    public static void check(boolean condition, String message) {
        if (!condition) {
            throw new IllegalStateException(message);
        }
    }

    /**
     * The same check, but with a fixed generic message.
     */
    public static void require(boolean condition) {
        if (!condition) {
            throw new IllegalStateException("requirement failed");
        }
    }
}
