package com.welrovo.jdbc.db2.base;

/**
 * What every driver-side statement holds: the connection it runs on and the warnings it reports
 * through.
 */
public abstract class BaseStatement
{
    public BaseImplConnection connection;
    public BaseWarnings warnings;
}
