/*
 * Starts an embedded Jetty server on a free port before each test, with DriverServlet mounted for
 * every path under /portal, and stops it after each test. get() opens a plain HTTP GET, asserts
 * the status and parses the body as JSON. It reads the error stream for statuses of 400 and above,
 * because HttpURLConnection's input stream throws for those. The test checks that /info answers
 * with DB2's name and URL prefix, and that an unknown page gets a 404 whose body is still JSON.
 */
package com.welrovo.jdbc.db2;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.welrovo.jdbc.db2.portal.impl.config.DriverServlet;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Job 5: the deployed config servlet in Jetty 9.4 hands the UI's requests to DB2Driver (its
 * default driver when no driverClassName is configured).
 */
public class DB2DriverServletTest
{
    private Server server;
    private String base;

    @BeforeEach
    void start() throws Exception
    {
        // Port 0 lets the system pick a free port; the base URL reads the real port back from the
        // first connector.
        server = new Server(0);
        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
        context.setContextPath("/portal");
        context.addServlet(DriverServlet.class, "/*");
        server.setHandler(context);
        server.start();
        base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/portal";
    }

    @AfterEach
    void stop() throws Exception
    {
        server.stop();
    }

    private static JSONObject get(String url, int status) throws Exception
    {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(status, c.getResponseCode());
        try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream())
        {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    void requestsReachTheDriver() throws Exception
    {
        JSONObject info = get(base + "/info", 200);
        assertEquals("DB2", info.getString("name"));
        assertEquals("jdbc:welrovo:db2:", info.getString("urlPrefix"));
        get(base + "/nosuchpage", 404);
    }
}
