package com.welrovo.jdbc.postgresql.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Loads a properties resource that sits beside a class. A missing resource gives empty
 * properties; a resource that cannot be read is a DataStreamException.
 */
public class PropertiesLoader
{
  private final Class<?> anchor;
  private final String resourceName;

  public PropertiesLoader(Class<?> anchor, String resourceName)
  {
    this.anchor = anchor;
    this.resourceName = resourceName;
  }

  public Properties getProperties() throws DataStreamException
  {
    Properties props = new Properties();
    // A name without a leading slash is looked up in the anchor's package; a null stream means the
    // resource is absent.
    try (InputStream in = anchor.getResourceAsStream(resourceName))
    {
      if (in != null)
      {
        props.load(in);
      }
    }
    catch (IOException e)
    {
      // A read failure is reported with error code 1001.
      throw new DataStreamException(1001, e.getMessage(), e);
    }
    return props;
  }
}
