package com.welrovo.jdbc.autorest.phoenix.jdbcx;

import com.welrovo.jdbcx.autorest.base.BaseDataSource;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.RefAddr;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;

/**
 * Makes a data source back from its JNDI Reference: an instance of the Reference's class, with
 * the properties the Reference holds.
 */
public abstract class BaseDataSourceFactory implements ObjectFactory {
	@Override
	public Object getObjectInstance(Object obj, Name name, Context nameCtx, Hashtable<?, ?> environment) throws Exception {
		// Answering null lets JNDI try other factories.
		if (!(obj instanceof Reference)) {
			return null;
		}
		Reference ref = (Reference) obj;
		// The class is loaded with this factory's class loader. It needs an accessible no-argument
		// constructor.
		Object inst = Class.forName(ref.getClassName(), true, getClass().getClassLoader()).getDeclaredConstructor().newInstance();
		// A class that is not a BaseDataSource also gives null. It is still instantiated first.
		if (!(inst instanceof BaseDataSource)) {
			return null;
		}
		implLoadProperties(ref, (BaseDataSource) inst);
		return inst;
	}

	/** Sets the base properties of the data source from the Reference; subclasses add theirs after super. */
	protected void implLoadProperties(Reference ref, BaseDataSource inst) {
		RefAddr adr = raget(ref, "description");
		if (adr != null) {
			inst.setDescription((String) adr.getContent());
		}
		if ((adr = raget(ref, "serverName")) != null) {
			inst.setServerName((String) adr.getContent());
		}
		// A port or login timeout that is present but not numeric throws NumberFormatException out
		// of getObjectInstance.
		if ((adr = raget(ref, "portNumber")) != null && adr.getContent() != null) {
			inst.setPortNumber(Integer.parseInt((String) adr.getContent()));
		}
		if ((adr = raget(ref, "databaseName")) != null) {
			inst.setDatabaseName((String) adr.getContent());
		}
		if ((adr = raget(ref, "user")) != null) {
			inst.setUser((String) adr.getContent());
		}
		if ((adr = raget(ref, "password")) != null) {
			inst.setPassword((String) adr.getContent());
		}
		if ((adr = raget(ref, "SpyAttributes")) != null) {
			inst.setSpyAttributes((String) adr.getContent());
		}
		if ((adr = raget(ref, "loginTimeout")) != null && adr.getContent() != null) {
			inst.setLoginTimeout(Integer.parseInt((String) adr.getContent()));
		}
		// This reads back the address PhoenixDataSource.implAddProperties writes. Null content
		// restores a null count.
		if (inst instanceof PhoenixDataSource && (adr = raget(ref, "ConnectionRetryCount")) != null) {
			((PhoenixDataSource) inst).setConnectionRetryCount(adr.getContent() == null ? null : Integer.valueOf((String) adr.getContent()));
		}
	}

	/** The Reference's address of a name, or null. */
	protected static RefAddr raget(Reference ref, String name) {
		// Names are matched exactly, including case.
		return ref.get(name);
	}
}
