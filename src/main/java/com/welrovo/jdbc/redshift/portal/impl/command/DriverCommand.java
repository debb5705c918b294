package com.welrovo.jdbc.redshift.portal.impl.command;

/**
 * The command line of the Redshift driver; the commands are those of the PostgreSQL drivers.
 */
public class DriverCommand extends com.welrovo.jdbc.postgresql.portal.impl.command.DriverCommand
{
  public DriverCommand(Class<?> driverClass)
  {
    super(driverClass);
  }

  public int run(String[] args)
  {
    // Returns the inherited execute's result unchanged.
    return execute(args);
  }
}
