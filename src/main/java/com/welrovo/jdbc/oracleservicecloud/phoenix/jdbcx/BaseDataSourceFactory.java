/*
 * Rebuilds a data source from a JNDI Reference. getObjectInstance loads and instantiates the class
 * named in the reference, then implLoadProperties copies each address it finds onto the new object
 * through its setters. Anything that is not a Reference, or that names a class outside the
 * BaseDataSource hierarchy, yields null.
 */
package com.welrovo.jdbc.oracleservicecloud.phoenix.jdbcx;

import com.welrovo.jdbcx.oracleservicecloud.base.BaseDataSource;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.RefAddr;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;

/** Recreates a data source from its JNDI reference: its class, then its properties. */
public abstract class BaseDataSourceFactory implements ObjectFactory {
	@Override
	public Object getObjectInstance(Object obj, Name name, Context nameCtx, Hashtable<?, ?> environment) throws Exception {
		if (!(obj instanceof Reference)) {
			return null;
		}
		Reference ref = (Reference) obj;
		// The class is loaded and initialised through this factory's own class loader, so it must
		// be visible there; a missing class throws ClassNotFoundException to the caller.
		Class<?> cls = Class.forName(ref.getClassName(), true, getClass().getClassLoader());
		if (!BaseDataSource.class.isAssignableFrom(cls)) {
			return null;
		}
		// Needs a no-argument constructor; any reflective failure propagates out of
		// getObjectInstance.
		BaseDataSource ds = (BaseDataSource) cls.getDeclaredConstructor().newInstance();
		implLoadProperties(ref, ds);
		return ds;
	}

	/** Reads the properties of the reference into the data source (each subclass reads its own). */
	protected void implLoadProperties(Reference ref, BaseDataSource ds) {
		RefAddr a = raget(ref, "description");
		if (a != null) {
			ds.setDescription((String) a.getContent());
		}
		a = raget(ref, "user");
		if (a != null) {
			ds.setUser((String) a.getContent());
		}
		a = raget(ref, "password");
		if (a != null) {
			ds.setPassword((String) a.getContent());
		}
		a = raget(ref, "serverName");
		if (a != null) {
			ds.setServerName((String) a.getContent());
		}
		a = raget(ref, "portNumber");
		// The numeric addresses (port and login timeout) are skipped when their content is null;
		// text that is not a number throws NumberFormatException out of getObjectInstance.
		if (a != null && a.getContent() != null) {
			ds.setPortNumber(Integer.valueOf((String) a.getContent()));
		}
		a = raget(ref, "databaseName");
		if (a != null) {
			ds.setDatabaseName((String) a.getContent());
		}
		a = raget(ref, "spyAttributes");
		if (a != null) {
			ds.setSpyAttributes((String) a.getContent());
		}
		a = raget(ref, "loginTimeout");
		if (a != null && a.getContent() != null) {
			ds.setLoginTimeout(Integer.parseInt((String) a.getContent()));
		}
		// LoginURL is read only for PhoenixDataSource instances, under the same key that
		// PhoenixDataSource.implAddProperties writes.
		if (ds instanceof PhoenixDataSource) {
			a = raget(ref, "LoginURL");
			if (a != null) {
				((PhoenixDataSource) ds).setLoginURL((String) a.getContent());
			}
		}
	}

	/** The reference's address of that type, or null. */
	protected static RefAddr raget(Reference ref, String type) {
		return ref.get(type);
	}
}
