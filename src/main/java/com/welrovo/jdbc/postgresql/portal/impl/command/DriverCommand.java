/*
 * Loads the driver class given at construction, finds or makes its instance, and runs the command
 * named by the first argument, printing to the chosen stream. execute is the only entry point. It
 * fetches the driver before it reads the arguments, so the usage text can show the driver's full
 * name, and when loading fails no command runs. The return value works as an exit status: 0 on
 * success, 1 for a usage error, 2 when loading or the command failed.
 */
package com.welrovo.jdbc.postgresql.portal.impl.command;

import com.welrovo.jdbc.postgresql.base.BaseDriver;
import com.ellefen.portal.api.Caller;
import com.ellefen.portal.api.DriverAPI;

import java.io.PrintStream;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Properties;

/**
 * The command line of a driver jar: java -cp &lt;jar&gt; &lt;DriverClass&gt; [command] [args].
 * Each command hands over to the driver's own command method.
 */
public class DriverCommand
{
  private final Class<?> driverClass;
  /**
   * Replaced by setOutput, which returns this so the call can be chained onto the constructor.
   */
  private PrintStream out = System.out;

  public DriverCommand(Class<?> driverClass)
  {
    this.driverClass = driverClass;
  }

  /** Where the command output goes; standard output unless set. */
  public DriverCommand setOutput(PrintStream out)
  {
    this.out = out;
    return this;
  }

  /** The registered instance of the driver class, or a new one. */
  private DriverAPI driver() throws ReflectiveOperationException
  {
    // The true flag initializes the class first, so any registration its static initializer makes
    // is already in DriverManager when the search below runs.
    Class.forName(driverClass.getName(), true, driverClass.getClassLoader());
    for (Enumeration<Driver> e = DriverManager.getDrivers(); e.hasMoreElements();)
    {
      Driver d = e.nextElement();
      // The first registered instance of exactly this class wins, so the command works on the same
      // object that connections would use.
      if (driverClass.isInstance(d)) return (DriverAPI) d;
    }
    // Used only when no registered instance matched; a class without a no-argument constructor
    // throws ReflectiveOperationException here.
    return (DriverAPI) driverClass.getDeclaredConstructor().newInstance();
  }

  private void usage(DriverAPI driver)
  {
    out.println(driver.getDriverFullName());
    out.println("usage: java -cp <jar> " + driverClass.getName() + " <command> [args]");
    out.println("  --options                        list the connection properties");
    out.println("  --config <url>                   show the properties a connection URL sets");
    out.println("  --version                        print the driver version");
  }

  /**
   * Runs the command the arguments name; returns 0 on success, 1 on a usage error and 2 when the
   * command failed.
   */
  public int execute(String[] args)
  {
    DriverAPI driver;
    try
    {
      driver = driver();
    }
    catch (ReflectiveOperationException | ClassCastException e)
    {
      out.println("Cannot load " + driverClass.getName() + ": " + e);
      return 2;
    }
    if (args == null || args.length == 0)
    {
      usage(driver);
      return 1;
    }
    // Holds the command's own arguments; it is empty when only the command was given, which the
    // config branch treats as a usage error.
    String[] rest = Arrays.copyOfRange(args, 1, args.length);
    try
    {
      // Leading dashes are stripped and the case folded, so "--Config", "-config" and "config" all
      // choose the same branch.
      switch (args[0].replaceFirst("^-+", "").toLowerCase())
      {
        case "options":
          driver.commandOptions(Caller.JDBC, out);
          return 0;
        case "config":
        {
          if (rest.length < 1)
          {
            usage(driver);
            return 1;
          }
          // A URL this driver rejects stops here with status 2 and never reaches getPropertyInfo.
          if (!((Driver) driver).acceptsURL(rest[0]))
          {
            out.println("The URL is not for this driver.");
            return 2;
          }
          String[] sensitive = driver instanceof BaseDriver ? ((BaseDriver) driver).getSensitivePropertyNames() : new String[0];
          for (DriverPropertyInfo p : ((Driver) driver).getPropertyInfo(rest[0], new Properties()))
          {
            // A null value or a name in the sensitive list prints with nothing after the sign,
            // e.g. "Password=".
            out.println(p.name + "=" + (p.value == null || BaseDriver.isListed(p.name, sensitive) ? "" : p.value));
          }
          return 0;
        }
        case "version":
          out.println(driver.getDriverFullName() + " " + ((Driver) driver).getMajorVersion() + "."
              + ((Driver) driver).getMinorVersion());
          return 0;
        default:
          out.println("Unknown command: " + args[0]);
          usage(driver);
          return 1;
      }
    }
    catch (Exception e)
    {
      out.println(args[0] + " failed: " + e);
      return 2;
    }
  }
}
