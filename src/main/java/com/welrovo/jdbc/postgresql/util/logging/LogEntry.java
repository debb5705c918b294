/*
 * Builds one text log record at a time. begin starts the text with a title and clears the last
 * throwable, the with methods add space-separated name=value parts, and logAt passes the text and
 * throwable to the logger at CONFIG. begin must come first, because the with methods append to the
 * builder it creates.
 */
package com.welrovo.jdbc.postgresql.util.logging;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Builds one structured log record (a title, then name=value pairs) and writes it to a logger.
 */
public class LogEntry
{
  private final Logger logger;
  private StringBuilder text;
  private Throwable thrown;

  public LogEntry(Logger logger)
  {
    this.logger = logger;
  }

  public Logger getLogger()
  {
    return logger;
  }

  public boolean isLoggable(Level level)
  {
    return logger.isLoggable(level);
  }

  public LogEntry begin(String title)
  {
    text = new StringBuilder(title);
    thrown = null;
    return this;
  }

  public LogEntry withString(String name, String value)
  {
    // The value is put between double quotes, so withString("db", "sales") adds db="sales".
    text.append(' ').append(name).append("=\"").append(value).append('"');
    return this;
  }

  public LogEntry withValue(String name, Object value)
  {
    text.append(' ').append(name).append('=').append(value);
    return this;
  }

  public LogEntry withException(Throwable t, boolean stackTrace)
  {
    if (stackTrace)
    {
      StringWriter sw = new StringWriter();
      t.printStackTrace(new PrintWriter(sw));
      text.append(' ').append(sw);
    }
    else
    {
      text.append(' ').append(t);
    }
    // Kept so logAt also hands the throwable to the logger, besides its text in the record.
    thrown = t;
    return this;
  }

  /**
   * Writes the record at CONFIG, naming where it was logged.
   */
  public void logAt(String where)
  {
    logger.logp(Level.CONFIG, where, null, text.toString(), thrown);
  }
}
