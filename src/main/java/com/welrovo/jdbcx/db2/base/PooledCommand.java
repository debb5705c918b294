package com.welrovo.jdbcx.db2.base;

/**
 * A command run on a pooled connection. Only BaseClassCreator names it.
 */
public interface PooledCommand
{
}
