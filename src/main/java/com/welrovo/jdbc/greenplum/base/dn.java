package com.welrovo.jdbc.greenplum.base;

import java.sql.SQLException;

/**
 * Greenplum's escape translator: the PostgreSQL translation, with the clauses handed over as
 * Greenplum escapes.
 */
public abstract class dn extends com.welrovo.jdbc.postgresql.base.dn
{
  public abstract String a(l escape) throws SQLException;

  public String b(l escape)
  {
    return super.b(escape);
  }

  @Override
  protected com.welrovo.jdbc.postgresql.base.l newEscape(String keyword, String body)
  {
    return new l(keyword, body);
  }

  @Override
  public String a(com.welrovo.jdbc.postgresql.base.l escape) throws SQLException
  {
    return a((l) escape);
  }
}
