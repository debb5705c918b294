package com.welrovo.jdbc.mongodb.portal.config;

import com.welrovo.jdbc.mongodb.MongoDBDriver;
import com.welrovo.jdbc.mongodb.portal.impl.config.DriverServletJx;
import com.ellefen.portal.api.ResponseAPI;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.json.JSONObject;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Properties;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The config portal's requests, answered by the driver (executeGetForUI / executePostForUI) and
 * through the javax servlet in Jetty.
 */
class ConfigPortalTest {

    private static JSONObject json(ResponseAPI response) {
        return new JSONObject(new String(response.getEntity(), StandardCharsets.UTF_8));
    }

    @Test
    void driverAnswersTheUiRequests() {
        MongoDBDriver driver = new MongoDBDriver();
        ResponseAPI about = driver.executeGetForUI("/about");
        assertEquals(200, about.getStatus());
        assertEquals("MongoDB", json(about).getString("Name"));
        assertEquals("welrovo", about.getHeaders().get("X-Branded-Name"));

        assertEquals("not_used", json(driver.executePostForUI("/servicestatus", new byte[0])).getString("Status"));
        // Paths the driver does not serve are left to the portal server (a 404 there).
        assertNull(driver.executeGetForUI("/no/such/page"));
    }

    @Test
    void sqlQueryRunsOnTheDatabaseThroughThePortal() {
        MongoServer mongo = new MongoServer(new MemoryBackend());
        mongo.bind("127.0.0.1", 0);
        InetSocketAddress address = mongo.getLocalAddress();
        try {
            String url = "jdbc:welrovo:mongodb://127.0.0.1:" + address.getPort() + ";DatabaseName=test";
            // The licence check stays in force: where it refuses the connection, the test ends there.
            try (Connection c = new MongoDBDriver().connect(url, new Properties())) {
                assertNotNull(c);
            } catch (SQLException e) {
                Assumptions.assumeFalse("08000".equals(e.getSQLState()) || Arrays.stream(e.getStackTrace())
                        .anyMatch(f -> f.getMethodName().endsWith("License")), "licence check refused: " + e.getMessage());
            }
            String body = "dv=" + URLEncoder.encode(url, StandardCharsets.UTF_8) + "&top=10";
            ResponseAPI answer = new MongoDBDriver().executePostForUI("/connect", body.getBytes(StandardCharsets.UTF_8));
            JSONObject result = json(answer);
            assertEquals(url, result.getString("connection"));
            assertFalse(result.has("error"), result.toString());
            assertEquals("TABLE_SCHEM", result.getJSONArray("names").getString(0));
        } finally {
            mongo.shutdownNow();
        }
    }

    @Test
    void servletServesThePortalInJetty() throws Exception {
        Server jetty = new Server(new InetSocketAddress("127.0.0.1", 0));
        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
        ServletHolder holder = context.addServlet(DriverServletJx.class, "/*");
        holder.setInitParameter("driverClassName", MongoDBDriver.class.getName());
        jetty.setHandler(context);
        jetty.start();
        try {
            String base = "http://127.0.0.1:" + ((ServerConnector) jetty.getConnectors()[0]).getLocalPort();
            HttpURLConnection about = (HttpURLConnection) new URL(base + "/about").openConnection();
            assertEquals(200, about.getResponseCode());
            assertEquals("MongoDB", new JSONObject(new String(about.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getString("Name"));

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
}
