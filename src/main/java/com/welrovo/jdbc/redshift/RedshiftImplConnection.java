/*
 * Redshift connection: creates Redshift statements and metadata, uses port 5439 by default, and
 * reports itself as Redshift, not PostgreSQL. The name type length is read from the catalog once,
 * then cached. SQL is trimmed of trailing semicolons before prepare.
 */
package com.welrovo.jdbc.redshift;

import com.welrovo.jdbc.postgresql.base.BaseDatabaseMetaData;
import com.welrovo.jdbc.postgresql.base.BaseStatement;
import com.welrovo.jdbc.redshift.postcore.PostcoreConnection;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Amazon Redshift Implementaion Connection object
 */
public class RedshiftImplConnection extends PostcoreConnection
{
  protected static final int DEFAULT_PORT = 5439;

  /**
   * Zero means not yet read; getNameTypeLength fills it in on first use.
   */
  private int nameTypeLength;

  @Override
  protected BaseStatement createImplStatement(final int ResultSetType,
      final int ResultSetConcurrency) throws SQLException
  {
    // The result set type and concurrency arguments are not passed on.
    return new RedshiftImplStatement(this);
  }

  @Override
  public int getDefaultPort()
  {
    return DEFAULT_PORT;
  }

  @Override
  protected void initDefaultOptions()
  {
    defaultOptionValue = "32";
  }

  @Override
  public boolean isPostgresServer()
  {
    return false;
  }

  @Override
  protected BaseDatabaseMetaData createMetaData() throws SQLException
  {
    return new RedshiftImplDatabaseMetaData(this);
  }

  public int getNameTypeLength()
  {
    if (nameTypeLength == 0)
    {
      final String query = "SELECT t.typlen FROM pg_catalog.pg_type t, pg_catalog.pg_namespace n " +
          "WHERE t.typnamespace=n.oid AND t.typname='name' AND n.nspname='pg_catalog'";
      // Set before the query runs, so a failed query or an empty result keeps 128.
      nameTypeLength = 128;

      try (Statement stmt = jdbcConnection.createStatement();
          ResultSet rs = stmt.executeQuery(query))
      {
        if (rs.next())
        {
          nameTypeLength = rs.getInt("typlen");
        }
      }
      catch (SQLException ex)
      {
        // keep the default length
      }
    }
    // One less than the stored length, so a typlen of 128 gives 127.
    return nameTypeLength - 1;
  }

  @Override
  public boolean isRedshiftServer()
  {
    return true;
  }

  /**
   * Redshift does not accept trailing semicolon during prepare
   */
  @Override
  public String normalizeSql(final String sql)
  {
    String parsedSql = sql == null ? sql : sql.trim();
    // Loops so that repeated semicolons with spaces between go too, e.g. "SELECT 1 ; ;" becomes
    // "SELECT 1"; null stays null.
    while (parsedSql != null && parsedSql.endsWith(";"))
    {
      parsedSql = parsedSql.substring(0, parsedSql.length() - 1).trim();
    }
    return parsedSql;
  }
}
