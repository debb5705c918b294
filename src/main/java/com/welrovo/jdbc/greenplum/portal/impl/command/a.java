package com.welrovo.jdbc.greenplum.portal.impl.command;

/**
 * The command line of the Greenplum driver; the commands are those of the PostgreSQL drivers.
 */
public class a extends com.welrovo.jdbc.postgresql.portal.impl.command.a
{
  public a(Class<?> driverClass)
  {
    super(driverClass);
  }
}
