package com.welrovo.jdbc.db2.base;

/**
 * State every DB2 connection shares with its exceptions: the execution context that connection
 * errors (SQL state class 08) move to the broken state and close.
 */
public class BaseConnection
{
    public ExecutionContext executionContext;
}
