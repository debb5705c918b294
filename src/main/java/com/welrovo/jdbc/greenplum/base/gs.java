package com.welrovo.jdbc.greenplum.base;

/**
 * Greenplum's name for the PostgreSQL drivers' {@link com.welrovo.jdbc.postgresql.base.gs}.
 */
public interface gs extends com.welrovo.jdbc.postgresql.base.gs
{
}
