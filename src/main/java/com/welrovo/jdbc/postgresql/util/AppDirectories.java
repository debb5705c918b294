package com.welrovo.jdbc.postgresql.util;

import java.io.File;

/**
 * Directories the driver's tools write to.
 */
public final class AppDirectories
{
  private AppDirectories()
  {
  }

  /**
   * The working directory: the system property welrovo.workdir when set, else the user's home
   * directory under ".welrovo".
   */
  public static String getWorkingDirectory()
  {
    String dir = System.getProperty("welrovo.workdir");
    // An empty property counts as unset, so -Dwelrovo.workdir= with no value falls back to the
    // home directory.
    if (dir == null || dir.isEmpty())
    {
      dir = System.getProperty("user.home") + File.separator + ".welrovo";
    }
    return dir;
  }
}
