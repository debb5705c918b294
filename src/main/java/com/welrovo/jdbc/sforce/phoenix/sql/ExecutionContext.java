package com.welrovo.jdbc.sforce.phoenix.sql;

/** What the SQL session is executing now. */
public class ExecutionContext {
    /**
     * The field is volatile, so a statement set by one thread is seen by other threads reading it.
     */
    public volatile SqlStatement statement;
}
