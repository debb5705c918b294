/*
 * Rebuilds a data source from a JNDI Reference. getObjectInstance loads the class the reference
 * names, creates it through its no-argument constructor and copies each known address into the
 * matching setter. Addresses the reference lacks leave the data source's own values in place.
 */
package com.welrovo.jdbc.eloqua.phoenix.jdbcx;

import com.welrovo.jdbcx.eloqua.base.BaseDataSource;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.RefAddr;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;
import java.util.Hashtable;

/** Makes a data source from its JNDI Reference (the properties its getReference wrote). */
public class PhoenixDataSourceFactory implements ObjectFactory {
	@Override
	public Object getObjectInstance(Object obj, Name name, Context nameCtx, Hashtable<?, ?> environment) throws Exception {
		// Returning null for anything that is not a Reference, or names a class that is not a
		// BaseDataSource, lets JNDI try other factories.
		if (!(obj instanceof Reference)) {
			return null;
		}
		Reference ref = (Reference) obj;
		Class<?> cls = Class.forName(ref.getClassName(), true, getClass().getClassLoader());
		if (!BaseDataSource.class.isAssignableFrom(cls)) {
			return null;
		}
		// Needs a no-argument constructor; its absence throws here and leaves getObjectInstance.
		BaseDataSource ds = (BaseDataSource) cls.getDeclaredConstructor().newInstance();
		implLoadProperties(ref, ds);
		return ds;
	}

	protected void implLoadProperties(Reference ref, BaseDataSource ds) {
		RefAddr a;
		if ((a = raget(ref, "serverName")) != null) {
			ds.setServerName((String) a.getContent());
		}
		if ((a = raget(ref, "portNumber")) != null) {
			// Port and login timeout arrive as text; a non-numeric value throws
			// NumberFormatException out of getObjectInstance.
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
		if ((a = raget(ref, "encryptionMethod")) != null) {
			ds.setEncryptionMethod((String) a.getContent());
		}
		if ((a = raget(ref, "loginTimeout")) != null) {
			ds.setLoginTimeout(Integer.parseInt((String) a.getContent()));
		}
	}

	protected static RefAddr raget(Reference ref, String name) {
		// Reference.get answers null when no address has this type.
		return ref.get(name);
	}
}
