/*
 * Declares what a schema handler offers: one deprecated call that returns a JSON string for an
 * action, and three calls that take a JDBC connection and a JSON object.
 */
package com.ellefen.portal.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

/**
 * Interface to implement to have a schemaHandler in Portal
 *
 */
public interface SchemaHandlerAPI {
	/**
	 * Marked deprecated, so compilers warn code still calling it.
	 */
	@Deprecated
	String getJSONResponse(final Map<String, String> args, final String driverRootName, final String action) throws IOException;

	void addEntities(Connection conn, JSONObject typesMetadata, String defaultSchema, String avoidTable) throws JSONException, SQLException;

	void addEntityDetails(Connection conn, JSONObject o, String table, String column, String type) throws SQLException, JSONException;
	void addEntitiesWithRelations(Connection conn, JSONObject typesMetadata, String table, String column) throws SQLException;
}
