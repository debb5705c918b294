package com.welrovo.jdbc.oraclesalescloud.phoenix.api;

import com.welrovo.jdbc.oraclesalescloud.phoenix.api.type.DataType;

/** A field of a service object as a column sees it. */
public interface MetaField {
	String getName();

	DataType getDataType();
}
