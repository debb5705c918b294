/*
 * Counts calls against a limit and throws error 9088 once the count passes it. The count belongs
 * to one instance. The static totalCalls tallies every call that passed the check, across all
 * instances. checkAdd tests a planned batch of calls without counting them.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.io;

import com.welrovo.jdbc.mongodb.phoenix.api.ErrorFactory2;
import com.welrovo.jdbc.mongodb.phoenix.sql.SqlException;

/** Counts calls and fails once the configured limit is exceeded */
public class CallGovernor {
    static String footprint = "$Revision$";

    private static int totalCalls;

    int limit = Integer.MAX_VALUE;

    int count;

    int maxDepth = 2;

    public CallGovernor() {
        super();
    }

    public void setLimit(int lim) {
        // A limit of 0 means no limit. Every new limit also restarts the count from zero.
        if (lim == 0)
            lim = Integer.MAX_VALUE;
        limit = lim;
        count = 0;
    }

    public void increment() throws SqlException {
        // The count goes up before the check, so it stays raised even when the call fails. With a
        // limit of 3, the fourth call makes count 4 and throws.
        if (++count > limit)
            throw ErrorFactory2.error(9088);
        totalCalls++;
    }

    public void checkAdd(int amount) throws SqlException {
        if (count + amount > limit)
            throw ErrorFactory2.error(9088);
    }

    public void setMaxDepth(int maxDepth) {
        this.maxDepth = maxDepth;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
