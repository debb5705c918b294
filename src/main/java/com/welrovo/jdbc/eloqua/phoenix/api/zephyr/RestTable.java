package com.welrovo.jdbc.eloqua.phoenix.api.zephyr;

import com.welrovo.jdbc.eloqua.phoenix.api.RestPackage;
import com.welrovo.jdbc.eloqua.phoenix.api.core.DriverProperties;
import com.welrovo.jdbc.eloqua.phoenix.api.metadata.MetaColumn;

import java.util.ArrayList;
import java.util.List;

/**
 * A table of the REST adapter. Built-in tables are read from the driver's properties: for table T,
 * T*path1, T*path2... are its REST paths (one row by "{id}" first, the list last), T*bulk its bulk
 * API path, T*get/insert/update/delete its write paths, T*access the writes it allows (letters i, u,
 * d; all where absent) and T*col1, T*col2... its columns as "name,attributes".
 */
public class RestTable extends ZephyrTable {
	public RestTable(RestPackage owner) {
		super(owner, null);
	}

	public RestTable(RestPackage owner, String name, RestPath[] paths) {
		super(owner, name);
		this.endpoints = paths;
	}

	public RestTable(RestPackage owner, DriverProperties properties, String key) {
		super(owner, key);
		List<Endpoint> paths = new ArrayList<>();
		// Numbering starts at 1 and stops at the first gap, so with path1 and path3 only path1 is
		// read.
		for (int i = 1; properties.getProperty(key + "*path" + i) != null; i++) {
			String p = properties.getProperty(key + "*path" + i);
			paths.add(new RestPath(null, p, p.contains("{id}")));
		}
		this.endpoints = paths.toArray(new Endpoint[0]);
		this.bulkPath = properties.getProperty(key + "*bulk");
		setGetPath(properties.getProperty(key + "*get"));
		setInsertPath(properties.getProperty(key + "*insert"));
		setUpdatePath(properties.getProperty(key + "*update"));
		setDeletePath(properties.getProperty(key + "*delete"));
		String access = properties.getProperty(key + "*access");
		// With no access property all writes stay allowed; with one, only the letters present are
		// allowed, so "iu" forbids delete.
		if (access != null) {
			insertable = access.indexOf('i') >= 0;
			updatable = access.indexOf('u') >= 0;
			deletable = access.indexOf('d') >= 0;
		}
		List<MetaColumn> columns = new ArrayList<>();
		for (int i = 1; properties.getProperty(key + "*col" + i) != null; i++) {
			String def = properties.getProperty(key + "*col" + i);
			// The comma stays at the start of attrs, which gives ColumnMetadata its empty first
			// field. A definition with no comma makes cut -1, and substring throws.
			int cut = def.indexOf(',');
			columns.add(new ColumnMetadata(this, def.substring(0, cut), def.substring(cut)));
		}
		addColumns(columns);
	}
}
