package com.welrovo.jdbc.greenplum.base;

/**
 * Greenplum's name for the PostgreSQL drivers' {@link com.welrovo.jdbc.postgresql.base.fl}.
 */
public interface fl extends com.welrovo.jdbc.postgresql.base.fl
{
}
