package com.welrovo.jdbc.informix.base;

import java.util.Properties;

/**
 * The settings a connection's protocol code reads (its connect options).
 */
public class Environment
{
  private final Properties options;

  public Environment (Properties options)
  {
    // Null options act as an empty set, so get then always returns dflt.
    this.options = options == null ? new Properties () : options;
  }

  /**
   * Names match ignoring case; if two keys differ only in case, the one met first in iteration
   * wins.
   */
  public String get (String name, String dflt)
  {
    for (String key : options.stringPropertyNames ())
      if (key.equalsIgnoreCase (name))
        return options.getProperty (key);
    return dflt;
  }
}
