package com.welrovo.jdbc.greenplum.base;

/**
 * Greenplum's name for the PostgreSQL drivers' {@link com.welrovo.jdbc.postgresql.base.ee}.
 */
public interface ee extends com.welrovo.jdbc.postgresql.base.ee
{
}
