/*
 * Holds a table definition's columns in an IndexedColumnMap that can be read both by position and
 * by name, together with an attached NameUtil.ExecContext. Columns are added under their own name,
 * and they can be fetched by index or name or resolved to a position, with a lookup that can fall
 * back to ignoring case. Native parsing is refused with error 9073.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.io;

import com.welrovo.jdbc.mongodb.phoenix.api.AbstractPhoenixSession;
import com.welrovo.jdbc.mongodb.phoenix.api.ErrorFactory2;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.AbstractTableMetadata;
import com.welrovo.jdbc.mongodb.phoenix.api.parser.ParseContext;
import com.welrovo.jdbc.mongodb.phoenix.sql.NameUtil;
import com.welrovo.jdbc.mongodb.phoenix.sql.SqlException;
import com.welrovo.jdbc.mongodb.phoenix.sql.lib.IndexedColumnMap;

public abstract class TableDefinition extends AbstractTableMetadata {

	static String footprint = "$Revision$";

	public static final int TYPE_MEMORY = 1;
	public static final int TYPE_CACHED = 2;
	public static final int TYPE_TEXT = 3;

	private NameUtil.ExecContext hsqlName;

	private final IndexedColumnMap columns = new IndexedColumnMap();

	public void setHsqlName(NameUtil.ExecContext context) {
		hsqlName = context;
	}

	public NameUtil.ExecContext getHsqlName() {
		return hsqlName;
	}

	public int getColumnCount() {
		return columns.size();
	}

	public ColumnDefinition getColumn(int i) {
		return (ColumnDefinition) columns.get(i);
	}

	public ColumnDefinition getColumn(String name) {
		return (ColumnDefinition) columns.get(name);
	}

	public void add(ColumnDefinition column) {
		columns.put(column.getName(), column);
	}

	@Override
	public int getColumnNumber(String s) throws SqlException {
		int i = columns.getIndex(s);
		if (i == -1) {
			throw ErrorFactory2.error(421, s);
		}
		return i;
	}

	/**
	 * Looks the column up by exact name; if that fails and the flag is set,
	 * falls back to a case-insensitive search.
	 */
	public ColumnDefinition findColumn(String name, boolean create) {
		int map = columns.getIndex(name);
		// The case-insensitive scan runs in position order and returns the first match, so Id
		// finds a column named ID. No match gives null.
		if (map == -1 && create) {
			for (int i = 0; i < columns.size(); i++) {
				ColumnDefinition meta = (ColumnDefinition) columns.get(i);
				if (name.equalsIgnoreCase(meta.getName())) {
					return meta;
				}
			}
			return null;
		} else {
			return (ColumnDefinition) columns.get(map);
		}
	}

	/**
	 * Not supported at this level: it throws error 9073 on every call.
	 */
	public void parseNative(AbstractPhoenixSession session, ParseContext parserContext) throws SqlException {
		throw ErrorFactory2.error(9073);
	}
}
