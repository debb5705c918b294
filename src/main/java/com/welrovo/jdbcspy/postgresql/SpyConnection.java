/*
 * Implements Connection as a logging wrapper around a driver connection. Every method follows one
 * pattern: log the call line, call target, and pass the result through ok; any throwable goes to
 * spyLogger.sqlException. The ok method is where results become spies: statements and result sets
 * are proxied by SpyLogger.spy, while booleans, strings, metadata, savepoints and other objects
 * come back exactly as the driver made them. Arguments such as savepoints, type maps and executors
 * go to target untouched. The two setClientInfo methods are the only ones that reshape the
 * exception, because their signature allows only SQLClientInfoException.
 */
package com.welrovo.jdbcspy.postgresql;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Logs every call on a connection, with its arguments and its result or exception. Statements
 * and result sets it returns are logged the same way.
 */
public class SpyConnection implements Connection
{
  /**
   * The driver connection that every call is forwarded to; it is fixed at construction.
   */
  private final Connection target;
  /**
   * Writes the call and OK lines and turns failures into the exception to throw. Statements and
   * result sets handed out by ok are proxied through this same logger, so they write to the same
   * place.
   */
  private final SpyLogger spyLogger;
  private final int id;
  /**
   * Counter shared by all instances; it is read and bumped only inside the synchronized block in
   * the constructor.
   */
  private static int Id = 0;

  public SpyConnection(Connection target, SpyLogger spyLogger)
  {
    this.target = target;
    this.spyLogger = spyLogger;
    // The lock makes ++Id atomic across threads. Without it, two connections built at once could
    // read the same value and both log as, say, Connection[3].
    synchronized (SpyConnection.class)
    {
      id = ++Id;
    }
  }

  /**
   * Logs a successful call and returns what the caller should get. A null stays null and logs a
   * bare OK; anything else goes through spyLogger.spy and is logged by its toString. Void methods
   * call ok(null) only for the log line. Primitive results arrive boxed, pass through spy
   * unchanged because they are neither statements nor result sets, and unbox on return, so
   * isReadOnly giving true logs OK (true).
   */
  private <T> T ok(T result)
  {
    T spy = result == null ? null : spyLogger.spy(result);
    spyLogger.println(spy == null ? "OK" : "OK (" + spy + ")");
    return spy;
  }

  /**
   * Gives the prefix that every log line of this object starts with, such as Connection[2]. It
   * makes no call on target, so it is never logged itself.
   */
  @Override
  public String toString()
  {
    return "Connection[" + id + "]";
  }

  /**
   * Setters share the shape of the void methods: the argument is shown through SpyLogger.args, the
   * call is forwarded, and ok(null) writes OK only after target has returned. A failing call
   * therefore leaves its call line followed by the SQLException lines instead.
   */
  @Override
  public void setReadOnly(boolean readOnly) throws SQLException
  {
    spyLogger.println("\n" + this + ".setReadOnly(" + SpyLogger.args(new Object[] {readOnly}) + ")");
    try
    {
      target.setReadOnly(readOnly);
      ok(null);
    }
    catch (Throwable e)
    {
      // Throwable is caught so that unchecked exceptions and errors are logged too. sqlException
      // rethrows those itself and returns only a SQLException to throw here.
      throw spyLogger.sqlException(e);
    }
  }

  /**
   * This wrapper keeps no list of the statements it handed out. Whatever happens to them on close
   * happens inside target, and their proxies keep logging any later calls made on them.
   */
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

  /**
   * The timeout goes to target as given; if the driver rejects it, the SQLException is logged and
   * rethrown like any other.
   */
  @Override
  public boolean isValid(int timeout) throws SQLException
  {
    spyLogger.println("\n" + this + ".isValid(" + SpyLogger.args(new Object[] {timeout}) + ")");
    try
    {
      return ok(target.isValid(timeout));
    }
    catch (Throwable e)
    {
      throw spyLogger.sqlException(e);
    }
  }

  /**
   * The executor is logged by its toString and passed on; this wrapper runs nothing on it.
   */
  @Override
  public void abort(java.util.concurrent.Executor executor) throws SQLException
  {
    spyLogger.println("\n" + this + ".abort(" + SpyLogger.args(new Object[] {executor}) + ")");
    try
    {
      target.abort(executor);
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
  public void rollback(java.sql.Savepoint savepoint) throws SQLException
  {
    spyLogger.println("\n" + this + ".rollback(" + SpyLogger.args(new Object[] {savepoint}) + ")");
    try
    {
      target.rollback(savepoint);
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

  /**
   * The statement comes back as a proxy from SpyLogger.spy that implements only
   * java.sql.Statement, so a cast to a driver class fails. Calling unwrap on the proxy reaches the
   * driver's object, because the proxy does not spy unwrap results.
   */
  @Override
  public java.sql.Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException
  {
    spyLogger.println("\n" + this + ".createStatement(" + SpyLogger.args(new Object[] {resultSetType, resultSetConcurrency}) + ")");
    try
    {
      return ok(target.createStatement(resultSetType, resultSetConcurrency));
    }
    catch (Throwable e)
    {
      throw spyLogger.sqlException(e);
    }
  }

  @Override
  public java.sql.Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException
  {
    spyLogger.println("\n" + this + ".createStatement(" + SpyLogger.args(new Object[] {resultSetType, resultSetConcurrency, resultSetHoldability}) + ")");
    try
    {
      return ok(target.createStatement(resultSetType, resultSetConcurrency, resultSetHoldability));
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

  /**
   * Example call line: prepareStatement("select 1", 1) logs Connection[1].prepareStatement(select
   * 1, 1), since args joins the values with commas and adds no quotes.
   */
  @Override
  public java.sql.PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException
  {
    spyLogger.println("\n" + this + ".prepareStatement(" + SpyLogger.args(new Object[] {sql, autoGeneratedKeys}) + ")");
    try
    {
      return ok(target.prepareStatement(sql, autoGeneratedKeys));
    }
    catch (Throwable e)
    {
      throw spyLogger.sqlException(e);
    }
  }

  /**
   * Arrays among the arguments are spelled out by Arrays.deepToString, so columnIndexes {1, 2}
   * appears in the log as [1, 2] instead of an array identity.
   */
  @Override
  public java.sql.PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException
  {
    spyLogger.println("\n" + this + ".prepareStatement(" + SpyLogger.args(new Object[] {sql, columnIndexes}) + ")");
    try
    {
      return ok(target.prepareStatement(sql, columnIndexes));
    }
    catch (Throwable e)
    {
      throw spyLogger.sqlException(e);
    }
  }

  /**
   * Column names are shown the same way, for example [id, name]; a null array shows as null.
   */
  @Override
  public java.sql.PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException
  {
    spyLogger.println("\n" + this + ".prepareStatement(" + SpyLogger.args(new Object[] {sql, columnNames}) + ")");
    try
    {
      return ok(target.prepareStatement(sql, columnNames));
    }
    catch (Throwable e)
    {
      throw spyLogger.sqlException(e);
    }
  }

  @Override
  public java.sql.PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException
  {
    spyLogger.println("\n" + this + ".prepareStatement(" + SpyLogger.args(new Object[] {sql, resultSetType, resultSetConcurrency}) + ")");
    try
    {
      return ok(target.prepareStatement(sql, resultSetType, resultSetConcurrency));
    }
    catch (Throwable e)
    {
      throw spyLogger.sqlException(e);
    }
  }

  /**
   * The SQL text is logged before the driver sees it, so a statement the driver rejects still
   * leaves its text in the log, ahead of the exception lines.
   */
  @Override
  public java.sql.PreparedStatement prepareStatement(String sql) throws SQLException
  {
    spyLogger.println("\n" + this + ".prepareStatement(" + SpyLogger.args(new Object[] {sql}) + ")");
    try
    {
      return ok(target.prepareStatement(sql));
    }
    catch (Throwable e)
    {
      throw spyLogger.sqlException(e);
    }
  }

  @Override
  public java.sql.PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException
  {
    spyLogger.println("\n" + this + ".prepareStatement(" + SpyLogger.args(new Object[] {sql, resultSetType, resultSetConcurrency, resultSetHoldability}) + ")");
    try
    {
      return ok(target.prepareStatement(sql, resultSetType, resultSetConcurrency, resultSetHoldability));
    }
    catch (Throwable e)
    {
      throw spyLogger.sqlException(e);
    }
  }

  /**
   * The result is a CallableStatement. spy tests for that interface before PreparedStatement, so
   * the proxy it returns still satisfies this method's return type.
   */
  @Override
  public java.sql.CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException
  {
    spyLogger.println("\n" + this + ".prepareCall(" + SpyLogger.args(new Object[] {sql, resultSetType, resultSetConcurrency, resultSetHoldability}) + ")");
    try
    {
      return ok(target.prepareCall(sql, resultSetType, resultSetConcurrency, resultSetHoldability));
    }
    catch (Throwable e)
    {
      throw spyLogger.sqlException(e);
    }
  }

  @Override
  public java.sql.CallableStatement prepareCall(String sql) throws SQLException
  {
    spyLogger.println("\n" + this + ".prepareCall(" + SpyLogger.args(new Object[] {sql}) + ")");
    try
    {
      return ok(target.prepareCall(sql));
    }
    catch (Throwable e)
    {
      throw spyLogger.sqlException(e);
    }
  }

  @Override
  public java.sql.CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException
  {
    spyLogger.println("\n" + this + ".prepareCall(" + SpyLogger.args(new Object[] {sql, resultSetType, resultSetConcurrency}) + ")");
    try
    {
      return ok(target.prepareCall(sql, resultSetType, resultSetConcurrency));
    }
    catch (Throwable e)
    {
      throw spyLogger.sqlException(e);
    }
  }

  /**
   * The translated SQL is a String, which spy leaves as it is, so the OK line shows the driver's
   * translation in parentheses; a null result logs a bare OK.
   */
  @Override
  public String nativeSQL(String sql) throws SQLException
  {
    spyLogger.println("\n" + this + ".nativeSQL(" + SpyLogger.args(new Object[] {sql}) + ")");
    try
    {
      return ok(target.nativeSQL(sql));
    }
    catch (Throwable e)
    {
      throw spyLogger.sqlException(e);
    }
  }

  @Override
  public void setAutoCommit(boolean autoCommit) throws SQLException
  {
    spyLogger.println("\n" + this + ".setAutoCommit(" + SpyLogger.args(new Object[] {autoCommit}) + ")");
    try
    {
      target.setAutoCommit(autoCommit);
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

  /**
   * DatabaseMetaData is not among the types spy wraps, so the caller gets the driver's object.
   * Calls on it, including the result sets its methods return, do not appear in the log; only this
   * call and its toString do.
   */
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
  public void setCatalog(String catalog) throws SQLException
  {
    spyLogger.println("\n" + this + ".setCatalog(" + SpyLogger.args(new Object[] {catalog}) + ")");
    try
    {
      target.setCatalog(catalog);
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

  /**
   * The level is logged as its int value, not as a constant name.
   */
  @Override
  public void setTransactionIsolation(int level) throws SQLException
  {
    spyLogger.println("\n" + this + ".setTransactionIsolation(" + SpyLogger.args(new Object[] {level}) + ")");
    try
    {
      target.setTransactionIsolation(level);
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

  /**
   * With no warnings, target gives null, which logs a bare OK; a warning chain is returned as
   * given and logged by its toString.
   */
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

  /**
   * ok returns the very object it received for anything other than a statement or result set, so
   * the caller gets the driver's map object itself.
   */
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
  public void setTypeMap(java.util.Map<String, java.lang.Class<?>> map) throws SQLException
  {
    spyLogger.println("\n" + this + ".setTypeMap(" + SpyLogger.args(new Object[] {map}) + ")");
    try
    {
      target.setTypeMap(map);
      ok(null);
    }
    catch (Throwable e)
    {
      throw spyLogger.sqlException(e);
    }
  }

  @Override
  public void setHoldability(int holdability) throws SQLException
  {
    spyLogger.println("\n" + this + ".setHoldability(" + SpyLogger.args(new Object[] {holdability}) + ")");
    try
    {
      target.setHoldability(holdability);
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

  /**
   * Savepoints are not wrapped, which is what lets rollback and releaseSavepoint hand them
   * straight back to target as its own objects.
   */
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
  public java.sql.Savepoint setSavepoint(String name) throws SQLException
  {
    spyLogger.println("\n" + this + ".setSavepoint(" + SpyLogger.args(new Object[] {name}) + ")");
    try
    {
      return ok(target.setSavepoint(name));
    }
    catch (Throwable e)
    {
      throw spyLogger.sqlException(e);
    }
  }

  @Override
  public void releaseSavepoint(java.sql.Savepoint savepoint) throws SQLException
  {
    spyLogger.println("\n" + this + ".releaseSavepoint(" + SpyLogger.args(new Object[] {savepoint}) + ")");
    try
    {
      target.releaseSavepoint(savepoint);
      ok(null);
    }
    catch (Throwable e)
    {
      throw spyLogger.sqlException(e);
    }
  }

  /**
   * Clob, Blob, NClob and SQLXML objects are returned unwrapped, so only their creation is logged,
   * not what is later done with them.
   */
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

  /**
   * Connection declares only SQLClientInfoException here. After sqlException has logged the
   * failure, a plain SQLException is rebuilt as one with the same message and SQLState, no
   * failed-property map, and the original as its cause; a state of 08003, for example, stays
   * 08003. Unchecked throwables never reach this rebuild, because sqlException rethrows them.
   */
  @Override
  public void setClientInfo(java.util.Properties properties) throws java.sql.SQLClientInfoException
  {
    spyLogger.println("\n" + this + ".setClientInfo(" + SpyLogger.args(new Object[] {properties}) + ")");
    try
    {
      target.setClientInfo(properties);
      ok(null);
    }
    catch (Throwable e)
    {
      SQLException x = spyLogger.sqlException(e);
      throw x instanceof java.sql.SQLClientInfoException ? (java.sql.SQLClientInfoException) x
          : new java.sql.SQLClientInfoException(x.getMessage(), x.getSQLState(), null, x);
    }
  }

  /**
   * Same conversion as the Properties form; a SQLClientInfoException from the driver passes
   * through as the same object.
   */
  @Override
  public void setClientInfo(String name, String value) throws java.sql.SQLClientInfoException
  {
    spyLogger.println("\n" + this + ".setClientInfo(" + SpyLogger.args(new Object[] {name, value}) + ")");
    try
    {
      target.setClientInfo(name, value);
      ok(null);
    }
    catch (Throwable e)
    {
      SQLException x = spyLogger.sqlException(e);
      throw x instanceof java.sql.SQLClientInfoException ? (java.sql.SQLClientInfoException) x
          : new java.sql.SQLClientInfoException(x.getMessage(), x.getSQLState(), null, x);
    }
  }

  /**
   * The returned Properties is the driver's object, and its contents reach the log through
   * Properties.toString.
   */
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
  public String getClientInfo(String name) throws SQLException
  {
    spyLogger.println("\n" + this + ".getClientInfo(" + SpyLogger.args(new Object[] {name}) + ")");
    try
    {
      return ok(target.getClientInfo(name));
    }
    catch (Throwable e)
    {
      throw spyLogger.sqlException(e);
    }
  }

  /**
   * elements is logged spelled out by deepToString, nested arrays included; the returned Array is
   * not wrapped.
   */
  @Override
  public java.sql.Array createArrayOf(String typeName, Object[] elements) throws SQLException
  {
    spyLogger.println("\n" + this + ".createArrayOf(" + SpyLogger.args(new Object[] {typeName, elements}) + ")");
    try
    {
      return ok(target.createArrayOf(typeName, elements));
    }
    catch (Throwable e)
    {
      throw spyLogger.sqlException(e);
    }
  }

  @Override
  public java.sql.Struct createStruct(String typeName, Object[] attributes) throws SQLException
  {
    spyLogger.println("\n" + this + ".createStruct(" + SpyLogger.args(new Object[] {typeName, attributes}) + ")");
    try
    {
      return ok(target.createStruct(typeName, attributes));
    }
    catch (Throwable e)
    {
      throw spyLogger.sqlException(e);
    }
  }

  @Override
  public void setSchema(String schema) throws SQLException
  {
    spyLogger.println("\n" + this + ".setSchema(" + SpyLogger.args(new Object[] {schema}) + ")");
    try
    {
      target.setSchema(schema);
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

  /**
   * milliseconds is logged and passed on as given; its range is left to the driver to check.
   */
  @Override
  public void setNetworkTimeout(java.util.concurrent.Executor executor, int milliseconds) throws SQLException
  {
    spyLogger.println("\n" + this + ".setNetworkTimeout(" + SpyLogger.args(new Object[] {executor, milliseconds}) + ")");
    try
    {
      target.setNetworkTimeout(executor, milliseconds);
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

  /**
   * Unlike unwrap on the proxies made by spy, this result also goes through ok. If the unwrapped
   * object is a statement or result set, it comes back as a new logging proxy; any other object,
   * such as the driver's own connection, comes back as it is.
   */
  @Override
  public <T> T unwrap(java.lang.Class<T> iface) throws SQLException
  {
    spyLogger.println("\n" + this + ".unwrap(" + SpyLogger.args(new Object[] {iface}) + ")");
    try
    {
      return ok(target.unwrap(iface));
    }
    catch (Throwable e)
    {
      throw spyLogger.sqlException(e);
    }
  }

  /**
   * Answered by target alone, so it reports on the driver's connection, not on this wrapper.
   */
  @Override
  public boolean isWrapperFor(java.lang.Class<?> iface) throws SQLException
  {
    spyLogger.println("\n" + this + ".isWrapperFor(" + SpyLogger.args(new Object[] {iface}) + ")");
    try
    {
      return ok(target.isWrapperFor(iface));
    }
    catch (Throwable e)
    {
      throw spyLogger.sqlException(e);
    }
  }
}
