package com.welrovo.jdbc.db2.base;

/**
 * The driver side of one connection, below the JDBC connection the application holds: the
 * properties it was opened with, and the exceptions and warnings its parts report through.
 */
public abstract class BaseImplConnection
{
    public BaseExceptions exceptions;
    public BaseWarnings warnings;
    public BaseConnectionProperties connectProperties;
}
