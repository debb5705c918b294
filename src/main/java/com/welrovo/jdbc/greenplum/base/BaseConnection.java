package com.welrovo.jdbc.greenplum.base;

/**
 * The type of a Greenplum connection; {@link com.welrovo.jdbc.greenplum.postcore.PostcoreConnection} is the
 * connection, built on the PostgreSQL protocol connection.
 */
public interface BaseConnection extends java.sql.Connection
{
}
