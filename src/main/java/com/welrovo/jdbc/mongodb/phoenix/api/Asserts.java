package com.welrovo.jdbc.mongodb.phoenix.api;

/**
 * Checks of internal invariants; a failed check is a programming error.
 */
public final class Asserts {

    private Asserts() {
    }

    /** Throws IllegalStateException with the message when the condition is false. */
    public static void check(boolean condition, String message) {
        // The exception is unchecked, so callers need no throws clause and cannot recover from it
        // by accident.
        if (!condition)
            throw new IllegalStateException(message);
    }
}
