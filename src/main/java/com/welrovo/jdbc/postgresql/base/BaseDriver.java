package com.welrovo.jdbc.postgresql.base;

import com.ellefen.portal.api.Caller;
import com.ellefen.portal.api.DriverAPI;

import java.io.PrintStream;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * The JDBC driver of a part. Its URL is jdbc:welrovo:&lt;root&gt;://host[:port][/database][;name=value]...
 * where root is the driver's class name without "Driver", in lower case. A connection is made by
 * the part's &lt;Name&gt;ImplConnection class in the driver's package.
 */
public abstract class BaseDriver implements Driver, DriverAPI
{
  /**
   * The full prefix adds the root name and ':'. For PostgreSQLDriver that is
   * "jdbc:welrovo:postgresql:", 13 + 10 + 1 = 24 characters.
   */
  public static final String URL_PREFIX = "jdbc:welrovo:";

  /**
   * Connection properties the driver reads, with their defaults and descriptions.
   */
  protected static final String[][] OPTIONS = {
    {"ServerName", "localhost", "Host name or IP address of the database server"},
    {"PortNumber", "", "TCP port of the database server (default: the driver's server port)"},
    {"DatabaseName", "", "Database to connect to (default: the user name)"},
    {"User", "", "User name for the login"},
    {"Password", "", "Password for the login"},
    {"LoginTimeout", "0", "Seconds to wait for a connection, 0 for no limit"},
    {"QueryTimeout", "0", "Seconds a statement may run before the socket read times out, 0 for no limit"},
    {"ApplicationName", "", "Application name reported to the server"},
    {"EnablePrepareThreshold", "", "true: statements are prepared on the server from their PrepareThreshold-th execution on"},
    {"PrepareThreshold", "5", "Executions of a statement before it is prepared on the server"},
  };

  /**
   * Registers the driver with DriverManager; each part's driver class calls it once when loaded.
   */
  protected static void registerDriver(BaseDriver driver)
  {
    try
    {
      // A checked exception cannot leave a static initializer, so a registration failure is
      // rethrown unchecked.
      DriverManager.registerDriver(driver);
    }
    catch (SQLException e)
    {
      throw new IllegalStateException(e);
    }
  }

  /**
   * Names of the connection properties that hold secrets.
   */
  public abstract String[] getSensitivePropertyNames();

  /**
   * Names of the connection properties that hold file paths.
   */
  public abstract String[] getPathPropertyNames();

  /** The driver's name without "Driver", e.g. "PostgreSQL". */
  public String getBaseName()
  {
    String name = getClass().getSimpleName();
    // 6 is the length of "Driver": "PostgreSQLDriver" gives "PostgreSQL".
    return name.endsWith("Driver") ? name.substring(0, name.length() - 6) : name;
  }

  @Override
  public String getDriverRootName()
  {
    return getBaseName().toLowerCase();
  }

  @Override
  public String getDriverFullName()
  {
    return "Welrovo " + getBaseName() + " JDBC Driver";
  }

  @Override
  public boolean acceptsURL(String url) throws SQLException
  {
    return url != null && url.regionMatches(true, 0, URL_PREFIX + getDriverRootName() + ":", 0,
        URL_PREFIX.length() + getDriverRootName().length() + 1);
  }

  /**
   * Reads the URL into properties: host, port and database from the part before the first ';',
   * then each name=value pair. Names are matched without regard to case; the URL wins over info.
   */
  public Properties parseURL(String url, Properties info) throws SQLException
  {
    // info is copied first so that values from the URL overwrite it.
    Properties props = BaseConnection.newProperties();
    if (info != null)
    {
      for (String key : info.stringPropertyNames())
      {
        props.setProperty(key, info.getProperty(key));
      }
    }
    // Expects a URL that acceptsURL took. The same prefix length (24 for postgresql) is cut off
    // here.
    String rest = url.substring(URL_PREFIX.length() + getDriverRootName().length() + 1);
    int semi = rest.indexOf(';');
    String server = semi < 0 ? rest : rest.substring(0, semi);
    // Host, port and database are read only after "//". Otherwise they come from info, the options
    // or the defaults.
    if (server.startsWith("//"))
    {
      server = server.substring(2);
      int slash = server.indexOf('/');
      if (slash >= 0)
      {
        // A trailing '/' with nothing after it leaves DatabaseName as it was.
        if (slash + 1 < server.length()) props.setProperty("DatabaseName", server.substring(slash + 1));
        server = server.substring(0, slash);
      }
      // The port is whatever follows the last ':'. It is not checked here, and "host:" sets
      // PortNumber to an empty string.
      int colon = server.lastIndexOf(':');
      if (colon >= 0)
      {
        props.setProperty("PortNumber", server.substring(colon + 1));
        server = server.substring(0, colon);
      }
      // An empty host keeps ServerName from info or the default.
      if (!server.isEmpty()) props.setProperty("ServerName", server);
    }
    if (semi >= 0)
    {
      // Options after the first ';' are applied last, so they override both info and the server
      // part.
      props.putAll(BaseConnection.parseOptions(rest.substring(semi + 1)));
    }
    return props;
  }

  @Override
  public Connection connect(String url, Properties info) throws SQLException
  {
    // Returning null for a URL of another driver lets DriverManager try the next driver.
    if (!acceptsURL(url)) return null;
    Properties props = parseURL(url, info);
    BaseConnection connection;
    // PostgreSQLDriver loads PostgreSQLImplConnection from its own package. That class needs an
    // accessible no-argument constructor.
    String implName = getClass().getPackage().getName() + "." + getBaseName() + "ImplConnection";
    try
    {
      connection = (BaseConnection) Class.forName(implName, true, getClass().getClassLoader())
          .getDeclaredConstructor().newInstance();
    }
    catch (ReflectiveOperationException e)
    {
      throw new SQLException("Cannot create " + implName + ": " + e, "HY000", e);
    }
    // Failures from open propagate to the caller as they are.
    connection.open(this, url, props);
    return connection;
  }

  @Override
  public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException
  {
    // For a URL the driver does not take, the options are still listed, with their defaults.
    Properties props = acceptsURL(url) ? parseURL(url, info) : BaseConnection.newProperties();
    List<DriverPropertyInfo> list = new ArrayList<>();
    for (String[] option : OPTIONS)
    {
      DriverPropertyInfo p = new DriverPropertyInfo(option[0], props.getProperty(option[0], option[1]));
      p.description = option[2];
      // Only User is marked required.
      p.required = "User".equals(option[0]);
      list.add(p);
    }
    return list.toArray(new DriverPropertyInfo[0]);
  }

  /**
   * Prints the connection properties the driver reads, one a line, with default and description.
   */
  @Override
  public void commandOptions(Caller caller, PrintStream out)
  {
    out.println(getDriverFullName() + " (" + caller + ") connection properties:");
    for (String[] option : OPTIONS)
    {
      out.printf("  %-24s default=%-10s %s%n", option[0], option[1], option[2]);
    }
  }

  /** Whether a property name is one of the given names, in any case. */
  public static boolean isListed(String name, String[] names)
  {
    for (String n : names)
    {
      // A null name never matches, because equalsIgnoreCase(null) is false.
      if (n.equalsIgnoreCase(name)) return true;
    }
    return false;
  }

  @Override
  public int getMajorVersion()
  {
    return 1;
  }

  @Override
  public int getMinorVersion()
  {
    return 0;
  }

  @Override
  public boolean jdbcCompliant()
  {
    return false;
  }

  @Override
  public Logger getParentLogger() throws SQLFeatureNotSupportedException
  {
    return Logger.getLogger("com.welrovo.jdbc." + getDriverRootName());
  }
}
