package com.welrovo.jdbcx.informix.base;

import java.io.PrintWriter;
import java.io.Serializable;
import java.sql.SQLFeatureNotSupportedException;
import java.util.logging.Logger;
import javax.naming.Reference;
import javax.naming.Referenceable;
import javax.naming.StringRefAddr;

/**
 * The properties every data source of the driver has (server, port, database, user, password,
 * description, login timeout, spy attributes) and its JNDI Reference, which the engine's data
 * source adds its own properties to (implAddProperties).
 */
public abstract class BaseDataSource implements Referenceable, Serializable
{
  protected String serverName;
  protected int portNumber;
  protected String databaseName;
  protected String user;
  protected String password;
  protected String description;
  protected String dataSourceName;
  /** "log=System.out" or "log=(file)path": connections, statements and XA calls are logged. */
  protected String spyAttributes;
  protected int loginTimeout;
  protected transient PrintWriter logWriter;

  public String getServerName () { return serverName; }
  public void setServerName (String v) { serverName = v; }
  public int getPortNumber () { return portNumber; }
  public void setPortNumber (int v) { portNumber = v; }
  public String getDatabaseName () { return databaseName; }
  public void setDatabaseName (String v) { databaseName = v; }
  public String getUser () { return user; }
  public void setUser (String v) { user = v; }
  public String getPassword () { return password; }
  public void setPassword (String v) { password = v; }
  public String getDescription () { return description; }
  public void setDescription (String v) { description = v; }
  public String getDataSourceName () { return dataSourceName; }
  public void setDataSourceName (String v) { dataSourceName = v; }
  public String getSpyAttributes () { return spyAttributes; }
  public void setSpyAttributes (String v) { spyAttributes = v; }
  public int getLoginTimeout () { return loginTimeout; }
  public void setLoginTimeout (int v) { loginTimeout = v; }
  public PrintWriter getLogWriter () { return logWriter; }
  public void setLogWriter (PrintWriter w) { logWriter = w; }

  public Logger getParentLogger () throws SQLFeatureNotSupportedException
  {
    throw new SQLFeatureNotSupportedException ("getParentLogger");
  }

  /** The engine's own properties, added to the Reference. */
  protected abstract void implAddProperties (Reference ref);

  /** The factory class of the engine's data source: its name with Factory after it. */
  protected String getFactoryClassName ()
  {
    return getClass ().getName () + "Factory";
  }

  @Override
  public Reference getReference ()
  {
    Reference ref = new Reference (getClass ().getName (), getFactoryClassName (), null);
    add (ref, "serverName", serverName);
    add (ref, "portNumber", portNumber == 0 ? null : String.valueOf (portNumber));
    add (ref, "databaseName", databaseName);
    add (ref, "user", user);
    add (ref, "password", password);
    add (ref, "description", description);
    add (ref, "dataSourceName", dataSourceName);
    add (ref, "spyAttributes", spyAttributes);
    add (ref, "loginTimeout", loginTimeout == 0 ? null : String.valueOf (loginTimeout));
    implAddProperties (ref);
    return ref;
  }

  private static void add (Reference ref, String name, String value)
  {
    if (value != null)
      ref.add (new StringRefAddr (name, value));
  }
}
