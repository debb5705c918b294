package com.welrovo.jdbc.postgresql.postcore;

import com.welrovo.jdbc.postgresql.base.BaseEscapeTranslator;
import com.welrovo.jdbc.postgresql.base.EscapeClause;

import java.sql.SQLException;

/**
 * The escape translator of a PostgreSQL connection: every escape gets the standard translation.
 */
public class PostcoreEscapeTranslator extends BaseEscapeTranslator
{
  /**
   * Every escape goes through standardTranslation unchanged; this class adds no
   * PostgreSQL-specific forms.
   */
  @Override
  public String translateEscape(EscapeClause escape) throws SQLException
  {
    return standardTranslation(escape);
  }
}
