package com.welrovo.jdbcx.hive.honeycomb;

import com.welrovo.jdbcx.hive.base.BaseDataSource;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.RefAddr;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;

/**
 * JNDI object factory: builds the data source class the Reference names and sets the properties
 * the Reference holds; absent entries leave the defaults in place.
 */
public class HiveBaseDataSourceFactory implements ObjectFactory
{
  public Object getObjectInstance(Object obj, Name name, Context nameCtx, Hashtable<?, ?> environment) throws Exception
  {
    if (!(obj instanceof Reference)) return null;
    Reference ref = (Reference) obj;
    Object instance = Class.forName(ref.getClassName()).getDeclaredConstructor().newInstance();
    if (!(instance instanceof BaseDataSource)) return null;
    implLoadProperties(ref, (BaseDataSource) instance);
    return instance;
  }

  private static String get(Reference ref, String name)
  {
    RefAddr addr = ref.get(name);
    return addr == null ? null : (String) addr.getContent();
  }

  protected void implLoadProperties(Reference ref, BaseDataSource ds)
  {
    String v;
    if ((v = get(ref, "description")) != null) ds.setDescription(v);
    if ((v = get(ref, "serverName")) != null) ds.setServerName(v);
    if ((v = get(ref, "portNumber")) != null) ds.setPortNumber(Integer.parseInt(v));
    if ((v = get(ref, "databaseName")) != null) ds.setDatabaseName(v);
    if ((v = get(ref, "user")) != null) ds.setUser(v);
    if ((v = get(ref, "password")) != null) ds.setPassword(v);
    if ((v = get(ref, "loginTimeout")) != null) ds.setLoginTimeout(Integer.parseInt(v));
    if ((v = get(ref, "spyAttributes")) != null) ds.setSpyAttributes(v);
  }
}
