package com.welrovo.jdbc.informix.sqli;

import com.welrovo.jdbc.informix.InformixImplStatement;

/**
 * A statement that returns no rows (DDL, INSERT, UPDATE, DELETE, ...): run at once (execute) or
 * prepared and then run with parameters (executePrepared).
 */
public class SimpleStatement extends SQLISession
{
  public SimpleStatement (SQLICommunication comm, InformixImplStatement statement, String sql)
  {
    super (comm, statement);
    // The text is stored as given. Null or empty SQL is not checked here.
    this.sql = sql;
  }
}
