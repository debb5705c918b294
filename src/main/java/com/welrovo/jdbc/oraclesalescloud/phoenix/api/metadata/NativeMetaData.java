package com.welrovo.jdbc.oraclesalescloud.phoenix.api.metadata;

import com.welrovo.jdbc.oraclesalescloud.phoenix.api.PConnection;

/** The service-specific reader of a connection's metadata. */
public interface NativeMetaData {
	/** Reads the service's metadata through the connection into the schemas of the metadata. */
	void initialize(PConnection connection);
}
