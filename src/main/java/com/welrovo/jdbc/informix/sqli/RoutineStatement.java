package com.welrovo.jdbc.informix.sqli;

import com.welrovo.jdbc.informix.InformixImplStatement;

import java.sql.SQLException;

/**
 * EXECUTE PROCEDURE / EXECUTE FUNCTION: prepared like a query; a routine that returns values is
 * run by opening a cursor over them, one that returns none is executed.
 */
public class RoutineStatement extends SQLIQuery
{
  public RoutineStatement (SQLICommunication comm, InformixImplStatement statement, String sql, int resultSetType, int concurrency)
  {
    super (comm, statement, sql, resultSetType, concurrency);
  }

  @Override
  public void executePrepared () throws SQLException
  {
    // The column count comes from the describe done by prepare. Before prepare it is 0, so the
    // routine is executed and no cursor is opened.
    if (getNumberOfColumns () > 0)
      openCursor ();
    else
      super.executePrepared ();
  }
}
