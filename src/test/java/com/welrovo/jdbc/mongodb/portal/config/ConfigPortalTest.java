/*
 * Drives the config portal's request handling through two paths. One serves DriverServletJx from
 * Jetty on an ephemeral port over HTTP. The other calls MongoDBDriver.executePostForUI directly.
 * The /execute case first sets an in-memory Derby database as the driver's cached connection, and
 * that database provides the catalog tables the portal reads. A last case checks that stopping
 * MemoryMonitorThread ends its thread.
 */
package com.welrovo.jdbc.mongodb.portal.config;

import com.welrovo.jdbc.mongodb.MongoDBDriver;
import com.welrovo.jdbc.mongodb.portal.impl.config.DriverServletJx;
import com.welrovo.jdbc.mongodb.portal.impl.config.MemoryMonitorThread;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The config portal's requests, answered by the driver (executeGetForUI / executePostForUI)
 * through the javax servlet in Jetty.
 */
class ConfigPortalTest {

    @Test
    void servletServesThePortalInJetty() throws Exception {
        Server jetty = new Server(new InetSocketAddress("127.0.0.1", 0));
        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
        // Every path reaches the servlet, which loads the driver named by the driverClassName init
        // parameter.
        ServletHolder holder = context.addServlet(DriverServletJx.class, "/*");
        holder.setInitParameter("driverClassName", MongoDBDriver.class.getName());
        jetty.setHandler(context);
        jetty.start();
        try {
            String base = "http://127.0.0.1:" + ((ServerConnector) jetty.getConnectors()[0]).getLocalPort();
            HttpURLConnection about = (HttpURLConnection) new URL(base + "/about").openConnection();
            assertEquals(200, about.getResponseCode());
            assertEquals("MongoDB", new JSONObject(new String(about.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getString("Name"));
            assertEquals("welrovo", about.getHeaderField("X-Branded-Name"));
            // paths the driver does not serve
            assertEquals(400, ((HttpURLConnection) new URL(base + "/no/such/page").openConnection()).getResponseCode());
            // a form field's help page, and an option with none, answered as an unknown path
            HttpURLConnection help = (HttpURLConnection) new URL(base + "/help/DatabaseName").openConnection();
            assertEquals(200, help.getResponseCode());
            assertTrue(new String(help.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("<h1>Database</h1>"));
            assertEquals(400, ((HttpURLConnection) new URL(base + "/help/NoSuchOption").openConnection()).getResponseCode());

            // The servicestatus request is a POST with an empty body, and its JSON Status is
            // not_used.
            HttpURLConnection status = (HttpURLConnection) new URL(base + "/servicestatus").openConnection();
            status.setRequestMethod("POST");
            status.setDoOutput(true);
            try (OutputStream os = status.getOutputStream()) {
                os.write(new byte[0]);
            }
            assertEquals(200, status.getResponseCode());
            assertEquals("not_used", new JSONObject(new String(status.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getString("Status"));
        } finally {
            jetty.stop();
        }
    }

    @Test
    void aUrlWithNoOptionsValidatesWithoutProblems() throws Exception {
        // the portal's /validate of a URL naming only host and port
        byte[] body = ("dv=" + java.net.URLEncoder.encode("jdbc:welrovo:mongodb://127.0.0.1:27017", "UTF-8"))
                .getBytes(StandardCharsets.UTF_8);
        com.ellefen.portal.api.ResponseAPI validate = new MongoDBDriver().executePostForUI("/validate", body);
        assertEquals(200, validate.getStatus());
        assertEquals("{}", new String(validate.getEntity(), StandardCharsets.UTF_8));
    }

    @Test
    void executeWithArcRelationsAnswersTheTablesAndTheirReferences() throws Exception {
        // a stand-in for the engine catalog the portal reads (the driver connects only past the
        // licence check), held as the cached connection: ITEMS refers to the reference table TAGS
        java.sql.Connection catalog = java.sql.DriverManager.getConnection("jdbc:derby:memory:arcRelations;create=true");
        try (java.sql.Statement s = catalog.createStatement()) {
            s.execute("CREATE TABLE INFORMATION_SCHEMA.SYSTEM_TABLES_INTERNAL (TABLE_NAME VARCHAR(20), TABLE_SCHEM VARCHAR(20), NORMALIZATION_TYPE VARCHAR(20), UIMETA VARCHAR(99))");
            s.execute("CREATE TABLE INFORMATION_SCHEMA.SYSTEM_CROSSREFERENCE (PKTABLE_NAME VARCHAR(20), FKTABLE_NAME VARCHAR(20))");
            s.execute("SET SCHEMA INFORMATION_SCHEMA");
        }
        try (java.sql.PreparedStatement table = catalog.prepareStatement("INSERT INTO SYSTEM_TABLES_INTERNAL (TABLE_NAME, TABLE_SCHEM, NORMALIZATION_TYPE) VALUES (?, ?, ?)");
             java.sql.PreparedStatement reference = catalog.prepareStatement("INSERT INTO SYSTEM_CROSSREFERENCE VALUES (?, ?)")) {
            // ITEMS has a null normalization type and TAGS has "ref". The /execute answer below
            // lists TAGS as a child of ITEMS.
            for (String[] row : new String[][] {{"ITEMS", "TEST", null}, {"TAGS", "TEST", "ref"}}) {
                table.setString(1, row[0]);
                table.setString(2, row[1]);
                table.setString(3, row[2]);
                table.executeUpdate();
            }
            // PKTABLE_NAME is ITEMS and FKTABLE_NAME is TAGS: this is the single reference the
            // arc_relations answer is built from.
            reference.setString(1, "ITEMS");
            reference.setString(2, "TAGS");
            reference.executeUpdate();
        }
        MongoDBDriver driver = new MongoDBDriver();
        // The cached connection is stored with the same URL that the request body names, so
        // /execute runs on this Derby catalog and never reaches the licence check.
        driver.getCachedConnection().setCachedConnection(catalog, "jdbc:welrovo:mongodb://localhost");
        byte[] body = "url=jdbc:welrovo:mongodb://localhost&schema=TEST&arc_relations=true".getBytes(StandardCharsets.UTF_8);
        try {
            JSONObject answer = new JSONObject(new String(driver.executePostForUI("/execute", body).getEntity(), StandardCharsets.UTF_8));
            // arc_relations is an array of JSON text, so each entry is parsed again into a table
            // object.
            JSONObject items = new JSONObject(answer.getJSONArray("arc_relations").getString(0));
            assertEquals("ITEMS", items.getString("tableName"));
            assertEquals("TAGS", items.getJSONArray("childEntity").getJSONObject(0).getString("tableName"));
        } finally {
            // This closes the Derby connection the driver was given, whether or not the assertions
            // pass.
            driver.getCachedConnection().closeCachedConnection();
        }
    }

    @Test
    void stoppingTheMemoryMonitorWaitsForItsThreadToFinish() {
        MemoryMonitorThread monitor = new MemoryMonitorThread();
        // startMonitor must report that it started the thread, and stopMonitoring must have waited
        // for it, since the thread is already dead when the next line checks.
        assertTrue(monitor.startMonitor());
        monitor.reset();
        monitor.stopMonitoring();
        assertFalse(monitor.isAlive());
    }
}
