/*
 * Answers the standard metadata calls from the connection's table map, building each result set in
 * memory through result with JDBC's column names and types. Schema, table and column arguments are
 * LIKE patterns matched by matches, and catalog arguments are ignored, with null reported as the
 * catalog. The constructor copies the product name, driver version, URL and user from the
 * connection.
 */
package com.welrovo.jdbc.oracleservicecloud.phoenix.api;

import com.welrovo.jdbc.oracleservicecloud.base.BaseImplDatabaseMetaData;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.metadata.FieldDef;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.metadata.MetaTable;
import com.welrovo.jdbc.oracleservicecloud.phoenix.jdbc.BaseJdbcConnection;
import com.welrovo.jdbc.oracleservicecloud.phoenix.sql.types.SqlTypeNames;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.regex.Pattern;

/** DatabaseMetaData of a driver connection: its schemas, tables, columns and keys from the map. */
public class PhoenixDatabaseMetaData extends BaseImplDatabaseMetaData {
	private final PhoenixConnection phoenix;

	public PhoenixDatabaseMetaData(BaseJdbcConnection connection) throws SQLException {
		super(connection);
		// The constructor needs a PhoenixConnection; any other connection fails the cast.
		this.phoenix = (PhoenixConnection) connection;
		this.driverName = phoenix.getProductName();
		this.driverVersion = phoenix.getDriverVersion();
		this.url = phoenix.getUrl();
		this.userName = phoenix.getUserName();
	}

	/** A LIKE pattern (% and _, \ escapes) as a regular expression; null matches all. */
	private static boolean matches(String pattern, String value) {
		// A bare % is handled as a shortcut, so no pattern is compiled for it.
		if (pattern == null || pattern.equals("%")) {
			return true;
		}
		StringBuilder re = new StringBuilder();
		for (int i = 0; i < pattern.length(); i++) {
			char c = pattern.charAt(i);
			// A backslash makes the next character literal. For example, "AC\_%" becomes the
			// quoted A, C and _ followed by .*, so it matches "AC_X" but not "ACX". A trailing
			// lone backslash is taken literally.
			if (c == '\\' && i + 1 < pattern.length()) {
				re.append(Pattern.quote(String.valueOf(pattern.charAt(++i))));
			} else if (c == '%') {
				re.append(".*");
			} else if (c == '_') {
				re.append('.');
			} else {
				re.append(Pattern.quote(String.valueOf(c)));
			}
		}
		// The whole name must match, ignoring case, and the pattern is compiled again on every
		// call.
		return Pattern.compile(re.toString(), Pattern.CASE_INSENSITIVE).matcher(value).matches();
	}

	private List<MetaTable> tables(String schemaPattern, String tablePattern) {
		List<MetaTable> list = new ArrayList<>();
		// Tables are returned in the order the map gives them.
		for (MetaTable t : phoenix.getMetaMap().getTables()) {
			if (matches(schemaPattern, t.getSchema()) && matches(tablePattern, t.getName())) {
				list.add(t);
			}
		}
		return list;
	}

	@Override
	public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types)
			throws SQLException {
		List<Object[]> rows = new ArrayList<>();
		// A null types array or one containing TABLE, in any case, lists the tables; any other
		// types give an empty result, since tables are the only type.
		boolean tablesWanted = types == null;
		if (types != null) {
			for (String t : types) {
				tablesWanted |= "TABLE".equalsIgnoreCase(t);
			}
		}
		if (tablesWanted) {
			for (MetaTable t : tables(schemaPattern, tableNamePattern)) {
				rows.add(new Object[] { null, t.getSchema(), t.getName(), "TABLE", null, null, null, null, null, null });
			}
		}
		return result(new String[] { "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "TABLE_TYPE", "REMARKS", "TYPE_CAT",
				"TYPE_SCHEM", "TYPE_NAME", "SELF_REFERENCING_COL_NAME", "REF_GENERATION" },
				new int[] { Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR,
						Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR },
				rows);
	}

	@Override
	public ResultSet getTableTypes() throws SQLException {
		List<Object[]> rows = new ArrayList<>();
		rows.add(new Object[] { "TABLE" });
		return result(new String[] { "TABLE_TYPE" }, new int[] { Types.VARCHAR }, rows);
	}

	@Override
	public ResultSet getSchemas() throws SQLException {
		return getSchemas(null, null);
	}

	@Override
	public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException {
		// TreeSet removes duplicate schemas and sorts them by name.
		TreeSet<String> schemas = new TreeSet<>();
		for (MetaTable t : tables(schemaPattern, null)) {
			schemas.add(t.getSchema());
		}
		List<Object[]> rows = new ArrayList<>();
		for (String s : schemas) {
			rows.add(new Object[] { s, null });
		}
		return result(new String[] { "TABLE_SCHEM", "TABLE_CATALOG" }, new int[] { Types.VARCHAR, Types.VARCHAR }, rows);
	}

	@Override
	public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern,
			String columnNamePattern) throws SQLException {
		List<Object[]> rows = new ArrayList<>();
		for (MetaTable t : tables(schemaPattern, tableNamePattern)) {
			for (int i = 0; i < t.getColumnCount(); i++) {
				FieldDef c = t.getColumn(i);
				if (!matches(columnNamePattern, c.getName())) {
					continue;
				}
				// The same type code fills DATA_TYPE and SQL_DATA_TYPE, and the field's length
				// fills both COLUMN_SIZE and CHAR_OCTET_LENGTH.
				int type = PhoenixConnection.sqlType(c);
				boolean nullable = c.isNullable();
				// Values follow the order of the column names below; ORDINAL_POSITION is the
				// column's index plus one.
				rows.add(new Object[] { null, t.getSchema(), t.getName(), c.getName(), type, SqlTypeNames.getTypeName(type),
						c.getMetaField().getLength(), null, c.getMetaField().getScale(), 10,
						nullable ? DatabaseMetaData.columnNullable : DatabaseMetaData.columnNoNulls, null, null, type,
						null, c.getMetaField().getLength(), i + 1, nullable ? "YES" : "NO", null, null, null, null,
						"NO", "NO" });
			}
		}
		return result(new String[] { "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "COLUMN_NAME", "DATA_TYPE", "TYPE_NAME",
				"COLUMN_SIZE", "BUFFER_LENGTH", "DECIMAL_DIGITS", "NUM_PREC_RADIX", "NULLABLE", "REMARKS", "COLUMN_DEF",
				"SQL_DATA_TYPE", "SQL_DATETIME_SUB", "CHAR_OCTET_LENGTH", "ORDINAL_POSITION", "IS_NULLABLE",
				"SCOPE_CATALOG", "SCOPE_SCHEMA", "SCOPE_TABLE", "SOURCE_DATA_TYPE", "IS_AUTOINCREMENT",
				"IS_GENERATEDCOLUMN" },
				new int[] { Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.INTEGER, Types.VARCHAR,
						Types.INTEGER, Types.INTEGER, Types.INTEGER, Types.INTEGER, Types.INTEGER, Types.VARCHAR,
						Types.VARCHAR, Types.INTEGER, Types.INTEGER, Types.INTEGER, Types.INTEGER, Types.VARCHAR,
						Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.SMALLINT, Types.VARCHAR, Types.VARCHAR },
				rows);
	}

	@Override
	public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException {
		List<Object[]> rows = new ArrayList<>();
		// The schema and table arguments are matched as patterns here too.
		for (MetaTable t : tables(schema, table)) {
			FieldDef[] keys = t.getPrimaryKeyColumns();
			for (int i = 0; i < keys.length; i++) {
				// KEY_SEQ counts from 1 in the table's key order, and every key of a table shares
				// the name PK_ followed by the table name.
				rows.add(new Object[] { null, t.getSchema(), t.getName(), keys[i].getName(), i + 1, "PK_" + t.getName() });
			}
		}
		return result(new String[] { "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "COLUMN_NAME", "KEY_SEQ", "PK_NAME" },
				new int[] { Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.SMALLINT, Types.VARCHAR },
				rows);
	}
}
