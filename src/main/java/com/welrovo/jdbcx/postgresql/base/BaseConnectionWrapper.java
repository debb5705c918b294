package com.welrovo.jdbcx.postgresql.base;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * The connection a pooled connection hands out. Calls go to the pooled physical connection;
 * closing the handle gives the physical connection back to its pool instead of closing it.
 */
public class BaseConnectionWrapper implements Connection
{
  private final BasePooledConnection pooledConnection;
  private Connection physical;

  public BaseConnectionWrapper(BasePooledConnection pooledConnection, Connection physical)
  {
    this.pooledConnection = pooledConnection;
    this.physical = physical;
  }

  /** The physical connection; a closed handle refuses every call. */
  private Connection target() throws SQLException
  {
    if (physical == null)
    {
      throw new SQLException("The connection handle is closed.", "08003");
    }
    return physical;
  }

  /** Called by the pooled connection when it hands out a newer handle or closes. */
  void detach()
  {
    physical = null;
  }

  @Override
  public void close() throws SQLException
  {
    if (physical == null) return;
    Connection c = physical;
    physical = null;
    try
    {
      if (!c.getAutoCommit())
      {
        c.rollback();
        c.setAutoCommit(true);
      }
    }
    catch (SQLException e)
    {
      pooledConnection.handleError(e);
      throw e;
    }
    pooledConnection.handleClosed(this);
  }

  @Override
  public boolean isClosed() throws SQLException
  {
    return physical == null || physical.isClosed();
  }

  @Override
  public void abort(java.util.concurrent.Executor executor) throws SQLException
  {
    physical = null;
    pooledConnection.handleError(new SQLException("The connection was aborted.", "08003"));
  }

  @Override
  public <T> T unwrap(Class<T> iface) throws SQLException
  {
    if (iface.isInstance(this)) return iface.cast(this);
    return target().unwrap(iface);
  }

  @Override
  public boolean isWrapperFor(Class<?> iface) throws SQLException
  {
    return iface.isInstance(this) || target().isWrapperFor(iface);
  }

  @Override
  public void setReadOnly(boolean p0) throws SQLException
  {
    target().setReadOnly(p0);
  }

  @Override
  public boolean isReadOnly() throws SQLException
  {
    return target().isReadOnly();
  }

  @Override
  public void commit() throws SQLException
  {
    target().commit();
  }

  @Override
  public boolean isValid(int p0) throws SQLException
  {
    return target().isValid(p0);
  }

  @Override
  public void rollback(java.sql.Savepoint p0) throws SQLException
  {
    target().rollback(p0);
  }

  @Override
  public void rollback() throws SQLException
  {
    target().rollback();
  }

  @Override
  public java.sql.Statement createStatement(int p0, int p1) throws SQLException
  {
    return target().createStatement(p0, p1);
  }

  @Override
  public java.sql.Statement createStatement(int p0, int p1, int p2) throws SQLException
  {
    return target().createStatement(p0, p1, p2);
  }

  @Override
  public java.sql.Statement createStatement() throws SQLException
  {
    return target().createStatement();
  }

  @Override
  public java.sql.PreparedStatement prepareStatement(String p0, int p1) throws SQLException
  {
    return target().prepareStatement(p0, p1);
  }

  @Override
  public java.sql.PreparedStatement prepareStatement(String p0, int[] p1) throws SQLException
  {
    return target().prepareStatement(p0, p1);
  }

  @Override
  public java.sql.PreparedStatement prepareStatement(String p0, String[] p1) throws SQLException
  {
    return target().prepareStatement(p0, p1);
  }

  @Override
  public java.sql.PreparedStatement prepareStatement(String p0, int p1, int p2) throws SQLException
  {
    return target().prepareStatement(p0, p1, p2);
  }

  @Override
  public java.sql.PreparedStatement prepareStatement(String p0) throws SQLException
  {
    return target().prepareStatement(p0);
  }

  @Override
  public java.sql.PreparedStatement prepareStatement(String p0, int p1, int p2, int p3) throws SQLException
  {
    return target().prepareStatement(p0, p1, p2, p3);
  }

  @Override
  public java.sql.CallableStatement prepareCall(String p0, int p1, int p2, int p3) throws SQLException
  {
    return target().prepareCall(p0, p1, p2, p3);
  }

  @Override
  public java.sql.CallableStatement prepareCall(String p0) throws SQLException
  {
    return target().prepareCall(p0);
  }

  @Override
  public java.sql.CallableStatement prepareCall(String p0, int p1, int p2) throws SQLException
  {
    return target().prepareCall(p0, p1, p2);
  }

  @Override
  public String nativeSQL(String p0) throws SQLException
  {
    return target().nativeSQL(p0);
  }

  @Override
  public void setAutoCommit(boolean p0) throws SQLException
  {
    target().setAutoCommit(p0);
  }

  @Override
  public boolean getAutoCommit() throws SQLException
  {
    return target().getAutoCommit();
  }

  @Override
  public java.sql.DatabaseMetaData getMetaData() throws SQLException
  {
    return target().getMetaData();
  }

  @Override
  public void setCatalog(String p0) throws SQLException
  {
    target().setCatalog(p0);
  }

  @Override
  public String getCatalog() throws SQLException
  {
    return target().getCatalog();
  }

  @Override
  public void setTransactionIsolation(int p0) throws SQLException
  {
    target().setTransactionIsolation(p0);
  }

  @Override
  public int getTransactionIsolation() throws SQLException
  {
    return target().getTransactionIsolation();
  }

  @Override
  public java.sql.SQLWarning getWarnings() throws SQLException
  {
    return target().getWarnings();
  }

  @Override
  public void clearWarnings() throws SQLException
  {
    target().clearWarnings();
  }

  @Override
  public java.util.Map<String, java.lang.Class<?>> getTypeMap() throws SQLException
  {
    return target().getTypeMap();
  }

  @Override
  public void setTypeMap(java.util.Map<String, java.lang.Class<?>> p0) throws SQLException
  {
    target().setTypeMap(p0);
  }

  @Override
  public void setHoldability(int p0) throws SQLException
  {
    target().setHoldability(p0);
  }

  @Override
  public int getHoldability() throws SQLException
  {
    return target().getHoldability();
  }

  @Override
  public java.sql.Savepoint setSavepoint() throws SQLException
  {
    return target().setSavepoint();
  }

  @Override
  public java.sql.Savepoint setSavepoint(String p0) throws SQLException
  {
    return target().setSavepoint(p0);
  }

  @Override
  public void releaseSavepoint(java.sql.Savepoint p0) throws SQLException
  {
    target().releaseSavepoint(p0);
  }

  @Override
  public java.sql.Clob createClob() throws SQLException
  {
    return target().createClob();
  }

  @Override
  public java.sql.Blob createBlob() throws SQLException
  {
    return target().createBlob();
  }

  @Override
  public java.sql.NClob createNClob() throws SQLException
  {
    return target().createNClob();
  }

  @Override
  public java.sql.SQLXML createSQLXML() throws SQLException
  {
    return target().createSQLXML();
  }

  @Override
  public void setClientInfo(java.util.Properties p0) throws java.sql.SQLClientInfoException
  {
    try
    {
      target().setClientInfo(p0);
    }
    catch (java.sql.SQLClientInfoException e)
    {
      throw e;
    }
    catch (SQLException e)
    {
      throw new java.sql.SQLClientInfoException(e.getMessage(), e.getSQLState(), null, e);
    }
  }

  @Override
  public void setClientInfo(String p0, String p1) throws java.sql.SQLClientInfoException
  {
    try
    {
      target().setClientInfo(p0, p1);
    }
    catch (java.sql.SQLClientInfoException e)
    {
      throw e;
    }
    catch (SQLException e)
    {
      throw new java.sql.SQLClientInfoException(e.getMessage(), e.getSQLState(), null, e);
    }
  }

  @Override
  public java.util.Properties getClientInfo() throws SQLException
  {
    return target().getClientInfo();
  }

  @Override
  public String getClientInfo(String p0) throws SQLException
  {
    return target().getClientInfo(p0);
  }

  @Override
  public java.sql.Array createArrayOf(String p0, Object[] p1) throws SQLException
  {
    return target().createArrayOf(p0, p1);
  }

  @Override
  public java.sql.Struct createStruct(String p0, Object[] p1) throws SQLException
  {
    return target().createStruct(p0, p1);
  }

  @Override
  public void setSchema(String p0) throws SQLException
  {
    target().setSchema(p0);
  }

  @Override
  public String getSchema() throws SQLException
  {
    return target().getSchema();
  }

  @Override
  public void setNetworkTimeout(java.util.concurrent.Executor p0, int p1) throws SQLException
  {
    target().setNetworkTimeout(p0, p1);
  }

  @Override
  public int getNetworkTimeout() throws SQLException
  {
    return target().getNetworkTimeout();
  }
}
