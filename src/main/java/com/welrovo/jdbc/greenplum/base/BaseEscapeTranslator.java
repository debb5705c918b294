/*
 * Adapts the PostgreSQL escape translator to Greenplum's EscapeClause. newEscape builds Greenplum
 * clauses, so the inherited translateEscape can cast each clause and pass it to the abstract
 * Greenplum translateEscape that a subclass supplies.
 */
package com.welrovo.jdbc.greenplum.base;

import java.sql.SQLException;

/**
 * Greenplum's escape translator: the PostgreSQL translation, with the clauses handed over as
 * Greenplum escapes.
 */
public abstract class BaseEscapeTranslator extends com.welrovo.jdbc.postgresql.base.BaseEscapeTranslator
{
  public abstract String translateEscape(EscapeClause escape) throws SQLException;

  public String standardTranslation(EscapeClause escape)
  {
    return super.standardTranslation(escape);
  }

  @Override
  protected com.welrovo.jdbc.postgresql.base.EscapeClause newEscape(String keyword, String body)
  {
    return new EscapeClause(keyword, body);
  }

  @Override
  public String translateEscape(com.welrovo.jdbc.postgresql.base.EscapeClause escape) throws SQLException
  {
    return translateEscape((EscapeClause) escape);
  }
}
