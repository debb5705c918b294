/*
 * Answers the config UI's requests and can serve them over HTTP. execute routes a URI and an
 * optional POST body either to the option list or to the connection test, and wraps the JSON
 * result in a Response. An exception thrown while routing becomes a 400 answer. serve starts a
 * loopback-only HttpServer whose single handler passes each request to the driver's
 * executeGetForUI or executePostForUI, then copies back the status, MIME type and bytes.
 */
package com.welrovo.jdbc.informix.portal.impl.config;

import com.ellefen.portal.api.Caller;
import com.ellefen.portal.api.DriverAPI;
import com.ellefen.portal.api.ResponseAPI;
import com.sun.net.httpserver.HttpServer;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Collections;
import java.util.Map;
import java.util.Properties;

/**
 * The config portal of the driver: answers the UI's requests.
 * <pre>
 *   GET  /options   the connection options (name, default, description, choices, required), JSON
 *   POST /test      body {"url": ..., "user": ..., "password": ...}: connects and runs the driver's
 *                   test query; answers {"connected": true} or {"connected": false, "error": ...}
 * </pre>
 */
public class PortalConfig
{
  private final DriverAPI driver;
  private final Caller caller;
  /**
   * Stays 0 until enableOAuth is called. It is only echoed in the /options answer.
   */
  private int oauthMode;

  public PortalConfig (DriverAPI driver, Caller caller)
  {
    this.driver = driver;
    this.caller = caller;
  }

  public void enableOAuth (int mode)
  {
    oauthMode = mode;
  }

  static final class Response implements ResponseAPI
  {
    private final int status;
    private final byte[] entity;

    Response (int status, JSONObject body)
    {
      this.status = status;
      // The JSON is serialized to UTF-8 once, and getEntity returns that same array.
      this.entity = body.toString ().getBytes (StandardCharsets.UTF_8);
    }

    @Override public int getStatus () { return status; }
    @Override public String getMIME () { return "application/json"; }
    @Override public Map<String, String> getHeaders () { return Collections.emptyMap (); }
    @Override public byte[] getEntity () { return entity; }
  }

  public ResponseAPI execute (String uri, byte[] post)
  {
    // The query string is dropped. A null URI becomes "/", which matches no request and gets a
    // 404.
    String path = uri == null ? "/" : uri.split ("\\?", 2)[0];
    try
    {
      // The route depends on whether a body was given, not on the HTTP method, so a body sent to
      // /options gets a 404.
      if (post == null && path.equals ("/options"))
        return new Response (200, new JSONObject ().put ("options", options ()).put ("caller", caller.name ()).put ("oauth", oauthMode));
      if (post != null && path.equals ("/test"))
        return new Response (200, test (new JSONObject (new String (post, StandardCharsets.UTF_8))));
      return new Response (404, new JSONObject ().put ("error", "No such request: " + path));
    }
    catch (Exception e)
    {
      // A body that is not valid JSON, a failing option listing, or a user or password that is not
      // a string ends here. A null message is written as "null".
      return new Response (400, new JSONObject ().put ("error", String.valueOf (e.getMessage ())));
    }
  }

  private JSONArray options () throws Exception
  {
    JSONArray a = new JSONArray ();
    // The options are the driver's own property list for an empty URL and empty properties.
    for (DriverPropertyInfo i : ((Driver) driver).getPropertyInfo ("", new Properties ()))
    {
      // A null default is sent as "" so every entry has a default. The choices key is present only
      // when the driver gives choices.
      JSONObject o = new JSONObject ().put ("name", i.name).put ("default", i.value == null ? "" : i.value)
        .put ("description", i.description).put ("required", i.required);
      if (i.choices != null)
        o.put ("choices", new JSONArray (i.choices));
      a.put (o);
    }
    return a;
  }

  private JSONObject test (JSONObject request)
  {
    Properties p = new Properties ();
    if (request.has ("user"))
      p.setProperty ("user", request.getString ("user"));
    if (request.has ("password"))
      p.setProperty ("password", request.getString ("password"));
    // An exception from reading url, from connect or from the query is caught below. A missing url
    // therefore answers connected false rather than 400.
    try (Connection c = ((Driver) driver).connect (request.getString ("url"), p))
    {
      // A null connection is how a JDBC driver declines a URL, so it is reported as a failed test.
      if (c == null)
        return new JSONObject ().put ("connected", false).put ("error", "The URL is not one of this driver.");
      try (Statement s = c.createStatement (); ResultSet rs = s.executeQuery (driver.getUITestConnectQuery ()))
      {
        // The result of next is ignored, so a query that returns no rows still counts as
        // connected.
        rs.next ();
      }
      return new JSONObject ().put ("connected", true);
    }
    catch (Exception e)
    {
      return new JSONObject ().put ("connected", false).put ("error", String.valueOf (e.getMessage ()));
    }
  }

  /** Serves the portal over HTTP on the loopback address; returns the port. */
  public static int serve (DriverAPI driver, int port) throws IOException
  {
    // Binding to the loopback address limits clients to this machine. Port 0 lets the system
    // choose, and backlog 0 means the system default.
    HttpServer server = HttpServer.create (new InetSocketAddress (InetAddress.getLoopbackAddress (), port), 0);
    server.createContext ("/", exchange -> {
      byte[] body = null;
      // Only a POST has its body read. Every other method passes a null body and goes to
      // executeGetForUI.
      if ("POST".equalsIgnoreCase (exchange.getRequestMethod ()))
        try (InputStream in = exchange.getRequestBody ())
        {
          body = in.readAllBytes ();
        }
      String uri = exchange.getRequestURI ().toString ();
      ResponseAPI r = body == null ? driver.executeGetForUI (uri) : driver.executePostForUI (uri, body);
      exchange.getResponseHeaders ().set ("Content-Type", r.getMIME ());
      // The entity length is sent as Content-Length before the same bytes are written.
      exchange.sendResponseHeaders (r.getStatus (), r.getEntity ().length);
      try (OutputStream out = exchange.getResponseBody ())
      {
        out.write (r.getEntity ());
      }
    });
    server.start ();
    // Returns the port actually bound, which differs from the argument when 0 was passed.
    return server.getAddress ().getPort ();
  }
}
