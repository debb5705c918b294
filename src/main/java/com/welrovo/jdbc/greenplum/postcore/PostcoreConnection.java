package com.welrovo.jdbc.greenplum.postcore;

import com.welrovo.jdbc.greenplum.base.BaseConnection;
import com.welrovo.jdbc.greenplum.base.BaseEscapeTranslator;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A Greenplum connection: the PostgreSQL protocol connection, with the features gated on the
 * Greenplum major version, greenplumMajorVersion. It is read from version() ("Greenplum Database N..."); a plain
 * PostgreSQL server counts as Greenplum 7 from PostgreSQL 12 on (Greenplum 7 is built on
 * PostgreSQL 12), else as Greenplum 6.
 */
public class PostcoreConnection extends com.welrovo.jdbc.postgresql.postcore.PostcoreConnection implements BaseConnection
{
  private static final Pattern GREENPLUM_VERSION = Pattern.compile("Greenplum Database (\\d+)");

  /** Major version of the Greenplum server. */
  protected int greenplumMajorVersion;

  /** True when the server is PostgreSQL or a server that answers as it does. */
  protected boolean answersAsPostgreSQL()
  {
    // False unless overridden; isPostgreSQLItself reports this value.
    return false;
  }

  /** The translator of the JDBC escape clauses in this connection's SQL. */
  public BaseEscapeTranslator greenplumEscapeTranslator() throws SQLException
  {
    // A new translator is made on every call.
    return new PostcoreEscapeTranslator();
  }

  /** Identity and generated columns (Greenplum 7). */
  public boolean supportsIdentityAndGeneratedColumns()
  {
    // False here whatever greenplumMajorVersion holds. Identity and generated column support both
    // follow this value.
    return false;
  }

  /** Column defaults only through pg_get_expr (Greenplum 7). */
  public boolean defaultsOnlyThroughPgGetExpr()
  {
    return false;
  }

  @Override
  protected boolean isPostgreSQLItself()
  {
    return answersAsPostgreSQL();
  }

  @Override
  public boolean supportsIdentityColumns()
  {
    return supportsIdentityAndGeneratedColumns();
  }

  @Override
  public boolean supportsGeneratedColumns()
  {
    return supportsIdentityAndGeneratedColumns();
  }

  @Override
  public boolean usesPgGetExprForDefaults()
  {
    return defaultsOnlyThroughPgGetExpr();
  }

  @Override
  public com.welrovo.jdbc.postgresql.base.BaseEscapeTranslator escapeTranslator() throws SQLException
  {
    return greenplumEscapeTranslator();
  }

  @Override
  protected void afterConnect() throws SQLException
  {
    // The PostgreSQL setup runs before the version checks below.
    super.afterConnect();
    // This fallback stands unless version() names Greenplum. For example, server version 9 gives 6
    // and 12 gives 7.
    greenplumMajorVersion = serverMajorVersion >= 12 ? 7 : 6;
    try (Statement st = createStatement(); ResultSet rs = st.executeQuery("SELECT version()"))
    {
      if (rs.next())
      {
        Matcher m = GREENPLUM_VERSION.matcher(rs.getString(1));
        // Uses find, not matches, since the banner goes on after the number. 'Greenplum Database
        // 6.25' gives 6.
        if (m.find()) greenplumMajorVersion = Integer.parseInt(m.group(1));
      }
    }
  }
}
