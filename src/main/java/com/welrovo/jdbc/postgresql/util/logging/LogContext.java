package com.welrovo.jdbc.postgresql.util.logging;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Logger;

/**
 * The logging channels of one connection: it writes the connection's log entries and knows the
 * SQL states whose exceptions call for a dump alert.
 */
public class LogContext extends LogEntry
{
  private final Set<String> dumpStates = new HashSet<>();

  public LogContext(Logger logger)
  {
    super(logger);
  }

  /**
   * Returns this object, as the context is itself the entry builder.
   */
  public LogEntry getLogEntry()
  {
    return this;
  }

  /**
   * Adds the SQL states (comma separated) whose exceptions are dumped.
   */
  public void setDumpStates(String states)
  {
    // Replaces the earlier states; null leaves the set empty.
    dumpStates.clear();
    if (states != null)
    {
      for (String s : states.split(","))
      {
        // Entries are trimmed and blanks skipped, so "08006, ,57P01" yields two states.
        if (!s.trim().isEmpty()) dumpStates.add(s.trim());
      }
    }
  }

  public boolean shouldDump(SQLException ex)
  {
    // Matching is exact; an exception without a SQL state is never dumped.
    return ex.getSQLState() != null && dumpStates.contains(ex.getSQLState());
  }
}
