package com.welrovo.jdbc.mongodb.phoenix.sql.lib;

/**
 * Told before and after a statement runs.
 */
public interface ExecutionCallback {

    void beforeExecute(Object statement);

    /**
     * Both arguments are plain Objects, so an implementation casts them to the types it expects.
     */
    void afterExecute(Object statement, Object result);
}
