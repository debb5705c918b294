package com.welrovo.jdbc.mongodb.portal.impl.util;

import org.json.JSONArray;
import org.json.JSONObject;
import com.welrovo.jdbc.mongodb.util.annotation.ChangeLog;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

/**
 * Static helpers that turn JDBC results and metadata into the JSON the portal UI reads. Most
 * builders store their output under the "uimeta" key of the given object, replacing any earlier
 * value there.
 */
public class MetaDataJson {
	private MetaDataJson() {
	}
	
	private static final String			UI_META_KEY			= "uimeta";

	private static final String			TABLE_NAME_COLUMN	= "TABLE_NAME";
	private static final String			IS_TABLE_FLAG		= "isTable";

	private static final String			SUCCESS_MESSAGE_SUFFIX	= "executed successfully";

	/**
	 * Characters beyond the four named entities that escapeXml still rewrites, each to its decimal
	 * reference; '(' has code 40 and becomes "&#40;". A new entry must use the character's own
	 * code, or the output no longer decodes back to the input.
	 */
	private static final Map<Character, String>
						ENTITY_MAP				= new HashMap<>();

	static {
		ENTITY_MAP.put('\t', "&#9;");
		ENTITY_MAP.put('!', "&#33;");
		ENTITY_MAP.put('#', "&#35;");
		ENTITY_MAP.put('$', "&#36;");
		ENTITY_MAP.put('%', "&#37;");
		ENTITY_MAP.put('\'', "&#39;");
		ENTITY_MAP.put('(', "&#40;");
		ENTITY_MAP.put(')', "&#41;");
		ENTITY_MAP.put('*', "&#42;");
		ENTITY_MAP.put('+', "&#43;");
		ENTITY_MAP.put(',', "&#44;");
		ENTITY_MAP.put('-', "&#45;");
		ENTITY_MAP.put('.', "&#46;");
		ENTITY_MAP.put('/', "&#47;");
		ENTITY_MAP.put(':', "&#58;");
		ENTITY_MAP.put(';', "&#59;");
		ENTITY_MAP.put('=', "&#61;");
		ENTITY_MAP.put('?', "&#63;");
		ENTITY_MAP.put('@', "&#64;");
		ENTITY_MAP.put('[', "&#91;");
		ENTITY_MAP.put('\\', "&#92;"); // backslash
		ENTITY_MAP.put(']', "&#93;");
		ENTITY_MAP.put('^', "&#94;");
		ENTITY_MAP.put('_', "&#95;");
		ENTITY_MAP.put('`', "&#96;");
		ENTITY_MAP.put('{', "&#123;");
		ENTITY_MAP.put('|', "&#124;");
		ENTITY_MAP.put('}', "&#125;");
		ENTITY_MAP.put('~', "&#126;");
	}

	public static void addDatabase(
			JSONArray			list,
			String				databaseName,
			boolean				isSchemaLoad
	) {
		// Null or empty names are skipped, so no entry lacks a name.
		if (databaseName != null && ! databaseName.isEmpty()) {
			JSONObject database = new JSONObject();

			database.put("databasename", databaseName);
			database.put("isSchemaLoad", isSchemaLoad);

			list.put(database);
		}
	}

	/**
	 * Reply for a statement that produced an update count: no fields and no data rows, plus the
	 * affected row count.
	 */
	private static void putUpdateResult(int updateCount, JSONObject metaData) {
		JSONArray			columnMetaList	= new JSONArray();
		JSONArray			data			= new JSONArray();
		JSONObject			columnMeta		= new JSONObject();
		final int			totalCount		= data.length();
		
		columnMeta.put("fields", columnMetaList);
		columnMeta.put("root", "data");
		columnMeta.put("totalProperty", "total");

		metaData.put("total", Integer.valueOf(totalCount));
		metaData.put("metaData", columnMeta);
		metaData.put("data", data);
		metaData.put("success", true);
		metaData.put("rowsaffected", updateCount);
		metaData.put("status", "Operation successful. Rows affected = " + updateCount);
	}
	
	
	
	@ChangeLog(
			date        = "2023-11-28",
			author      = "devuser",
			description = "89:portal-sql-injection"
	)
	public static void executeSql(
			JSONObject			metaData,
			Connection			conn,
			String				sql,
			int					recordFrom,
			int					recordCount
	) {
		// Filled in on every path and stored in finally, so the caller always finds a "uimeta"
		// entry, even when creating or running the statement fails.
		final JSONObject	uiMeta	= new JSONObject();
		
		try (final Statement stmt = conn.createStatement()) {
			// execute returns true only when the first result is a ResultSet; otherwise the update
			// count is reported.
			if (stmt.execute(sql)) {
				try (final ResultSet rs = stmt.getResultSet()) {
					fillResultSet(rs, uiMeta, recordFrom, recordCount);
					// Semicolons are removed only from the echoed text in the status; the
					// statement ran as given.
					uiMeta.put("status", '\'' + sql.replace(";", "") + "' " + SUCCESS_MESSAGE_SUFFIX);
				}
			} else {
				putUpdateResult(stmt.getUpdateCount(), uiMeta);
			}
			
			// 200 marks success here, and 100 marks failure in the catch below.
			uiMeta.put("errorcode", Integer.valueOf(200));
			uiMeta.put("warning", "");

		} catch (Exception e) {
			// Any exception, not only SQLException, lands here, so failures reach the caller as
			// code 100 and a message instead of propagating.
			uiMeta.put("errorcode", Integer.valueOf(100));
			uiMeta.put("status", "Operation failed. Error: " + e.getMessage());
		} finally {
			metaData.put(UI_META_KEY, uiMeta);
		}

	}

	
	/**
	 * fillResultSet
	 * <p>
	 * Fills metaData with the results of resultSet in JSON
	 * format, skipping the first startRow rows and loading
	 * up to rowsToLoad rows
	 * 
	 * @param resultSet result set
	 * @param metaData meta data object
	 * @param startRow number of rows to skip
	 * @param rowsToLoad number of rows to load
	 * @throws SQLException
	 */
	public static void fillResultSet(
			ResultSet			resultSet,
			JSONObject			metaData,
			int					startRow,
			int					rowsToLoad
	) throws SQLException {
		ResultSetMetaData 	resMetaData		= resultSet.getMetaData();
		
		putColumnMetaData(resMetaData, metaData);
		
		int numOfColumns = resMetaData.getColumnCount();
		
		// skipping the rows before startRow
		while (startRow > 0 && resultSet.next()) {
			startRow--;
		}

		// If the result set ends before startRow rows are skipped, the loop below finds no rows
		// and data stays empty.
		JSONArray json = new JSONArray();
		metaData.put("data", json);

		// Row keys are zero-based, so "COLUMN0" holds JDBC column 1. A zero or negative rowsToLoad
		// leaves data empty.
		while (rowsToLoad > 0 && resultSet.next()) {
			rowsToLoad--;
			JSONObject rowJson = new JSONObject();
			for (int i = 0; i < numOfColumns; i++) {
				rowJson.put(
						"COLUMN" + i,
						escapeXmlIfNotNull (resultSet.getString(i + 1))
				);
			}
			json.put(rowJson);
		}

		// total counts the rows actually loaded. With startRow 10 and rowsToLoad 50 on a 25-row
		// result it is 15.
		metaData.put("total", Integer.valueOf(json.length()));
	}	
	
	
	/**
	 * putColumnMetaData
	 * <p>
	 * Puts the column descriptions of the result set
	 * into metaData under the "metaData" key
	 * 
	 * @param resMetaData result set meta data
	 * @param metaData meta data object
	 * @throws SQLException
	 */
	public static void putColumnMetaData(
			ResultSetMetaData	resMetaData,
			JSONObject			metaData
	) throws SQLException {
		JSONArray json = new JSONArray();

		int columnCount = resMetaData.getColumnCount();

		JSONObject columnMeta = new JSONObject();

		for (int i = 1; i <= columnCount; i++) {
			JSONObject column = new JSONObject();

			String columnName = resMetaData.getColumnLabel(i);
			// The fallback is one-based and hyphenated, as in "COLUMN-1", unlike the zero-based
			// row keys written by fillResultSet.
			if (columnName.isEmpty())
				columnName = "COLUMN-" + i;

			column.put("type", resMetaData.getColumnTypeName(i));
			
			// header, dataIndex and name all carry the same escaped label.
			String escapedColumnName = escapeXmlIfNotNull(columnName);
			
			column.put("header", escapedColumnName);
			column.put("dataIndex", escapedColumnName);
			column.put("name", escapedColumnName);
			json.put(column);
		}

		columnMeta.put("fields", json);
		metaData.put("metaData", columnMeta);
	}

	/**
	 * createNode
	 * <p>
	 * Creates a JSONObject representing a metadata node
	 * in Ext JSON format. Returns null when text is null
	 * or empty; makes no other validity checks, only
	 * constructs the output and returns it 
	 * 
	 * @param text child name
	 * @param id full child id
	 * @param flags flag array
	 * @param leaf leaf flag
	 * @param draggable draggable flag
	 * @return JSON 
	 */
	public static JSONObject createNode(
			String			text,
			String			id,
			String[]		flags,
			boolean			leaf,
			boolean			draggable
	) {
		JSONObject node = null;
		
		if (text != null && ! text.isEmpty()) {
			node = new JSONObject();

			node.put("text", text);
			node.put("qtip", text);
			node.put("id", id);
			node.put("leaf", Boolean.valueOf(leaf));
			node.put("draggable", Boolean.valueOf(draggable));

			// Each flag becomes a key set to true; a flag equal to a key above overwrites that
			// value.
			if (flags != null) {
				for (String flag : flags)
					node.put(flag, Boolean.TRUE);
			}
		}

		return node;
	}

	/**
	 * createDottedNode
	 * <p>
	 * Creates a node for a second+ level
	 * node; the upper level node name
	 * is inserted into the id, separated
	 * by a dot
	 * 
	 * @see #createNode(String, String, String[], boolean, boolean)
	 * 
	 * @param text
	 * @param rootText
	 * @param flags
	 * @param leaf
	 * @param draggable
	 * @return JSONObject 
	 */
	public static JSONObject createDottedNode(
			String			text,
			String			rootText,
			String[]		flags,
			boolean			leaf,
			boolean			draggable
	) {
		// Text "Tables" under rootText "sales" gives id "sales.Tables"; a null rootText gives the
		// literal prefix "null.".
		return createNode(text, rootText + "." + text, flags, leaf, draggable);
	}

	/**
	 * putDatabaseTree
	 * <p>
	 * Builds upper level nodes for UI for
	 * tables, views, procedures, synonyms
	 * 
	 * @param metaData UI meta data
	 * @param rootText database name
	 * @see #createNode(String, String, String[], boolean, boolean)
	 */
	public static void putDatabaseTree(
			JSONObject			metaData,
			String				rootText
	) {
		JSONArray			lobjRes	= new JSONArray();

		// A null rootText still stores an empty array under "uimeta".
		if(rootText!= null) {
			JSONArray child = new JSONArray();

			child.put(createDottedNode( "Tables",		rootText, null,			false, false));
			child.put(createDottedNode( "Views",		rootText, null,			false, false));
			child.put(createDottedNode( "Procedures",	rootText, null,			false, false));
			child.put(createDottedNode( "Synonyms",		rootText, null,			false, false));

			// The "-dragdrop" suffix keeps the database id apart from its children's dotted ids,
			// as in "sales-dragdrop" versus "sales.Tables".
			JSONObject node = createNode(rootText, rootText + "-dragdrop", new String[] { "isDatabase" }, false, false);
			node.put("children", child);
			lobjRes.put(node);
		}
		
		metaData.put(UI_META_KEY, lobjRes);
	}

	/**
	 * putTables
	 * <p>
	 * Adds table names with schema name to UI metaData
	 * 
	 * @param metaData database meta data 
	 * @param uiMetaData UI column meta data
	 * @param rootText database name
	 * @param schema
	 * @throws SQLException 
	 */
	public static void putTables(
			DatabaseMetaData	metaData,
			JSONObject			uiMetaData,
			String				rootText,
			String				schema
	) throws SQLException {
		JSONArray			lobjRes		= new JSONArray();

		if(rootText!= null) {
			// Rows with a null or empty TABLE_NAME make createDottedNode return null and are
			// skipped below.
			try (ResultSet rs = MetaDataQueries.getTables(rootText, metaData, schema)) {
				while (rs.next()) {
					JSONObject node = createDottedNode(
							rs.getString(TABLE_NAME_COLUMN),
							rootText,
							new String[] { IS_TABLE_FLAG },
							false,
							true
					);
		
					if (node != null) {
						lobjRes.put(node);
					}
				}
			}
		}
		
		uiMetaData.put(UI_META_KEY, lobjRes);
	}

	/**
	 * putViews
	 * <p>
	 * Adds view names with schema name to UI metaData
	 * 
	 * @param metaData database meta data
	 * @param uiMetaData UI column meta data
	 * @param rootText database name
	 * @param schema
	 * @throws SQLException 
	 */
	public static void putViews(
			DatabaseMetaData	metaData,
			JSONObject			uiMetaData,
			String				rootText,
			String				schema
	) throws SQLException {
		final JSONArray 	lobjRes = new JSONArray();
		
		if(rootText!= null) {
			try (final ResultSet rs = MetaDataQueries.getViews(rootText, metaData, schema)) {
				while (rs.next()) {
					// Views are flagged both isTable and isView.
					final JSONObject node = createDottedNode(
							rs.getString(TABLE_NAME_COLUMN),
							rootText, new String[] { IS_TABLE_FLAG, "isView" },
							false,
							true
					);
		
					if (node != null) {
						lobjRes.put(node);
					}
				}
			}
		}
		
		uiMetaData.put(UI_META_KEY, lobjRes);
	}
	
	/**
	 * putSynonyms
	 * <p>
	 * Adds synonym names with schema name to UI metaData
	 * 
	 * @param metaData database meta data
	 * @param uiMetaData UI column meta data
	 * @param rootText database name
	 * @param schema
	 * @throws SQLException 
	 */
	public static void putSynonyms(
			DatabaseMetaData	metaData,
			JSONObject			uiMetaData,
			String				rootText,
			String				schema
	) throws SQLException {
		final JSONArray 	lobjRes = new JSONArray();
		
		if(rootText!= null) {
			try (final ResultSet rs = MetaDataQueries.getSynonyms(rootText, metaData, schema)) {
				while (rs.next()) {
					final JSONObject node = createDottedNode(
							rs.getString(TABLE_NAME_COLUMN),
							rootText,
							new String[] { IS_TABLE_FLAG, "isSynonym" },
							false,
							true
					);
		
					if (node != null) {
						lobjRes.put(node);
					}
				}
			}
		}
		
		uiMetaData.put(UI_META_KEY, lobjRes);
	}
	
	/**
	 * putProcedures
	 * <p>
	 * Adds procedure names with schema name to UI metaData
	 * 
	 * @param metaData database meta data
	 * @param uiMetaData UI column meta data
	 * @param rootText database name
	 * @param schema
	 * @throws SQLException 
	 */
	public static void putProcedures(
			DatabaseMetaData	metaData,
			JSONObject			uiMetaData,
			String				rootText,
			String				schema
	) throws SQLException {
		JSONArray			lobjRes		= new JSONArray();

		if(rootText!= null) {
			try (ResultSet rs = MetaDataQueries.getProcedures(rootText, metaData, schema)) {
				while (rs.next()) {
					// Procedures carry only isProcedure and take their name from PROCEDURE_NAME
					// instead of TABLE_NAME.
					JSONObject node = createDottedNode(
							rs.getString("PROCEDURE_NAME"),
							rootText,
							new String[] { "isProcedure" },
							false,
							true
					);
		
					if (node != null) {
						lobjRes.put(node);
					}
				}
			}
		}
		
		uiMetaData.put(UI_META_KEY, lobjRes);
	}

	/**
	 * putColumnDetails
	 * <p>
	 * Adds column data to UI metaData
	 * 
	 * @param metaData database meta data
	 * @param schema
	 * @param rootText database name
	 * @param objectName object name
	 * @param uiMetaData UI column meta data
	 * @throws SQLException 
	 */
	public static void putColumnDetails(
			DatabaseMetaData	metaData,
			String				schema,
			String				rootText,
			String				objectName,
			JSONObject			uiMetaData
	) throws SQLException {
		JSONArray lobjColumns = new JSONArray();

		if(rootText!= null) {
			try (ResultSet rs = MetaDataQueries.getProcedureColumns(metaData, schema, rootText, objectName)) {
				while (rs.next()) {
					String	lstrName	= rs.getString("COLUMN_NAME");
					String	lstrMode	= MetaDataQueries.parameterModeName(rs.getInt("COLUMN_TYPE"));
					// The label is the column name followed by its mode in parentheses, so it is
					// never empty and createNode never returns null here. The id has the form
					// rootText.objectName-columnName.
					JSONObject field = createNode(
							lstrName + "( " + lstrMode + " )",
							rootText + "." + objectName + "-" + lstrName,
							new String[] { "isColumns" },
							true,
							true
					);
		
					field.put("dataType",	rs.getString("TYPE_NAME"));
					// JDBC procedure-column rows give the size in PRECISION, while table-column
					// rows give it in COLUMN_SIZE.
					field.put("columnSize", Integer.valueOf(rs.getInt("PRECISION")));
					lobjColumns.put(field);
				}
			}
		}
		
		uiMetaData.put(UI_META_KEY, lobjColumns);
	}

	/**
	 * putColumnList
	 * <p>
	 * Adds column data to UI metaData
	 * 
	 * @param metaData database meta data
	 * @param uiMetaData UI column meta data
	 * @param rootText database name
	 * @param schema
	 * @param objectName table or view or procedure name
	 * @throws SQLException 
	 */
	public static void putColumnList(
			DatabaseMetaData	metaData,
			JSONObject			uiMetaData,
			String				rootText,
			String				schema,
			String				objectName
	) throws SQLException {
		JSONArray json = new JSONArray();

		if(rootText!= null) {
			try (ResultSet rs = MetaDataQueries.getColumns(rootText, metaData, schema, objectName)) {
				while (rs.next()) {
					String	name = rs.getString("COLUMN_NAME");
			
					JSONObject field = createNode(
							name,
							rootText + "." + objectName + "-" + name,
							new String[] { "isColumns" },
							true,
							true
					);
		
					field.put("dataType",	rs.getString("TYPE_NAME"));
					field.put("columnSize", Integer.valueOf(rs.getInt("COLUMN_SIZE")));
					json.put(field);
				}
			}
		}
		
		uiMetaData.put(UI_META_KEY, json);
	}	

	/**
	 * escapedXML
	 * 
	 * Converts special characters
	 * to their escaped representation. Changes
	 * <	to	&lt;
	 * >	to	&gt;
	 * &	to	&amp;
	 * "	to	&quot;
	 * 
	 * and a set of punctuation characters to the
	 * decimal number of the specific character
	 * with added &# prefix
	 * 
	 * @param s the string to be escaped
	 * @return resulting string
	 */
	public static String escapeXml(String s) {
		// Example: "a<b" becomes "a&lt;b" and "a_b" becomes "a&#95;b". The input must not be null.
		StringBuilder res = new StringBuilder();
		
		for (int idx = 0; idx < s.length(); ++idx) {
			final char c = s.charAt(idx);
			
			
			// first we check the common attack vector characters
			switch (c) {
			case '<':
				res.append("&lt;");
				break;
			case '>':
				res.append("&gt;");
				break;
			case '&':
				res.append("&amp;");
				break;
			case '\"':
				res.append("&quot;");
				break;
			default:
				// Characters in neither the switch nor the map, such as letters, digits, spaces
				// and non-ASCII, pass through unchanged.
				if (ENTITY_MAP.containsKey(Character.valueOf(c))) {
					res.append(ENTITY_MAP.get(Character.valueOf(c)));
				} else {
					res.append(c);
				}
			}
		}
		
		// Every replacement is longer than one char, so equal lengths mean nothing was replaced,
		// and the original string is returned instead of a copy.
		return s.length() == res.length() ? s : res.toString();
	}
	
	
	private static String escapeXmlIfNotNull(String s) {	
		return s != null ? escapeXml(s) : s; 
	}
	
	/**
	 * putDatabases
	 * 
	 * @param metaData database meta data
	 * @param uiMeta UI column meta data
	 * @param catalog
	 * @throws SQLException 
	 */
	public static void putDatabases(
			DatabaseMetaData	metaData,
			JSONObject			uiMeta,
			String				catalog
	) throws SQLException {
		final boolean		catalogTermSupported= MetaDataQueries.supportsCatalogs(metaData);
		final JSONArray 	databaseList		= new JSONArray();
		
		// Schemas take priority. Catalogs are listed only when the driver reports no schema
		// support, and when it supports neither the list is empty.
		if (MetaDataQueries.supportsSchemas(metaData)) {
			// supports schema
			// get all schemas for the catalog
			try (ResultSet rs = MetaDataQueries.getSchemas(metaData)) {
				while (rs.next()) {
					// The found catalog is read only when catalogs are supported. A null found or
					// requested catalog disables the filter, so every schema is listed.
					final String	foundCatalog = 
							catalogTermSupported ? rs.getString("TABLE_CATALOG") : null;
					
					// filter the database only if catalog term is supported by driver
					if (foundCatalog == null || catalog == null || foundCatalog.equalsIgnoreCase(catalog)) {
						// isSchemaLoad is true for schema entries and false for catalog entries.
						addDatabase(databaseList, rs.getString("TABLE_SCHEM"), true);
					}
				}
			}
		} else if (catalogTermSupported) {
			try (ResultSet rs = MetaDataQueries.getCatalogs(metaData)) {
				while (rs.next()) {
					addDatabase(databaseList, rs.getString("TABLE_CAT"), false);
				}
			}
		}
		
		
		// Stored as {"database": [...]}, unlike the tree builders, which put a bare array under
		// "uimeta".
		final JSONObject databaseMapOrigin = new JSONObject();
		databaseMapOrigin.put("database", databaseList);

		uiMeta.put(UI_META_KEY, databaseMapOrigin);
	}
}
