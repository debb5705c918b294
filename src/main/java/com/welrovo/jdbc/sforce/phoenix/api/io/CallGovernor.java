package com.welrovo.jdbc.sforce.phoenix.api.io;

import com.welrovo.jdbc.sforce.phoenix.api.SfException;

/**
 * Counts the web service calls of a statement against StmtCallLimit (0: no limit). enforceLimit
 * counts one call and fails past the limit; reserveCalls fails where the calls a change needs
 * would pass it.
 */
public class CallGovernor {
    private final int limit;
    private int calls;

    public CallGovernor(int limit) {
        this.limit = limit;
    }

    /** Starts counting for a new statement. */
    public synchronized void reset() {
        calls = 0;
    }

    public synchronized void enforceLimit() {
        // Counts before checking, so with a limit of 3 calls one to three pass and the fourth
        // throws. The count stays past the limit after that.
        calls++;
        if (limit > 0 && calls > limit) {
            throw new SfException("[SForce]The statement needs more than the " + limit
                    + " web service calls StmtCallLimit allows.", "HY000", 9510, null);
        }
    }

    /**
     * Only counts the call; there is no delay.
     */
    public void throttle() {
        enforceLimit();
    }

    public synchronized void reserveCalls(int n) {
        // Checks without counting: with 2 calls made, n 2 and a limit of 3, 4 > 3 fails, but calls
        // stays 2.
        if (limit > 0 && calls + n > limit) {
            throw new SfException("[SForce]The statement needs " + (calls + n)
                    + " web service calls; StmtCallLimit allows " + limit + ".", "HY000", 9510, null);
        }
    }

    public synchronized boolean isLimitReached() {
        // True once calls equals the limit, one call before enforceLimit would throw.
        return limit > 0 && calls >= limit;
    }

    public synchronized int getCalls() {
        return calls;
    }
}
