package com.welrovo.jdbc.greenplum.base;

/**
 * Greenplum's name for the PostgreSQL drivers' {@link com.welrovo.jdbc.postgresql.base.ff}.
 */
public interface ff extends com.welrovo.jdbc.postgresql.base.ff
{
}
