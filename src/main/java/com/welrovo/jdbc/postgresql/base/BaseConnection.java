/*
 * Implements the JDBC Connection contract on top of a handful of abstract hooks, such as
 * connectToServer, executeControl, commitWork, rollbackWork, closeServer, createImplStatement and
 * createMetaData, which a subclass fills in. open builds the exception factory and socket and logs
 * in, and only then clears the closed flag, so every method that calls checkOpen fails until login
 * has succeeded. Statements are all made through newStatement, registered in a list guarded by its
 * own lock, and closed along with the connection. Transaction, savepoint, isolation and schema
 * changes become SQL text handed to executeControl, while read-only, catalog, holdability and
 * client info stay local. Connection options arrive as case-insensitive Properties built by
 * newProperties or parseOptions.
 */
package com.welrovo.jdbc.postgresql.base;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

/**
 * The JDBC connection of a part: the JDBC rules (auto-commit, read-only, closing, statements) are
 * kept here; talking to the server is left to the protocol layer that extends it.
 */
public abstract class BaseConnection implements Connection
{
  /**
   * Set in open; abort closes it and setNetworkTimeout sets its read timeout.
   */
  public BaseSocket socket;
  /**
   * The properties passed to open; getIntProperty, getUserName and getCatalog read them, and names
   * are case-insensitive when they come from newProperties or parseOptions.
   */
  public Properties properties;
  public BaseExceptions exceptions;
  /** The connection handed to users; the same object unless a wrapper is put in front. */
  public Connection jdbcConnection = this;
  protected BaseDriver driver;
  protected String url;
  protected String defaultOptionValue = "5";
  protected boolean autoCommit = true;
  protected boolean readOnly;
  /**
   * Starts true, so checkOpen rejects calls until open has logged in; close and abort set it back.
   */
  protected boolean closed = true;
  /**
   * Only the locally recorded level; setTransactionIsolation updates it after executeControl
   * returns without throwing.
   */
  protected int isolation = Connection.TRANSACTION_READ_COMMITTED;
  protected int holdability = ResultSet.HOLD_CURSORS_OVER_COMMIT;
  protected SQLWarning warnings;
  protected Map<String, Class<?>> typeMap = new HashMap<>();
  /**
   * Every statement created through newStatement; guarded by synchronizing on the list itself, so
   * close can reach them all.
   */
  protected final List<BaseStatement> statements = new ArrayList<>();
  protected BaseDatabaseMetaData metaData;
  /**
   * Counter behind nextStatementId, shared by every caller of it, including unnamed savepoint
   * names.
   */
  private int statementId;
  /**
   * Kept only in memory in a plain Properties, so its names are case-sensitive, unlike the
   * connection properties.
   */
  private final Properties clientInfo = new Properties();

  /**
   * Properties whose names are matched without regard to case.
   */
  public static Properties newProperties()
  {
    // Each key-taking override lowercases String keys with Locale.ROOT before touching the table,
    // so "PortNumber", "portnumber" and "PORTNUMBER" all reach one entry, whatever the default
    // locale.
    return new Properties()
    {
      private static final long serialVersionUID = 1L;

      private Object key(Object k)
      {
        return k instanceof String ? ((String) k).toLowerCase(Locale.ROOT) : k;
      }

      @Override
      public synchronized Object put(Object k, Object v)
      {
        return super.put(key(k), v);
      }

      @Override
      public synchronized Object get(Object k)
      {
        return super.get(key(k));
      }

      @Override
      public synchronized boolean containsKey(Object k)
      {
        return super.containsKey(key(k));
      }

      @Override
      public synchronized Object remove(Object k)
      {
        return super.remove(key(k));
      }

      @Override
      public String getProperty(String k)
      {
        // Looks up the lowered key through super.get and returns only String values; a non-String
        // value comes back as null, and no defaults table is consulted.
        Object v = super.get(key(k));
        return v instanceof String ? (String) v : null;
      }

      @Override
      public String getProperty(String k, String def)
      {
        // Goes through the one-argument form so the lowered lookup and the String check apply here
        // too.
        String v = getProperty(k);
        return v == null ? def : v;
      }
    };
  }

  /**
   * Reads "name=value;name=value" options, bare or in one pair of parentheses, into properties;
   * names are matched without regard to case and a pair without '=' is skipped.
   */
  public static Properties parseOptions(String options)
  {
    Properties props = newProperties();
    if (options == null) return props;
    options = options.trim();
    // Only one pair of outer parentheses is removed: "(User=a;PortNumber=1521)" becomes
    // "User=a;PortNumber=1521"; a string with only one of the two is left as is.
    if (options.startsWith("(") && options.endsWith(")")) options = options.substring(1, options.length() - 1);
    for (String pair : options.split(";"))
    {
      // The first '=' splits the pair, so "Opt=a=b" gives name "Opt" and value "a=b"; eq > 0 also
      // drops pairs that start with '=' and empty segments such as the one after a trailing ';'.
      int eq = pair.indexOf('=');
      if (eq > 0)
      {
        props.setProperty(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
      }
    }
    return props;
  }

  /**
   * Connects to the server named by the properties and logs in.
   */
  public void open(BaseDriver driver, String url, Properties props) throws SQLException
  {
    // Stored first because the steps below read them: the exception factory takes the driver's
    // base name and getIntProperty reads properties.
    this.driver = driver;
    this.url = url;
    this.properties = props;
    exceptions = new BaseExceptions(driver.getBaseName());
    socket = new BaseSocket("com.welrovo.jdbc." + driver.getDriverRootName());
    // The exception factory is tied to this connection before any step that can throw through it.
    exceptions.setConnection(this);
    // Runs before the port is read and before login, so the defaults it sets are in place for
    // connectToServer.
    initDefaultOptions();
    String host = props.getProperty("ServerName", "localhost");
    // A missing or blank PortNumber falls back to getDefaultPort; a non-numeric one fails here
    // with HY024 before any connection is tried.
    int port = getIntProperty("PortNumber", getDefaultPort());
    connectToServer(host, port);
    // Cleared only after connectToServer returns, so a failed login leaves the connection closed;
    // afterConnect runs after it so its own calls pass checkOpen.
    closed = false;
    afterConnect();
  }

  /** Runs once the login is done and the connection is usable. */
  protected void afterConnect() throws SQLException
  {
  }

  public int getIntProperty(String name, int def) throws SQLException
  {
    String v = properties.getProperty(name);
    // Null or whitespace-only values yield def; otherwise blanks are trimmed, so " 1521 " gives
    // 1521.
    if (v == null || v.trim().isEmpty()) return def;
    try
    {
      return Integer.parseInt(v.trim());
    }
    catch (NumberFormatException e)
    {
      // A bad number becomes an SQLException with SQLSTATE HY024 naming the option and its raw
      // value.
      throw exceptions.newExceptionFromMessage("Invalid value for " + name + ": " + v, "HY024", 0, null);
    }
  }

  /** Logs in to the server at host:port. */
  protected abstract void connectToServer(String host, int port) throws SQLException;

  /** Runs a command whose answer is only success or failure (transaction control, SET). */
  protected abstract void executeControl(String sql) throws SQLException;

  /** Ends the session with the server. */
  protected abstract void closeServer() throws SQLException;

  protected abstract BaseStatement createImplStatement(int resultSetType, int resultSetConcurrency)
      throws SQLException;

  protected abstract BaseDatabaseMetaData createMetaData() throws SQLException;

  public abstract int getDefaultPort();

  /** Sets defaultOptionValue, the default of the PrepareThreshold option. */
  protected void initDefaultOptions()
  {
  }

  public boolean supportsCatalogs()
  {
    return false;
  }

  /** The SQL as the server is to receive it. */
  public String normalizeSql(String sql)
  {
    return sql;
  }

  /**
   * Synchronized so concurrent callers never get the same number; the first call returns 1.
   */
  public synchronized int nextStatementId()
  {
    return ++statementId;
  }

  public BaseDriver getDriver()
  {
    return driver;
  }

  public String getURL()
  {
    return url;
  }

  public String getUserName()
  {
    return properties.getProperty("User", "");
  }

  /**
   * Raises SQLSTATE 08003 while closed is true, which includes the time before open finishes.
   */
  protected void checkOpen() throws SQLException
  {
    if (closed)
    {
      throw exceptions.newExceptionFromMessage("Connection is closed.", "08003", 0, null);
    }
  }

  public SQLException notSupported(String what)
  {
    // Returns, not throws, the exception for an unsupported feature, with SQLSTATE HYC00 and the
    // feature name as message argument; callers throw it.
    return exceptions.newExceptionWithTaggedMessage(6003, new String[] {what}, "HYC00", what);
  }

  /**
   * Takes a statement off the open list under the list's lock; package-private, so only classes in
   * this package can call it.
   */
  void removeStatement(BaseStatement st)
  {
    synchronized (statements)
    {
      statements.remove(st);
    }
  }

  private BaseStatement newStatement(int type, int concurrency, int hold) throws SQLException
  {
    checkOpen();
    // Any concurrency other than read-only only adds warning 01S02 to the connection chain; the
    // statement is still created and still receives the requested value.
    if (concurrency != ResultSet.CONCUR_READ_ONLY)
    {
      addWarning(new SQLWarning("Updatable result sets are not supported; the result set is read-only.", "01S02"));
    }
    BaseStatement st = createImplStatement(type, concurrency);
    // TYPE_SCROLL_SENSITIVE is lowered to TYPE_SCROLL_INSENSITIVE; the other types are kept as
    // given.
    st.resultSetType = type == ResultSet.TYPE_SCROLL_SENSITIVE ? ResultSet.TYPE_SCROLL_INSENSITIVE : type;
    st.holdability = hold;
    // Registered under the list's lock so close sees it; close holds the same lock only while
    // copying.
    synchronized (statements)
    {
      statements.add(st);
    }
    return st;
  }

  protected void addWarning(SQLWarning w)
  {
    // The first warning heads the chain and later ones are appended through setNextWarning;
    // clearWarnings drops the whole chain.
    if (warnings == null) warnings = w;
    else warnings.setNextWarning(w);
  }

  @Override
  public Statement createStatement() throws SQLException
  {
    // The shorter forms fall back to forward-only, read-only and the connection's current
    // holdability.
    return createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY, holdability);
  }

  @Override
  public Statement createStatement(int type, int concurrency) throws SQLException
  {
    return createStatement(type, concurrency, holdability);
  }

  @Override
  public Statement createStatement(int type, int concurrency, int hold) throws SQLException
  {
    return newStatement(type, concurrency, hold);
  }

  @Override
  public PreparedStatement prepareStatement(String sql) throws SQLException
  {
    return prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY, holdability);
  }

  @Override
  public PreparedStatement prepareStatement(String sql, int type, int concurrency) throws SQLException
  {
    return prepareStatement(sql, type, concurrency, holdability);
  }

  @Override
  public PreparedStatement prepareStatement(String sql, int type, int concurrency, int hold) throws SQLException
  {
    BaseStatement st = newStatement(type, concurrency, hold);
    // The SQL is handed to the statement unchanged; this class applies normalizeSql only in
    // nativeSQL.
    st.setPreparedSql(sql);
    return st;
  }

  @Override
  public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException
  {
    BaseStatement st = (BaseStatement) prepareStatement(sql);
    // RETURN_GENERATED_KEYS asks for all columns with "*"; NO_GENERATED_KEYS or any other value
    // leaves the statement without a key list.
    if (autoGeneratedKeys == Statement.RETURN_GENERATED_KEYS) st.setGeneratedKeyColumns(new String[] {"*"});
    return st;
  }

  @Override
  public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException
  {
    throw notSupported("prepareStatement(String, int[])");
  }

  @Override
  public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException
  {
    BaseStatement st = (BaseStatement) prepareStatement(sql);
    st.setGeneratedKeyColumns(columnNames);
    return st;
  }

  @Override
  public CallableStatement prepareCall(String sql) throws SQLException
  {
    throw notSupported("prepareCall");
  }

  @Override
  public CallableStatement prepareCall(String sql, int type, int concurrency) throws SQLException
  {
    throw notSupported("prepareCall");
  }

  @Override
  public CallableStatement prepareCall(String sql, int type, int concurrency, int hold) throws SQLException
  {
    throw notSupported("prepareCall");
  }

  @Override
  public String nativeSQL(String sql) throws SQLException
  {
    checkOpen();
    return normalizeSql(sql);
  }

  @Override
  public void setAutoCommit(boolean autoCommit) throws SQLException
  {
    checkOpen();
    // Only the off-to-on switch commits pending work, and it does so before the flag changes, so a
    // failed commit leaves auto-commit off; switching off or repeating the value just stores it.
    if (autoCommit && !this.autoCommit)
    {
      commitWork();
    }
    this.autoCommit = autoCommit;
  }

  @Override
  public boolean getAutoCommit() throws SQLException
  {
    checkOpen();
    return autoCommit;
  }

  /** Ends an open transaction with COMMIT. */
  protected abstract void commitWork() throws SQLException;

  /** Ends an open transaction with ROLLBACK. */
  protected abstract void rollbackWork() throws SQLException;

  @Override
  public void commit() throws SQLException
  {
    checkOpen();
    // Explicit commit and rollback are refused with SQLSTATE 25000 while auto-commit is on.
    if (autoCommit)
    {
      throw exceptions.newExceptionFromMessage("Cannot commit when auto-commit is on.", "25000", 0, null);
    }
    commitWork();
  }

  @Override
  public void rollback() throws SQLException
  {
    checkOpen();
    if (autoCommit)
    {
      throw exceptions.newExceptionFromMessage("Cannot roll back when auto-commit is on.", "25000", 0, null);
    }
    rollbackWork();
  }

  @Override
  public void close() throws SQLException
  {
    // A second close does nothing.
    if (closed) return;
    List<BaseStatement> open;
    synchronized (statements)
    {
      // Closing works on a snapshot taken under the lock, so statement closes run without holding
      // it and changes to the list during the loop don't disturb iteration.
      open = new ArrayList<>(statements);
    }
    for (BaseStatement st : open)
    {
      st.close();
    }
    try
    {
      closeServer();
    }
    finally
    {
      // Set in finally, so a failing closeServer still leaves the connection marked closed while
      // its exception reaches the caller.
      closed = true;
    }
  }

  @Override
  public boolean isClosed() throws SQLException
  {
    return closed;
  }

  @Override
  public DatabaseMetaData getMetaData() throws SQLException
  {
    checkOpen();
    // Created on first request and reused after that.
    if (metaData == null) metaData = createMetaData();
    return metaData;
  }

  @Override
  public void setReadOnly(boolean readOnly) throws SQLException
  {
    checkOpen();
    // Only the flag is stored; nothing is sent to the server here.
    this.readOnly = readOnly;
  }

  @Override
  public boolean isReadOnly() throws SQLException
  {
    checkOpen();
    return readOnly;
  }

  @Override
  public void setCatalog(String catalog) throws SQLException
  {
    // The argument is ignored; the call only checks that the connection is open.
    checkOpen();
  }

  @Override
  public String getCatalog() throws SQLException
  {
    checkOpen();
    // DatabaseName if set, else the user name, else an empty string.
    return properties.getProperty("DatabaseName", getUserName());
  }

  @Override
  public void setTransactionIsolation(int level) throws SQLException
  {
    checkOpen();
    String name;
    switch (level)
    {
      case TRANSACTION_READ_UNCOMMITTED: name = "READ UNCOMMITTED"; break;
      case TRANSACTION_READ_COMMITTED: name = "READ COMMITTED"; break;
      case TRANSACTION_REPEATABLE_READ: name = "REPEATABLE READ"; break;
      case TRANSACTION_SERIALIZABLE: name = "SERIALIZABLE"; break;
      default:
        // TRANSACTION_NONE or any unknown value fails with HY024 and nothing is sent.
        throw exceptions.newExceptionFromMessage("Invalid transaction isolation level " + level, "HY024", 0, null);
    }
    // Sent before the field changes, so a failed SET keeps the previous level;
    // TRANSACTION_SERIALIZABLE, for example, sends "...ISOLATION LEVEL SERIALIZABLE".
    executeControl("SET SESSION CHARACTERISTICS AS TRANSACTION ISOLATION LEVEL " + name);
    isolation = level;
  }

  @Override
  public int getTransactionIsolation() throws SQLException
  {
    checkOpen();
    return isolation;
  }

  @Override
  public SQLWarning getWarnings() throws SQLException
  {
    checkOpen();
    return warnings;
  }

  @Override
  public void clearWarnings() throws SQLException
  {
    // Does not check the connection, so it also works after close.
    warnings = null;
  }

  @Override
  public Map<String, Class<?>> getTypeMap() throws SQLException
  {
    return typeMap;
  }

  @Override
  public void setTypeMap(Map<String, Class<?>> map) throws SQLException
  {
    typeMap = map;
  }

  @Override
  public void setHoldability(int holdability) throws SQLException
  {
    checkOpen();
    // Any int is stored; it becomes the default for statements created afterwards.
    this.holdability = holdability;
  }

  @Override
  public int getHoldability() throws SQLException
  {
    return holdability;
  }

  @Override
  public Savepoint setSavepoint() throws SQLException
  {
    // Unnamed savepoints take the next counter value, e.g. "SP3" when it returns 3, then follow
    // the named path, so getSavepointId throws for them too.
    return setSavepoint("SP" + nextStatementId());
  }

  @Override
  public Savepoint setSavepoint(final String name) throws SQLException
  {
    checkOpen();
    // Checked before beginTransactionIfNeeded, so nothing is started while auto-commit is on.
    if (autoCommit)
    {
      throw exceptions.newExceptionFromMessage("Savepoints need auto-commit off.", "25000", 0, null);
    }
    beginTransactionIfNeeded();
    // The name is quoted, so its case and any special characters reach the server as given.
    executeControl("SAVEPOINT " + quoteIdentifier(name));
    // The returned object holds only the name; rollback and releaseSavepoint use getSavepointName,
    // so any Savepoint that returns a name works with them.
    return new Savepoint()
    {
      @Override
      public int getSavepointId() throws SQLException
      {
        throw notSupported("getSavepointId on a named savepoint");
      }

      @Override
      public String getSavepointName()
      {
        return name;
      }
    };
  }

  /** Starts a transaction when auto-commit is off and none is open. */
  public abstract void beginTransactionIfNeeded() throws SQLException;

  @Override
  public void rollback(Savepoint savepoint) throws SQLException
  {
    checkOpen();
    // Neither this nor releaseSavepoint checks auto-commit; any failure comes from executeControl.
    executeControl("ROLLBACK TO SAVEPOINT " + quoteIdentifier(savepoint.getSavepointName()));
  }

  @Override
  public void releaseSavepoint(Savepoint savepoint) throws SQLException
  {
    checkOpen();
    executeControl("RELEASE SAVEPOINT " + quoteIdentifier(savepoint.getSavepointName()));
  }

  public static String quoteIdentifier(String name)
  {
    // Wraps the name in double quotes and doubles embedded ones: my"sp becomes "my""sp", so the
    // name cannot end the identifier early.
    return '"' + name.replace("\"", "\"\"") + '"';
  }

  @Override
  public Clob createClob() throws SQLException
  {
    throw notSupported("createClob");
  }

  @Override
  public Blob createBlob() throws SQLException
  {
    throw notSupported("createBlob");
  }

  @Override
  public NClob createNClob() throws SQLException
  {
    throw notSupported("createNClob");
  }

  @Override
  public SQLXML createSQLXML() throws SQLException
  {
    throw notSupported("createSQLXML");
  }

  @Override
  public boolean isValid(int timeout) throws SQLException
  {
    // A negative timeout fails with HY024 even on a closed connection; after that check, a closed
    // connection gives false without contacting the server.
    if (timeout < 0)
    {
      throw exceptions.newExceptionFromMessage("Negative timeout", "HY024", 0, null);
    }
    if (closed) return false;
    try
    {
      // An empty command through executeControl is the liveness probe; any SQLException from it
      // means not valid.
      executeControl("");
      return true;
    }
    catch (SQLException e)
    {
      return false;
    }
  }

  @Override
  public void setClientInfo(String name, String value) throws SQLClientInfoException
  {
    clientInfo.setProperty(name, value);
  }

  @Override
  public void setClientInfo(Properties properties) throws SQLClientInfoException
  {
    // Replaces all earlier entries rather than merging.
    clientInfo.clear();
    clientInfo.putAll(properties);
  }

  @Override
  public String getClientInfo(String name) throws SQLException
  {
    return clientInfo.getProperty(name);
  }

  @Override
  public Properties getClientInfo() throws SQLException
  {
    // Returns a copy, so the caller's changes don't reach the stored info.
    return (Properties) clientInfo.clone();
  }

  @Override
  public Array createArrayOf(String typeName, Object[] elements) throws SQLException
  {
    throw notSupported("createArrayOf");
  }

  @Override
  public Struct createStruct(String typeName, Object[] attributes) throws SQLException
  {
    throw notSupported("createStruct");
  }

  @Override
  public void setSchema(String schema) throws SQLException
  {
    checkOpen();
    // The schema is quoted, so "Sales" keeps its case; the search path becomes that single schema.
    executeControl("SET search_path TO " + quoteIdentifier(schema));
  }

  @Override
  public String getSchema() throws SQLException
  {
    checkOpen();
    // Goes through createStatement, so the statement is registered until try-with-resources closes
    // both it and the result; an empty result gives null.
    try (Statement st = createStatement(); ResultSet rs = st.executeQuery("SELECT current_schema()"))
    {
      return rs.next() ? rs.getString(1) : null;
    }
  }

  @Override
  public void abort(Executor executor) throws SQLException
  {
    // Closes the socket directly, without closeServer and without closing registered statements;
    // the executor is not used.
    try
    {
      socket.close();
    }
    catch (java.io.IOException e)
    {
      // already broken
    }
    // Marked closed even when closing the socket threw.
    closed = true;
  }

  @Override
  public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException
  {
    checkOpen();
    try
    {
      // Milliseconds are rounded up to whole seconds: 1500 gives 2, 1 gives 1, 0 gives 0; any
      // failure is translated by the exception factory.
      socket.setReadTimeout((milliseconds + 999) / 1000);
    }
    catch (Exception e)
    {
      throw exceptions.translateException(e);
    }
  }

  @Override
  public int getNetworkTimeout() throws SQLException
  {
    // Read from the QueryTimeout property in seconds and scaled to milliseconds, so 30 gives 30000
    // and a missing value gives 0.
    return getIntProperty("QueryTimeout", 0) * 1000;
  }

  @Override
  public <T> T unwrap(Class<T> iface) throws SQLException
  {
    // Only this object itself can be returned; any type it is not an instance of fails with HY000.
    if (iface.isInstance(this)) return iface.cast(this);
    throw exceptions.newExceptionFromMessage("Not a wrapper for " + iface.getName(), "HY000", 0, null);
  }

  @Override
  public boolean isWrapperFor(Class<?> iface) throws SQLException
  {
    return iface.isInstance(this);
  }
}
