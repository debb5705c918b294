package com.welrovo.jdbc.greenplum.base;

/**
 * Greenplum's statements are the PostgreSQL protocol statements; this names their type.
 */
public interface BasePreparedStatement extends java.sql.PreparedStatement
{
}
