package com.welrovo.jdbc.greenplum.postcore;

import com.welrovo.jdbc.greenplum.base.BaseEscapeTranslator;
import com.welrovo.jdbc.greenplum.base.EscapeClause;

import java.sql.SQLException;

/**
 * The escape translator of a Greenplum connection: every escape gets the standard translation.
 */
public class PostcoreEscapeTranslator extends BaseEscapeTranslator
{
  @Override
  public String translateEscape(EscapeClause escape) throws SQLException
  {
    return standardTranslation(escape);
  }
}
