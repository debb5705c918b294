/*
 * Runs JDBC statements in two modes, plain and prepared, while the server conversation stays in
 * subclasses. A non-null sql field marks the prepared mode and decides which methods are allowed.
 * Every execution first clears earlier results and then calls an abstract executor. The protocol
 * layer fills the results list through addResult, and firstResult and getMoreResults move through
 * that list with resultIndex and currentResultSet. Batches collect either SQL strings or parameter
 * rows and replay each one through the same execute path.
 */
package com.welrovo.jdbc.postgresql.base;

import com.welrovo.jdbc.postgresql.util.RowList;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.BatchUpdateException;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * A statement, plain or prepared. The JDBC rules live here: results, batches, limits, parameter
 * values. Sending the SQL is left to the protocol layer through {@link #executeDirect} and
 * {@link #executePrepared}, which hand their results to {@link #addResult}.
 */
public abstract class BaseStatement implements PreparedStatement
{
  public final BaseConnection implConnection;
  protected final BaseExceptions exceptions;
  /**
   * Only getResultSetType and setFetchDirection read this, and nothing in this class assigns it
   * after this initializer.
   */
  protected int resultSetType = ResultSet.TYPE_FORWARD_ONLY;
  protected int holdability = ResultSet.HOLD_CURSORS_OVER_COMMIT;
  /**
   * Stored by setMaxRows and setLargeMaxRows, which reject negative values.
   */
  protected int maxRows;
  protected int maxFieldSize;
  protected int fetchSize;
  protected int queryTimeout;
  protected boolean closed;
  protected boolean closeOnCompletion;
  protected boolean poolable;
  protected boolean escapeProcessing = true;
  /**
   * Head of the warning chain; addWarning links later warnings after it, and both clearResults and
   * clearWarnings drop the whole chain.
   */
  protected SQLWarning warnings;

  /** The SQL of a prepared statement, null for a plain one. */
  protected String sql;
  /**
   * For a prepared statement it is parsed once in setPreparedSql and supplies the parameter count;
   * a plain execute replaces it with the parse of the SQL just run.
   */
  protected StatementInfo statementInfo;
  /**
   * Parameter values indexed from 1. They persist across executions until clearParameters, and
   * executeBatch reloads them from each batch row.
   */
  protected BaseParameters params = new BaseParameters();
  /** Whether the statement is prepared on the server under preparedName. */
  protected boolean prepared;
  protected String preparedName;
  /**
   * Holds {"*"} for RETURN_GENERATED_KEYS, the caller's column names, or null. clearResults does
   * not reset it, so a choice stays in force for later executions until a keyed execute method
   * sets it again.
   */
  protected String[] generatedKeyColumns;
  /**
   * Reset to null by clearResults; getGeneratedKeys returns an empty result set while it is null.
   */
  protected BaseResultSet generatedKeys;

  /**
   * The results of the last execution in the order addResult received them, each a ResultSet or an
   * Integer update count.
   */
  protected final List<Object> results = new ArrayList<>();
  /**
   * Index of the current result; getMoreResults stops it at results.size(), where getUpdateCount
   * answers -1.
   */
  protected int resultIndex;
  protected ResultSet currentResultSet;

  protected final List<String> batchSql = new ArrayList<>();
  /**
   * Rows for a prepared batch; clearBatch swaps in a new list rather than emptying this one.
   */
  protected RowList batchRows = new RowList();
  /**
   * Counts from the last executeBatch that finished its loop; when bulkLoad returns true,
   * executeBatch returns this field as it stands.
   */
  protected int[] updateCounts;

  protected BaseStatement(BaseConnection connection)
  {
    this.implConnection = connection;
    // Errors raised by this statement go through the connection's exception factory.
    this.exceptions = connection.exceptions;
  }

  /** Runs SQL with no parameters; it may hold several statements. */
  protected abstract void executeDirect(String sql) throws SQLException;

  /** Runs the prepared SQL with the given parameter values. */
  protected abstract void executePrepared(BaseParameters params) throws SQLException;

  /** Sends a cancel request for the running statement. */
  protected abstract void cancelExecution() throws SQLException;

  /** Releases what the statement holds on the server. */
  protected void releaseServerResources() throws SQLException
  {
  }

  /**
   * Loads the collected batch rows in one operation; false when the part has no such way, and
   * the rows are then sent one by one.
   */
  protected boolean bulkLoad() throws SQLException
  {
    return false;
  }

  /** The SQL as it goes to the server. */
  public String transformSql(String sql)
  {
    // Both the plain execute path and getPreparedSql pass SQL through here before it is sent or
    // numbered.
    return implConnection.normalizeSql(sql);
  }

  /**
   * Marks the statement as prepared. The parse done here gives the parameter count that set,
   * addBatch and execute rely on. Null SQL is rejected with HY009.
   */
  void setPreparedSql(String sql) throws SQLException
  {
    if (sql == null)
    {
      throw error("The SQL statement is null.", "HY009");
    }
    this.sql = sql;
    this.statementInfo = new StatementInfo(sql);
  }

  void setGeneratedKeyColumns(String[] columns)
  {
    generatedKeyColumns = columns;
  }

  /** The prepared SQL with ? markers numbered the server's way. */
  public String getPreparedSql()
  {
    // Parses the transformed text again instead of reusing statementInfo, so the $1, $2 numbering
    // matches the text that actually goes out.
    return new StatementInfo(transformSql(statementInfo.getSql())).getPreparedSql();
  }

  protected SQLException error(String message, String state)
  {
    // Messages built here carry vendor code 0 and no cause.
    return exceptions.newExceptionFromMessage(message, state, 0, null);
  }

  protected void checkOpen() throws SQLException
  {
    // The statement's own state is checked before the connection's, so a closed statement reports
    // that first.
    if (closed) throw error("The statement is closed.", "HY010");
    implConnection.checkOpen();
  }

  protected void checkPrepared() throws SQLException
  {
    checkOpen();
    if (sql == null) throw error("The statement was not prepared.", "HY010");
  }

  /**
   * Closes the current result set and every result set still in the list, then resets position,
   * generated keys and warnings. Warnings from an earlier run are therefore gone once the next
   * execution starts.
   */
  protected void clearResults() throws SQLException
  {
    if (currentResultSet != null) currentResultSet.close();
    for (Object r : results)
    {
      if (r instanceof ResultSet) ((ResultSet) r).close();
    }
    results.clear();
    resultIndex = 0;
    currentResultSet = null;
    generatedKeys = null;
    warnings = null;
  }

  /** Called by the protocol layer for each result: a BaseResultSet or an Integer update count. */
  public void addResult(Object result)
  {
    // The order of calls here is the order that execute and getMoreResults present.
    results.add(result);
  }

  public void addWarning(SQLWarning w)
  {
    if (warnings == null) warnings = w;
    else warnings.setNextWarning(w);
  }

  /**
   * Moves to the first result and answers true only if it is a ResultSet. An empty list or a
   * leading update count gives false, and getUpdateCount then reads index 0.
   */
  private boolean firstResult()
  {
    resultIndex = 0;
    currentResultSet = null;
    if (results.isEmpty()) return false;
    Object r = results.get(0);
    if (r instanceof ResultSet)
    {
      currentResultSet = (ResultSet) r;
      return true;
    }
    return false;
  }

  private void checkPlain() throws SQLException
  {
    // A non-null sql means the statement is prepared; methods that take SQL text are refused on
    // it.
    if (sql != null)
    {
      throw error("This method is not allowed on a prepared statement.", "HY000");
    }
  }

  @Override
  public boolean execute(String sql) throws SQLException
  {
    // Earlier results are closed before the new SQL runs, so old and new results never mix.
    // statementInfo ends up describing this SQL.
    checkOpen();
    checkPlain();
    clearResults();
    statementInfo = new StatementInfo(sql);
    executeDirect(transformSql(sql));
    return firstResult();
  }

  @Override
  public ResultSet executeQuery(String sql) throws SQLException
  {
    // When the first result is an update count, this fails with 02000, but that result stays in
    // the list.
    if (!execute(sql)) throw error("The statement did not return a result set.", "02000");
    return currentResultSet;
  }

  @Override
  public int executeUpdate(String sql) throws SQLException
  {
    if (execute(sql)) throw error("The statement returned a result set.", "07000");
    // getUpdateCount gives -1 when the execution produced no result at all, and Math.max turns
    // that into 0.
    return Math.max(getUpdateCount(), 0);
  }

  @Override
  public long executeLargeUpdate(String sql) throws SQLException
  {
    return executeUpdate(sql);
  }

  @Override
  public boolean execute() throws SQLException
  {
    // Results are cleared before the parameter check, so a failing check still closes the previous
    // results.
    checkPrepared();
    clearResults();
    // Every marker from 1 to the count must hold a value. With three markers and only 1 and 3 set,
    // this fails naming parameter 2 with 07002.
    for (int i = 1; i <= statementInfo.getParameterCount(); i++)
    {
      if (!params.isSet(i)) throw error("No value specified for parameter " + i + ".", "07002");
    }
    executePrepared(params);
    boolean rs = firstResult();
    // The statement closes itself only when no result set came back. With a result set it stays
    // open for the caller to read.
    if (closeOnCompletion && !rs) close();
    return rs;
  }

  @Override
  public ResultSet executeQuery() throws SQLException
  {
    if (!execute()) throw error("The statement did not return a result set.", "02000");
    return currentResultSet;
  }

  @Override
  public int executeUpdate() throws SQLException
  {
    if (execute()) throw error("The statement returned a result set.", "07000");
    return Math.max(getUpdateCount(), 0);
  }

  @Override
  public long executeLargeUpdate() throws SQLException
  {
    return executeUpdate();
  }

  @Override
  public boolean execute(String sql, int autoGeneratedKeys) throws SQLException
  {
    // Any value other than RETURN_GENERATED_KEYS clears the key request.
    generatedKeyColumns = autoGeneratedKeys == RETURN_GENERATED_KEYS ? new String[] {"*"} : null;
    return execute(sql);
  }

  @Override
  public boolean execute(String sql, int[] columnIndexes) throws SQLException
  {
    throw implConnection.notSupported("execute(String, int[])");
  }

  @Override
  public boolean execute(String sql, String[] columnNames) throws SQLException
  {
    generatedKeyColumns = columnNames;
    return execute(sql);
  }

  @Override
  public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException
  {
    generatedKeyColumns = autoGeneratedKeys == RETURN_GENERATED_KEYS ? new String[] {"*"} : null;
    return executeUpdate(sql);
  }

  @Override
  public int executeUpdate(String sql, int[] columnIndexes) throws SQLException
  {
    throw implConnection.notSupported("executeUpdate(String, int[])");
  }

  @Override
  public int executeUpdate(String sql, String[] columnNames) throws SQLException
  {
    generatedKeyColumns = columnNames;
    return executeUpdate(sql);
  }

  @Override
  public ResultSet getGeneratedKeys() throws SQLException
  {
    checkOpen();
    if (generatedKeys == null)
    {
      // A result set with no columns and no rows stands in when no keys were gathered.
      return new BaseResultSet(this, new BaseColumn[0], new ArrayList<>(), exceptions);
    }
    return generatedKeys;
  }

  @Override
  public ResultSet getResultSet() throws SQLException
  {
    checkOpen();
    return currentResultSet;
  }

  @Override
  public int getUpdateCount() throws SQLException
  {
    checkOpen();
    // Answers -1 past the end of the list and also when the current result is a ResultSet.
    if (resultIndex >= results.size()) return -1;
    Object r = results.get(resultIndex);
    return r instanceof Integer ? (Integer) r : -1;
  }

  @Override
  public long getLargeUpdateCount() throws SQLException
  {
    return getUpdateCount();
  }

  @Override
  public boolean getMoreResults() throws SQLException
  {
    return getMoreResults(CLOSE_CURRENT_RESULT);
  }

  @Override
  public boolean getMoreResults(int current) throws SQLException
  {
    checkOpen();
    // Only KEEP_CURRENT_RESULT keeps the current set open; CLOSE_ALL_RESULTS closes just the
    // current one, like CLOSE_CURRENT_RESULT.
    if (currentResultSet != null && current != KEEP_CURRENT_RESULT) currentResultSet.close();
    currentResultSet = null;
    // For results [RS, 5, RS], the first call lands on 5 and returns false with update count 5.
    // The second returns true on the last set, and the third reaches the end, returning false with
    // count -1.
    if (resultIndex < results.size()) resultIndex++;
    if (resultIndex < results.size() && results.get(resultIndex) instanceof ResultSet)
    {
      currentResultSet = (ResultSet) results.get(resultIndex);
      return true;
    }
    return false;
  }

  @Override
  public void addBatch(String sql) throws SQLException
  {
    checkOpen();
    checkPlain();
    batchSql.add(sql);
  }

  @Override
  public void addBatch() throws SQLException
  {
    checkPrepared();
    // Records a snapshot of the current values, as wide as the parameter count. params itself is
    // left unchanged, so the next row can reuse values that are not set again.
    batchRows.add(params.toRow(statementInfo.getParameterCount()));
  }

  @Override
  public void clearBatch() throws SQLException
  {
    batchSql.clear();
    batchRows = new RowList();
  }

  @Override
  public int[] executeBatch() throws SQLException
  {
    checkOpen();
    // A plain statement counts batch strings and a prepared one counts rows.
    int size = sql == null ? batchSql.size() : batchRows.size();
    int[] counts = new int[size];
    try
    {
      // bulkLoad is tried only for a non-empty prepared batch; when it returns true, the per-entry
      // loop is skipped.
      if (sql != null && size > 0 && bulkLoad())
      {
        return updateCounts;
      }
      for (int i = 0; i < size; i++)
      {
        try
        {
          // Each entry goes through the normal execute path, so each one clears the results of the
          // entry before it.
          if (sql == null)
          {
            execute(batchSql.get(i));
          }
          else
          {
            params.fromRow(batchRows.get(i));
            execute();
          }
          // An entry that produces a result set fails the whole batch with 07000.
          if (currentResultSet != null)
          {
            throw error("A batch statement returned a result set.", "07000");
          }
          counts[i] = Math.max(getUpdateCount(), SUCCESS_NO_INFO);
        }
        catch (SQLException e)
        {
          // Keeps only the counts of entries that finished. A failure at the third entry (i = 2)
          // reports two counts, and later entries never run.
          int[] done = java.util.Arrays.copyOf(counts, i);
          BatchUpdateException be = new BatchUpdateException(e.getMessage(), e.getSQLState(), e.getErrorCode(), done, e);
          throw be;
        }
      }
      // Stored only once every entry has run.
      updateCounts = counts;
      return counts;
    }
    finally
    {
      // The batch is emptied on success and on failure alike, so a failed batch cannot be rerun by
      // calling executeBatch again.
      clearBatch();
    }
  }

  @Override
  public long[] executeLargeBatch() throws SQLException
  {
    int[] c = executeBatch();
    long[] l = new long[c.length];
    for (int i = 0; i < c.length; i++) l[i] = c[i];
    return l;
  }

  @Override
  public void close() throws SQLException
  {
    // A second close does nothing.
    if (closed) return;
    try
    {
      clearResults();
      // Server-side release is skipped when the connection is already closed.
      if (!implConnection.isClosed()) releaseServerResources();
    }
    finally
    {
      // The statement is marked closed and removed from the connection even when clearing or
      // releasing throws; that exception still reaches the caller.
      closed = true;
      implConnection.removeStatement(this);
    }
  }

  @Override
  public boolean isClosed() throws SQLException
  {
    return closed;
  }

  @Override
  public void cancel() throws SQLException
  {
    checkOpen();
    cancelExecution();
  }

  @Override
  public int getMaxFieldSize() throws SQLException
  {
    return maxFieldSize;
  }

  @Override
  public void setMaxFieldSize(int max) throws SQLException
  {
    if (max < 0) throw error("Invalid max field size " + max, "HY024");
    maxFieldSize = max;
  }

  @Override
  public int getMaxRows() throws SQLException
  {
    return maxRows;
  }

  @Override
  public void setMaxRows(int max) throws SQLException
  {
    checkOpen();
    if (max < 0) throw error("Invalid max rows " + max, "HY024");
    maxRows = max;
  }

  @Override
  public long getLargeMaxRows() throws SQLException
  {
    return maxRows;
  }

  @Override
  public void setLargeMaxRows(long max) throws SQLException
  {
    // Values above the int range are clamped, so 5000000000 becomes Integer.MAX_VALUE. Negative
    // values pass through, and setMaxRows rejects them.
    setMaxRows((int) Math.min(max, Integer.MAX_VALUE));
  }

  @Override
  public void setEscapeProcessing(boolean enable) throws SQLException
  {
    checkOpen();
    escapeProcessing = enable;
  }

  @Override
  public int getQueryTimeout() throws SQLException
  {
    return queryTimeout;
  }

  @Override
  public void setQueryTimeout(int seconds) throws SQLException
  {
    if (seconds < 0) throw error("Invalid query timeout " + seconds, "HY024");
    queryTimeout = seconds;
  }

  @Override
  public SQLWarning getWarnings() throws SQLException
  {
    return warnings;
  }

  @Override
  public void clearWarnings() throws SQLException
  {
    warnings = null;
  }

  @Override
  public void setCursorName(String name) throws SQLException
  {
    throw implConnection.notSupported("setCursorName");
  }

  @Override
  public void setFetchDirection(int direction) throws SQLException
  {
    // The direction is checked but not stored; getFetchDirection always answers FETCH_FORWARD.
    if (direction != ResultSet.FETCH_FORWARD && resultSetType == ResultSet.TYPE_FORWARD_ONLY)
    {
      throw error("Only FETCH_FORWARD is allowed on a forward only statement.", "HY106");
    }
  }

  @Override
  public int getFetchDirection() throws SQLException
  {
    return ResultSet.FETCH_FORWARD;
  }

  @Override
  public void setFetchSize(int rows) throws SQLException
  {
    if (rows < 0) throw error("Invalid fetch size " + rows, "HY024");
    fetchSize = rows;
  }

  @Override
  public int getFetchSize() throws SQLException
  {
    return fetchSize;
  }

  @Override
  public int getResultSetConcurrency() throws SQLException
  {
    return ResultSet.CONCUR_READ_ONLY;
  }

  @Override
  public int getResultSetType() throws SQLException
  {
    return resultSetType;
  }

  @Override
  public int getResultSetHoldability() throws SQLException
  {
    return holdability;
  }

  @Override
  public Connection getConnection() throws SQLException
  {
    // Hands out the JDBC-facing connection rather than the BaseConnection.
    return implConnection.jdbcConnection;
  }

  @Override
  public void setPoolable(boolean poolable) throws SQLException
  {
    this.poolable = poolable;
  }

  @Override
  public boolean isPoolable() throws SQLException
  {
    return poolable;
  }

  @Override
  public void closeOnCompletion() throws SQLException
  {
    closeOnCompletion = true;
  }

  @Override
  public boolean isCloseOnCompletion() throws SQLException
  {
    return closeOnCompletion;
  }

  @Override
  public <T> T unwrap(Class<T> iface) throws SQLException
  {
    // There is no delegate, so unwrapping succeeds only to a type this object already is.
    if (iface.isInstance(this)) return iface.cast(this);
    throw error("Not a wrapper for " + iface.getName(), "HY000");
  }

  @Override
  public boolean isWrapperFor(Class<?> iface) throws SQLException
  {
    return iface.isInstance(this);
  }

  // Parameters of a prepared statement.

  protected void set(int index, Object value, int sqlType) throws SQLException
  {
    // Index must lie within 1 to the parameter count; with two markers, index 3 fails with 07009.
    // A null value is recorded as Types.NULL whatever type was passed, so setNull and setString(i,
    // null) store the same thing.
    checkPrepared();
    if (index < 1 || index > statementInfo.getParameterCount())
    {
      throw error("Parameter index " + index + " is out of range 1.." + statementInfo.getParameterCount() + ".", "07009");
    }
    params.set(index, value, value == null ? Types.NULL : sqlType);
  }

  @Override
  public void clearParameters() throws SQLException
  {
    checkPrepared();
    params.clear();
  }

  @Override
  public ParameterMetaData getParameterMetaData() throws SQLException
  {
    throw implConnection.notSupported("getParameterMetaData");
  }

  @Override
  public ResultSetMetaData getMetaData() throws SQLException
  {
    checkPrepared();
    // Describes the current result set, or null before any execution has produced one.
    return currentResultSet == null ? null : currentResultSet.getMetaData();
  }

  @Override
  public void setNull(int i, int sqlType) throws SQLException
  {
    set(i, null, sqlType);
  }

  @Override
  public void setNull(int i, int sqlType, String typeName) throws SQLException
  {
    set(i, null, sqlType);
  }

  @Override
  public void setBoolean(int i, boolean x) throws SQLException
  {
    set(i, x, Types.BOOLEAN);
  }

  /**
   * A byte is widened and typed SMALLINT, the same as a short.
   */
  @Override
  public void setByte(int i, byte x) throws SQLException
  {
    set(i, (int) x, Types.SMALLINT);
  }

  @Override
  public void setShort(int i, short x) throws SQLException
  {
    set(i, (int) x, Types.SMALLINT);
  }

  @Override
  public void setInt(int i, int x) throws SQLException
  {
    set(i, x, Types.INTEGER);
  }

  @Override
  public void setLong(int i, long x) throws SQLException
  {
    set(i, x, Types.BIGINT);
  }

  @Override
  public void setFloat(int i, float x) throws SQLException
  {
    set(i, x, Types.REAL);
  }

  @Override
  public void setDouble(int i, double x) throws SQLException
  {
    set(i, x, Types.DOUBLE);
  }

  @Override
  public void setBigDecimal(int i, BigDecimal x) throws SQLException
  {
    set(i, x, Types.NUMERIC);
  }

  @Override
  public void setString(int i, String x) throws SQLException
  {
    set(i, x, Types.VARCHAR);
  }

  @Override
  public void setNString(int i, String x) throws SQLException
  {
    set(i, x, Types.VARCHAR);
  }

  @Override
  public void setBytes(int i, byte[] x) throws SQLException
  {
    set(i, x, Types.VARBINARY);
  }

  @Override
  public void setDate(int i, Date x) throws SQLException
  {
    set(i, x, Types.DATE);
  }

  @Override
  public void setTime(int i, Time x) throws SQLException
  {
    set(i, x, Types.TIME);
  }

  @Override
  public void setTimestamp(int i, Timestamp x) throws SQLException
  {
    set(i, x, Types.TIMESTAMP);
  }

  @Override
  public void setDate(int i, Date x, Calendar cal) throws SQLException
  {
    // The calendar is ignored for dates and times.
    setDate(i, x);
  }

  @Override
  public void setTime(int i, Time x, Calendar cal) throws SQLException
  {
    setTime(i, x);
  }

  @Override
  public void setTimestamp(int i, Timestamp x, Calendar cal) throws SQLException
  {
    // A null value or calendar falls back to the plain setter. Otherwise the instant is expressed
    // in the calendar's zone as ISO text typed TIMESTAMP_WITH_TIMEZONE, so 12:00 UTC with a +02:00
    // calendar becomes text ending in 14:00+02:00.
    if (x == null || cal == null)
    {
      setTimestamp(i, x);
      return;
    }
    set(i, OffsetDateTime.ofInstant(x.toInstant(), cal.getTimeZone().toZoneId()).toString(), Types.TIMESTAMP_WITH_TIMEZONE);
  }

  @Override
  public void setURL(int i, URL x) throws SQLException
  {
    set(i, x == null ? null : x.toString(), Types.VARCHAR);
  }

  @Override
  public void setObject(int i, Object x) throws SQLException
  {
    // java.time values go as ISO text typed VARCHAR, a Character as CHAR text, and Byte or Short
    // widened to int. Anything else is stored as is with type OTHER, which set turns into NULL for
    // a null value.
    if (x instanceof LocalDate || x instanceof LocalDateTime || x instanceof LocalTime
        || x instanceof OffsetDateTime)
    {
      set(i, x.toString(), Types.VARCHAR);
    }
    else if (x instanceof Character)
    {
      set(i, x.toString(), Types.CHAR);
    }
    else if (x instanceof Byte || x instanceof Short)
    {
      set(i, ((Number) x).intValue(), Types.SMALLINT);
    }
    else
    {
      set(i, x, Types.OTHER);
    }
  }

  @Override
  public void setObject(int i, Object x, int targetSqlType) throws SQLException
  {
    if (x == null)
    {
      // A null goes to setNull; set then records Types.NULL, not the target type.
      setNull(i, targetSqlType);
      return;
    }
    // setObject converts the value first, and only its recorded type is then replaced. A LocalDate
    // given with Types.DATE therefore stays ISO text but is typed DATE.
    setObject(i, x);
    params.set(i, params.get(i), targetSqlType);
  }

  @Override
  public void setObject(int i, Object x, int targetSqlType, int scale) throws SQLException
  {
    if (x instanceof BigDecimal)
    {
      // Only BigDecimal uses the scale, rounding half up: 2.345 with scale 2 becomes 2.35.
      x = ((BigDecimal) x).setScale(scale, java.math.RoundingMode.HALF_UP);
    }
    setObject(i, x, targetSqlType);
  }

  /**
   * A negative length reads to the end of the stream. Otherwise each read asks for no more than
   * what remains, so with length 5000 it reads at most 4096 and then at most 904. The loop stops
   * early when read returns -1 or 0.
   */
  private static String read(Reader r, long length) throws SQLException
  {
    try
    {
      StringBuilder sb = new StringBuilder();
      char[] buf = new char[4096];
      int n;
      while ((length < 0 || sb.length() < length)
          && (n = r.read(buf, 0, (int) Math.min(buf.length, length < 0 ? buf.length : length - sb.length()))) > 0)
      {
        sb.append(buf, 0, n);
      }
      return sb.toString();
    }
    catch (IOException e)
    {
      throw new SQLException("Cannot read the parameter value: " + e.getMessage(), "HY000", e);
    }
  }

  private static byte[] read(InputStream in, long length) throws SQLException
  {
    try
    {
      // A negative length reads everything; otherwise readNBytes may return fewer bytes if the
      // stream ends first.
      return length < 0 ? in.readAllBytes() : in.readNBytes((int) length);
    }
    catch (IOException e)
    {
      throw new SQLException("Cannot read the parameter value: " + e.getMessage(), "HY000", e);
    }
  }

  @Override
  public void setAsciiStream(int i, InputStream x, int length) throws SQLException
  {
    // The int length is widened to long; a negative value still means read to the end.
    setAsciiStream(i, x, (long) length);
  }

  /**
   * Bytes are decoded as US-ASCII and stored as text typed VARCHAR.
   */
  @Override
  public void setAsciiStream(int i, InputStream x, long length) throws SQLException
  {
    set(i, x == null ? null : new String(read(x, length), java.nio.charset.StandardCharsets.US_ASCII), Types.VARCHAR);
  }

  @Override
  public void setAsciiStream(int i, InputStream x) throws SQLException
  {
    setAsciiStream(i, x, -1L);
  }

  /**
   * The length counts bytes, and they are decoded as UTF-16BE text.
   */
  @Override
  @Deprecated
  public void setUnicodeStream(int i, InputStream x, int length) throws SQLException
  {
    set(i, x == null ? null : new String(read(x, length), java.nio.charset.StandardCharsets.UTF_16BE), Types.VARCHAR);
  }

  @Override
  public void setBinaryStream(int i, InputStream x, int length) throws SQLException
  {
    setBinaryStream(i, x, (long) length);
  }

  @Override
  public void setBinaryStream(int i, InputStream x, long length) throws SQLException
  {
    set(i, x == null ? null : read(x, length), Types.VARBINARY);
  }

  @Override
  public void setBinaryStream(int i, InputStream x) throws SQLException
  {
    setBinaryStream(i, x, -1L);
  }

  @Override
  public void setCharacterStream(int i, Reader x, int length) throws SQLException
  {
    setCharacterStream(i, x, (long) length);
  }

  @Override
  public void setCharacterStream(int i, Reader x, long length) throws SQLException
  {
    set(i, x == null ? null : read(x, length), Types.VARCHAR);
  }

  @Override
  public void setCharacterStream(int i, Reader x) throws SQLException
  {
    setCharacterStream(i, x, -1L);
  }

  @Override
  public void setNCharacterStream(int i, Reader x, long length) throws SQLException
  {
    setCharacterStream(i, x, length);
  }

  @Override
  public void setNCharacterStream(int i, Reader x) throws SQLException
  {
    setCharacterStream(i, x, -1L);
  }

  /**
   * The whole Blob is read from position 1, with its length cast to int, and stored as bytes.
   */
  @Override
  public void setBlob(int i, Blob x) throws SQLException
  {
    set(i, x == null ? null : x.getBytes(1, (int) x.length()), Types.VARBINARY);
  }

  @Override
  public void setBlob(int i, InputStream x, long length) throws SQLException
  {
    setBinaryStream(i, x, length);
  }

  @Override
  public void setBlob(int i, InputStream x) throws SQLException
  {
    setBinaryStream(i, x, -1L);
  }

  /**
   * The whole Clob is read from position 1 as one string.
   */
  @Override
  public void setClob(int i, Clob x) throws SQLException
  {
    set(i, x == null ? null : x.getSubString(1, (int) x.length()), Types.VARCHAR);
  }

  @Override
  public void setClob(int i, Reader x, long length) throws SQLException
  {
    setCharacterStream(i, x, length);
  }

  @Override
  public void setClob(int i, Reader x) throws SQLException
  {
    setCharacterStream(i, x, -1L);
  }

  @Override
  public void setNClob(int i, NClob x) throws SQLException
  {
    setClob(i, x);
  }

  @Override
  public void setNClob(int i, Reader x, long length) throws SQLException
  {
    setCharacterStream(i, x, length);
  }

  @Override
  public void setNClob(int i, Reader x) throws SQLException
  {
    setCharacterStream(i, x, -1L);
  }

  @Override
  public void setRef(int i, Ref x) throws SQLException
  {
    throw implConnection.notSupported("setRef");
  }

  @Override
  public void setArray(int i, Array x) throws SQLException
  {
    throw implConnection.notSupported("setArray");
  }

  @Override
  public void setRowId(int i, RowId x) throws SQLException
  {
    throw implConnection.notSupported("setRowId");
  }

  /**
   * The XML goes as its string form typed SQLXML.
   */
  @Override
  public void setSQLXML(int i, SQLXML x) throws SQLException
  {
    set(i, x == null ? null : x.getString(), Types.SQLXML);
  }
}
