package com.welrovo.jdbc.autorest.pxrest.adapter;

import com.welrovo.jdbc.autorest.phoenix.api.metadata.MetaColumn;

/**
 * A column of a REST table: where its value sits in a row of the service's JSON (the member
 * names from the row down).
 */
public class RestColumn extends MetaColumn {
	/**
	 * Member names from the row down, e.g. {"address", "city"} reads row.address.city.
	 */
	private final String[] path;

	public RestColumn(String name, int sqlType, int size, String[] path) {
		super(name, sqlType, size);
		this.path = path;
	}

	public String[] getPath() {
		return path;
	}
}
