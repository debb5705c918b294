/*
 * Rebuilds a data source from a JNDI Reference: loads the class the reference names, creates it
 * through its no-argument constructor, copies the common string-valued addresses into its fields,
 * then lets the subclass read its own.
 */
package com.welrovo.jdbcx.informix.base;

import java.util.Hashtable;
import javax.naming.Context;
import javax.naming.Name;
import javax.naming.RefAddr;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;

/**
 * Makes a data source again from its JNDI Reference: the common properties here, the engine's own
 * in implLoadProperties.
 */
public abstract class DataSourceFactoryBase implements ObjectFactory
{
  /**
   * Runs last, after the common fields are set, so it can overwrite any of them.
   */
  protected abstract void implLoadProperties (Reference reference, BaseDataSource ds);

  @Override
  public Object getObjectInstance (Object obj, Name name, Context ctx, Hashtable<?, ?> env) throws Exception
  {
    // Null tells JNDI this factory cannot make the object, so other factories may try.
    if (!(obj instanceof Reference))
      return null;
    Reference ref = (Reference) obj;
    Class<?> c = Class.forName (ref.getClassName ());
    // A class outside the BaseDataSource hierarchy also yields null; one that cannot be loaded
    // throws ClassNotFoundException.
    if (!BaseDataSource.class.isAssignableFrom (c))
      return null;
    BaseDataSource ds = (BaseDataSource) c.getDeclaredConstructor ().newInstance ();
    ds.serverName = get (ref, "serverName");
    String port = get (ref, "portNumber");
    // A missing address keeps the field's default; a non-numeric value throws
    // NumberFormatException out of getObjectInstance.
    if (port != null)
      ds.portNumber = Integer.parseInt (port);
    ds.databaseName = get (ref, "databaseName");
    ds.user = get (ref, "user");
    ds.password = get (ref, "password");
    ds.description = get (ref, "description");
    ds.dataSourceName = get (ref, "dataSourceName");
    ds.spyAttributes = get (ref, "spyAttributes");
    String timeout = get (ref, "loginTimeout");
    if (timeout != null)
      ds.loginTimeout = Integer.parseInt (timeout);
    implLoadProperties (ref, ds);
    return ds;
  }

  private static String get (Reference ref, String name)
  {
    RefAddr a = ref.get (name);
    // The cast needs string content; any other content type throws ClassCastException.
    return a == null ? null : (String) a.getContent ();
  }
}
