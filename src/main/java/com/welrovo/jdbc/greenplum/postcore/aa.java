package com.welrovo.jdbc.greenplum.postcore;

import com.welrovo.jdbc.greenplum.base.dn;
import com.welrovo.jdbc.greenplum.base.l;

import java.sql.SQLException;

/**
 * The escape translator of a Greenplum connection: every escape gets the standard translation.
 */
public class aa extends dn
{
  @Override
  public String a(l escape) throws SQLException
  {
    return b(escape);
  }
}
