package com.welrovo.jdbc.db2.base;

/**
 * A connection wrapped for the application. Only BaseClassCreator names it.
 */
public interface WrappedConnection
{
}
