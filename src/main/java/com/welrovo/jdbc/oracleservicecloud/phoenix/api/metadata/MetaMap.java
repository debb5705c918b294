/*
 * Keeps the mapped tables in the order they are added, keyed by the upper-cased text
 * "SCHEMA.TABLE" so that lookups ignore case. A lookup with a null schema instead scans every
 * table by name alone and returns the first match.
 */
package com.welrovo.jdbc.oracleservicecloud.phoenix.api.metadata;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The relational map: schemas and their tables, by name without case. */
public class MetaMap {
	/**
	 * Insertion order is kept, so getTables and the scan by name see the tables in the order
	 * addTable received them.
	 */
	private final Map<String, MetaTable> tables = new LinkedHashMap<>();

	private static String key(String schema, String table) {
		return (schema + "." + table).toUpperCase();
	}

	public void addTable(MetaTable table) {
		// A second table with the same key, such as "crm"/"Contact" after "CRM"/"CONTACT",
		// replaces the first but keeps the first one's place in the order.
		tables.put(key(table.getSchema(), table.getName()), table);
	}

	public MetaTable getTable(String schema, String table) {
		if (schema != null) {
			return tables.get(key(schema, table));
		}
		for (MetaTable t : tables.values()) {
			if (t.getName().equalsIgnoreCase(table)) {
				return t;
			}
		}
		return null;
	}

	/** The table made from that native object, or null. */
	public MetaTable findObject(ContainerObject object) {
		for (MetaTable t : tables.values()) {
			if (t.getMetaObject() == object) {
				return t;
			}
		}
		return null;
	}

	public List<MetaTable> getTables() {
		return new ArrayList<>(tables.values());
	}
}
