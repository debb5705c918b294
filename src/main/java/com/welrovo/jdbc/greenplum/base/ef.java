package com.welrovo.jdbc.greenplum.base;

/**
 * Greenplum's name for the PostgreSQL drivers' {@link com.welrovo.jdbc.postgresql.base.ef}.
 */
public interface ef extends com.welrovo.jdbc.postgresql.base.ef
{
}
