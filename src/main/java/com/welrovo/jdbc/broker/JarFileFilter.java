/*
 * Builds a semicolon-separated path list that puts the given jar first, followed by every other
 * .jar file in its directory; this class serves as the listFiles filter.
 */
package com.welrovo.jdbc.broker;

import java.io.File;
import java.io.FileFilter;

public class JarFileFilter implements FileFilter {

  /**
   * Returns an empty string if jarPath is not a file or its directory cannot be listed. For
   * example, /d/a.jar beside /d/b.jar gives "/d/a.jar;/d/b.jar".
   */
  String getJarPaths(String jarPath) {
    StringBuilder paths = new StringBuilder(200);
    File[] otherJars = null;
    File preferredJar = new File(jarPath);
    if (preferredJar.isFile()) {
      File dir = new File(preferredJar.getParent());
      if (dir.isDirectory()) otherJars = dir.listFiles(this);
      String preferredJarPath = preferredJar.getAbsolutePath();
      if (otherJars != null) {
        paths.append(preferredJarPath);
        for (int i = 0; i < otherJars.length; i++) {
          if (preferredJarPath.equals(otherJars[i].getAbsolutePath()) == false) {
            paths.append(';');
            paths.append(otherJars[i].getAbsolutePath());
          }
        }
      }
    }
    return paths.toString();
  }

  @Override
  public boolean accept(File pathname) {
    return (pathname.isFile() && pathname.getName().endsWith(".jar"));
  }
}
