package com.welrovo.jdbc.informix.base;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * What the engine knows of its server for DatabaseMetaData: product name and version, and the
 * catalog calls, which the engine answers from the server's catalog.
 */
public abstract class BaseDatabaseMetaData
{
  public String productName = "";
  public String productVersion = "";
  /**
   * Both versions stay 0 until an engine sets them.
   */
  public Integer majorVersion = Integer.valueOf (0);
  public Integer minorVersion = Integer.valueOf (0);

  public String getProductName ()
  {
    return productName;
  }

  public String getProductVersion ()
  {
    return productVersion;
  }

  /** The text added after the identifier quote in names, where the engine has one. */
  public String getIdentifierQuote ()
  {
    return "\"";
  }

  public abstract ResultSet getTables (BaseConnection connection, String schemaPattern, String tableNamePattern, String[] types) throws SQLException;

  public abstract ResultSet getColumns (BaseConnection connection, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException;

  public abstract ResultSet getPrimaryKeys (BaseConnection connection, String schema, String table) throws SQLException;

  /** The engine's statement behind a statement of the connection. */
  protected static BaseStatement implStatement (Statement statement)
  {
    // Only the driver's own statements may be passed; any other Statement throws
    // ClassCastException.
    return ((BaseJdbcStatement) statement).impl;
  }
}
