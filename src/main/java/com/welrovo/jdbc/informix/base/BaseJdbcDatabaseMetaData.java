/*
 * Answers DatabaseMetaData for a BaseConnection from three sources. Product name and version come
 * from the engine's BaseDatabaseMetaData. Driver name and version come from BaseDriver. A set of
 * fixed answers describes what this driver supports. getTables, getColumns and getPrimaryKeys pass
 * through to the engine together with the connection. All other calls fall back to
 * BaseMetaDataDefaults.
 */
package com.welrovo.jdbc.informix.base;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * DatabaseMetaData of a connection: the server's product and version from the engine, the
 * driver's own facts, and the catalog calls, which the engine answers.
 */
public class BaseJdbcDatabaseMetaData extends BaseMetaDataDefaults
{
  private final BaseConnection connection;
  private final BaseDatabaseMetaData info;

  public BaseJdbcDatabaseMetaData (BaseConnection connection, BaseDatabaseMetaData info)
  {
    this.connection = connection;
    this.info = info;
  }

  @Override public Connection getConnection () throws SQLException { return connection; }
  @Override public String getDatabaseProductName () throws SQLException { return info.getProductName (); }
  @Override public String getDatabaseProductVersion () throws SQLException { return info.getProductVersion (); }
  /**
   * The version fields start at zero in BaseDatabaseMetaData until the engine fills them.
   */
  @Override public int getDatabaseMajorVersion () throws SQLException { return info.majorVersion.intValue (); }
  @Override public int getDatabaseMinorVersion () throws SQLException { return info.minorVersion.intValue (); }
  /**
   * The name comes from the engine connection's class, for example "Foo JDBC driver".
   */
  @Override public String getDriverName () throws SQLException { return BaseDriver.driverNameOf (connection); }
  /**
   * For example "6.0", made from the two BaseDriver constants.
   */
  @Override public String getDriverVersion () throws SQLException { return BaseDriver.MAJOR_VERSION + "." + BaseDriver.MINOR_VERSION; }
  @Override public int getDriverMajorVersion () { return BaseDriver.MAJOR_VERSION; }
  @Override public int getDriverMinorVersion () { return BaseDriver.MINOR_VERSION; }
  @Override public int getJDBCMajorVersion () throws SQLException { return 4; }
  @Override public int getJDBCMinorVersion () throws SQLException { return 2; }
  /**
   * This is the URL that parseURL stored, cut at the first ';', so options and the password never
   * appear here.
   */
  @Override public String getURL () throws SQLException { return connection.getConnectionProperties ().getProperty ("url"); }
  /**
   * Gives an empty string when no user property was given.
   */
  @Override public String getUserName () throws SQLException { return new String (connection.getConnectionProperties ().getUser ()); }
  @Override public String getIdentifierQuoteString () throws SQLException { return info.getIdentifierQuote (); }
  @Override public String getCatalogSeparator () throws SQLException { return ":"; }
  @Override public String getCatalogTerm () throws SQLException { return "database"; }
  @Override public String getSchemaTerm () throws SQLException { return "owner"; }
  @Override public String getProcedureTerm () throws SQLException { return "procedure"; }
  @Override public String getSearchStringEscape () throws SQLException { return "\\"; }
  @Override public boolean supportsTransactions () throws SQLException { return true; }
  /**
   * Every level except TRANSACTION_NONE is reported as supported.
   */
  @Override public int getDefaultTransactionIsolation () throws SQLException { return Connection.TRANSACTION_READ_COMMITTED; }
  @Override public boolean supportsTransactionIsolationLevel (int level) throws SQLException { return level != Connection.TRANSACTION_NONE; }
  /**
   * Only forward-only, read-only result sets are reported, to match BaseJdbcResultSet.
   */
  @Override public boolean supportsResultSetType (int type) throws SQLException { return type == ResultSet.TYPE_FORWARD_ONLY; }
  @Override public boolean supportsResultSetConcurrency (int type, int concurrency) throws SQLException { return type == ResultSet.TYPE_FORWARD_ONLY && concurrency == ResultSet.CONCUR_READ_ONLY; }
  @Override public boolean supportsBatchUpdates () throws SQLException { return true; }
  @Override public boolean supportsGetGeneratedKeys () throws SQLException { return true; }
  @Override public boolean supportsOuterJoins () throws SQLException { return true; }
  @Override public boolean supportsLikeEscapeClause () throws SQLException { return true; }
  @Override public boolean storesLowerCaseIdentifiers () throws SQLException { return true; }
  @Override public boolean storesMixedCaseQuotedIdentifiers () throws SQLException { return true; }
  @Override public boolean isReadOnly () throws SQLException { return connection.isReadOnly (); }
  /**
   * Cursors are reported as closing at commit, and that is the only holdability
   * supportsResultSetHoldability accepts.
   */
  @Override public int getResultSetHoldability () throws SQLException { return ResultSet.CLOSE_CURSORS_AT_COMMIT; }
  @Override public int getSQLStateType () throws SQLException { return sqlStateSQL; }
  @Override public boolean supportsResultSetHoldability (int h) throws SQLException { return h == ResultSet.CLOSE_CURSORS_AT_COMMIT; }

  @Override
  public ResultSet getTables (String catalog, String schemaPattern, String tableNamePattern, String[] types) throws SQLException
  {
    // The catalog argument is dropped; only schema and name patterns reach the engine.
    return info.getTables (connection, schemaPattern, tableNamePattern, types);
  }

  @Override
  public ResultSet getColumns (String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException
  {
    return info.getColumns (connection, schemaPattern, tableNamePattern, columnNamePattern);
  }

  @Override
  public ResultSet getPrimaryKeys (String catalog, String schema, String table) throws SQLException
  {
    return info.getPrimaryKeys (connection, schema, table);
  }

  @Override
  public <T> T unwrap (Class<T> iface) throws SQLException
  {
    if (iface.isInstance (this))
      return iface.cast (this);
    // Any interface this object does not implement is rejected.
    throw new java.sql.SQLFeatureNotSupportedException ("unwrap");
  }

  @Override
  public boolean isWrapperFor (Class<?> iface) throws SQLException
  {
    return iface.isInstance (this);
  }
}
