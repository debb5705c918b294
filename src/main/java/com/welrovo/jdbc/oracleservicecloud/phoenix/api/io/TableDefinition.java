package com.welrovo.jdbc.oracleservicecloud.phoenix.api.io;

import com.welrovo.jdbc.oracleservicecloud.phoenix.api.metadata.NativeMetaData;

/** A table of a CREATE TABLE, as the driver would create it. */
public abstract class TableDefinition {
	/**
	 * Each driver supplies the native name and metadata.
	 */
	public abstract String getNativeName();

	public abstract NativeMetaData getMetaNative();
}
