package com.welrovo.jdbc.hive.base;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

/**
 * A connection of a welrovo driver over its session (BaseImplConnection). Statements are
 * MetaDataStatement, prepared statements BasePreparedStatement, metadata BaseDatabaseMetaData
 * over one ConnectionInfo. Once closed (session status 1) every call fails with error 6009.
 */
public class BaseConnection implements Connection
{
  public BaseExceptions exceptions;
  public BaseImplConnection session;
  public String driverName;
  public ConnectionProperties properties;
  public boolean legacyMetaData;
  public int executionMode;
  public boolean allowUnrestrictedBatch;
  private ConnectionInfo info;
  private boolean autoCommit = true;
  private boolean readOnly;
  private String catalog;
  private String schema;
  private int transactionIsolation = TRANSACTION_READ_COMMITTED;
  private int holdability;
  private Map<String, Class<?>> typeMap = new HashMap<String, Class<?>>();
  private final Properties clientInfo = new Properties();
  private int networkTimeout;

  public BaseConnection(String driverName, BaseImplConnection session, ConnectionProperties properties)
  {
    this.driverName = driverName;
    this.session = session;
    this.properties = properties;
    this.exceptions = new BaseExceptions(driverName);
    this.legacyMetaData = Boolean.parseBoolean(properties.get("legacyMetaData"));
    this.allowUnrestrictedBatch = Boolean.parseBoolean(properties.get("allowUnrestrictedBatch"));
    this.holdability = session.getDefaultHoldability();
  }

  /**
   * Reads "name=value;name=value" (optionally within parentheses, as spyAttributes are written)
   * into Properties; a pair without '=' is skipped.
   */
  public static Properties stringToProperties(String list)
  {
    Properties props = new Properties();
    String s = list.trim();
    if (s.startsWith("(") && s.endsWith(")")) s = s.substring(1, s.length() - 1);
    for (String pair : s.split(";"))
    {
      int eq = pair.indexOf('=');
      if (eq > 0) props.setProperty(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
    }
    return props;
  }

  void checkOpen() throws SQLException
  {
    if (session == null || session.status == 1) throw exceptions.create(6009);
  }

  /** Parser options for ParsedStatement: 1 = `...` quotes identifiers (as Hive SQL does). */
  public int getParserOptions()
  {
    return 1;
  }

  public boolean isCompatibilityMode()
  {
    return Boolean.parseBoolean(properties.get("compatibilityMode"));
  }

  public boolean canRecover(SQLException e)
  {
    return session != null && session.canRecover(e);
  }

  public void recover(BaseStatement statement) throws SQLException
  {
    session.recover(statement);
  }

  /** driverMajorVersion.driverMinorVersion from the version properties (-1 where not known). */
  public String getDriverVersion()
  {
    return BaseDatabaseMetaData.readVersionProperty("driverMajorVersion", this) + "."
        + BaseDatabaseMetaData.readVersionProperty("driverMinorVersion", this);
  }

  synchronized ConnectionInfo getConnectionInfo()
  {
    if (info == null) info = new ConnectionInfo(this);
    return info;
  }

  public Statement createStatement() throws SQLException
  {
    return createStatement(ResultSet_TYPE_FORWARD_ONLY, ResultSet_CONCUR_READ_ONLY, holdability);
  }

  private static final int ResultSet_TYPE_FORWARD_ONLY = 1003;
  private static final int ResultSet_CONCUR_READ_ONLY = 1007;

  public Statement createStatement(int type, int concurrency) throws SQLException
  {
    return createStatement(type, concurrency, holdability);
  }

  public Statement createStatement(int type, int concurrency, int holdability) throws SQLException
  {
    checkOpen();
    return ObjectFactory.INSTANCE.createStatement(this, type, concurrency, holdability);
  }

  public PreparedStatement prepareStatement(String sql) throws SQLException
  {
    return prepareStatement(sql, ResultSet_TYPE_FORWARD_ONLY, ResultSet_CONCUR_READ_ONLY, holdability);
  }

  public PreparedStatement prepareStatement(String sql, int type, int concurrency) throws SQLException
  {
    return prepareStatement(sql, type, concurrency, holdability);
  }

  public PreparedStatement prepareStatement(String sql, int type, int concurrency, int holdability) throws SQLException
  {
    checkOpen();
    return ObjectFactory.INSTANCE.createPreparedStatement(this, sql, type, concurrency, holdability, false, null, null);
  }

  public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException
  {
    checkOpen();
    return ObjectFactory.INSTANCE.createPreparedStatement(this, sql, ResultSet_TYPE_FORWARD_ONLY, ResultSet_CONCUR_READ_ONLY,
        holdability, autoGeneratedKeys == Statement.RETURN_GENERATED_KEYS, null, null);
  }

  public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException
  {
    checkOpen();
    return ObjectFactory.INSTANCE.createPreparedStatement(this, sql, ResultSet_TYPE_FORWARD_ONLY, ResultSet_CONCUR_READ_ONLY,
        holdability, true, new GeneratedKeyIndexes(columnIndexes), null);
  }

  public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException
  {
    checkOpen();
    return ObjectFactory.INSTANCE.createPreparedStatement(this, sql, ResultSet_TYPE_FORWARD_ONLY, ResultSet_CONCUR_READ_ONLY,
        holdability, true, null, columnNames);
  }

  public CallableStatement prepareCall(String sql) throws SQLException
  {
    throw exceptions.create(6003, new Object[] {"Connection.prepareCall"});
  }

  public CallableStatement prepareCall(String sql, int type, int concurrency) throws SQLException
  {
    return prepareCall(sql);
  }

  public CallableStatement prepareCall(String sql, int type, int concurrency, int holdability) throws SQLException
  {
    return prepareCall(sql);
  }

  public DatabaseMetaData getMetaData() throws SQLException
  {
    checkOpen();
    return new BaseDatabaseMetaData(this, getConnectionInfo());
  }

  public String nativeSQL(String sql) throws SQLException
  {
    checkOpen();
    return sql;
  }

  public void setAutoCommit(boolean autoCommit) throws SQLException
  {
    checkOpen();
    if (autoCommit != this.autoCommit)
    {
      if (autoCommit) session.commit();
      session.setAutoCommit(autoCommit);
      this.autoCommit = autoCommit;
    }
  }

  public boolean getAutoCommit() throws SQLException
  {
    checkOpen();
    return autoCommit;
  }

  public void commit() throws SQLException
  {
    checkOpen();
    session.commit();
  }

  public void rollback() throws SQLException
  {
    checkOpen();
    session.rollback();
  }

  public void close() throws SQLException
  {
    if (session != null && session.status != 1)
    {
      try
      {
        session.close();
      }
      finally
      {
        session.status = 1;
      }
    }
  }

  public boolean isClosed()
  {
    return session == null || session.status == 1;
  }

  public void setReadOnly(boolean readOnly) throws SQLException { checkOpen(); this.readOnly = readOnly; }
  public boolean isReadOnly() throws SQLException { checkOpen(); return readOnly; }
  public void setCatalog(String catalog) throws SQLException { checkOpen(); this.catalog = catalog; }
  public String getCatalog() throws SQLException { checkOpen(); return catalog; }
  public void setSchema(String schema) throws SQLException { checkOpen(); this.schema = schema; }
  public String getSchema() throws SQLException { checkOpen(); return schema; }
  public void setTransactionIsolation(int level) throws SQLException { checkOpen(); transactionIsolation = level; }
  public int getTransactionIsolation() throws SQLException { checkOpen(); return transactionIsolation; }
  public SQLWarning getWarnings() throws SQLException { checkOpen(); return null; }
  public void clearWarnings() throws SQLException { checkOpen(); }
  public Map<String, Class<?>> getTypeMap() throws SQLException { checkOpen(); return typeMap; }
  public void setTypeMap(Map<String, Class<?>> map) throws SQLException { checkOpen(); typeMap = map; }

  public void setHoldability(int holdability) throws SQLException
  {
    checkOpen();
    if (!session.supportsResultSetHoldability(holdability))
    {
      throw exceptions.create(6003, new Object[] {"Connection.setHoldability(" + holdability + ")"});
    }
    this.holdability = holdability;
  }

  public int getHoldability() throws SQLException { checkOpen(); return holdability; }

  public Savepoint setSavepoint() throws SQLException
  {
    throw exceptions.create(6003, new Object[] {"Connection.setSavepoint"});
  }

  public Savepoint setSavepoint(String name) throws SQLException { return setSavepoint(); }
  public void rollback(Savepoint savepoint) throws SQLException { setSavepoint(); }
  public void releaseSavepoint(Savepoint savepoint) throws SQLException { setSavepoint(); }

  public Clob createClob() throws SQLException { checkOpen(); return new BaseClob(new char[0], this, exceptions); }
  public Blob createBlob() throws SQLException { checkOpen(); return new BaseBlob(new byte[0], this, exceptions); }
  public NClob createNClob() throws SQLException { checkOpen(); return new BaseNClob(new char[0], this, exceptions); }
  public SQLXML createSQLXML() throws SQLException { checkOpen(); return new BaseSQLXML(null, exceptions); }

  public Array createArrayOf(String typeName, Object[] elements) throws SQLException
  {
    checkOpen();
    if (!session.supportsArray()) throw exceptions.create(6003, new Object[] {"Connection.createArrayOf"});
    return new BaseArray(typeName, elements, exceptions);
  }

  public Struct createStruct(String typeName, Object[] attributes) throws SQLException
  {
    checkOpen();
    if (!session.supportsStruct()) throw exceptions.create(6003, new Object[] {"Connection.createStruct"});
    return new BaseStruct(typeName, attributes);
  }

  public boolean isValid(int timeout) throws SQLException
  {
    if (timeout < 0) throw exceptions.create(6002, new Object[] {"isValid"});
    return !isClosed();
  }

  public void setClientInfo(String name, String value) throws SQLClientInfoException
  {
    if (value == null) clientInfo.remove(name); else clientInfo.setProperty(name, value);
  }

  public void setClientInfo(Properties props) throws SQLClientInfoException
  {
    clientInfo.clear();
    clientInfo.putAll(props);
  }

  public String getClientInfo(String name) throws SQLException { checkOpen(); return clientInfo.getProperty(name); }
  public Properties getClientInfo() throws SQLException { checkOpen(); return (Properties) clientInfo.clone(); }

  public void abort(Executor executor) throws SQLException
  {
    if (session != null) session.status = 1;
  }

  public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException { checkOpen(); networkTimeout = milliseconds; }
  public int getNetworkTimeout() throws SQLException { checkOpen(); return networkTimeout; }

  public <T> T unwrap(Class<T> iface) throws SQLException
  {
    T result = (T) WrapperSupport.unwrap(iface, this);
    if (result == null) throw new SQLException("Cannot unwrap object to class " + iface.getCanonicalName(), "HY000");
    return result;
  }

  public boolean isWrapperFor(Class<?> iface)
  {
    return WrapperSupport.isWrapperFor(iface, this);
  }
}
