package com.welrovo.jdbc.eloqua.phoenix.api;

import com.welrovo.jdbc.eloqua.phoenix.api.core.DriverProperties;
import com.welrovo.jdbc.eloqua.phoenix.api.io.IOHandler;
import com.welrovo.jdbc.eloqua.phoenix.api.metadata.MetaDataInfo;
import com.welrovo.jdbc.eloqua.phoenix.api.type.TypeFactory;
import com.welrovo.jdbc.eloqua.portal.impl.props.PropertySet;

import java.util.Properties;

/** Makes the pieces of one driver: sessions, metadata, request pools and types. */
public abstract class DriverFactory {
	public abstract String getDriver();

	public abstract String getVersion();

	public abstract TypeFactory<?> getTypeFactory();

	public abstract RequestPool createRequestPool();

	/**
	 * BaseConnection passes the session property set as httpProps and the config set as props.
	 */
	public abstract Session createSession(IOHandler io, PropertySet httpProps, PropertySet props, MetaDataInfo metaDataInfo);

	public abstract NativeMetaData createNativeMetaData(MetaDataInfo metaDataInfo, PropertySet props);

	/** The table and column definitions of the driver. */
	public abstract DriverProperties getProperties();

	/** Sets properties of the SQL engine database. */
	public void setDriverProperties(Properties props) {
	}
}
