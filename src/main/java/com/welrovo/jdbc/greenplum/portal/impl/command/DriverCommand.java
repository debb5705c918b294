package com.welrovo.jdbc.greenplum.portal.impl.command;

/**
 * The command line of the Greenplum driver; the commands are those of the PostgreSQL drivers.
 */
public class DriverCommand extends com.welrovo.jdbc.postgresql.portal.impl.command.DriverCommand
{
  /**
   * driverClass is handed to the PostgreSQL command line as it is.
   */
  public DriverCommand(Class<?> driverClass)
  {
    super(driverClass);
  }
}
