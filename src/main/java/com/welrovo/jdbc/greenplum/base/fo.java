package com.welrovo.jdbc.greenplum.base;

/**
 * Greenplum's name for the PostgreSQL drivers' {@link com.welrovo.jdbc.postgresql.base.fo}.
 */
public interface fo extends com.welrovo.jdbc.postgresql.base.fo
{
}
