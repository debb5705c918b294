package com.welrovo.jdbcx.postgresql.postcore;

import com.welrovo.jdbcx.postgresql.base.BaseDataSource;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.RefAddr;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;

/**
 * Rebuilds a data source from the JNDI Reference its getReference made.
 */
public class PostcoreDataSourceFactory implements ObjectFactory
{
  @Override
  public Object getObjectInstance(Object obj, Name name, Context nameCtx, Hashtable<?, ?> environment) throws Exception
  {
    if (!(obj instanceof Reference)) return null;
    Reference ref = (Reference) obj;
    Object instance = Class.forName(ref.getClassName()).getDeclaredConstructor().newInstance();
    if (!(instance instanceof BaseDataSource)) return null;
    BaseDataSource ds = (BaseDataSource) instance;
    implLoadProperties(ref, ds);
    return ds;
  }

  private static String get(Reference ref, String name)
  {
    RefAddr addr = ref.get(name);
    return addr == null ? null : (String) addr.getContent();
  }

  /** Sets the data source's properties from the reference; a part reads its own as well. */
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
