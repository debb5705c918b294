/*
 * Implements java.sql.Statement over a StatementExecutor that runs SQL on the connection's
 * session. A call such as executeQuery checks that the statement is open and the text is not
 * blank, parses and binds the text in prepareSql, runs it in doExecute, and takes the executor's
 * result in afterExecute. afterExecute sets resultKind, currentResultSet and currentUpdateCount
 * for the getters. The execute, batch and close methods synchronize on lock, and each execution
 * first closes the previous result. A batch is a list of SQL texts: it runs joined into one text
 * where the executor takes array batches or the session allows grouped execution, and otherwise
 * runs statement by statement.
 */
package com.welrovo.jdbc.hive.base;

import com.welrovo.jdbc.hive.util.ObjectList;
import com.welrovo.jdbc.hive.util.logging.DriverLogger;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.ArrayList;

/**
 * A statement of a BaseConnection. Each execution parses the SQL (prepareSql), hands it to the
 * executor, which runs it on the session, and then takes the result (afterExecute): resultKind 2
 * a result set, 3 an update count, 0 neither. state 4 means closed. A batch runs as one array
 * execution where the session supports it, else as one grouped text, else statement by statement.
 */
public class BaseStatement implements Statement
{
  protected BaseConnection connection;
  protected BaseExceptions exceptions;
  /**
   * The monitor of the executing, batch and close methods; here it is the statement itself.
   */
  protected Object lock = this;
  /**
   * 4 means closed; checkOpen and close test it.
   */
  protected int state;
  protected StatementExecutor executor;
  protected int typeCode;
  protected int concurrencyCode;
  protected int jdbcResultSetType = ResultSet.TYPE_FORWARD_ONLY;
  protected int jdbcConcurrency = ResultSet.CONCUR_READ_ONLY;
  protected int holdability;
  /**
   * What the last execution gave: 2 a result set, 3 an update count, 0 neither. getResultSet and
   * getUpdateCount answer from it.
   */
  protected int resultKind;
  protected ColumnList resultDescription;
  protected boolean batchExecuting;
  /**
   * Update counts queued by afterExecute(true) during batch runs; every closeCurrentResults clears
   * it.
   */
  protected ArrayList<Object> pendingResults = new ArrayList<Object>();
  private ObjectList sqlBatch = new ObjectList();
  private ResultSet currentResultSet;
  /**
   * -1 while the current result is not an update count.
   */
  private int currentUpdateCount = -1;
  private boolean executed;
  private int executionType;
  private int maxRows;
  private int maxFieldSize;
  private int queryTimeout;
  private int fetchSize;
  private int fetchDirection = ResultSet.FETCH_FORWARD;
  private boolean poolable;
  private boolean closeOnCompletion;
  private SQLWarning warnings;
  /**
   * The thread inside doExecute, or null between calls; cancel looks at it.
   */
  private Thread callThread;

  public BaseStatement()
  {
  }

  /**
   * Binds the statement to its connection. typeCode: 1 forward only, 2 scroll insensitive,
   * 4 scroll sensitive where the session emulates it, else 3 (insensitive, with a warning).
   * concurrencyCode: 1 read only, 2 updatable where the session supports it, else 1 (warning).
   */
  void initStatement(BaseConnection connection, int resultSetType, int resultSetConcurrency, int resultSetHoldability,
      boolean returnGeneratedKeys) throws SQLException
  {
    this.connection = connection;
    this.exceptions = connection.exceptions;
    this.executor = new StatementExecutor(this);
    this.executor.returnGeneratedKeys = returnGeneratedKeys;
    this.holdability = resultSetHoldability;
    // An unknown type fails with 6002 before anything about concurrency is set. For example,
    // TYPE_SCROLL_SENSITIVE on a session that does not emulate it gives typeCode 3, a 01S02
    // warning and a reported type of TYPE_SCROLL_INSENSITIVE.
    switch (resultSetType)
    {
      case ResultSet.TYPE_FORWARD_ONLY:
        typeCode = 1;
        break;
      case ResultSet.TYPE_SCROLL_INSENSITIVE:
        typeCode = 2;
        break;
      case ResultSet.TYPE_SCROLL_SENSITIVE:
        typeCode = connection.session.emulatesScrollSensitive() ? 4 : 3;
        if (typeCode == 3) addWarning("TYPE_SCROLL_SENSITIVE is given as TYPE_SCROLL_INSENSITIVE");
        break;
      default:
        throw exceptions.create(6002, new Object[] {"resultSetType"});
    }
    // The warning and the code below test the same condition, so a warning is added exactly when
    // CONCUR_UPDATABLE is lowered to read only.
    if (resultSetConcurrency == ResultSet.CONCUR_UPDATABLE && !connection.session.supportsUpdatableResultSets)
    {
      addWarning("CONCUR_UPDATABLE is given as CONCUR_READ_ONLY");
    }
    concurrencyCode = resultSetConcurrency == ResultSet.CONCUR_UPDATABLE && connection.session.supportsUpdatableResultSets ? 2 : 1;
    jdbcResultSetType = typeCode == 1 ? ResultSet.TYPE_FORWARD_ONLY
        : typeCode == 4 ? ResultSet.TYPE_SCROLL_SENSITIVE : ResultSet.TYPE_SCROLL_INSENSITIVE;
    jdbcConcurrency = concurrencyCode == 2 ? ResultSet.CONCUR_UPDATABLE : ResultSet.CONCUR_READ_ONLY;
  }

  private void addWarning(String text)
  {
    SQLWarning w = new SQLWarning(text, "01S02");
    // setNextWarning appends at the end of the chain, so warnings keep the order in which they
    // were added.
    if (warnings == null) warnings = w; else warnings.setNextWarning(w);
  }

  void checkOpen() throws SQLException
  {
    // A statement whose session was marked closed by handleError fails here too; create(6009)
    // gives SQLState HY010.
    if (state == 4 || connection.session == null || connection.session.status == 1)
    {
      throw exceptions.create(6009);
    }
  }

  /** A null or blank SQL text is error 6002. */
  void validateSql(String sql) throws SQLException
  {
    if (sql == null || sql.trim().isEmpty())
    {
      throw exceptions.create(6002, new Object[] {"sql"});
    }
  }

  /** Parses sql and binds it as the statement to execute. */
  void prepareSql(String sql) throws SQLException
  {
    // The executor's analysis, the session's dialect and the connection's parser options all go
    // into the parse. sourceSql keeps the raw text before bindStatement clears the executed flag
    // and binds null parameters.
    ParsedStatement p = new ParsedStatement(sql, executor.analyzeSql(sql), connection.session.sqlDialect,
        connection.getParserOptions(), exceptions);
    executor.sourceSql = sql;
    bindStatement(p, false);
  }

  void bindStatement(ParsedStatement pStatement, boolean isBatch) throws SQLException
  {
    setExecuted(false);
    executor.setParsedStatement(pStatement);
    executor.bindParameters(null);
  }

  void setExecuted(boolean executed)
  {
    this.executed = executed;
  }

  void setExecutionType(int type)
  {
    this.executionType = type;
  }

  /** 1 batch or internal execution, 2 an execution of a prepared statement's own SQL. */
  public int getExecutionType()
  {
    return executionType;
  }

  public void beginCall()
  {
    callThread = Thread.currentThread();
  }

  public void endCall()
  {
    callThread = null;
  }

  void logEnter(DriverLogger log, String method)
  {
    log.enter(getClass().getName(), method);
  }

  void logExit(DriverLogger log, String method, boolean ok)
  {
    log.exit(getClass().getName(), method, ok);
  }

  /** An error that lost the connection (SQLState class 08) closes the session. */
  void handleError(SQLException e)
  {
    // SQLState class 08 is a connection exception. Setting status 1 makes checkOpen fail with 6009
    // for every statement of the connection from then on.
    if (e.getSQLState() != null && e.getSQLState().startsWith("08") && connection.session != null)
    {
      connection.session.status = 1;
    }
  }

  private void closeCurrentResults() throws SQLException
  {
    // Runs before each execution, so an earlier result set is closed and its counts, single or
    // queued, do not show through as the new result.
    if (currentResultSet != null)
    {
      currentResultSet.close();
      currentResultSet = null;
    }
    currentUpdateCount = -1;
    pendingResults.clear();
  }

  /** Runs the bound statement once (with no batch), recovering once where the session can. */
  boolean doExecute() throws SQLException
  {
    beginCall();
    try
    {
      // Batch parameters are cleared so that a single run is not given a batch's parameters.
      closeCurrentResults();
      executor.setBatchParameters(null);
      try
      {
        executor.execute();
      }
      catch (SQLException e)
      {
        // Only one retry is made: recover reconnects, the statement runs again, and a second
        // failure propagates without handleError.
        if (!connection.canRecover(e))
        {
          handleError(e);
          throw e;
        }
        connection.recover(this);
        executor.execute();
      }
      afterExecute(false);
      return resultKind == 2;
    }
    finally
    {
      // callThread is cleared even on failure, so cancel sees no running call afterwards.
      endCall();
    }
  }

  /** Like doExecute; a statement giving no result set is error 6054. */
  ResultSet doExecuteQuery() throws SQLException
  {
    if (!doExecute())
    {
      throw exceptions.create(6054);
    }
    return currentResultSet;
  }

  /** Like doExecute; a statement giving a result set is error 6053. */
  int doExecuteUpdate() throws SQLException
  {
    if (doExecute())
    {
      throw exceptions.create(6053);
    }
    // A statement with no count (-1) reports 0 here.
    return currentUpdateCount < 0 ? 0 : currentUpdateCount;
  }

  void prepareBatchForExecute() throws SQLException
  {
    closeCurrentResults();
  }

  /** Takes the executor's result; within a batch the update count is queued in pendingResults. */
  void afterExecute(boolean isBatch) throws SQLException
  {
    setExecuted(true);
    ResultSet rs = executor.getResultSet();
    if (rs != null)
    {
      resultKind = 2;
      currentResultSet = rs;
    }
    else if (executor.getUpdateCount() >= 0 || executor.getBatchUpdateCounts() != null)
    {
      // Batch counts alone also mean an update-count result, though currentUpdateCount may then be
      // -1.
      resultKind = 3;
      currentUpdateCount = executor.getUpdateCount();
    }
    else
    {
      resultKind = 0;
    }
    if (isBatch)
    {
      // Queued even when a result set was given, so pendingResults has one entry per batch run.
      pendingResults.add(Integer.valueOf(executor.getUpdateCount()));
    }
  }

  void doExecuteBatch() throws SQLException
  {
    prepareBatchForExecute();
    executor.execute();
    afterExecute(true);
  }

  /**
   * The update counts of a grouped execution of count statements: the session's own counts where
   * it gave one per statement, else the total in the first place and SUCCESS_NO_INFO (-2) after.
   */
  int[] getUpdateCounts(int count)
  {
    // Example with count 3: counts [1, 0, 4] from the session are copied as they are, while a
    // total of 5 alone, or counts of another length, gives [5, -2, -2].
    int[] given = executor.getBatchUpdateCounts();
    if (given != null && given.length == count)
    {
      return given.clone();
    }
    int[] counts = new int[count];
    java.util.Arrays.fill(counts, SUCCESS_NO_INFO);
    if (count > 0) counts[0] = executor.getUpdateCount();
    return counts;
  }

  boolean isInBatch()
  {
    return false;
  }

  void resetBatch() throws SQLException
  {
    sqlBatch.clear();
  }

  /** True when a batch can run neither as one array execution nor as one grouped text. */
  protected boolean shouldExecuteSeparately()
  {
    return !executor.supportsArrayBatch() && !connection.session.allowsGroupedExecution();
  }

  protected int[] executeBatchInternal(ObjectList batch) throws SQLException
  {
    return shouldExecuteSeparately() ? executeBatchIndividually() : executeMultiValueBatch();
  }

  /** The batch's statements joined by the separator and run at once. */
  protected int[] executeMultiValueBatch() throws SQLException
  {
    // Example: texts "A" and "B" with separator ";" run as "A;B", replacing the statement bound
    // before; the counts then come from getUpdateCounts.
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < sqlBatch.size(); i++)
    {
      if (i > 0) sb.append(executor.getStatementSeparator());
      sb.append((String) sqlBatch.elementAt(i));
    }
    prepareSql(sb.toString());
    setExecutionType(1);
    doExecuteBatch();
    return getUpdateCounts(sqlBatch.size());
  }

  /** Each statement of the batch run on its own; a failure reports the counts before it. */
  protected int[] executeBatchIndividually() throws SQLException
  {
    int n = sqlBatch.size();
    int[] counts = new int[n];
    for (int i = 0; i < n; i++)
    {
      try
      {
        prepareSql((String) sqlBatch.elementAt(i));
        setExecutionType(1);
        // A text giving a result set counts as a failure (6053) and ends the batch like any other
        // error.
        if (doExecute())
        {
          throw exceptions.create(6053);
        }
        // A run with no count (-1) is reported as SUCCESS_NO_INFO (-2).
        counts[i] = currentUpdateCount < 0 ? SUCCESS_NO_INFO : currentUpdateCount;
      }
      catch (SQLException e)
      {
        // Only the counts before the failing text go with the exception, so a failure at index 2
        // reports the first two.
        throw new BaseBatchUpdateException(e, java.util.Arrays.copyOf(counts, i));
      }
    }
    return counts;
  }

  /** The column description of the current statement's result, asked of the session. */
  void describeResults() throws SQLException
  {
    // The session is asked only while no description is cached.
    if (resultDescription == null)
    {
      resultDescription = connection.session.describeResults(executor);
    }
  }

  public ResultSet executeQuery(String sql) throws SQLException
  {
    synchronized (lock)
    {
      // Each execute form follows the same order: open check, text check, parse and bind, then run
      // as execution type 1.
      checkOpen();
      validateSql(sql);
      prepareSql(sql);
      setExecutionType(1);
      return doExecuteQuery();
    }
  }

  public int executeUpdate(String sql) throws SQLException
  {
    synchronized (lock)
    {
      checkOpen();
      validateSql(sql);
      prepareSql(sql);
      setExecutionType(1);
      return doExecuteUpdate();
    }
  }

  public boolean execute(String sql) throws SQLException
  {
    synchronized (lock)
    {
      checkOpen();
      validateSql(sql);
      prepareSql(sql);
      setExecutionType(1);
      return doExecute();
    }
  }

  public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException
  {
    // The key settings are put on the executor before the lock is taken and before the open check
    // of the delegated call.
    executor.returnGeneratedKeys = autoGeneratedKeys == RETURN_GENERATED_KEYS;
    return executeUpdate(sql);
  }

  public int executeUpdate(String sql, int[] columnIndexes) throws SQLException
  {
    executor.returnGeneratedKeys = true;
    executor.generatedKeyIndexes = new GeneratedKeyIndexes(columnIndexes);
    return executeUpdate(sql);
  }

  public int executeUpdate(String sql, String[] columnNames) throws SQLException
  {
    executor.returnGeneratedKeys = true;
    executor.generatedKeyColumns = columnNames;
    return executeUpdate(sql);
  }

  public boolean execute(String sql, int autoGeneratedKeys) throws SQLException
  {
    executor.returnGeneratedKeys = autoGeneratedKeys == RETURN_GENERATED_KEYS;
    return execute(sql);
  }

  public boolean execute(String sql, int[] columnIndexes) throws SQLException
  {
    executor.returnGeneratedKeys = true;
    executor.generatedKeyIndexes = new GeneratedKeyIndexes(columnIndexes);
    return execute(sql);
  }

  public boolean execute(String sql, String[] columnNames) throws SQLException
  {
    executor.returnGeneratedKeys = true;
    executor.generatedKeyColumns = columnNames;
    return execute(sql);
  }

  public void addBatch(String sql) throws SQLException
  {
    synchronized (lock)
    {
      checkOpen();
      validateSql(sql);
      sqlBatch.append(sql);
    }
  }

  public void clearBatch() throws SQLException
  {
    synchronized (lock)
    {
      checkOpen();
      resetBatch();
    }
  }

  public int[] executeBatch() throws SQLException
  {
    synchronized (lock)
    {
      checkOpen();
      // An empty batch returns an empty array without touching the session.
      if (sqlBatch.size() == 0) return new int[0];
      try
      {
        return executeBatchInternal(sqlBatch);
      }
      finally
      {
        // The batch is cleared even when it fails, so the next executeBatch does not run a failed
        // batch again.
        resetBatch();
      }
    }
  }

  public void close() throws SQLException
  {
    synchronized (lock)
    {
      // A second close returns at once.
      if (state == 4) return;
      try
      {
        closeCurrentResults();
        // The server handle is released only while the session is open; otherwise only local state
        // is dropped.
        if (executor.getServerHandle() != null && connection.session != null && connection.session.status != 1)
        {
          executor.close();
        }
      }
      finally
      {
        // The statement is marked closed even when closing the results or the handle throws.
        state = 4;
      }
    }
  }

  public ResultSet getResultSet() throws SQLException
  {
    checkOpen();
    return resultKind == 2 ? currentResultSet : null;
  }

  public int getUpdateCount() throws SQLException
  {
    checkOpen();
    return resultKind == 3 ? currentUpdateCount : -1;
  }

  public boolean getMoreResults() throws SQLException
  {
    return getMoreResults(CLOSE_CURRENT_RESULT);
  }

  public boolean getMoreResults(int current) throws SQLException
  {
    checkOpen();
    // One execution gives at most one result, so there is never a next one. The answer is always
    // false, and the current result is dropped, closed unless KEEP_CURRENT_RESULT is given.
    if (current != KEEP_CURRENT_RESULT && currentResultSet != null) currentResultSet.close();
    currentResultSet = null;
    currentUpdateCount = -1;
    resultKind = 0;
    return false;
  }

  public ResultSet getGeneratedKeys() throws SQLException
  {
    throw exceptions.create(6003, new Object[] {"Statement.getGeneratedKeys"});
  }

  public Connection getConnection() throws SQLException { checkOpen(); return connection; }
  public int getMaxFieldSize() throws SQLException { checkOpen(); return maxFieldSize; }

  public void setMaxFieldSize(int max) throws SQLException
  {
    checkOpen();
    // A negative limit fails with 6002, while 0, JDBC's no limit, is allowed.
    if (max < 0) throw exceptions.create(6002, new Object[] {"setMaxFieldSize"});
    maxFieldSize = max;
  }

  public int getMaxRows() throws SQLException { checkOpen(); return maxRows; }

  public void setMaxRows(int max) throws SQLException
  {
    checkOpen();
    if (max < 0) throw exceptions.create(6002, new Object[] {"setMaxRows"});
    maxRows = max;
  }

  public void setEscapeProcessing(boolean enable) throws SQLException { checkOpen(); }
  public int getQueryTimeout() throws SQLException { checkOpen(); return queryTimeout; }

  public void setQueryTimeout(int seconds) throws SQLException
  {
    checkOpen();
    if (seconds < 0) throw exceptions.create(6002, new Object[] {"setQueryTimeout"});
    queryTimeout = seconds;
  }

  public void cancel() throws SQLException
  {
    checkOpen();
    // Fails only while a call is running in doExecute; with none running, it does nothing.
    if (callThread != null) throw exceptions.create(6003, new Object[] {"Statement.cancel"});
  }

  public SQLWarning getWarnings() throws SQLException { checkOpen(); return warnings; }
  public void clearWarnings() throws SQLException { checkOpen(); warnings = null; }
  public void setCursorName(String name) throws SQLException { throw exceptions.create(6003, new Object[] {"Statement.setCursorName"}); }
  public void setFetchDirection(int direction) throws SQLException { checkOpen(); fetchDirection = direction; }
  public int getFetchDirection() throws SQLException { checkOpen(); return fetchDirection; }

  public void setFetchSize(int rows) throws SQLException
  {
    checkOpen();
    if (rows < 0) throw exceptions.create(6002, new Object[] {"setFetchSize"});
    fetchSize = rows;
  }

  public int getFetchSize() throws SQLException { checkOpen(); return fetchSize; }
  public int getResultSetConcurrency() throws SQLException { checkOpen(); return jdbcConcurrency; }
  public int getResultSetType() throws SQLException { checkOpen(); return jdbcResultSetType; }
  public int getResultSetHoldability() throws SQLException { checkOpen(); return holdability; }
  /**
   * Has no open check, so it answers after close as JDBC requires.
   */
  public boolean isClosed() { return state == 4; }
  public void setPoolable(boolean poolable) throws SQLException { checkOpen(); this.poolable = poolable; }
  public boolean isPoolable() throws SQLException { checkOpen(); return poolable; }
  public void closeOnCompletion() throws SQLException { checkOpen(); closeOnCompletion = true; }
  public boolean isCloseOnCompletion() throws SQLException { checkOpen(); return closeOnCompletion; }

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
