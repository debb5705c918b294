/*
 * Opens connections for an engine by deriving its driver class from the data source's own class
 * name, building a URL from the bean properties plus the engine's extra pairs, and calling that
 * driver's connect. Plain connections come back as the physical connection, or wrapped by SpyProxy
 * when spyAttributes is set. Pooled and XA connections wrap a new physical connection in
 * BasePooledConnection or BaseXAConnection, which get the logger themselves. Each get method opens
 * a new physical connection, and a new driver instance is made for the URL and again for the
 * connect.
 */
package com.welrovo.jdbcx.informix.base;

import com.welrovo.jdbc.informix.base.BaseConnection;
import com.welrovo.jdbc.informix.base.BaseDriver;
import com.welrovo.jdbcspy.informix.SpyLoggerForDataSource;
import com.welrovo.jdbcspy.informix.SpyProxy;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.util.Properties;
import javax.sql.ConnectionPoolDataSource;
import javax.sql.DataSource;
import javax.sql.PooledConnection;
import javax.sql.XAConnection;
import javax.sql.XADataSource;

/**
 * The data source of an engine: connects through the engine's driver (the class of the same name
 * in the jdbc package, with Driver for DataSource) with a URL made of its properties; gives plain,
 * pooled and XA connections; logs them when spyAttributes is set.
 */
public abstract class DataSourceBase extends BaseDataSource implements DataSource, ConnectionPoolDataSource, XADataSource
{
  /** The engine's own properties as name=value pairs separated by ';'. */
  protected abstract String implGetPropertyNameValuePairs () throws SQLException;

  /**
   * Gets the freshly opened physical connection before it is wrapped; the result supplies that XA
   * connection's XAResource.
   */
  protected abstract ImplXAResourceBase createImplXAResource (BaseConnection c);

  private BaseDriver driver () throws SQLException
  {
    // Derives the driver class name: a.jdbcx.b.FooDataSource becomes a.jdbc.b.FooDriver, as every
    // .jdbcx. becomes .jdbc. and everything from the last DataSource on becomes Driver.
    String name = getClass ().getName ().replace (".jdbcx.", ".jdbc.");
    // A subclass name without DataSource makes lastIndexOf return -1, and substring then throws
    // StringIndexOutOfBoundsException, which is not turned into SQLException.
    name = name.substring (0, name.lastIndexOf ("DataSource")) + "Driver";
    try
    {
      // Needs a public no-argument constructor; a missing class or constructor becomes
      // SQLException 08001, while a class that is not a BaseDriver throws ClassCastException.
      return (BaseDriver) Class.forName (name).getDeclaredConstructor ().newInstance ();
    }
    catch (ReflectiveOperationException e)
    {
      throw new SQLException ("The driver " + name + " cannot be loaded: " + e, "08001", e);
    }
  }

  /** The URL the data source connects with. */
  public String getURL () throws SQLException
  {
    BaseDriver d = driver ();
    // With server db1, port 9088, database stores, loginTimeout 0 and pairs a=1 the result is
    // jdbc:welrovo:<root>://db1:9088;databaseName=stores;a=1, where <root> is whatever
    // getDriverRootName returns.
    StringBuilder url = new StringBuilder ("jdbc:welrovo:").append (d.getDriverRootName ()).append ("://")
      .append (serverName == null ? "localhost" : serverName);
    // A port or timeout of 0 counts as unset and is left out; a null server name becomes
    // localhost.
    if (portNumber != 0)
      url.append (':').append (portNumber);
    if (databaseName != null)
      url.append (";databaseName=").append (databaseName);
    if (loginTimeout != 0)
      url.append (";loginTimeout=").append (loginTimeout);
    String pairs = implGetPropertyNameValuePairs ();
    // Null or empty pairs add nothing, so the URL never ends in a bare ';'.
    if (pairs != null && !pairs.isEmpty ())
      url.append (';').append (pairs);
    return url.toString ();
  }

  private BaseConnection physical (String user, String password) throws SQLException
  {
    Properties p = new Properties ();
    // Properties rejects null values, so a null user or password leaves its key out instead.
    if (user != null)
      p.setProperty ("user", user);
    if (password != null)
      p.setProperty ("password", password);
    Driver d = driver ();
    // The cast takes for granted that the engine's driver hands back a BaseConnection.
    return (BaseConnection) d.connect (getURL (), p);
  }

  private SpyLoggerForDataSource spyLogger ()
  {
    // Built afresh on each call from spyAttributes and logWriter as they are at that moment; null
    // spyAttributes means no logging.
    return spyAttributes == null ? null : SpyLoggerForDataSource.fromAttributes (spyAttributes, logWriter);
  }

  @Override
  public Connection getConnection () throws SQLException
  {
    // Uses the stored user and password fields, either of which may be null.
    return getConnection (user, password);
  }

  @Override
  public Connection getConnection (String user, String password) throws SQLException
  {
    Connection c = physical (user, password);
    SpyLoggerForDataSource log = spyLogger ();
    return log == null ? c : SpyProxy.wrap (c, Connection.class, log);
  }

  @Override
  public PooledConnection getPooledConnection () throws SQLException
  {
    return getPooledConnection (user, password);
  }

  @Override
  public PooledConnection getPooledConnection (String user, String password) throws SQLException
  {
    // The logger goes to the pooled connection, which wraps each handle it gives out rather than
    // the physical connection.
    return new BasePooledConnection (physical (user, password), spyLogger ());
  }

  @Override
  public XAConnection getXAConnection () throws SQLException
  {
    return getXAConnection (user, password);
  }

  @Override
  public XAConnection getXAConnection (String user, String password) throws SQLException
  {
    // One physical connection backs both the handles and the XA resource, so handle work and XA
    // calls act on the same connection.
    BaseConnection c = physical (user, password);
    return new BaseXAConnection (c, createImplXAResource (c), spyLogger ());
  }

  @Override
  public <T> T unwrap (Class<T> iface) throws SQLException
  {
    // Only types this object itself implements can be unwrapped; there is no inner object to try.
    if (iface.isInstance (this))
      return iface.cast (this);
    throw new SQLException ("Not a wrapper of " + iface.getName ());
  }

  @Override
  public boolean isWrapperFor (Class<?> iface)
  {
    return iface.isInstance (this);
  }
}
