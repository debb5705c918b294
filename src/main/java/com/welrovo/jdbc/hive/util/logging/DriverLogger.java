/*
 * Logs method entry and exit at CONFIG level through a java.util.logging logger looked up by name;
 * isConfigLoggable lets callers skip building these records when CONFIG is off.
 */
package com.welrovo.jdbc.hive.util.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The driver's logger over java.util.logging (named after the driver, e.g. com.welrovo.jdbc.hive).
 */
public class DriverLogger
{
  private final Logger logger;

  public DriverLogger(String name)
  {
    this.logger = Logger.getLogger(name);
  }

  public boolean isConfigLoggable()
  {
    return logger.isLoggable(Level.CONFIG);
  }

  public void enter(String sourceClass, String method)
  {
    logger.logp(Level.CONFIG, sourceClass, method, "ENTRY");
  }

  /**
   * A false ok logs THROW instead of RETURN.
   */
  public void exit(String sourceClass, String method, boolean ok)
  {
    logger.logp(Level.CONFIG, sourceClass, method, ok ? "RETURN" : "THROW");
  }
}
