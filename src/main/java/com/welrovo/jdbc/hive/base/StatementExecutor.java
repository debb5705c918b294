package com.welrovo.jdbc.hive.base;

import com.welrovo.jdbc.hive.util.ObjectList;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;

/**
 * Carries one statement's execution to the connection's session (BaseImplConnection.execute): the
 * parsed SQL, the bound parameters or batch of parameter sets, the server handle it was prepared
 * under, and, once executed, the result set, update count or batch update counts the session
 * left here.
 */
public class StatementExecutor
{
  public BaseStatement owner;
  public boolean returnGeneratedKeys;
  public GeneratedKeyIndexes generatedKeyIndexes;
  public String[] generatedKeyColumns;
  public int executionMode;
  public ParsedStatement parsedStatement;
  public String sourceSql;

  private ParameterSet parameters;
  private ObjectList batchParameters;
  private String serverHandle;
  private ResultSet resultSet;
  private int updateCount = -1;
  private int[] batchUpdateCounts;

  public StatementExecutor(BaseStatement owner)
  {
    this.owner = owner;
  }

  /** 1 query (SELECT, WITH, SHOW, DESCRIBE, EXPLAIN), 2 INSERT, 4 procedure call, 3 other. */
  public int analyzeSql(String sql)
  {
    String s = sql.trim();
    // JDBC escape syntax such as {call p(?)} counts as a procedure call.
    if (s.startsWith("{"))
    {
      return 4;
    }
    // The first word ends at whitespace or '(' and is compared in upper case, so select(1) is a
    // query. Text that starts with a comment falls to 3.
    String word = s.split("[\\s(]", 2)[0].toUpperCase();
    switch (word)
    {
      case "SELECT":
      case "WITH":
      case "SHOW":
      case "DESCRIBE":
      case "DESC":
      case "EXPLAIN":
        return 1;
      case "INSERT":
        return 2;
      case "CALL":
        return 4;
      default:
        return 3;
    }
  }

  public ParsedStatement getParsedStatement() { return parsedStatement; }
  public void setParsedStatement(ParsedStatement p) { parsedStatement = p; }
  public boolean isProcedureCall() { return parsedStatement != null && parsedStatement.getType() == 4; }
  public String getSql() { return parsedStatement == null ? null : parsedStatement.getSql(); }

  /** Binds a parameter set; the statement is prepared under its SQL as server handle. */
  public void bindParameters(ParameterSet params)
  {
    parameters = params;
    // Binding a single set drops any batch.
    batchParameters = null;
    // The SQL text serves as the server handle, so the handle is null when nothing is parsed.
    serverHandle = getSql();
  }

  public ParameterSet getParameters() { return parameters; }
  public void setBatchParameters(ObjectList batch) { batchParameters = batch; }
  public ObjectList getBatchParameters() { return batchParameters; }
  public String getServerHandle() { return serverHandle; }
  public void setServerHandle(String handle) { serverHandle = handle; }

  /** Releases what the session holds for the current server handle. */
  public void close() throws SQLException
  {
    owner.connection.session.release(this);
    // Cleared only after release, so the session still sees the handle during the call.
    serverHandle = null;
  }

  /** Asks the session for the parameters' descriptors (it may leave them unknown). */
  public void describeParameters(ParameterSet params) throws SQLException
  {
    owner.connection.session.describeParameters(this, params);
  }

  /** Runs the statement on the session, after clearing the previous results. */
  public void execute() throws SQLException
  {
    // Cleared first, so a failing execution leaves no results from the previous one.
    resultSet = null;
    updateCount = -1;
    batchUpdateCounts = null;
    owner.connection.session.execute(this);
  }

  public void setResultSet(ResultSet rs) { resultSet = rs; }
  public ResultSet getResultSet() { return resultSet; }
  public void setUpdateCount(int count) { updateCount = count; }
  public int getUpdateCount() { return updateCount; }
  public void setBatchUpdateCounts(int[] counts) { batchUpdateCounts = counts; }
  public int[] getBatchUpdateCounts() { return batchUpdateCounts; }

  public boolean supportsArrayBatch() { return owner.connection.session.supportsArrayBatch(); }
  public boolean useChunkedBatch() { return owner.connection.session.useChunkedBatch(); }
  public boolean useLiteralBatch() { return owner.connection.session.useLiteralBatch(); }
  public int getMaxParameterCount() { return owner.connection.session.getMaxParameterCount(); }
  public String getStatementSeparator() { return ";"; }

  public String toLiteral(ParameterValue value) throws SQLException
  {
    // -1: text literals are never cut.
    return value.format(-1, owner.exceptions);
  }

  /** The error of a chunked batch with the counts of the batchNum statements done before it. */
  public SQLException toBatchException(SQLException e, int[] updateCounts, int batchNum)
  {
    // Keeps the first batchNum counts: [1, 1, 0, 0] with batchNum 2 gives [1, 1]. A batchNum past
    // the array's length pads with 0.
    return new BaseBatchUpdateException(e, Arrays.copyOf(updateCounts, batchNum));
  }
}
