package com.welrovo.jdbc.mongodb.portal.config;

import com.welrovo.jdbc.mongodb.MongoDBDriver;
import com.welrovo.jdbc.mongodb.portal.impl.config.DriverServletJx;
import com.ellefen.portal.api.ResponseAPI;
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
