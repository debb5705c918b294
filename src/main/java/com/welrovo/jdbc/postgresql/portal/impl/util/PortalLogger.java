/*
 * Builds log records one at a time: startLogMessage returns a Message that gathers " name=value"
 * text and at most one throwable, and log passes the message plus that text to the wrapped
 * java.util.logging Logger. The two isLoggable checks let callers skip building a record when its
 * level is turned off.
 */
package com.welrovo.jdbc.postgresql.portal.impl.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Writes portal log records of the form "message name=value ...".
 */
public class PortalLogger
{
  private final Logger logger;

  public PortalLogger(Logger logger)
  {
    this.logger = logger;
  }

  public boolean isInfoLoggable()
  {
    return logger.isLoggable(Level.INFO);
  }

  public boolean isSevereLoggable()
  {
    return logger.isLoggable(Level.SEVERE);
  }

  public Message startLogMessage()
  {
    return new Message();
  }

  /** One record being built. */
  public class Message
  {
    private final StringBuilder pairs = new StringBuilder();
    private Throwable thrown;

    public Message addLogPair(String name, String value)
    {
      // Each pair is written with a leading space, so addLogPair("host","db") followed by
      // log(INFO, "connect") logs "connect host=db".
      pairs.append(' ').append(name).append('=').append(value);
      return this;
    }

    public Message addException(Throwable t, boolean stackTrace)
    {
      // A later call replaces the throwable, but the text of every call stays in the record.
      thrown = t;
      if (stackTrace)
      {
        StringWriter sw = new StringWriter();
        t.printStackTrace(new PrintWriter(sw));
        pairs.append(' ').append(sw);
      }
      else
      {
        pairs.append(' ').append(t);
      }
      return this;
    }

    public void log(Level level, String message)
    {
      // The Logger applies its own level check here, so the text is built even when the record is
      // then dropped.
      logger.log(level, message + pairs, thrown);
    }
  }
}
