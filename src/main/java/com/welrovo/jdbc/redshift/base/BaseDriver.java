package com.welrovo.jdbc.redshift.base;

/**
 * Redshift's driver base: the PostgreSQL drivers' base under Redshift's names.
 */
public abstract class BaseDriver extends com.welrovo.jdbc.postgresql.base.BaseDriver
{
  /** Registers the driver with DriverManager; the driver class calls it once when loaded. */
  protected static void register(BaseDriver driver)
  {
    // registerDriver is inherited from the PostgreSQL base.
    registerDriver(driver);
  }

  /** Names of the connection properties that hold secrets. */
  public abstract String[] getSensitiveProperties();

  /** Names of the connection properties that hold file paths. */
  public abstract String[] getPathProperties();

  /**
   * The base's property-name queries are answered by the abstract methods, so each Redshift driver
   * class supplies its own lists.
   */
  @Override
  public String[] getSensitivePropertyNames()
  {
    return getSensitiveProperties();
  }

  @Override
  public String[] getPathPropertyNames()
  {
    return getPathProperties();
  }
}
