package com.welrovo.jdbc.sforce.phoenix.sql;

/** The SQL side of a connection: the statement being executed. */
public class SqlSession {
    /**
     * There is one context per session, kept for the session's whole life.
     */
    public final ExecutionContext executionContext = new ExecutionContext();
}
