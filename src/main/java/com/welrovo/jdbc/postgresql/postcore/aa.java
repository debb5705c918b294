package com.welrovo.jdbc.postgresql.postcore;

import com.welrovo.jdbc.postgresql.base.dn;
import com.welrovo.jdbc.postgresql.base.l;

import java.sql.SQLException;

/**
 * The escape translator of a PostgreSQL connection: every escape gets the standard translation.
 */
public class aa extends dn
{
  @Override
  public String a(l escape) throws SQLException
  {
    return b(escape);
  }
}
