package com.welrovo.jdbc.oraclesalescloud.phoenix.api.zephyr;

import com.welrovo.jdbc.oraclesalescloud.phoenix.api.Session;
import com.welrovo.jdbc.oraclesalescloud.phoenix.api.type.DataType;

/** A field whose value can go into a resource path or a request parameter. */
public interface PathField {
	DataType getDataType();

	/** The value as the service's path or parameter text. */
	String encode(Object value, Session session);

	/** The name of the path token the field fills, or null. */
	String getToken();

	/**
	 * True for the field whose value ends the path of a single record.
	 */
	boolean isTokenized();
}
