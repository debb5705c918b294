/*
 * Base for a driver's metadata reader. initialize(connection) hands the connection straight to the
 * subclass's initializeNativeMetaData, and the subclass publishes what it read through
 * setPackages, which replaces the packages of the MetaPackage given at construction.
 */
package com.welrovo.jdbc.oraclesalescloud.phoenix.api;

import com.welrovo.jdbc.oraclesalescloud.phoenix.api.metadata.MetaPackage;
import com.welrovo.jdbc.oraclesalescloud.phoenix.api.metadata.NativeMetaData;
import com.welrovo.jdbc.oraclesalescloud.phoenix.api.metadata.PMetaPackage;
import com.welrovo.jdbc.oraclesalescloud.portal.impl.props.ConfigOptions;

import java.util.List;

/** A driver's reader of the service's metadata, filling the schemas of the connection's metadata. */
public abstract class AbstractMetaData implements NativeMetaData {
	/**
	 * The metadata object the connection reads its schemas from; this class only writes to it.
	 */
	private final MetaPackage target;
	private final AbstractAdapterFactory factory;
	private final ConfigOptions options;

	protected AbstractMetaData(MetaPackage target, AbstractAdapterFactory factory, ConfigOptions options) {
		this.target = target;
		this.factory = factory;
		this.options = options;
	}

	public AbstractAdapterFactory getFactory() {
		return factory;
	}

	public ConfigOptions getOptions() {
		return options;
	}

	protected abstract PMetaPackage createNativePackage();

	protected abstract void initializeNativeMetaData(PConnection connection);

	@Override
	public void initialize(PConnection connection) {
		initializeNativeMetaData(connection);
	}

	protected void setPackages(List<? extends PMetaPackage> packages) {
		target.setPackages(packages);
	}
}
