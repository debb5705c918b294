package com.welrovo.jdbc.db2.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Default settings of a driver, read from a properties resource beside the driver class
 * (for example db2.properties). A missing resource gives empty settings.
 */
public class DriverProperties
{
    private final Properties properties = new Properties();

    public DriverProperties(Class<?> owner, String resourceName) throws LobAccessException
    {
        // A name without a leading slash is looked up in the owner's package.
        try (InputStream in = owner.getResourceAsStream(resourceName))
        {
            if (in != null)
                properties.load(in);
        }
        catch (IOException e)
        {
            // Read errors use code 0 and keep the IOException as the cause.
            throw new LobAccessException(0, "Cannot read " + resourceName + ": " + e.getMessage(), e);
        }
    }

    public Properties getProperties()
    {
        return properties;
    }
}
