/*
 * Static helper that gets a driver's name by asking the driver itself.
 */
package com.welrovo.jdbc.hive.base;

/**
 * Helpers on drivers.
 */
public final class DriverUtil
{
  private DriverUtil()
  {
  }

  public static String getDriverName(BaseDriver driver)
  {
    return driver.getDriverName();
  }
}
