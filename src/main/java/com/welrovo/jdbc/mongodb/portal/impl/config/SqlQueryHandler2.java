/*
 * Runs one SQL statement from the portal's query parameters over a new driver connection and
 * returns the outcome as JSON with status 200, even when connecting or running fails; those errors
 * go into an "error" field. handleQuery picks the SQL, may enable debug logging, connects, and
 * calls runQuery to fill names, types and rows. When the catalog has the ENTITY column, it also
 * adds any REST event registered for that exact SQL.
 */
package com.welrovo.jdbc.mongodb.portal.impl.config;

import com.welrovo.jdbc.mongodb.base.BaseDriver;
import org.json.JSONArray;
import org.json.JSONObject;
import com.welrovo.jdbc.mongodb.portal.impl.show.GridWriter;
import com.welrovo.jdbc.mongodb.portal.impl.util.ConnectionHelper;
import com.welrovo.jdbc.mongodb.portal.impl.util.HttpResponse2;
import com.welrovo.jdbc.mongodb.portal.impl.util.Strings;
import com.welrovo.jdbc.mongodb.util.annotation.ChangeLog;
import com.ellefen.portal.api.Caller;
import com.ellefen.portal.api.MIME;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;

public class SqlQueryHandler2 {

    private final BaseDriver driver;
    private final Caller caller;
    /**
     * Lists user tables by schema and name, leaving out the system schemas and the _CONFIGURATION
     * table; used when no SQL is given and the driver has no test query.
     */
    private final static String TABLE_LIST_QUERY =
            "SELECT t.TABLE_SCHEM,t.TABLE_NAME FROM INFORMATION_SCHEMA" +
                    ".SYSTEM_TABLES t WHERE t.TABLE_SCHEM NOT IN ('INFORMATION_SCHEMA', " +
                    "'SYSTEM_LOBS') AND t.TABLE_NAME <> '_CONFIGURATION' ORDER BY 1,2";
    final static String REST_EVENT_QUERY =
            "SELECT TOP 1 ENTITY,MIME FROM INFORMATION_SCHEMA" +
                    ".SYSTEM_REST_EVENTS WHERE SQL = ?";
    /**
     * Returns a row only when SYSTEM_REST_EVENTS has an ENTITY column; hasEntityColumn uses it to
     * decide whether REST_EVENT_QUERY can run.
     */
    private final static String ENTITY_COLUMN_QUERY =
            "SELECT t.COLUMN_NAME FROM INFORMATION_SCHEMA.SYSTEM_COLUMNS t " +
                    "WHERE t.TABLE_SCHEM = 'INFORMATION_SCHEMA' AND t.TABLE_NAME = " +
                    "'SYSTEM_REST_EVENTS' AND t.COLUMN_NAME='ENTITY'";

    SqlQueryHandler2(BaseDriver driver, Caller caller) {
        this.driver = driver;
        this.caller = caller;
    }

    public HttpResponse2 handleQuery(Map<String, String> params,
                                     String httpPath) {
        String dv = params.get("dv");
        // intParam returns only positive values, so top is 100 unless a positive number is given.
        Integer top = intParam(params, "top", 100);
        String sql = params.get("sql");

        // Fallback order for blank SQL: the request's sql, then the driver's test connect query,
        // then TABLE_LIST_QUERY.
        if (Strings.isBlank(sql)) {
            sql = driver.getUITestConnectQuery();
            if (Strings.isBlank(sql)) {
                sql = TABLE_LIST_QUERY;
            }
        }

        if (httpPath.startsWith("/connect")) {
            try {
                // Only /connect paths set up debug record logging, which may replace the
                // connection string dv; an IOException here is the one case answered with status
                // 500.
                dv = DebugRecordHandler.enableDebugLogging(
                        driver, httpPath, dv);
            } catch (IOException ex) {
                return new HttpResponse2()
                        .setStatus(500)
                        .setMIME(MIME.TEXT)
                        .appendText("Error setting up debug record log: " +
                                ex.getMessage());
            }
        }

        JSONObject results = new JSONObject();
        results.put("connection", dv);
        results.put("sql", sql);

        Connection con = null;

        try {
            // A connect failure leaves con null, so no query runs and the response carries only
            // connection, sql and error.
            con = ConnectionHelper.connect(driver, dv, params, false);
        } catch (Exception ex) {
            results.put("error", ex.getMessage());
        }
        if (con != null) {
            try {
                runQuery(con, sql, top, results);
                if (hasEntityColumn(con)) {
                    addRestEventInfo(con, sql, results);
                }
            } catch (Exception ex) {
                results.put("error", ex.getMessage());
            } finally {
                ConnectionHelper.closeQuietly(con);
            }
        }

        return new HttpResponse2()
                .setStatus(200)
                .setMIME(MIME.JSON)
                .setJsonEntity(results);
    }

    @ChangeLog(date = "2021-05-01",
            author = "jsmith",
            issue = "89:portal-sql-injection")
    private void runQuery(Connection con, String sql,
                          Integer top, JSONObject results) throws SQLException {

        JSONArray rows = new JSONArray();
        results.put("rows", rows);

        // A negative top replaces the given SQL with a fixed statement.
        final String usedSql = top >= 0 ? sql : "SELECT * FROM NULL";

        try (Statement stmt = con.createStatement()){
            // execute returns true for a result set, which fills names, types and rows; false
            // means an update count, reported in an "information" message.
            if (stmt.execute(usedSql)) {
                try (ResultSet rs = stmt.getResultSet()) {
                    JSONArray names = new JSONArray();
                    JSONArray types = new JSONArray();
                    results.put("names", names);
                    results.put("types", types);
                    final int cl = rs.getMetaData().getColumnCount();
                    for (int i = 1; i <= cl; ++i) {
                        names.put(rs.getMetaData().getColumnLabel(i));
                        types.put(GridWriter.describeColumnType(
                                rs.getMetaData(), i));
                    }
                    int rc = 0;
                    // rs.next() runs before the count check, so with top 100 the loop fetches a
                    // 101st row, sees rc is 100, and stops with 100 rows stored.
                    while (rs.next() && rc++ < top) {
                        JSONArray row = new JSONArray();
                        rows.put(row);
                        for (int i = 1; i <= cl; ++i) {
                            row.put(rs.getString(i));
                        }
                    }
                }
            } else {
                final int i = stmt.getUpdateCount();
                results.put("information", String.format(
                        "Statement executed successfully. The number of " +
                        "affected rows was %d.", i)
                );
            }
        }
    }

    private void addRestEventInfo(Connection con, String sql,
                                  JSONObject results) throws SQLException {
        // The SQL is bound as a parameter and matched exactly; only the first matching row (TOP 1)
        // sets entityResponse and responseType.
        try (PreparedStatement ruleCheck =
                     con.prepareStatement(REST_EVENT_QUERY)) {
            ruleCheck.setString(1, sql);
            try (ResultSet rs = ruleCheck.executeQuery()) {
                if (rs.next()) {
                    results.put("entityResponse", rs.getString("ENTITY"));
                    results.put("responseType", rs.getString("MIME"));
                }
            }
        }
    }

    /**
     * Any SQLException counts as no column, so the REST lookup is skipped instead of failing the
     * request.
     */
    private boolean hasEntityColumn(Connection con) {
        boolean has = false;
        try (PreparedStatement entityQuery =
                     con.prepareStatement(ENTITY_COLUMN_QUERY)) {
            try (ResultSet rs = entityQuery.executeQuery()) {
                has = rs.next();
            }
        } catch (SQLException ex) {
            has = false;
        }
        return has;
    }

    /**
     * Reads the digits of a parameter as a positive int; returns the default
     * when the parameter is missing or has no positive value.
     */
    private int intParam(Map<String, String> params, String name, int defval) {
        Integer val = null;
        String str = params.get(name);
        if (str == null) {
            return defval;
        }
        // Non-digit characters are skipped, so "1a5" gives 15 and "-3" gives 3; "0" or a string
        // with no digits returns the default.
        for (int i = 0; i < str.length(); ++i) {
            char c = str.charAt(i);
            if (c >= '0' && c <= '9') {
                val = (val == null ? 0 : val * 10) + (c - '0');
            }
        }
        return val == null || val <= 0 ? defval : val;
    }

}
