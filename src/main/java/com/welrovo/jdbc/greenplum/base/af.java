package com.welrovo.jdbc.greenplum.base;

/**
 * Greenplum's name for the PostgreSQL drivers' {@link com.welrovo.jdbc.postgresql.base.af}.
 */
public interface af extends com.welrovo.jdbc.postgresql.base.af
{
}
