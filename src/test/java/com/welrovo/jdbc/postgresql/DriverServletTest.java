package com.welrovo.jdbc.postgresql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welrovo.jdbc.postgresql.portal.impl.config.DriverServletJx;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Job 5: the javax config servlet in Jetty 9.4, mapped under a path, answers the UI through the
 * driver's executeGetForUI / executePostForUI.
 */
public class DriverServletTest
{
  /**
   * Set in start and read in stop; JUnit builds a new instance per test, so each test gets its own
   * server.
   */
  private Server server;
  private String base;

  @BeforeEach
  void start() throws Exception
  {
    // Port 0 lets the system pick a free port, so the real port has to be read back from the
    // connector once the server has started.
    server = new Server(0);
    ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
    context.setContextPath("/portal");
    ServletHolder holder = context.addServlet(servletClassName(), "/pg/*");
    holder.setInitParameter("driverClassName", PostgreSQLDriver.class.getName());
    server.setHandler(context);
    server.start();
    // getLocalPort is only known after server.start(), which is why base is built last.
    base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/portal/pg";
  }

  /** The servlet under test; the jakarta servlet test runs the same requests in Jetty 11. */
  protected String servletClassName()
  {
    return DriverServletJx.class.getName();
  }

  @AfterEach
  void stop() throws Exception
  {
    server.stop();
  }

  /**
   * Checks the status first, then reads the body from the input stream below 400 and from the
   * error stream otherwise, because HttpURLConnection.getInputStream throws on error statuses.
   */
  private static JSONObject call(HttpURLConnection c, int status) throws Exception
  {
    assertEquals(status, c.getResponseCode());
    try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream())
    {
      return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
    }
  }

  @Test
  void getAndPostReachTheDriver() throws Exception
  {
    JSONObject info = call((HttpURLConnection) new URL(base + "/info").openConnection(), 200);
    assertEquals("Welrovo PostgreSQL JDBC Driver", info.getString("name"));
    // The JDBC url is URL-encoded so that its ';' and '=' stay inside the single url parameter;
    // the answer must show the DatabaseName value d and must not echo the password.
    String options = new String(new URL(base + "/options?url=" + URLEncoder.encode(
        "jdbc:welrovo:postgresql://h;Password=secret;DatabaseName=d", "UTF-8")).openStream().readAllBytes(), StandardCharsets.UTF_8);
    assertTrue(options.contains("\"value\":\"d\"") && !options.contains("secret"), options);

    // Unlike the driver test's url helper this one carries no user; the user goes in a separate
    // form field of the POST.
    String url = "jdbc:welrovo:postgresql://" + System.getenv().getOrDefault("PGHOST", "localhost") + ":"
        + System.getenv().getOrDefault("PGPORT", "5432") + ";DatabaseName=test";
    HttpURLConnection post = (HttpURLConnection) new URL(base + "/connect").openConnection();
    post.setRequestMethod("POST");
    post.setDoOutput(true);
    try (OutputStream out = post.getOutputStream())
    {
      out.write(("url=" + URLEncoder.encode(url, "UTF-8") + "&user=postgres").getBytes(StandardCharsets.UTF_8));
    }
    JSONObject answer = call(post, 200);
    assertTrue(answer.getBoolean("ok"), answer.toString());
    assertEquals("PostgreSQL", answer.getString("product"));

    // A path the servlet does not serve is expected to answer 404.
    assertEquals(404, ((HttpURLConnection) new URL(base + "/nothing").openConnection()).getResponseCode());
  }
}
