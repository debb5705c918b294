package com.welrovo.jdbc.informix.util;

/**
 * Debug log of the driver: written to standard error when the system property
 * com.welrovo.jdbc.informix.debug is "true".
 */
public final class UtilDebug
{
  /**
   * This is read once when the class loads. Setting the property later has no effect.
   */
  private static final boolean enabled = Boolean.getBoolean ("com.welrovo.jdbc.informix.debug");

  private UtilDebug ()
  {
  }

  public static void log (String message, boolean always)
  {
    // always prints even when debug is off.
    if (enabled || always)
      System.err.println ("[informix] " + message);
  }
}
