package com.welrovo.jdbc.mongodb.phoenix.api.core;

/**
 * What to do with a REST response, as chosen by the matching RuleAction: accept it, fail,
 * re-authenticate, reset the connection, take it as zero rows, or retry in one of the ways the
 * services ask for.
 */
public enum RestOutcome {
    OK,
    FAIL,
    REAUTHENTICATE,
    RESET,
    ZERO_ROWS,
    RETRY_ONCE,
    RETRY_FIXED,
    RETRY_AFTER,
    RETRY_AWS,
    RETRY_GOOGLE;

    /** True for the outcomes that send the request again. */
    public boolean isRetry() {
        // Matches by name prefix, so a new RETRY_ constant counts as a retry without changing this
        // method.
        return name().startsWith("RETRY_");
    }
}
