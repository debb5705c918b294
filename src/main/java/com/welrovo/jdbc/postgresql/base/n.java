package com.welrovo.jdbc.postgresql.base;

/**
 * A type that {@link BaseClassCreator} builds for a part that supplies its own object classes;
 * the PostgreSQL, Greenplum and Redshift drivers supply none, so it has no members.
 */
public interface n
{
}
