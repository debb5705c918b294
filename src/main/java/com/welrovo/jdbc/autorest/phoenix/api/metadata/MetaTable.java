package com.welrovo.jdbc.autorest.phoenix.api.metadata;

import java.util.ArrayList;
import java.util.List;

/**
 * A table built from the service: its name and columns.
 */
public class MetaTable {
	private final String name;
	private final List<MetaColumn> columns = new ArrayList<>();

	public MetaTable(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public List<MetaColumn> getColumns() {
		// This returns the list itself, not a copy, so columns are added through it.
		return columns;
	}
}
