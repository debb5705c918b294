package com.welrovo.jdbc.informix.sqli;

import com.welrovo.jdbc.informix.InformixImplStatement;

import java.sql.SQLException;

/**
 * A SELECT: prepared, then run by opening its cursor and fetching its rows.
 */
public class SQLIQuery extends SQLISession
{
  protected final int resultSetType;
  protected final int concurrency;

  public SQLIQuery (SQLICommunication comm, InformixImplStatement statement, String sql, int resultSetType, int concurrency)
  {
    super (comm, statement);
    // The text goes into the inherited field that prepare sends.
    this.sql = sql;
    this.resultSetType = resultSetType;
    this.concurrency = concurrency;
  }

  /** Prepares the query and opens its cursor (a query run once, without parameters). */
  public void executeQuery () throws SQLException
  {
    // Prepares on every call, so the cursor runs the current text. openCursor then finds an id and
    // does not prepare again.
    prepare ();
    openCursor ();
  }
}
