package com.welrovo.jdbc.greenplum.base;

/**
 * Greenplum's name for the PostgreSQL drivers' {@link com.welrovo.jdbc.postgresql.base.o}.
 */
public interface o extends com.welrovo.jdbc.postgresql.base.o
{
}
