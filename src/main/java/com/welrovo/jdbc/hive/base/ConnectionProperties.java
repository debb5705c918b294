package com.welrovo.jdbc.hive.base;

import java.util.Properties;

/**
 * The connection's properties as the URL and the caller gave them; get answers the string value.
 */
public class ConnectionProperties extends Properties
{
  private static final long serialVersionUID = 1L;

  /**
   * Same as getProperty: Properties defaults count, and an unset name gives null.
   */
  public String get(String name)
  {
    return getProperty(name);
  }
}
