package com.welrovo.jdbcx.greenplum.base;

/**
 * Greenplum's name for the PostgreSQL data sources' {@link com.welrovo.jdbcx.postgresql.base.ResultSetWrapper}.
 */
public interface ResultSetWrapper extends com.welrovo.jdbcx.postgresql.base.ResultSetWrapper
{
}
