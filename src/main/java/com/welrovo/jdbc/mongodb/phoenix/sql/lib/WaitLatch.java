package com.welrovo.jdbc.mongodb.phoenix.sql.lib;

/**
 * What a session waits on while its statement waits for locks: await() returns when the count
 * reaches 0. The engine's CountUpDownLatch.
 */
public class WaitLatch extends org.hsqldb.lib.CountUpDownLatch {

    public WaitLatch() {
    }

    /** sets the count; 0 releases the waiting session */
    public void signal(int count) {
        // A count above 0 keeps the session waiting.
        setCount(count);
    }
}
