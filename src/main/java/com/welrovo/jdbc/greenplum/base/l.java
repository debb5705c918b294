package com.welrovo.jdbc.greenplum.base;

/**
 * Greenplum's name for a JDBC escape clause.
 */
public class l extends com.welrovo.jdbc.postgresql.base.l
{
  public l(String keyword, String body)
  {
    super(keyword, body);
  }
}
