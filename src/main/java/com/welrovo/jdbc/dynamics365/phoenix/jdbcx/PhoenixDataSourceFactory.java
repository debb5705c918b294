/*
 * Builds a data source from a JNDI Reference. The class named in the reference is loaded with this
 * factory's class loader and created through its no-argument constructor, then implLoadProperties
 * copies the reference's addresses onto it. Input that is not a Reference, or a class that is not
 * a BaseDataSource, gives null, which tells JNDI this factory declines.
 */
package com.welrovo.jdbc.dynamics365.phoenix.jdbcx;

import com.welrovo.jdbcx.dynamics365.base.BaseDataSource;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.RefAddr;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;

/** Rebuilds a phoenix data source from its JNDI Reference. */
public class PhoenixDataSourceFactory implements ObjectFactory {

    @Override
    public Object getObjectInstance(Object obj, Name name, Context nameCtx, Hashtable<?, ?> environment) throws Exception {
        if (!(obj instanceof Reference)) {
            return null;
        }
        Reference ref = (Reference) obj;
        Object ds = Class.forName(ref.getClassName(), true, getClass().getClassLoader()).getDeclaredConstructor().newInstance();
        if (!(ds instanceof BaseDataSource)) {
            return null;
        }
        implLoadProperties(ref, (BaseDataSource) ds);
        return ds;
    }

    /** Sets the shared settings of ds from the Reference (a subclass sets its own after this). */
    protected void implLoadProperties(Reference ref, BaseDataSource ds) {
        // Each setting is applied only when its address is present, so absent ones keep the data
        // source's own value; a present address with null content sets null.
        RefAddr addr = raget(ref, "User");
        if (addr != null) {
            ds.setUser((String) addr.getContent());
        }
        addr = raget(ref, "Password");
        if (addr != null) {
            ds.setPassword((String) addr.getContent());
        }
        addr = raget(ref, "Description");
        if (addr != null) {
            ds.setDescription((String) addr.getContent());
        }
        addr = raget(ref, "SpyAttributes");
        if (addr != null) {
            ds.setSpyAttributes((String) addr.getContent());
        }
        addr = raget(ref, "LoginTimeout");
        // LoginTimeout content is parsed as a whole number, so a non-numeric value throws
        // NumberFormatException out of getObjectInstance.
        if (addr != null && addr.getContent() != null) {
            ds.setLoginTimeout(Integer.parseInt((String) addr.getContent()));
        }
    }

    /** The address of the Reference named name, or null. */
    protected static RefAddr raget(Reference ref, String name) {
        return ref.get(name);
    }
}
