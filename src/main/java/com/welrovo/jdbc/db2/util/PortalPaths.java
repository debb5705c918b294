package com.welrovo.jdbc.db2.util;

import java.io.File;

/**
 * Folders of the config portal. The base directory is the "portalDirectory" system property when
 * set, else the folder .welrovo/db2 under the user's home.
 */
public final class PortalPaths
{
    private PortalPaths()
    {
    }

    public static String getBaseDirectory()
    {
        String dir = System.getProperty("portalDirectory");
        if (dir == null || dir.isEmpty())
            dir = System.getProperty("user.home") + File.separator + ".welrovo" + File.separator + "db2";
        // Creates the folder if needed on every call, and returns the path whether or not that
        // worked.
        new File(dir).mkdirs();
        return dir;
    }
}
