package com.welrovo.jdbc.hive.base;

import com.welrovo.jdbc.hive.util.logging.DriverLogger;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * The session of a BaseConnection: the part a driver supplies for its server. It runs the
 * statements (execute), answers the metadata (getMetaDataValue, getMetaDataRows,
 * getMetaDataQuery) and says what the server supports. status 1 means closed.
 * No Hive session is in the tree: a driver that has one extends this class.
 */
public abstract class BaseImplConnection
{
  public int status;
  public int sqlDialect;
  public boolean supportsUpdatableResultSets;
  /**
   * One logger for each session, named after the hive package.
   */
  private final DriverLogger logger = new DriverLogger("com.welrovo.jdbc.hive");

  /** Runs the executor's statement and leaves its results on the executor. */
  protected abstract void execute(StatementExecutor executor) throws SQLException;

  /**
   * The value of a DatabaseMetaData property, named as the ConnectionInfo field that holds it
   * (e.g. "supportsUnion", "maxColumnsInTable"), or null when not known.
   */
  protected abstract Object getMetaDataValue(String name) throws SQLException;

  /**
   * The rows of a DatabaseMetaData catalog call (1 getTables, 3 getTypeInfo, 4 getTableTypes,
   * 5 getProcedures, 8 getCatalogs, 15 getSchemas, ...), or null when answered by a query.
   */
  protected abstract List<Object[]> getMetaDataRows(int code, SearchArgs args) throws SQLException;

  /** The query answering a catalog call the session keeps no rows for, or null. */
  protected String getMetaDataQuery(int code, SearchArgs args) throws SQLException
  {
    return null;
  }

  /** The column description of the executor's result, or null when it has no result set. */
  protected ColumnList describeResults(StatementExecutor executor) throws SQLException
  {
    // A statement with no result set gives null, not an empty column list.
    ResultSet rs = executor.getResultSet();
    return rs == null ? null : ColumnList.of(rs.getMetaData());
  }

  /** Learns the parameters' descriptors where the server can tell them; by default it cannot. */
  protected void describeParameters(StatementExecutor executor, ParameterSet params) throws SQLException
  {
  }

  /** Releases what the server holds for the executor's handle; by default nothing. */
  protected void release(StatementExecutor executor) throws SQLException
  {
  }

  /**
   * No-op by default, and so are commit, rollback and close, for a session with nothing to send.
   */
  protected void setAutoCommit(boolean autoCommit) throws SQLException
  {
  }

  protected void commit() throws SQLException
  {
  }

  protected void rollback() throws SQLException
  {
  }

  protected void close() throws SQLException
  {
  }

  /** Whether the session can reconnect after this error (then recover runs the statement again). */
  protected boolean canRecover(SQLException e)
  {
    // False by default, so no error counts as recoverable.
    return false;
  }

  protected void recover(BaseStatement statement) throws SQLException
  {
    // By default recovery fails with error 6009.
    throw statement.exceptions.create(6009);
  }

  public DriverLogger getLogger() { return logger; }
  /**
   * Cursors close at commit. Holdability support is checked against this value, so only it is
   * accepted unless overridden.
   */
  public int getResultSetHoldability() { return ResultSet.CLOSE_CURSORS_AT_COMMIT; }
  public int getDefaultHoldability() { return getResultSetHoldability(); }
  public boolean supportsResultSetHoldability(int holdability) { return holdability == getResultSetHoldability(); }
  public boolean emulatesScrollSensitive() { return false; }
  public boolean supportsArray() { return false; }
  public boolean supportsStruct() { return false; }
  public boolean supportsUnicodeStream() { return false; }
  public boolean allowsGroupedExecution() { return false; }
  public boolean allowsProcedureBatch() { return false; }
  public boolean supportsArrayBatch() { return false; }
  public boolean useChunkedBatch() { return false; }
  public boolean useLiteralBatch() { return false; }
  /**
   * At most 2000 parameters a statement unless a session overrides this.
   */
  public int getMaxParameterCount() { return 2000; }

  public ConvertedValue convertValue(int internalType, ConversionContext context, Object x) throws SQLException
  {
    // Goes to TypeConverter. A session overrides this to change how values are converted for its
    // server.
    return TypeConverter.convert(internalType, context, x);
  }
}
