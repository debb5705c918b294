package com.welrovo.jdbc.oracleservicecloud.phoenix.api.metadata;

/** An object (table) of the native metadata, as rows see it. */
public interface ObjectMetaData {
	/**
	 * The only member: rows need nothing but the object's name.
	 */
	String getName();
}
