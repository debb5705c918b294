package com.welrovo.jdbc.greenplum.base;

/**
 * Greenplum's name for the PostgreSQL drivers' {@link com.welrovo.jdbc.postgresql.base.n}.
 */
public interface n extends com.welrovo.jdbc.postgresql.base.n
{
}
