package com.welrovo.jdbcx.ddcloud.base;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.RefAddr;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;

/**
 * Makes a data source again from the JNDI Reference its getReference wrote: the class named in
 * the reference, with the common properties and then the part's own (implLoadProperties).
 */
public class BaseDataSourceFactory implements ObjectFactory
{
    @Override
    public Object getObjectInstance(Object object, Name name, Context context, Hashtable<?, ?> environment) throws Exception
    {
        if (!(object instanceof Reference))
            return null;
        Reference ref = (Reference) object;
        Class<?> type;
        try {
            type = Class.forName(ref.getClassName());
        }
        catch (ClassNotFoundException e) {
            return null;
        }
        if (!BaseDataSource.class.isAssignableFrom(type))
            return null;
        BaseDataSource ds = (BaseDataSource) type.getDeclaredConstructor().newInstance();
        ds.serverName = content(ref, "serverName");
        String port = content(ref, "portNumber");
        if (port != null)
            ds.portNumber = Integer.parseInt(port);
        ds.databaseName = content(ref, "databaseName");
        ds.user = content(ref, "user");
        ds.password = content(ref, "password");
        ds.description = content(ref, "description");
        ds.spyAttributes = content(ref, "spyAttributes");
        String loginTimeout = content(ref, "loginTimeout");
        if (loginTimeout != null)
            ds.loginTimeout = Integer.parseInt(loginTimeout);
        implLoadProperties(ref, ds);
        return ds;
    }

    private static String content(Reference ref, String type)
    {
        RefAddr address = ref.get(type);
        return address == null ? null : (String) address.getContent();
    }

    /** Loads the properties of the part's own data source class. */
    protected void implLoadProperties(Reference ref, BaseDataSource ds)
    {
    }
}
