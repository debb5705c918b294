/*
 * Runs the GoogleAnalytics4 driver end to end against a local HTTP service built for each test
 * from property 1234, fixed client credentials and sample rows. url and props point the driver at
 * that service, including its /token endpoint. Each test connects through DriverManager and checks
 * metadata, report values, paging, parameters, errors, command-line output or the config portal.
 * Several tests also read the service's request log to see what the driver sent. Because the
 * service is created before and closed after every test, that log holds only the current test's
 * requests.
 */
package com.welrovo.jdbc.googleanalytics4;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;
import com.welrovo.jdbc.googleanalytics4.portal.impl.command.CommandLauncher;

import standin.googleanalytics4.GoogleAnalytics4StandIn;

class GoogleAnalytics4DriverTest {
    private GoogleAnalytics4StandIn service;

    @BeforeEach
    void start() throws Exception {
        // The property id, client id, secret and refresh token here must match the values props
        // sends. If one side changes without the other, token exchange or report calls fail.
        service = new GoogleAnalytics4StandIn("1234", "client-1", "secret-1", "refresh-1", GoogleAnalytics4StandIn.sampleData());
        // Loads and initialises the driver class before any getConnection call in the test.
        Class.forName("com.welrovo.jdbc.googleanalytics4.GoogleAnalytics4Driver");
    }

    @AfterEach
    void stop() {
        service.close();
    }

    private String url() {
        // The port changes every run, so the URL is rebuilt from the running service. Encryption
        // is switched off, matching the plain http used for the token endpoint.
        return "jdbc:welrovo:googleanalytics4://localhost:" + service.getPort() + ";encryptionMethod=NoEncryption";
    }

    /**
     * extra is a ';'-separated list of name=value pairs, each split at its first '='. A value may
     * therefore contain '=' but not ';'. setProperty replaces a default, so "ClientSecret=wrong"
     * overrides secret-1.
     */
    private Properties props(String extra) {
        Properties p = new Properties();
        p.setProperty("ClientID", "client-1");
        p.setProperty("ClientSecret", "secret-1");
        p.setProperty("RefreshToken", "refresh-1");
        p.setProperty("TokenURI", "http://localhost:" + service.getPort() + "/token");
        // This default range covers 14 days. Tests without dates in their WHERE clause count over
        // it: 14 days x 3 cities x 2 devices gives 84 rows, and Paris alone gives 224 users.
        p.setProperty("DefaultQueryOptions", "(propertyId=1234;startDate=2024-01-01;endDate=2024-01-14)");
        if (extra != null)
            for (String pair : extra.split(";"))
                p.setProperty(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
        return p;
    }

    @Test
    void connectListsTablesAndColumnsFromTheServiceMetadata() throws Exception {
        try (Connection c = DriverManager.getConnection(url(), props(null))) {
            DatabaseMetaData md = c.getMetaData();
            List<String> tables = new ArrayList<>();
            // Tables and columns are looked up in the GOOGLEANALYTICS4 schema, with '%' matching
            // every name.
            try (ResultSet rs = md.getTables(null, "GOOGLEANALYTICS4", "%", null)) {
                while (rs.next())
                    tables.add(rs.getString("TABLE_NAME"));
            }
            assertTrue(tables.contains("DATA") && tables.contains("METADATA"), tables.toString());
            List<String> columns = new ArrayList<>();
            try (ResultSet rs = md.getColumns(null, "GOOGLEANALYTICS4", "DATA", "%")) {
                while (rs.next())
                    columns.add(rs.getString("COLUMN_NAME"));
            }
            assertTrue(columns.containsAll(List.of("ROWID", "PROPERTYID", "_CITY", "_DATE", "ACTIVEUSERS", "SESSIONS")), columns.toString());
            // a metric the service blocks is left out, with a warning
            assertFalse(columns.contains("TOTALREVENUE"));
            boolean blocked = false;
            // The whole warning chain is walked, and |= keeps the flag set once any single warning
            // names both the metric and the reason.
            for (SQLWarning w = c.getWarnings(); w != null; w = w.getNextWarning())
                blocked |= w.getMessage().contains("totalRevenue") && w.getMessage().contains("NO_REVENUE_METRICS");
            assertTrue(blocked);
            assertEquals("GoogleAnalytics4", md.getDatabaseProductName());
        }
    }

    @Test
    void reportWithDimensionsMetricsAndDateRangeIsComputedAndPaged() throws Exception {
        // A fetch size of 2 forces the three city rows onto two report pages.
        try (Connection c = DriverManager.getConnection(url(), props("WSFetchSize=2"));
             Statement st = c.createStatement();
             ResultSet rs = st.executeQuery("SELECT \"_CITY\", ACTIVEUSERS, SESSIONS, CURRENCYCODE FROM DATA"
                     + " WHERE startDate = '2024-01-01' AND endDate = '2024-01-07' ORDER BY ACTIVEUSERS DESC")) {
            // per city: the sum over days 1..7 and both devices of (day + 10 * place + device)
            String[] cities = {"Berlin", "Lyon", "Paris"};
            // Worked from the sample formula with devices 0 and 1 and places Paris 0, Lyon 1,
            // Berlin 2. Berlin is 2 x 28 from the days, plus 7 from the devices, plus 14 x 20 =
            // 343. Lyon is 56 + 7 + 140 = 203, and Paris is 63. They are sorted by ACTIVEUSERS
            // descending.
            long[] users = {343, 203, 63};
            for (int i = 0; i < 3; i++) {
                assertTrue(rs.next());
                assertEquals(cities[i], rs.getString(1));
                assertEquals(users[i], rs.getLong(2));
                // In the sample data, sessions are always twice the active users.
                assertEquals(2 * users[i], rs.getLong(3));
                assertEquals("EUR", rs.getString(4));
            }
            assertFalse(rs.next());
        }
        List<String> reports = new ArrayList<>();
        // Only runReport posts are kept, because the log also holds other calls such as the token
        // request.
        for (String r : service.getRequests())
            if (r.startsWith("POST /v1beta/properties/1234:runReport"))
                reports.add(r);
        // three rows in pages of two; the date range of the WHERE clause went into the request
        assertEquals(2, reports.size(), reports.toString());
        // The first page carries the WHERE clause's range.
        assertTrue(reports.get(0).contains("\"startDate\":\"2024-01-01\"") && reports.get(0).contains("\"endDate\":\"2024-01-07\""), reports.get(0));
        // After two rows, the second page starts at offset 2.
        assertTrue(reports.get(1).contains("\"offset\":2"), reports.get(1));
    }

    @Test
    void preparedStatementParametersGoIntoTheRequest() throws Exception {
        // The three parameters fill the date range and a country filter, so the values have to
        // reach the JSON request rather than stay in the SQL text.
        try (Connection c = DriverManager.getConnection(url(), props(null));
             java.sql.PreparedStatement ps = c.prepareStatement("SELECT \"_DATE\", SUM(SESSIONS) FROM DATA"
                     + " WHERE startDate = ? AND endDate = ? AND \"_COUNTRY\" = ? GROUP BY \"_DATE\" ORDER BY 1")) {
            ps.setString(1, "2024-01-02");
            ps.setString(2, "2024-01-03");
            ps.setString(3, "Germany");
            try (ResultSet rs = ps.executeQuery()) {
                // Berlin only: 2 * (day + 20 + device) over both devices
                assertTrue(rs.next());
                // The date dimension comes back as yyyyMMdd text.
                assertEquals("20240102", rs.getString(1));
                // For day 2, Berlin (place 2) gives 2 x (2 + 20 + 0) + 2 x (2 + 20 + 1) = 44 + 46
                // = 90. Day 3 gives 46 + 48 = 94.
                assertEquals(90, rs.getLong(2));
                assertTrue(rs.next());
                assertEquals("20240103", rs.getString(1));
                assertEquals(94, rs.getLong(2));
                assertFalse(rs.next());
            }
        }
    }

    @Test
    void countOfTheReportIsAskedInOneRequest() throws Exception {
        try (Connection c = DriverManager.getConnection(url(), props("WSFetchSize=10"));
             ResultSet rs = c.createStatement().executeQuery("SELECT COUNT(*) FROM DATA")) {
            assertTrue(rs.next());
            // 14 days x 3 cities x 2 devices, by all dimensions, read from rowCount of one page
            assertEquals(84, rs.getLong(1));
        }
        // Although 84 rows exceed the fetch size of 10, exactly one report request is sent.
        assertEquals(1, service.getRequests().stream().filter(r -> r.startsWith("POST /v1beta/properties/1234:runReport")).count());
    }

    @Test
    void defaultQueryOptionsInTheUrlKeepTheirSemicolons() throws Exception {
        // Every option goes into the URL here. The semicolons inside the parenthesised
        // DefaultQueryOptions must not be taken as option separators, or the range would be lost.
        String all = url() + ";ClientID=client-1;ClientSecret=secret-1;RefreshToken=refresh-1;TokenURI=http://localhost:" + service.getPort()
                + "/token;DefaultQueryOptions=(propertyId=1234;startDate=2024-01-01;endDate=2024-01-07)";
        try (Connection c = DriverManager.getConnection(all);
             ResultSet rs = c.createStatement().executeQuery("SELECT SUM(ACTIVEUSERS) FROM DATA")) {
            assertTrue(rs.next());
            // days 1..7 of the URL's range, all cities and devices
            assertEquals(609, rs.getLong(1));
        }
    }

    @Test
    void addedTableIsAViewOverTheReportWithItsOwnColumns() throws Exception {
        // AddTables maps a new table name to the dimension and metric names it reports.
        try (Connection c = DriverManager.getConnection(url(), props("AddTables={\"CITY_USERS\":[\"_city\",\"activeUsers\"]}"));
             ResultSet rs = c.createStatement().executeQuery("SELECT * FROM CITY_USERS WHERE \"_CITY\" = 'Paris'")) {
            List<String> columns = new ArrayList<>();
            for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
                columns.add(rs.getMetaData().getColumnName(i));
            // The added table's own columns sit between ROWID/PROPERTYID and the trailing range,
            // currency and time-zone columns.
            assertEquals(List.of("ROWID", "PROPERTYID", "_CITY", "ACTIVEUSERS", "STARTDATE", "ENDDATE", "CURRENCYCODE", "TIMEZONE"), columns);
            assertTrue(rs.next());
            // days 1..14 of the default range, both devices: sum of (day + device)
            assertEquals(224, rs.getLong("ACTIVEUSERS"));
            assertEquals("1234", rs.getString("PROPERTYID"));
            assertEquals("2024-01-14", rs.getString("ENDDATE"));
            assertFalse(rs.next());
        }
    }

    @Test
    void errorsOfTheServiceAndOfTheRequestAreSQLExceptions() throws Exception {
        // The wrong secret fails during the token exchange at connect time, and the service's
        // error text is carried in the exception.
        SQLException auth = assertThrows(SQLException.class, () -> DriverManager.getConnection(url(), props("ClientSecret=wrong")));
        assertTrue(auth.getMessage().contains("invalid_grant"), auth.getMessage());
        try (Connection c = DriverManager.getConnection(url(), props(null)); Statement st = c.createStatement()) {
            // Property 999 is not the service's 1234, so the report call is refused.
            SQLException denied = assertThrows(SQLException.class, () -> st.executeQuery("SELECT \"_CITY\", SESSIONS FROM DATA WHERE propertyId = '999'"));
            assertTrue(denied.getMessage().contains("sufficient permissions"), denied.getMessage());
            // a report needs at least one dimension or metric
            SQLException empty = assertThrows(SQLException.class, () -> st.executeQuery("SELECT ROWID FROM DATA"));
            assertTrue(empty.getMessage().contains("10806"), empty.getMessage());
        }
    }

    @Test
    void commandLineListsOptionsAndTypes() {
        // System.out is swapped for a buffer and restored in finally, so console output survives
        // even if main throws.
        PrintStream saved = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true, StandardCharsets.UTF_8));
        try {
            GoogleAnalytics4Driver.main(new String[]{"--options"});
            GoogleAnalytics4Driver.main(new String[]{"--types"});
        } finally {
            System.setOut(saved);
        }
        String out = buffer.toString(StandardCharsets.UTF_8);
        // The option is listed with its short alias and its default range.
        assertTrue(out.contains("DefaultQueryOptions (dqo) default=(startDate=30daysAgo"), out);
        assertTrue(out.contains("AddTables (addt)"), out);
        assertTrue(out.contains("\"nativeName\":\"string\""), out);
    }

    @Test
    void configPortalAnswersOptionsAndTestsAConnection() throws Exception {
        // Port 0 lets the portal take any free port, which is read back from its address.
        HttpServer portal = CommandLauncher.startConfigPortal(new GoogleAnalytics4Driver(), 0);
        try {
            HttpClient http = HttpClient.newHttpClient();
            String base = "http://localhost:" + portal.getAddress().getPort() + "/";
            HttpResponse<String> options = http.send(HttpRequest.newBuilder(URI.create(base + "options")).build(), HttpResponse.BodyHandlers.ofString());
            assertEquals(200, options.statusCode());
            assertTrue(options.body().contains("\"name\":\"WSFetchSize\""));
            // The JSON body holds every connection property as a field, plus the URL.
            org.json.JSONObject body = new org.json.JSONObject(props(null)).put("url", url());
            HttpResponse<String> test = http.send(HttpRequest.newBuilder(URI.create(base + "test"))
                    .POST(HttpRequest.BodyPublishers.ofString(body.toString())).build(), HttpResponse.BodyHandlers.ofString());
            assertEquals(200, test.statusCode(), test.body());
            // A successful test lists tables by schema-qualified name.
            assertTrue(test.body().contains("GOOGLEANALYTICS4.DATA"), test.body());
        } finally {
            portal.stop(0);
        }
    }
}
