/*
 * Gives Greenplum connections the PostgreSQL catalog metadata; the constructor only hands the
 * connection to the superclass, which may throw SQLException.
 */
package com.welrovo.jdbc.greenplum.base;

import com.welrovo.jdbc.greenplum.postcore.PostcoreConnection;

import java.sql.SQLException;

/**
 * Greenplum's database metadata: the PostgreSQL catalog answers.
 */
public class BaseDatabaseMetaData extends com.welrovo.jdbc.postgresql.postcore.PostcoreDatabaseMetaData
{
  public BaseDatabaseMetaData(PostcoreConnection connection) throws SQLException
  {
    super(connection);
  }
}
