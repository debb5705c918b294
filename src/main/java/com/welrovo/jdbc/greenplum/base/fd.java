package com.welrovo.jdbc.greenplum.base;

/**
 * Greenplum's name for the PostgreSQL drivers' {@link com.welrovo.jdbc.postgresql.base.fd}.
 */
public interface fd extends com.welrovo.jdbc.postgresql.base.fd
{
}
