package com.welrovo.jdbcspy.postgresql;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Logs every call on a connection, with its arguments and its result or exception. Statements
 * and result sets it returns are logged the same way.
 */
public class SpyConnection implements Connection
{
  private final Connection target;
  private final SpyLogger spyLogger;
  private final int id;
  private static int Id = 0;

  public SpyConnection(Connection target, SpyLogger spyLogger)
  {
    this.target = target;
    this.spyLogger = spyLogger;
    synchronized (SpyConnection.class)
    {
      id = ++Id;
    }
  }

  private <T> T ok(T result)
  {
    T spy = result == null ? null : spyLogger.spy(result);
    spyLogger.println(spy == null ? "OK" : "OK (" + spy + ")");
    return spy;
  }

  @Override
  public String toString()
  {
    return "Connection[" + id + "]";
  }

  @Override
  public void setReadOnly(boolean p0) throws SQLException
  {
    spyLogger.println("\n" + this + ".setReadOnly(" + SpyLogger.args(new Object[] {p0}) + ")");
    try
    {
      target.setReadOnly(p0);
      ok(null);
    }
    catch (Throwable e)
    {
      throw spyLogger.sqlException(e);
    }
  }

  @Override
  public void close() throws SQLException
  {
    spyLogger.println("\n" + this + ".close(" + SpyLogger.args(new Object[] {}) + ")");
    try
    {
      target.close();
      ok(null);
    }
    catch (Throwable e)
    {
      throw spyLogger.sqlException(e);
    }
  }

  @Override
  public boolean isReadOnly() throws SQLException
  {
    spyLogger.println("\n" + this + ".isReadOnly(" + SpyLogger.args(new Object[] {}) + ")");
    try
    {
      return ok(target.isReadOnly());
    }
    catch (Throwable e)
    {
      throw spyLogger.sqlException(e);
    }
  }

  @Override
  public void commit() throws SQLException
  {
    spyLogger.println("\n" + this + ".commit(" + SpyLogger.args(new Object[] {}) + ")");
    try
    {
      target.commit();
      ok(null);
    }
    catch (Throwable e)
    {
      throw spyLogger.sqlException(e);
    }
  }

  @Override
  public boolean isValid(int p0) throws SQLException
  {
    spyLogger.println("\n" + this + ".isValid(" + SpyLogger.args(new Object[] {p0}) + ")");
    try
    {
      return ok(target.isValid(p0));
    }
    catch (Throwable e)
    {
      throw spyLogger.sqlException(e);
    }
  }

  @Override
  public void abort(java.util.concurrent.Executor p0) throws SQLException
  {
    spyLogger.println("\n" + this + ".abort(" + SpyLogger.args(new Object[] {p0}) + ")");
    try
    {
      target.abort(p0);
      ok(null);
    }
    catch (Throwable e)
    {
      throw spyLogger.sqlException(e);
    }
  }

  @Override
  public boolean isClosed() throws SQLException
  {
    spyLogger.println("\n" + this + ".isClosed(" + SpyLogger.args(new Object[] {}) + ")");
    try
    {
      return ok(target.isClosed());
    }
    catch (Throwable e)
    {
      throw spyLogger.sqlException(e);
    }
  }

  @Override
  public void rollback(java.sql.Savepoint p0) throws SQLException
  {
    spyLogger.println("\n" + this + ".rollback(" + SpyLogger.args(new Object[] {p0}) + ")");
    try
    {
      target.rollback(p0);
      ok(null);
    }
    catch (Throwable e)
    {
      throw spyLogger.sqlException(e);
    }
  }

  @Override
  public void rollback() throws SQLException
  {
    spyLogger.println("\n" + this + ".rollback(" + SpyLogger.args(new Object[] {}) + ")");
    try
    {
      target.rollback();
      ok(null);
    }
    catch (Throwable e)
    {
      throw spyLogger.sqlException(e);
    }
  }

  @Override
  public java.sql.Statement createStatement(int p0, int p1) throws SQLException
  {
    spyLogger.println("\n" + this + ".createStatement(" + SpyLogger.args(new Object[] {p0, p1}) + ")");
    try
    {
      return ok(target.createStatement(p0, p1));
    }
    catch (Throwable e)
    {
      throw spyLogger.sqlException(e);
    }
  }

  @Override
  public java.sql.Statement createStatement(int p0, int p1, int p2) throws SQLException
  {
    spyLogger.println("\n" + this + ".createStatement(" + SpyLogger.args(new Object[] {p0, p1, p2}) + ")");
    try
    {
      return ok(target.createStatement(p0, p1, p2));
    }
    catch (Throwable e)
    {
      throw spyLogger.sqlException(e);
    }
  }

  @Override
  public java.sql.Statement createStatement() throws SQLException
  {
    spyLogger.println("\n" + this + ".createStatement(" + SpyLogger.args(new Object[] {}) + ")");
    try
    {
      return ok(target.createStatement());
    }
    catch (Throwable e)
    {
      throw spyLogger.sqlException(e);
    }
  }

  @Override
  public java.sql.PreparedStatement prepareStatement(String p0, int p1) throws SQLException
  {
    spyLogger.println("\n" + this + ".prepareStatement(" + SpyLogger.args(new Object[] {p0, p1}) + ")");
    try
    {
      return ok(target.prepareStatement(p0, p1));
    }
    catch (Throwable e)
    {
      throw spyLogger.sqlException(e);
    }
  }

  @Override
  public java.sql.PreparedStatement prepareStatement(String p0, int[] p1) throws SQLException
  {
    spyLogger.println("\n" + this + ".prepareStatement(" + SpyLogger.args(new Object[] {p0, p1}) + ")");
    try
    {
      return ok(target.prepareStatement(p0, p1));
    }
    catch (Throwable e)
    {
      throw spyLogger.sqlException(e);
    }
  }

  @Override
  public java.sql.PreparedStatement prepareStatement(String p0, String[] p1) throws SQLException
  {
    spyLogger.println("\n" + this + ".prepareStatement(" + SpyLogger.args(new Object[] {p0, p1}) + ")");
    try
    {
      return ok(target.prepareStatement(p0, p1));
    }
    catch (Throwable e)
    {
      throw spyLogger.sqlException(e);
    }
  }

  @Override
  public java.sql.PreparedStatement prepareStatement(String p0, int p1, int p2) throws SQLException
  {
    spyLogger.println("\n" + this + ".prepareStatement(" + SpyLogger.args(new Object[] {p0, p1, p2}) + ")");
    try
    {
      return ok(target.prepareStatement(p0, p1, p2));
    }
    catch (Throwable e)
    {
      throw spyLogger.sqlException(e);
    }
  }

  @Override
  public java.sql.PreparedStatement prepareStatement(String p0) throws SQLException
  {
    spyLogger.println("\n" + this + ".prepareStatement(" + SpyLogger.args(new Object[] {p0}) + ")");
    try
    {
      return ok(target.prepareStatement(p0));
    }
    catch (Throwable e)
    {
      throw spyLogger.sqlException(e);
    }
  }

  @Override
  public java.sql.PreparedStatement prepareStatement(String p0, int p1, int p2, int p3) throws SQLException
  {
    spyLogger.println("\n" + this + ".prepareStatement(" + SpyLogger.args(new Object[] {p0, p1, p2, p3}) + ")");
    try
    {
      return ok(target.prepareStatement(p0, p1, p2, p3));
    }
    catch (Throwable e)
    {
      throw spyLogger.sqlException(e);
    }
  }

  @Override
  public java.sql.CallableStatement prepareCall(String p0, int p1, int p2, int p3) throws SQLException
  {
    spyLogger.println("\n" + this + ".prepareCall(" + SpyLogger.args(new Object[] {p0, p1, p2, p3}) + ")");
    try
    {
      return ok(target.prepareCall(p0, p1, p2, p3));
    }
    catch (Throwable e)
    {
      throw spyLogger.sqlException(e);
    }
  }

  @Override
  public java.sql.CallableStatement prepareCall(String p0) throws SQLException
  {
    spyLogger.println("\n" + this + ".prepareCall(" + SpyLogger.args(new Object[] {p0}) + ")");
    try
    {
      return ok(target.prepareCall(p0));
    }
    catch (Throwable e)
    {
      throw spyLogger.sqlException(e);
    }
  }

  @Override
  public java.sql.CallableStatement prepareCall(String p0, int p1, int p2) throws SQLException
  {
    spyLogger.println("\n" + this + ".prepareCall(" + SpyLogger.args(new Object[] {p0, p1, p2}) + ")");
    try
    {
      return ok(target.prepareCall(p0, p1, p2));
    }
    catch (Throwable e)
    {
      throw spyLogger.sqlException(e);
    }
  }

  @Override
  public String nativeSQL(String p0) throws SQLException
  {
    spyLogger.println("\n" + this + ".nativeSQL(" + SpyLogger.args(new Object[] {p0}) + ")");
    try
    {
      return ok(target.nativeSQL(p0));
    }
    catch (Throwable e)
    {
      throw spyLogger.sqlException(e);
    }
  }

  @Override
  public void setAutoCommit(boolean p0) throws SQLException
  {
    spyLogger.println("\n" + this + ".setAutoCommit(" + SpyLogger.args(new Object[] {p0}) + ")");
    try
    {
      target.setAutoCommit(p0);
      ok(null);
    }
    catch (Throwable e)
    {
      throw spyLogger.sqlException(e);
    }
  }

  @Override
  public boolean getAutoCommit() throws SQLException
  {
    spyLogger.println("\n" + this + ".getAutoCommit(" + SpyLogger.args(new Object[] {}) + ")");
    try
    {
      return ok(target.getAutoCommit());
    }
    catch (Throwable e)
    {
      throw spyLogger.sqlException(e);
    }
  }

  @Override
  public java.sql.DatabaseMetaData getMetaData() throws SQLException
  {
    spyLogger.println("\n" + this + ".getMetaData(" + SpyLogger.args(new Object[] {}) + ")");
    try
    {
      return ok(target.getMetaData());
    }
    catch (Throwable e)
    {
      throw spyLogger.sqlException(e);
    }
  }

  @Override
  public void setCatalog(String p0) throws SQLException
  {
    spyLogger.println("\n" + this + ".setCatalog(" + SpyLogger.args(new Object[] {p0}) + ")");
    try
    {
      target.setCatalog(p0);
      ok(null);
    }
    catch (Throwable e)
    {
      throw spyLogger.sqlException(e);
    }
  }

  @Override
  public String getCatalog() throws SQLException
  {
    spyLogger.println("\n" + this + ".getCatalog(" + SpyLogger.args(new Object[] {}) + ")");
    try
    {
      return ok(target.getCatalog());
    }
    catch (Throwable e)
    {
      throw spyLogger.sqlException(e);
    }
  }

  @Override
  public void setTransactionIsolation(int p0) throws SQLException
  {
    spyLogger.println("\n" + this + ".setTransactionIsolation(" + SpyLogger.args(new Object[] {p0}) + ")");
    try
    {
      target.setTransactionIsolation(p0);
      ok(null);
    }
    catch (Throwable e)
    {
      throw spyLogger.sqlException(e);
    }
  }

  @Override
  public int getTransactionIsolation() throws SQLException
  {
    spyLogger.println("\n" + this + ".getTransactionIsolation(" + SpyLogger.args(new Object[] {}) + ")");
    try
    {
      return ok(target.getTransactionIsolation());
    }
    catch (Throwable e)
    {
      throw spyLogger.sqlException(e);
    }
  }

  @Override
  public java.sql.SQLWarning getWarnings() throws SQLException
  {
    spyLogger.println("\n" + this + ".getWarnings(" + SpyLogger.args(new Object[] {}) + ")");
    try
    {
      return ok(target.getWarnings());
    }
    catch (Throwable e)
    {
      throw spyLogger.sqlException(e);
    }
  }

  @Override
  public void clearWarnings() throws SQLException
  {
    spyLogger.println("\n" + this + ".clearWarnings(" + SpyLogger.args(new Object[] {}) + ")");
    try
    {
      target.clearWarnings();
      ok(null);
    }
    catch (Throwable e)
    {
      throw spyLogger.sqlException(e);
    }
  }

  @Override
  public java.util.Map<String, java.lang.Class<?>> getTypeMap() throws SQLException
  {
    spyLogger.println("\n" + this + ".getTypeMap(" + SpyLogger.args(new Object[] {}) + ")");
    try
    {
      return ok(target.getTypeMap());
    }
    catch (Throwable e)
    {
      throw spyLogger.sqlException(e);
    }
  }

  @Override
  public void setTypeMap(java.util.Map<String, java.lang.Class<?>> p0) throws SQLException
  {
    spyLogger.println("\n" + this + ".setTypeMap(" + SpyLogger.args(new Object[] {p0}) + ")");
    try
    {
      target.setTypeMap(p0);
      ok(null);
    }
    catch (Throwable e)
    {
      throw spyLogger.sqlException(e);
    }
  }

  @Override
  public void setHoldability(int p0) throws SQLException
  {
    spyLogger.println("\n" + this + ".setHoldability(" + SpyLogger.args(new Object[] {p0}) + ")");
    try
    {
      target.setHoldability(p0);
      ok(null);
    }
    catch (Throwable e)
    {
      throw spyLogger.sqlException(e);
    }
  }

  @Override
  public int getHoldability() throws SQLException
  {
    spyLogger.println("\n" + this + ".getHoldability(" + SpyLogger.args(new Object[] {}) + ")");
    try
    {
      return ok(target.getHoldability());
    }
    catch (Throwable e)
    {
      throw spyLogger.sqlException(e);
    }
  }

  @Override
  public java.sql.Savepoint setSavepoint() throws SQLException
  {
    spyLogger.println("\n" + this + ".setSavepoint(" + SpyLogger.args(new Object[] {}) + ")");
    try
    {
      return ok(target.setSavepoint());
    }
    catch (Throwable e)
    {
      throw spyLogger.sqlException(e);
    }
  }

  @Override
  public java.sql.Savepoint setSavepoint(String p0) throws SQLException
  {
    spyLogger.println("\n" + this + ".setSavepoint(" + SpyLogger.args(new Object[] {p0}) + ")");
    try
    {
      return ok(target.setSavepoint(p0));
    }
    catch (Throwable e)
    {
      throw spyLogger.sqlException(e);
    }
  }

  @Override
  public void releaseSavepoint(java.sql.Savepoint p0) throws SQLException
  {
    spyLogger.println("\n" + this + ".releaseSavepoint(" + SpyLogger.args(new Object[] {p0}) + ")");
    try
    {
      target.releaseSavepoint(p0);
      ok(null);
    }
    catch (Throwable e)
    {
      throw spyLogger.sqlException(e);
    }
  }

  @Override
  public java.sql.Clob createClob() throws SQLException
  {
    spyLogger.println("\n" + this + ".createClob(" + SpyLogger.args(new Object[] {}) + ")");
    try
    {
      return ok(target.createClob());
    }
    catch (Throwable e)
    {
      throw spyLogger.sqlException(e);
    }
  }

  @Override
  public java.sql.Blob createBlob() throws SQLException
  {
    spyLogger.println("\n" + this + ".createBlob(" + SpyLogger.args(new Object[] {}) + ")");
    try
    {
      return ok(target.createBlob());
    }
    catch (Throwable e)
    {
      throw spyLogger.sqlException(e);
    }
  }

  @Override
  public java.sql.NClob createNClob() throws SQLException
  {
    spyLogger.println("\n" + this + ".createNClob(" + SpyLogger.args(new Object[] {}) + ")");
    try
    {
      return ok(target.createNClob());
    }
    catch (Throwable e)
    {
      throw spyLogger.sqlException(e);
    }
  }

  @Override
  public java.sql.SQLXML createSQLXML() throws SQLException
  {
    spyLogger.println("\n" + this + ".createSQLXML(" + SpyLogger.args(new Object[] {}) + ")");
    try
    {
      return ok(target.createSQLXML());
    }
    catch (Throwable e)
    {
      throw spyLogger.sqlException(e);
    }
  }

  @Override
  public void setClientInfo(java.util.Properties p0) throws java.sql.SQLClientInfoException
  {
    spyLogger.println("\n" + this + ".setClientInfo(" + SpyLogger.args(new Object[] {p0}) + ")");
    try
    {
      target.setClientInfo(p0);
      ok(null);
    }
    catch (Throwable e)
    {
      SQLException x = spyLogger.sqlException(e);
      throw x instanceof java.sql.SQLClientInfoException ? (java.sql.SQLClientInfoException) x
          : new java.sql.SQLClientInfoException(x.getMessage(), x.getSQLState(), null, x);
    }
  }

  @Override
  public void setClientInfo(String p0, String p1) throws java.sql.SQLClientInfoException
  {
    spyLogger.println("\n" + this + ".setClientInfo(" + SpyLogger.args(new Object[] {p0, p1}) + ")");
    try
    {
      target.setClientInfo(p0, p1);
      ok(null);
    }
    catch (Throwable e)
    {
      SQLException x = spyLogger.sqlException(e);
      throw x instanceof java.sql.SQLClientInfoException ? (java.sql.SQLClientInfoException) x
          : new java.sql.SQLClientInfoException(x.getMessage(), x.getSQLState(), null, x);
    }
  }

  @Override
  public java.util.Properties getClientInfo() throws SQLException
  {
    spyLogger.println("\n" + this + ".getClientInfo(" + SpyLogger.args(new Object[] {}) + ")");
    try
    {
      return ok(target.getClientInfo());
    }
    catch (Throwable e)
    {
      throw spyLogger.sqlException(e);
    }
  }

  @Override
  public String getClientInfo(String p0) throws SQLException
  {
    spyLogger.println("\n" + this + ".getClientInfo(" + SpyLogger.args(new Object[] {p0}) + ")");
    try
    {
      return ok(target.getClientInfo(p0));
    }
    catch (Throwable e)
    {
      throw spyLogger.sqlException(e);
    }
  }

  @Override
  public java.sql.Array createArrayOf(String p0, Object[] p1) throws SQLException
  {
    spyLogger.println("\n" + this + ".createArrayOf(" + SpyLogger.args(new Object[] {p0, p1}) + ")");
    try
    {
      return ok(target.createArrayOf(p0, p1));
    }
    catch (Throwable e)
    {
      throw spyLogger.sqlException(e);
    }
  }

  @Override
  public java.sql.Struct createStruct(String p0, Object[] p1) throws SQLException
  {
    spyLogger.println("\n" + this + ".createStruct(" + SpyLogger.args(new Object[] {p0, p1}) + ")");
    try
    {
      return ok(target.createStruct(p0, p1));
    }
    catch (Throwable e)
    {
      throw spyLogger.sqlException(e);
    }
  }

  @Override
  public void setSchema(String p0) throws SQLException
  {
    spyLogger.println("\n" + this + ".setSchema(" + SpyLogger.args(new Object[] {p0}) + ")");
    try
    {
      target.setSchema(p0);
      ok(null);
    }
    catch (Throwable e)
    {
      throw spyLogger.sqlException(e);
    }
  }

  @Override
  public String getSchema() throws SQLException
  {
    spyLogger.println("\n" + this + ".getSchema(" + SpyLogger.args(new Object[] {}) + ")");
    try
    {
      return ok(target.getSchema());
    }
    catch (Throwable e)
    {
      throw spyLogger.sqlException(e);
    }
  }

  @Override
  public void setNetworkTimeout(java.util.concurrent.Executor p0, int p1) throws SQLException
  {
    spyLogger.println("\n" + this + ".setNetworkTimeout(" + SpyLogger.args(new Object[] {p0, p1}) + ")");
    try
    {
      target.setNetworkTimeout(p0, p1);
      ok(null);
    }
    catch (Throwable e)
    {
      throw spyLogger.sqlException(e);
    }
  }

  @Override
  public int getNetworkTimeout() throws SQLException
  {
    spyLogger.println("\n" + this + ".getNetworkTimeout(" + SpyLogger.args(new Object[] {}) + ")");
    try
    {
      return ok(target.getNetworkTimeout());
    }
    catch (Throwable e)
    {
      throw spyLogger.sqlException(e);
    }
  }

  @Override
  public <T> T unwrap(java.lang.Class<T> p0) throws SQLException
  {
    spyLogger.println("\n" + this + ".unwrap(" + SpyLogger.args(new Object[] {p0}) + ")");
    try
    {
      return ok(target.unwrap(p0));
    }
    catch (Throwable e)
    {
      throw spyLogger.sqlException(e);
    }
  }

  @Override
  public boolean isWrapperFor(java.lang.Class<?> p0) throws SQLException
  {
    spyLogger.println("\n" + this + ".isWrapperFor(" + SpyLogger.args(new Object[] {p0}) + ")");
    try
    {
      return ok(target.isWrapperFor(p0));
    }
    catch (Throwable e)
    {
      throw spyLogger.sqlException(e);
    }
  }
}
