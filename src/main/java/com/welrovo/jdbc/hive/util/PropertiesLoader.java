package com.welrovo.jdbc.hive.util;

/**
 * Loads a .properties resource found next to a class; the loading is the PostgreSQL part's.
 */
public class PropertiesLoader extends com.welrovo.jdbc.postgresql.util.PropertiesLoader
{
  public PropertiesLoader(Class<?> anchor, String resourceName)
  {
    // All loading behaviour, a missing resource included, is that of the superclass.
    super(anchor, resourceName);
  }
}
