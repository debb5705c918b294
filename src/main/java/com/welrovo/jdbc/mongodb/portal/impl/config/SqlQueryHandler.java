/*
 * Runs one SQL request against a database connection and answers with a JSON document holding the
 * query result, any driver-specific schema extras and optional catalog metadata. process obtains a
 * connection, either reused from the driver's connection cache or newly opened and then cached,
 * and passes it to addSchemaInfo. addSchemaInfo runs the statement, collects events the statement
 * added to a system events table, and fills in the requested metadata. Failures are reported under
 * the "error" key instead of being thrown, so the response status is 200 in every case.
 */
package com.welrovo.jdbc.mongodb.portal.impl.config;

import com.welrovo.jdbc.mongodb.base.BaseDriver;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.welrovo.jdbc.mongodb.portal.impl.util.ConnectionHelper;
import com.welrovo.jdbc.mongodb.portal.impl.util.MetaDataJson;
import com.welrovo.jdbc.mongodb.portal.impl.util.MetaDataQueries;
import com.welrovo.jdbc.mongodb.portal.impl.util.PortalResponse;
import com.welrovo.jdbc.mongodb.portal.impl.show.GridWriter;
import com.welrovo.jdbc.mongodb.util.DigitWriter;
import com.welrovo.jdbc.mongodb.util.annotation.ChangeLog;
import com.ellefen.portal.api.CachedConnectionAPI;
import com.ellefen.portal.api.Caller;
import com.ellefen.portal.api.MIME;
import com.ellefen.portal.api.SchemaHandlerAPI;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;

/**
 * Handler that runs an SQL statement on a connection.
 * Defined properties are "url" and "sql".
 * The returned JSON contains the result of the SQL statement or the appropriate error message and the requested schema metadata.
 */
public class SqlQueryHandler {

    /**
     * Values of the "operation" property; the property is upper-cased before lookup, so "tables"
     * selects TABLES.
     */
    enum MetadataOperation {
        TABLES,
        ROOT,
        VIEWS,
        PROCEDURES,
        SYNONYMS,
        DATABASE,
        COLUMNS,
        QUERYEXECUTION
    }

    private final BaseDriver driver;
    private final Caller caller;

    /**
     * The driver supplies the connection cache, URL building and the schema handler used by every
     * request.
     */
    SqlQueryHandler(BaseDriver driver,  Caller caller){
        this.driver=driver;
        this.caller=caller;
    }

    public PortalResponse handle(Map<String, String> props) {
        return process(props, null);
    }

    /**
     * jTextCredentials is merged into the URL only when a new connection must be opened; handle
     * passes null for it.
     */
    public PortalResponse process(Map<String, String> props, String jTextCredentials)
    {
        String url = props.get("url");
        String sql = props.get("sql");
        // With reopen set, the cached connection is closed and never fetched, so conn stays null
        // and a fresh connection is opened below.
        boolean reopen = getBooleanParam(props,"reopen", false);

        Connection conn =null;

        JSONObject json = new JSONObject();

        json.put("connection",url);
        json.put("sql",sql);

        CachedConnectionAPI cachedConnection=driver.getCachedConnection();

        try {

            if (cachedConnection != null) {
                if (reopen) {
                    cachedConnection.closeCachedConnection();
                } else {
                    conn =cachedConnection.getOrResetCachedConnection(url);
                }
            }

            // Reached when there is no cache, on reopen, or when the cache returned nothing for
            // this URL.
            if (conn ==null){
                // Merge credentials with props, get unmasked url

                String body = ConnectionConfig.buildUrl(driver,jTextCredentials,url);

                conn = ConnectionHelper.connect(driver, body, props, false);

                if (cachedConnection != null) {
                    // The new connection is handed to the cache together with the built URL, and
                    // from here on the cache keeps ownership of it.
                    cachedConnection.setCachedConnection(conn, body);
                }

            }

        } catch (Exception e) {
            json.put("error", e.toString());
            // Clearing conn skips the schema step, and closing the cache keeps a half-opened
            // connection from being reused by the next request.
            conn =null;
            if (cachedConnection != null) {
                cachedConnection.closeCachedConnection();
            }
        }

        // When no connection could be opened, conn is null and identityHashCode gives 0, so
        // "connid" is always present.
        json.put("connid",System.identityHashCode(conn));

        if (conn !=null) {
            try {
                addSchemaInfo(conn, json, sql, props);

            } catch (Exception e) {
                json.put("error", e.toString());
            } finally {
                // The connection is closed only when there is no cache; a cached connection stays
                // open for later requests.
                if (cachedConnection == null) {
                    try {
                        conn.close();
                    } catch (SQLException e) {
                        // ignore close failure
                    }
                }
            }
        }
        return new PortalResponse().status(200).contentType(MIME.JSON).json(json);
    }

    /**
     * Parts run in a fixed order: the SQL statement, the Phoenix-only "arc_*" extras, then at most
     * one metadata operation. An exception from any part stops the later parts, and process
     * records it as "error".
     */
    private void addSchemaInfo(Connection conn, JSONObject json, String xidsql, Map<String, String> props) throws JSONException, SQLException {

        int offset = getIntParam(props,"offset",0);
        // offset and limit page the rows of the SQL result; limit also caps the QUERYEXECUTION
        // rows.
        int limit = getIntParam(props,"limit",100);

        // The schema used by the arc_* calls defaults to the driver's root name in upper case.
        String schema = props.getOrDefault("schema",driver.getDriverRootName().toUpperCase());

        if (xidsql != null) {
            int id = executeSql(json, conn, xidsql, offset, limit);
            // -1 means the events table is missing, so events are collected only when executeSql
            // found the table.
            if (id >= 0) {
                addRestEvents(json, conn, id);
            }
        }

        // The configuration is read only if the AUTOREST._CONFIGURATION table has a CONTENT
        // column, so the query below does not hit a missing table.
        boolean arcRestRequested = driver.isPhoenixDriver() && getBooleanParam(props, "arc_rest", false) && ConnectionHelper.hasColumn(conn, "AUTOREST", "_CONFIGURATION", "CONTENT");
        if (arcRestRequested) {
            addRestConfiguration(json, conn);
        }

        SchemaHandlerAPI schemaHandler = null;
        String arcDetailsRequestedNode = driver.isPhoenixDriver() ? props.get("arc_details") : null;
        boolean arcEntitiesRequested = driver.isPhoenixDriver() && getBooleanParam(props, "arc_entities", false);
        boolean arcRelationsRequested = driver.isPhoenixDriver() && getBooleanParam(props, "arc_relations", false);

        // The schema handler is created once and only if at least one arc_* part is requested,
        // which keeps the later calls from getting a null handler.
        if (arcDetailsRequestedNode != null || arcEntitiesRequested || arcRelationsRequested) {
            schemaHandler = driver.newSchemaHandler();
        }

        if (arcDetailsRequestedNode != null) {
            schemaHandler.addEntityDetails(conn, json, "arc_details", schema, arcDetailsRequestedNode);
        }

        if (arcEntitiesRequested) {
            schemaHandler.addEntities(conn, json, "arc_entities", schema);
        }

        if (arcRelationsRequested) {
            schemaHandler.addEntitiesWithRelations(conn, json, "arc_relations", schema);
        }

        String operation = props.get("operation");

        if (operation != null){

            DatabaseMetaData md = conn.getMetaData();

            String catalog = MetaDataQueries.supportsCatalogs(md) ? conn.getCatalog() : null;

            String schemaName = props.get("schemaName");

            // An unknown operation name makes valueOf throw IllegalArgumentException, which
            // process reports as "error".
            MetadataOperation op = MetadataOperation.valueOf(operation.toUpperCase());

            switch (op){
                case DATABASE:
                    MetaDataJson.putDatabases(md, json, catalog);
                    break;
                case TABLES:
                    MetaDataJson.putTables(md, json, schemaName, catalog);
                    break;
                case PROCEDURES:
                    String node=props.get("node");
                    // With a "node" property, PROCEDURES returns column details for that one node
                    // instead of the procedure list.
                    if (node!=null){
                        MetaDataJson.putColumnDetails(md,catalog,schemaName,node,json);
                    } else {
                        MetaDataJson.putProcedures(md,json,schemaName,catalog);
                    }
                    break;
                case VIEWS:
                    MetaDataJson.putViews(md, json, schemaName, catalog);
                    break;
                case SYNONYMS:
                    MetaDataJson.putSynonyms(md, json, schemaName, catalog);
                    break;
                case ROOT:
                    MetaDataJson.putDatabaseTree(json, schemaName);
                    break;
                case COLUMNS:
                    MetaDataJson.putColumnList(md, json, schemaName, catalog, props.get("node"));
                    break;
                case QUERYEXECUTION:
                    // QUERYEXECUTION pages by "start", not "offset", while sharing the "limit"
                    // value.
                    int start = getIntParam(props,"start", 0);
                    String sqlquery = props.get("sqlquery");
                    if (sqlquery != null){
                        MetaDataJson.executeSql(json, conn, sqlquery, start, limit);
                    }
                    break;
            }

        }

    }

    @ChangeLog(date = "2021-05-01",author = "devuser",issue = "89:portal-sql-injection")
    private int executeSql(JSONObject json, Connection conn, String sql, int start, int limit) throws SQLException {

        int result = -1;

        // The last event id is read before the statement runs, so any events the statement adds
        // get larger ids and are picked up by addRestEvents.
        try (Statement stmt = conn.createStatement()) {
            result = getLastEventId(conn);
            if (stmt.execute(sql)){
                try (ResultSet rs = stmt.getResultSet()){
                    addResultSet(rs, json, start, limit);
                }
            } else {
                // getLargeUpdateCount is tried first for counts beyond int range; drivers that do
                // not implement it fall back to the int count.
                try {
                    json.put("count", stmt.getLargeUpdateCount());
                } catch (UnsupportedOperationException e) {
                    json.put("count", stmt.getUpdateCount());
                }
            }
        }
        return result;
    }

    /**
     * Column names and types are written before any row is read, so a query with zero rows still
     * reports its columns. Example: start 10 and limit 100 skip rows 1 to 10 and return rows 11 to
     * 110, or fewer if the result ends first.
     */
    private static void addResultSet(ResultSet rs, JSONObject json, int start, int limit) throws SQLException {

        JSONArray names = new JSONArray();
        JSONArray types = new JSONArray();

        json.put("names", names);
        json.put("types", types);

        int columnCount = rs.getMetaData().getColumnCount();

        for (int i = 1; i <= columnCount; i++) {
            names.put(rs.getMetaData().getColumnLabel(i));
            types.put(GridWriter.describeColumnType(rs.getMetaData(), i));
        }

        while (start > 0 && rs.next()) {
            --start;
        }

        JSONArray rows = new JSONArray();

        json.put("rows", rows);

        while (limit > 0 && rs.next()) {
            --limit;
            JSONArray row = new JSONArray();
            rows.put(row);
            for (int i = 1; i <= columnCount; i++) {
                addColumnValue(rs, row, i);
            }
        }
    }

    private static void addColumnValue(ResultSet rs, JSONArray row, int col) throws SQLException {

        Object obj = rs.getObject(col);

        // wasNull also catches drivers that return a non-null default object for an SQL NULL.
        if (obj == null || rs.wasNull()){
            row.put(col - 1, (Object) null);
        } else if (obj instanceof Boolean) {
            row.put(col - 1, (boolean) obj);
        } else if (obj instanceof Number) {
            // JSON has no number form for infinity or NaN, so those values are sent as their
            // string text.
            if ((obj instanceof Double && (((Double) obj).isInfinite() || ((Double) obj).isNaN())) ||
                    (obj instanceof Float && (((Float) obj).isInfinite() || ((Float) obj).isNaN()))) {
                row.put(col - 1, rs.getString(col));
            } else {
                // Other numbers go through BigDecimal so that large longs and decimals keep their
                // exact digits.
                row.put(col - 1, rs.getBigDecimal(col));
            }
        } else {
            row.put(col - 1, rs.getString(col));
        }
    }

    static final String LAST_EVENT_ID_QUERY = "SELECT TOP 1 ID FROM INFORMATION_SCHEMA.SYSTEM_REST_EVENTS ORDER BY ID DESC";

    /**
     * Returns -1 when the events table has no ID column, 0 when the table is empty, and otherwise
     * the highest ID.
     */
    private static int getLastEventId(Connection conn) throws SQLException {
        int lastEventId = 0;
        if (ConnectionHelper.hasColumn(conn, "INFORMATION_SCHEMA", "SYSTEM_REST_EVENTS", "ID")) {
            try (Statement stmt = conn.createStatement()) {
                try (ResultSet rs = stmt.executeQuery(LAST_EVENT_ID_QUERY)) {
                    if (rs.next())
                        lastEventId = rs.getInt(1);
                }
            }
        } else {
            lastEventId = -1;
        }
        return lastEventId;
    }

    static final String REST_EVENTS_QUERY = "SELECT STATUS,ENTITY,MIME FROM INFORMATION_SCHEMA.SYSTEM_REST_EVENTS WHERE ID > ? ORDER BY ID";

    /**
     * Rows with an ID above lastEventId are listed in ID order. The "response" array is added only
     * when there is at least one row. An SQL error here leaves the JSON as it is and does not fail
     * the request.
     */
    private void addRestEvents(JSONObject json, Connection conn, int lastEventId) throws SQLException {
        try (PreparedStatement stmt = conn.prepareStatement(REST_EVENTS_QUERY)) {
            stmt.setInt(1, lastEventId);
            try (ResultSet rs = stmt.executeQuery()) {
                JSONArray array = null;
                while (rs.next()) {
                    if (array == null) {
                        array = new JSONArray();
                        json.put("response", array);
                    }
                    JSONObject obj = new JSONObject();
                    array.put(obj);
                    obj.put("status", rs.getInt("STATUS"));
                    obj.put("mime", rs.getString("MIME"));
                    obj.put("entity", rs.getString("ENTITY"));
                }
            }
        } catch (SQLException e) {
            // REST events are optional; failures are ignored
        }
    }

    static final String CONFIGURATION_QUERY = "SELECT TOP 1 CONTENT FROM AUTOREST._CONFIGURATION";

    private void addRestConfiguration(JSONObject json, Connection conn) throws SQLException {
        try (Statement stmt = conn.createStatement()) {
            try (ResultSet rs = stmt.executeQuery(CONFIGURATION_QUERY)) {
                if (rs.next()) {
                    // Only the first row's CONTENT is returned; an empty table adds no "arc_rest"
                    // key.
                    json.put("arc_rest", rs.getString(1));
                }
            }
        }
    }

    private static boolean getBooleanParam(Map<String, String> props, String name, boolean def) {
        String p = props.get(name);
        if (p == null)
            return def;
        // Any value that is present is judged by DigitWriter.isTrue; only a missing key gives the
        // default.
        return DigitWriter.isTrue(p);
    }

    /**
     * Non-digit characters are skipped and the digits are joined, so "1a2" gives 12 and "-5" gives
     * 5. A value with no digits, or one that works out to 0, gives the default; "0" with default
     * 100 returns 100.
     */
    private static int getIntParam(Map<String, String> props, String name, int def) {
        String s = props.get(name);
        if (s == null)
            return def;
        Integer val = null;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c >= '0' && c <= '9')
                val = ((val == null) ? 0 : val * 10) + c - '0';
        }
        return (val != null && val > 0) ? val : def;
    }


}
