/*
 * Rebuilds a BaseDataSource from a JNDI Reference. getObjectInstance loads and initialises the
 * class named in the reference, creates it with its no-argument constructor, then copies the
 * reference's properties onto it through implLoadProperties. It returns null for anything that is
 * not a Reference or not a BaseDataSource. Each property missing from the reference keeps the
 * instance's default.
 */
package com.welrovo.jdbc.sforce.phoenix.jdbcx;

import com.welrovo.jdbcx.sforce.base.BaseDataSource;

import java.util.Hashtable;
import javax.naming.Context;
import javax.naming.Name;
import javax.naming.RefAddr;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;

/** Rebuilds a data source from its JNDI Reference (the class named in it, then its properties). */
public class BaseDataSourceFactory implements ObjectFactory {
    @Override
    public Object getObjectInstance(Object obj, Name name, Context nameCtx, Hashtable<?, ?> environment) throws Exception {
        if (!(obj instanceof Reference)) {
            return null;
        }
        Reference ref = (Reference) obj;
        Class<?> cls = Class.forName(ref.getClassName(), true, getClass().getClassLoader());
        if (!BaseDataSource.class.isAssignableFrom(cls)) {
            return null;
        }
        // This needs an accessible no-argument constructor, and an abstract class throws here; the
        // exception leaves through getObjectInstance.
        BaseDataSource ds = (BaseDataSource) cls.getDeclaredConstructor().newInstance();
        implLoadProperties(ref, ds);
        return ds;
    }

    /** Sets the common properties of ds from ref (a part loads its own after these). */
    protected void implLoadProperties(Reference ref, BaseDataSource ds) {
        RefAddr a;
        if ((a = raget(ref, "serverName")) != null) {
            ds.setServerName((String) a.getContent());
        }
        if ((a = raget(ref, "portNumber")) != null) {
            // The content must be a decimal String: "1433" sets 1433, while "abc" throws
            // NumberFormatException to the caller.
            ds.setPortNumber(Integer.parseInt((String) a.getContent()));
        }
        if ((a = raget(ref, "user")) != null) {
            ds.setUser((String) a.getContent());
        }
        if ((a = raget(ref, "password")) != null) {
            ds.setPassword((String) a.getContent());
        }
        if ((a = raget(ref, "databaseName")) != null) {
            ds.setDatabaseName((String) a.getContent());
        }
        if ((a = raget(ref, "description")) != null) {
            ds.setDescription((String) a.getContent());
        }
        if ((a = raget(ref, "SpyAttributes")) != null) {
            ds.setSpyAttributes((String) a.getContent());
        }
        if ((a = raget(ref, "ValidateServerCertificate")) != null) {
            // Only "true", in any letter case, gives true; every other string gives false.
            ds.setValidateServerCertificate(Boolean.valueOf((String) a.getContent()));
        }
        if ((a = raget(ref, "loginTimeout")) != null) {
            ds.setLoginTimeout(Integer.parseInt((String) a.getContent()));
        }
    }

    /** The address of a property in ref, or null. */
    protected static RefAddr raget(Reference ref, String name) {
        // Reference.get returns the first RefAddr whose type equals name, or null if there is
        // none.
        return ref.get(name);
    }
}
