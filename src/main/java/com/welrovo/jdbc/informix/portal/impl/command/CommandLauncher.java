/*
 * Maps the first command-line argument to one action on a newly constructed driver: printing its
 * options, printing its name and version, or starting the config portal and printing its URL.
 * execute does the work and returns a status. run exits the process only when that status is not
 * 0, so a portal started by --config is not stopped by an exit.
 */
package com.welrovo.jdbc.informix.portal.impl.command;

import com.ellefen.portal.api.Caller;
import com.ellefen.portal.api.DriverAPI;
import com.welrovo.jdbc.informix.portal.impl.config.PortalConfig;

import java.io.IOException;
import java.io.PrintStream;

/**
 * The driver's command line.
 * <pre>
 *   --options                 the connection options
 *   --version                 the driver's name and version
 *   --config [PORT]           serves the config portal on this machine until the process ends
 * </pre>
 */
public class CommandLauncher
{
  private final Class<? extends DriverAPI> driverClass;
  private final PrintStream out;

  public CommandLauncher (Class<? extends DriverAPI> driverClass)
  {
    this (driverClass, System.out);
  }

  public CommandLauncher (Class<? extends DriverAPI> driverClass, PrintStream out)
  {
    this.driverClass = driverClass;
    this.out = out;
  }

  /** Runs the command and ends the process with its status when that is not 0. */
  public void run (String[] args)
  {
    // Status 0 returns normally instead of calling System.exit, which would stop the portal that
    // --config just started.
    int status = execute (args);
    if (status != 0)
      System.exit (status);
  }

  /** 0 done, 1 failed, 2 wrong arguments. */
  public int execute (String[] args)
  {
    if (args.length == 0)
    {
      usage ();
      return 2;
    }
    DriverAPI driver;
    try
    {
      // Needs a public no-argument constructor. If construction fails, the result is status 1
      // before the argument is looked at, so even --help fails then.
      driver = driverClass.getDeclaredConstructor ().newInstance ();
    }
    catch (ReflectiveOperationException e)
    {
      out.println ("Cannot load " + driverClass.getName () + ": " + e);
      return 1;
    }
    try
    {
      switch (args[0])
      {
        case "--options":
          driver.commandOptions (Caller.JDBC, out);
          return 0;
        case "--version":
          java.sql.Driver d = (java.sql.Driver) driver;
          out.println (driver.getDriverFullName () + " " + d.getMajorVersion () + "." + d.getMinorVersion ());
          return 0;
        case "--config":
          // A missing port or port 0 lets the system pick a free one. serve returns the port
          // actually bound, and that is the one printed.
          int port = PortalConfig.serve (driver, args.length > 1 ? Integer.parseInt (args[1]) : 0);
          out.println ("Config portal of " + driver.getDriverFullName () + ": http://localhost:" + port + "/");
          return 0;
        case "--help":
          usage ();
          return 0;
        // Unknown arguments leave the switch and end with the usage text and status 2.
        default:
          break;
      }
    }
    catch (IllegalArgumentException e)
    {
      // This catches a non-numeric port, since NumberFormatException is an
      // IllegalArgumentException.
      out.println (e.getMessage ());
      return 1;
    }
    catch (IOException e)
    {
      // Only serve throws IOException here, for example when the port cannot be bound.
      out.println ("The config portal cannot start: " + e.getMessage ());
      return 1;
    }
    usage ();
    return 2;
  }

  private void usage ()
  {
    out.println ("usage: java -cp <jar> " + driverClass.getName ()
      + " --options | --version | --config [PORT]");
  }
}
