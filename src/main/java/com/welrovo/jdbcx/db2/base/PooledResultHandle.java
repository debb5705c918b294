package com.welrovo.jdbcx.db2.base;

/**
 * The result of a pooled command on a connection. Only BaseClassCreator names it.
 */
public interface PooledResultHandle
{
}
