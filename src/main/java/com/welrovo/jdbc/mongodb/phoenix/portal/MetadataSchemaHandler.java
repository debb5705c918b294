/*
 * Builds a JSON string of schema metadata for a portal request. getJSONResponse opens a driver
 * connection, then fills one JSONObject according to the type argument: configuration plus entity
 * list, entity relations, or column details. Listing and relations are delegated to
 * PortalConfigLoader, while column details come from COLUMN_QUERY, with the primary-key and UIMETA
 * columns reshaped by putColumnValue. Failures while connecting or handling are not thrown; their
 * message is placed under an "error" key in the returned JSON.
 */
package com.welrovo.jdbc.mongodb.phoenix.portal;

import com.welrovo.jdbc.mongodb.base.BaseDriver;
import com.welrovo.jdbc.mongodb.base.StringUtil;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.welrovo.jdbc.mongodb.phoenix.api.core.AsyncLogger;
import com.welrovo.jdbc.mongodb.portal.impl.config.ConnectionConfig;
import com.welrovo.jdbc.mongodb.portal.impl.util.ConnectionUtil;
import com.welrovo.jdbc.mongodb.portal.impl.util.TextUtil;
import com.welrovo.jdbcx.mongodb.base.BaseDataSource;
import com.ellefen.portal.api.LoggerAPI;
import com.ellefen.portal.api.SchemaHandlerAPI;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MetadataSchemaHandler implements SchemaHandlerAPI {
	/**
	 * Default schema for requests without a "schema" option; it is uppercased where it is used, so
	 * "sales" becomes "SALES".
	 */
	private final String schemaName;
	private final BaseDriver driver;
	private final LoggerAPI logger;

	public MetadataSchemaHandler(BaseDriver driver) {
		this.driver = driver;
		this.schemaName = StringUtil.removeSuffix(driver.toString(), "Driver");

		// The wrapped logger is shared by every call on this handler, which is why logging below
		// synchronizes on it.
		Logger logger = Logger.getLogger("datadirect.cloud.adapter." + driver.getClass().getSimpleName());
		this.logger = new AsyncLogger(logger);
	}

	@Override
	public String getJSONResponse(Map<String, String> queryOptions, String baseUrl, String type) throws IOException {
		// Only the ENTITYDETAILS type reads entityNames; dv only feeds the URL build.
		String dv = queryOptions.get("dv");
		String schema = queryOptions.get("schema"); // schema
		String entityNames = queryOptions.get("entityNames");
		Connection connection = null;

		if (TextUtil.isEmpty(schema)) {
			schema = schemaName.toUpperCase();
		}

		JSONObject res = new JSONObject();

		try {
			String url = ConnectionConfig.buildUrl(driver, baseUrl, dv);
			// Every connection opened here has RecordRESTEvents=true appended to the built URL.
			connection = ConnectionUtil.connect(driver, url + ";RecordRESTEvents=true", queryOptions, true);
			// The isolation level is changed only when the sub-protocol prefix differs from
			// "datadirect", ignoring case.
			if (!"datadirect".equalsIgnoreCase(BaseDataSource.getSubProtocolPrefix())) {
				// driver-specific isolation level
				connection.setTransactionIsolation(2112);
			}
		} catch (Exception e) {
			// On a connect failure the connection stays null, so no handler runs and the response
			// holds only the error message.
			res.put("error", e.getMessage());
			connection = null;
		}

		if (connection != null) {
			try {
				// The match is case-sensitive, and an unmatched type leaves the response empty; a
				// null type throws inside the try and is reported under "error".
				switch (type) {
				case "SAMPLE":
					PortalConfigLoader.addConfiguration(connection, res, "restContent");
					addEntities(connection, res, "entityList", schema);
					break;
				case "ENTITYDETAILS":
					addEntityDetails(connection, res, "details", schema, entityNames);
					break;
				case "ENTITYRELATIONS":
					addEntitiesWithRelations(connection, res, "entityList", schema);
					break;
				}
			} catch (Exception e) {
				// Any handler failure is both returned as "error" and logged at SEVERE with status
				// "fail".
				res.put("error", e.getMessage());
				synchronized (logger) {
					logger.startLogMessage().addLogPair("status", "fail").addException(e, true).log(Level.SEVERE,
							getClass().getName());
				}
			} finally {
				// Runs whether the handler succeeds or throws, so each opened connection is closed
				// before returning.
				ConnectionUtil.close(connection);
			}
		}

		return res.toString();
	}

	/* sql queries */
	final static String COLUMN_QUERY = "SELECT " +
			"TABLE_NAME," +
			"COLUMN_NAME," +
			"TYPE_NAME AS DATA_TYPE," +
			"COLUMN_SIZE AS SIZE," +
			"DECIMAL_DIGITS AS SCALE," +
			"SYSTEM_INDEXINFO.COLUMN_NAME AS PK_COLUMN_NAME," +
			"UIMETA " +
			"FROM INFORMATION_SCHEMA.SYSTEM_COLUMNS_INTERNAL " +
			"LEFT JOIN INFORMATION_SCHEMA.SYSTEM_INDEXINFO ON (" +
			"SYSTEM_COLUMNS_INTERNAL.TABLE_NAME = SYSTEM_INDEXINFO.TABLE_NAME " +
			"AND SYSTEM_COLUMNS_INTERNAL.COLUMN_NAME = SYSTEM_INDEXINFO.COLUMN_NAME) " +
			"WHERE TABLE_SCHEM = ? " +
			"AND POSITION(TABLE_NAME IN ?) > 0 " +
			"ORDER BY PK_COLUMN_NAME DESC";

	@Override
	public void addEntities(Connection connection, JSONObject response, String entityListName, String schema)
			throws JSONException, SQLException {
		PortalConfigLoader.addEntities(connection, response, entityListName, schema);
	}

	@Override
	public void addEntitiesWithRelations(Connection connection, JSONObject response, String entityListName,
			String schema) throws SQLException {
		PortalConfigLoader.addTableRelations(connection, response, entityListName, schema);
	}

	/**
	 * Writes one JSON object per COLUMN_QUERY row into an array under entityNameDetails. The query
	 * matches a table when its name occurs anywhere in the entityNames string, so "ORDERS, ITEMS"
	 * selects tables such as ORDERS and ITEMS. The left join leaves PK_COLUMN_NAME null for
	 * columns without index info, and rows are ordered by it in descending order.
	 */
	@Override
	public void addEntityDetails(Connection connection, JSONObject response, String entityNameDetails, String schema,
			String entityNames) throws JSONException, SQLException {
		try (PreparedStatement statement = connection.prepareStatement(COLUMN_QUERY)) {
			statement.setString(1, schema);
			// For example, "ORDERS, ITEMS" becomes "ORDERS,ITEMS" before the POSITION match.
			statement.setString(2, entityNames.replaceAll("\\s", "")); // removes spaces between entity names
			try (ResultSet rs = statement.executeQuery();) {

				JSONArray details = new JSONArray();
				JSONObject column;

				// The array is attached before any row is read, so an empty result still yields an
				// empty "details" array.
				response.put(entityNameDetails, details);

				while (rs.next()) {

					ResultSetMetaData md = rs.getMetaData();
					int cc = md.getColumnCount();
					column = new JSONObject();
					details.put(column);

					// add to object
					String n;
					for (int i = 1; i <= cc; i++) {
						// Keys are the result labels, such as DATA_TYPE, SIZE and SCALE, following
						// the query's select list.
						n = md.getColumnLabel(i);
						/*
						 * PK_COLUM_NAME && UIMETA could have value of null
						 */
						if (n.equals("PK_COLUMN_NAME") || n.equals("UIMETA")) {
							putColumnValue(rs, n, column);
						} else {
							// org.json drops a key whose value is null, so a null column is
							// omitted from the object.
							column.put(n, rs.getString(n));
						}
					} // end for

				} // end while

			} // end result set

		} // end prepare statement
	}

	/**
	 * For PK_COLUMN_NAME, stores the name and sets isPrimarykey to true only when it is non-null.
	 * For UIMETA, parses the text as a JSON object and copies its keys flat into the column,
	 * overwriting same-named keys already put, because UIMETA comes last in the select list. A
	 * null UIMETA adds nothing, and text that is not a JSON object makes the JSONObject
	 * constructor throw JSONException.
	 */
	static void putColumnValue(ResultSet rs, String n, JSONObject column) throws JSONException, SQLException {
		if (n.equals("PK_COLUMN_NAME")) {
			column.put(n, rs.getString(n));
			column.put("isPrimarykey", rs.getString(n) != null);
		} else if (rs.getString(n) != null) {
			JSONObject uiMeta = new JSONObject(rs.getString(n));
			for (String k : uiMeta.keySet()) {
				column.put(k, uiMeta.get(k));
			}
		}
	}

}
