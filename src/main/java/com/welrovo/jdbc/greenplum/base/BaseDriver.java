package com.welrovo.jdbc.greenplum.base;

/**
 * Greenplum's driver base: the PostgreSQL drivers' base under Greenplum's names for the lists of
 * sensitive (u) and path (v) connection properties.
 */
public abstract class BaseDriver extends com.welrovo.jdbc.postgresql.base.BaseDriver
{
  /** Names of the connection properties that hold secrets. */
  public abstract String[] u();

  /** Names of the connection properties that hold file paths. */
  public abstract String[] v();

  @Override
  public String[] y()
  {
    return u();
  }

  @Override
  public String[] z()
  {
    return v();
  }
}
