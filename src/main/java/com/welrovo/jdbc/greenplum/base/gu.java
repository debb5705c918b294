package com.welrovo.jdbc.greenplum.base;

/**
 * Greenplum's name for the PostgreSQL drivers' {@link com.welrovo.jdbc.postgresql.base.gu}.
 */
public interface gu extends com.welrovo.jdbc.postgresql.base.gu
{
}
