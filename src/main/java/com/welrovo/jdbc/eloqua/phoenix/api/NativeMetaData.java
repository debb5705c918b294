/*
 * Holds the service's tables as an ordered list of packages, which stays empty until setPackages
 * is called. Table lookups, the table list and the schema name all read that list. Every field is
 * transient, so default serialization writes none of them.
 */
package com.welrovo.jdbc.eloqua.phoenix.api;

import com.welrovo.jdbc.eloqua.phoenix.api.core.LogBuilder;
import com.welrovo.jdbc.eloqua.phoenix.api.metadata.MetaObject;
import com.welrovo.jdbc.eloqua.phoenix.api.metadata.MetaPackage;
import com.welrovo.jdbc.eloqua.phoenix.api.metadata.MetaSchema;
import com.welrovo.jdbc.eloqua.portal.impl.props.DriverOptions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** The tables of the service, read once a session is open. */
@SuppressWarnings("serial")
public abstract class NativeMetaData implements Serializable {
	protected final transient MetaSchema schema;
	protected final transient DriverFactory factory;
	protected final transient DriverOptions configOptions;
	protected final transient LogBuilder logger;
	private transient List<MetaPackage> packages = new ArrayList<>();

	protected NativeMetaData(MetaSchema schema, DriverFactory factory, DriverOptions configOptions) {
		this.schema = schema;
		this.factory = factory;
		this.configOptions = configOptions;
		// Driver "Abc" logs under "com.welrovo.jdbc.abc.metadata".
		this.logger = new LogBuilder("com.welrovo.jdbc." + factory.getDriver().toLowerCase() + ".metadata");
	}

	public DriverFactory getFactory() {
		return factory;
	}

	public DriverOptions getConfigOptions() {
		return configOptions;
	}

	protected abstract MetaPackage createNativePackage();

	protected abstract void initializeNativeMetaData(Session session);

	/** Reads the tables through the session. */
	public void load(Session session) {
		initializeNativeMetaData(session);
	}

	protected void setPackages(List<MetaPackage> packages) {
		this.packages = packages;
	}

	public List<MetaPackage> getPackages() {
		return packages;
	}

	/** All tables of all packages. */
	public List<MetaObject> getTables() {
		List<MetaObject> all = new ArrayList<>();
		for (MetaPackage p : packages) {
			all.addAll(p.getMetaObjects());
		}
		return all;
	}

	/**
	 * Packages are searched in list order and the first match wins, so a name present in two
	 * packages resolves to the earlier one; the result is null when no package has it.
	 */
	public MetaObject findTable(String name) {
		for (MetaPackage p : packages) {
			MetaObject o = p.getMetaObject(name);
			if (o != null) {
				return o;
			}
		}
		return null;
	}

	/** The name of the schema of the SQL engine: the first package's name. */
	public String getSchemaName() {
		// With no packages the upper-cased driver name is used, so driver "Abc" gives schema
		// "ABC".
		return packages.isEmpty() ? factory.getDriver().toUpperCase() : packages.get(0).getName();
	}

	public int getTypeSqlType(int type) {
		// Looks the type code up in the factory's TypeFactory and returns that type's SQL type.
		return factory.getTypeFactory().getType(type).getSqlType();
	}

	public abstract int getExpectedVersion();

	public abstract String getRowIdColumnName();

	public abstract String getDatabaseVersion();

	public abstract String getNativeAdapterVersion();

	public abstract Integer getTypeMaxScale(int type);

	public abstract Integer getTypeMinScale(int type);
}
