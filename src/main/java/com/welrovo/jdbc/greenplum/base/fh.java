package com.welrovo.jdbc.greenplum.base;

/**
 * Greenplum's name for the PostgreSQL drivers' {@link com.welrovo.jdbc.postgresql.base.fh}.
 */
public interface fh extends com.welrovo.jdbc.postgresql.base.fh
{
}
