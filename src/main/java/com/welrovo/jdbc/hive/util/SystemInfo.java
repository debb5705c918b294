package com.welrovo.jdbc.hive.util;

/**
 * Facts about the running Java.
 */
public final class SystemInfo
{
  private SystemInfo()
  {
  }

  /** The specification version as a number: 1.8 for "1.8", 17 for "17". */
  public static double javaVersion()
  {
    String v = System.getProperty("java.specification.version", "1.0");
    try
    {
      return Double.parseDouble(v);
    }
    catch (NumberFormatException e)
    {
      // A version that is not one number, such as 1.8.0, gives 1.0, as a missing property does.
      return 1.0;
    }
  }
}
