package com.welrovo.jdbc.hive.base;

/**
 * What DatabaseMetaData asks of a welrovo driver: the connection properties its getURL leaves
 * out. No Hive driver is in the tree; a driver of this part extends this class.
 */
public abstract class BaseDriver implements java.sql.Driver
{
  private static final String[] DEFAULT_EXCLUDED = {"PASSWORD", "NEWPASSWORD", "PROXYPASSWORD", "KEYSTOREPASSWORD",
    "TRUSTSTOREPASSWORD", "KEYPASSWORD"};

  /** The driver's name as in its URL (jdbc:welrovo:NAME:), e.g. "Hive". */
  public abstract String getDriverName();

  /**
   * By default this is the password list; a driver may override it to leave out more properties.
   */
  public String[] getExcludedUrlProperties()
  {
    return getDefaultExcludedUrlProperties();
  }

  /** The properties no URL shows: the passwords. */
  public static String[] getDefaultExcludedUrlProperties()
  {
    // A copy, so callers can change the result without touching the shared list.
    return DEFAULT_EXCLUDED.clone();
  }
}
