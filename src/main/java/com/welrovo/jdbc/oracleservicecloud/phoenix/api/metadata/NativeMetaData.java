package com.welrovo.jdbc.oracleservicecloud.phoenix.api.metadata;

import com.welrovo.jdbc.oracleservicecloud.phoenix.api.AbstractServiceSession;

/** The native metadata of a connection, read from the service or from the map file. */
public abstract class NativeMetaData {
	/**
	 * Subclasses load their metadata here, using the given session.
	 */
	protected abstract void initializeNativeMetaData(AbstractServiceSession session);

	public abstract MetaPackageInfo getMetaPackage(String name);
}
