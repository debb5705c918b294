package com.welrovo.jdbc.oraclesalescloud.phoenix.api;

import com.welrovo.jdbc.oraclesalescloud.phoenix.api.io.Connection;
import com.welrovo.jdbc.oraclesalescloud.phoenix.api.metadata.MetaData;
import com.welrovo.jdbc.oraclesalescloud.phoenix.api.metadata.NativeMetaData;
import com.welrovo.jdbc.oraclesalescloud.portal.impl.props.ConnectionProperties;

import java.util.Properties;

/** Creates a driver's sessions, metadata readers and request pools. */
public abstract class AdapterFactory extends AbstractAdapterFactory {
	/** The message table of the drivers built on this framework. */
	public static final LocalMessages MESSAGES = new LocalMessages();

	protected AdapterFactory(String driver) {
		super(driver);
	}

	/**
	 * ImplConnection passes the same properties as both props and sessionProps.
	 */
	public abstract Session createSession(Connection connection, ConnectionProperties props,
			ConnectionProperties sessionProps, MetaData metaData) throws DriverException;

	public abstract NativeMetaData createNativeMetaData(MetaData source, ConnectionProperties props)
			throws DriverException;

	public abstract String getVersion();

	/**
	 * Each factory creates its own request pool.
	 */
	public abstract RequestPool createRequestPool();

	/** Sets the SQL engine's properties the driver needs. */
	public abstract void setDriverProperties(Properties props);
}
