package com.welrovo.jdbc.postgresql.util.logging;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Logger;

/**
 * The logging channels of one connection: its log entry writer and the SQL states whose
 * exceptions call for a dump alert.
 */
public class LogContext
{
  private final LogEntry entry;
  private final Set<String> dumpStates = new HashSet<>();

  public LogContext(Logger logger)
  {
    this.entry = new LogEntry(logger);
  }

  public LogEntry getLogEntry()
  {
    return entry;
  }

  /**
   * Adds the SQL states (comma separated) whose exceptions are dumped.
   */
  public void setDumpStates(String states)
  {
    dumpStates.clear();
    if (states != null)
    {
      for (String s : states.split(","))
      {
        if (!s.trim().isEmpty()) dumpStates.add(s.trim());
      }
    }
  }

  public boolean shouldDump(SQLException ex)
  {
    return ex.getSQLState() != null && dumpStates.contains(ex.getSQLState());
  }
}
