package com.welrovo.jdbc.greenplum.base;

/**
 * Greenplum's name for a JDBC escape clause.
 */
public class EscapeClause extends com.welrovo.jdbc.postgresql.base.EscapeClause
{
  /**
   * keyword and body are handed to the PostgreSQL clause as given.
   */
  public EscapeClause(String keyword, String body)
  {
    super(keyword, body);
  }
}
