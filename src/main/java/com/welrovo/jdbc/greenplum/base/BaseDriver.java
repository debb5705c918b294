package com.welrovo.jdbc.greenplum.base;

/**
 * Greenplum's driver base: the PostgreSQL drivers' base under Greenplum's names for the lists of
 * sensitive (getSensitiveProperties) and path (getPathProperties) connection properties.
 */
public abstract class BaseDriver extends com.welrovo.jdbc.postgresql.base.BaseDriver
{
  /** Names of the connection properties that hold secrets. */
  public abstract String[] getSensitiveProperties();

  /** Names of the connection properties that hold file paths. */
  public abstract String[] getPathProperties();

  /**
   * The PostgreSQL base asks by these names. Both forward to the Greenplum-named lists that
   * subclasses supply.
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
