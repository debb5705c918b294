/*
 * Represents one mapped table: its schema name, the native object it comes from, and its columns
 * in the order addColumn receives them. Columns are found by index or by name, ignoring case. The
 * primary key columns are those whose field has a key ordinal of zero or more, sorted by that
 * ordinal.
 */
package com.welrovo.jdbc.oracleservicecloud.phoenix.api.metadata;

import com.welrovo.jdbc.oracleservicecloud.phoenix.api.MetaObject;

import java.util.ArrayList;
import java.util.List;

/** A table of the relational map: its columns, made from the fields of one native object. */
public class MetaTable extends TableInfo {
	private final String schema;
	private final MetaObject metaObject;
	private final List<FieldDef> columns = new ArrayList<>();

	public MetaTable(String schema, String name, MetaObject metaObject, NativeMetaData nativeMeta) {
		// The package given to TableInfo is the object's package cast to MetaPackage2, or null
		// when there is no object.
		super(name, metaObject == null ? null : (MetaPackage2) metaObject.getPackage(), nativeMeta);
		this.schema = schema;
		this.metaObject = metaObject;
	}

	public String getSchema() {
		return schema;
	}

	public MetaObject getMetaObject() {
		return metaObject;
	}

	public void addColumn(FieldDef column) {
		columns.add(column);
	}

	public int getColumnCount() {
		return columns.size();
	}

	public FieldDef getColumn(int i) {
		return columns.get(i);
	}

	public FieldDef[] getFields() {
		return columns.toArray(new FieldDef[0]);
	}

	/** The column of that name (without case), or null. */
	public FieldDef getColumn(String columnName) {
		for (FieldDef c : columns) {
			if (c.getName().equalsIgnoreCase(columnName)) {
				return c;
			}
		}
		return null;
	}

	public FieldDef[] getPrimaryKeyColumns() {
		List<FieldDef> keys = new ArrayList<>();
		for (FieldDef c : columns) {
			if (c.getMetaField().getPrimaryKeyOrdinal() >= 0) {
				keys.add(c);
			}
		}
		// If the columns have ordinals 2, -1 and 0, the column with ordinal -1 is left out and the
		// result is the ordinal 0 column followed by the ordinal 2 column.
		keys.sort((a, b) -> Integer.compare(a.getMetaField().getPrimaryKeyOrdinal(), b.getMetaField().getPrimaryKeyOrdinal()));
		return keys.toArray(new FieldDef[0]);
	}
}
