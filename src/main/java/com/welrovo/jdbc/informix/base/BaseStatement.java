package com.welrovo.jdbc.informix.base;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The engine's side of a statement. The JDBC statement sets the SQL (parsedSql), the parameter
 * sets, the fetch size and the flags, then calls prepare and/or execute; loadSerialInfo then
 * tells what the execution produced: 2 a result set (createResultSet), 3 an update count
 * (getUpdateCount), 1 nothing more.
 */
public abstract class BaseStatement
{
  public static final int RESULT_NONE = 1;
  public static final int RESULT_SET = 2;
  public static final int RESULT_COUNT = 3;

  protected ParsedSql parsedSql;
  protected List paramSets = new ArrayList ();
  protected int fetchSize;
  protected BaseWarnings warnings = new BaseWarnings ();
  protected BaseExceptions exceptions;
  /** 0: result columns come from the executed statement. */
  protected int resultMode;
  protected boolean returnGeneratedKeys;

  public void setup (ParsedSql sql, ParamSet params, BaseExceptions exceptions)
  {
    this.parsedSql = sql;
    this.exceptions = exceptions;
    paramSets.clear ();
    if (params != null)
      paramSets.add (params);
  }

  public ParsedSql getParsedSql ()
  {
    return parsedSql;
  }

  public void setFetchSize (int fetchSize)
  {
    this.fetchSize = fetchSize;
  }

  public void setReturnGeneratedKeys (boolean returnGeneratedKeys)
  {
    this.returnGeneratedKeys = returnGeneratedKeys;
  }

  public BaseWarnings getWarnings ()
  {
    return warnings;
  }

  public BaseExceptions getExceptions ()
  {
    return exceptions;
  }

  public abstract void prepare () throws SQLException;

  public abstract void execute () throws SQLException;

  public abstract ColumnList getResultColumns (ColumnList columns) throws SQLException;

  public abstract void fillParamMetadata (ParamSet ps) throws SQLException;

  public abstract BaseResultSet createResultSet () throws SQLException;

  public abstract int loadSerialInfo () throws SQLException;

  public abstract int getUpdateCount () throws SQLException;

  public abstract ColumnList getGeneratedKeyColumns () throws SQLException;

  public abstract BaseResultSet createGeneratedKeysResultSet () throws SQLException;

  public abstract void close () throws SQLException;

  public abstract void setConnection (BaseConnection2 conn);

  /** The name of the pseudo column that identifies a row, if the engine has one. */
  public String getRowIdName ()
  {
    return null;
  }

  public void resetState (ResetState rs) throws SQLException
  {
    warnings.clear ();
  }
}
