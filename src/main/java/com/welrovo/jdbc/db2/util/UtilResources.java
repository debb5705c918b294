package com.welrovo.jdbc.db2.util;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Named texts of the driver from the resource bundle com.welrovo.jdbc.db2.util.Resources; a name
 * the bundle lacks (or a missing bundle) gives null.
 */
public final class UtilResources
{
    private static final String BUNDLE = "com.welrovo.jdbc.db2.util.Resources";

    private UtilResources()
    {
    }

    public static String getString(String key)
    {
        try
        {
            // The bundle is looked up on each call for the default locale; ResourceBundle caches
            // it.
            return ResourceBundle.getBundle(BUNDLE).getString(key);
        }
        catch (MissingResourceException e)
        {
            // Also covers a missing bundle, since getBundle throws the same exception.
            return null;
        }
    }
}
