package com.welrovo.jdbcx.postgresql.base;

/**
 * A pooled-connection wrapper type that {@link com.welrovo.jdbc.postgresql.base.BaseClassCreator}
 * builds for a part that supplies its own wrapper classes; the PostgreSQL data source hands out
 * {@link BaseConnectionWrapper} and needs none, so it has no members.
 */
public interface ResultSetWrapper
{
}
