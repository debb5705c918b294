/*
 * Describes one table: its owning package, a name that can change, string attributes kept in
 * insertion order and an ordered list of columns. Columns are matched by name ignoring case, both
 * for lookup and when adding, so the first column of a name stays.
 */
package com.welrovo.jdbc.eloqua.phoenix.api.metadata;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A table of the service: its name, attributes and columns. */
public class MetaObject {
	protected final MetaPackage owner;
	protected String name;
	private final Map<String, String> attributes = new LinkedHashMap<>();
	private final List<MetaColumn> columns = new ArrayList<>();

	public MetaObject(MetaPackage owner, String name) {
		this.owner = owner;
		this.name = name;
	}

	public MetaPackage getPackage() {
		return owner;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAttribute(String key) {
		return attributes.get(key);
	}

	public void setAttribute(String key, String value) {
		attributes.put(key, value);
	}

	/** Adds columns; one whose name the table already has (in any case) is left out. */
	public void addColumns(List<? extends MetaColumn> more) {
		for (MetaColumn c : more) {
			// Duplicates within the added list are dropped too, because each column is checked
			// against the list as it grows.
			if (findColumn(c.getName()) == null) {
				columns.add(c);
			}
		}
	}

	/**
	 * The live list is returned; columns added through it skip the duplicate check.
	 */
	public List<MetaColumn> getColumns() {
		return columns;
	}

	public int getFieldCount() {
		return columns.size();
	}

	public MetaColumn getField(int i) {
		return columns.get(i);
	}

	public MetaColumn findColumn(String name) {
		for (MetaColumn c : columns) {
			if (c.getName().equalsIgnoreCase(name)) {
				return c;
			}
		}
		return null;
	}

	/**
	 * Positions match getField, e.g. columns [Id, Name] give indexOf("name") as 1; the result is
	 * -1 when no column matches.
	 */
	public int indexOf(String name) {
		for (int i = 0; i < columns.size(); i++) {
			if (columns.get(i).getName().equalsIgnoreCase(name)) {
				return i;
			}
		}
		return -1;
	}
}
