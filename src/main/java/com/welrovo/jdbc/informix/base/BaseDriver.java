/*
 * Implements java.sql.Driver for one engine, finding everything from the subclass's class name.
 * "FooDriver" gives the engine name Foo, the URL root foo and the connection class
 * FooImplConnection in the same package, which is loaded by reflection. connect runs parseURL,
 * then makes the engine connection, collects its declared properties, wraps all of it in a
 * BaseConnection and opens it. getPropertyInfo and commandOptions both list the declared
 * properties from a throwaway engine connection.
 */
package com.welrovo.jdbc.informix.base;

import com.ellefen.portal.api.Caller;
import com.ellefen.portal.api.DriverAPI;

import java.io.PrintStream;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * The JDBC driver of an engine. URLs read: jdbc:welrovo:ROOT://host:port[;name=value]... where
 * ROOT is the engine's name in lower case (the driver class is ROOTDriver, its connection class
 * ROOTImplConnection in the same package). host and port become serverName and portNumber.
 */
public abstract class BaseDriver implements Driver, DriverAPI
{
  public static final int MAJOR_VERSION = 6;
  public static final int MINOR_VERSION = 0;

  /**
   * A failed registration becomes an unchecked IllegalStateException, so it can be thrown from a
   * static initializer.
   */
  protected static void register (Driver driver)
  {
    try
    {
      DriverManager.registerDriver (driver);
    }
    catch (SQLException e)
    {
      throw new IllegalStateException (e);
    }
  }

  private String engineName ()
  {
    String n = getClass ().getSimpleName ();
    // For example "FooDriver" becomes "Foo"; a name without the suffix is returned whole.
    return n.endsWith ("Driver") ? n.substring (0, n.length () - "Driver".length ()) : n;
  }

  @Override
  public String getDriverRootName ()
  {
    return engineName ().toLowerCase ();
  }

  @Override
  public String getDriverFullName ()
  {
    return engineName () + " JDBC driver";
  }

  static String driverNameOf (BaseConnection c)
  {
    // Every occurrence of "ImplConnection" is removed, so FooImplConnection gives "Foo JDBC
    // driver".
    String n = c.implConnection.getClass ().getSimpleName ().replace ("ImplConnection", "");
    return n + " JDBC driver";
  }

  private String prefix ()
  {
    return "jdbc:welrovo:" + getDriverRootName () + ":";
  }

  @Override
  public boolean acceptsURL (String url) throws SQLException
  {
    // The URL is lower-cased before the compare, so "JDBC:WELROVO:FOO:" also matches the root foo.
    return url != null && url.toLowerCase ().startsWith (prefix ());
  }

  /** The properties of a URL: host, port and the name=value pairs after it; null if not ours. */
  public Properties parseURL (String url, Properties given)
  {
    if (url == null || !url.toLowerCase ().startsWith (prefix ()))
      return null;
    Properties p = new Properties ();
    String rest = url.substring (prefix ().length ());
    // The "//" before the host is optional.
    if (rest.startsWith ("//"))
      rest = rest.substring (2);
    String[] parts = rest.split (";");
    String hostPort = parts[0];
    // lastIndexOf splits on the final colon. "//db1:9088;user=u" gives serverName db1, portNumber
    // 9088 and user u.
    int colon = hostPort.lastIndexOf (':');
    if (colon >= 0)
    {
      p.setProperty ("serverName", hostPort.substring (0, colon));
      p.setProperty ("portNumber", hostPort.substring (colon + 1));
    }
    else if (hostPort.length () > 0)
      p.setProperty ("serverName", hostPort);
    for (int i = 1; i < parts.length; i++)
    {
      int eq = parts[i].indexOf ('=');
      // Pairs with no '=', or with '=' first, are dropped.
      if (eq > 0)
        p.setProperty (parts[i].substring (0, eq).trim (), parts[i].substring (eq + 1).trim ());
    }
    // Properties passed in override values from the URL.
    if (given != null)
      for (String k : given.stringPropertyNames ())
        p.setProperty (k, given.getProperty (k));
    p.setProperty ("url", url.split (";")[0]);
    return p;
  }

  private BaseConnection2 newImplConnection () throws SQLException
  {
    String name = getClass ().getName ();
    // ROOTDriver becomes ROOTImplConnection with the same package, found by cutting the last six
    // characters.
    name = name.substring (0, name.length () - "Driver".length ()) + "ImplConnection";
    try
    {
      return (BaseConnection2) Class.forName (name).getDeclaredConstructor ().newInstance ();
    }
    catch (ReflectiveOperationException e)
    {
      throw new SQLException ("The connection class " + name + " cannot be made: " + e, "08001", e);
    }
  }

  public BaseDriverPropertyInfos getPropertyInfos () throws SQLException
  {
    BaseDriverPropertyInfos infos = new BaseDriverPropertyInfos ();
    // Each call builds and discards a new engine connection just to collect its declarations.
    newImplConnection ().addDriverProperties (infos);
    return infos;
  }

  @Override
  public Connection connect (String url, Properties info) throws SQLException
  {
    Properties p = parseURL (url, info);
    // Returning null for a foreign URL is the Driver contract, so DriverManager goes on to other
    // drivers.
    if (p == null)
      return null;
    BaseConnection2 impl = newImplConnection ();
    BaseDriverPropertyInfos infos = new BaseDriverPropertyInfos ();
    impl.addDriverProperties (infos);
    BaseExceptions exceptions = new BaseExceptions ("[welrovo][" + engineName () + " JDBC Driver]");
    BaseConnection c = new BaseConnection (impl, new BaseConnectionProperties (p, infos), exceptions);
    // The connection is handed back only after open succeeds; an exception from open propagates to
    // the caller.
    c.open ();
    return c;
  }

  @Override
  public DriverPropertyInfo[] getPropertyInfo (String url, Properties info) throws SQLException
  {
    DriverPropertyInfo[] all = getPropertyInfos ().toArray ();
    Properties p = parseURL (url, info);
    if (p != null)
      for (DriverPropertyInfo i : all)
        for (String k : p.stringPropertyNames ())
          if (k.equalsIgnoreCase (i.name))
            i.value = p.getProperty (k);
    return all;
  }

  @Override
  public int getMajorVersion ()
  {
    return MAJOR_VERSION;
  }

  @Override
  public int getMinorVersion ()
  {
    return MINOR_VERSION;
  }

  @Override
  public boolean jdbcCompliant ()
  {
    return false;
  }

  @Override
  public Logger getParentLogger () throws SQLFeatureNotSupportedException
  {
    throw new SQLFeatureNotSupportedException ("getParentLogger");
  }

  /** Lists the connection properties: name, default, required, choices and description. */
  @Override
  public void commandOptions (Caller caller, PrintStream out)
  {
    try
    {
      for (DriverPropertyInfo i : getPropertyInfos ().toArray ())
      {
        out.print (i.name + "=" + (i.value == null ? "" : i.value));
        if (i.required)
          out.print (" (required)");
        out.println ("  " + i.description);
        if (i.choices != null)
          out.println ("    choices: " + String.join (", ", i.choices).replace (", ,", ","));
      }
    }
    catch (SQLException e)
    {
      // Failures are printed to the stream instead of being thrown.
      out.println (e.getMessage ());
    }
  }

  public String[] getSensitiveProperties ()
  {
    return new String[0];
  }

  public String[] getPathProperties ()
  {
    return new String[0];
  }
}
