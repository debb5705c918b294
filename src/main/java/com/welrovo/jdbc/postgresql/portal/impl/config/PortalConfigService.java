/*
 * Turns one UI request, given as a path with an optional query and an optional form body, into a
 * JSON answer. handle merges the query and body fields into one map, normalises the path and picks
 * a branch from the method and path. info, options and connect each read the wrapped Driver, and
 * info and options also cast it to DriverAPI or BaseDriver. Every answer is an Answer with JSON
 * text and no headers.
 */
package com.welrovo.jdbc.postgresql.portal.impl.config;

import com.welrovo.jdbc.postgresql.base.BaseDriver;
import com.ellefen.portal.api.Caller;
import com.ellefen.portal.api.MIME;
import com.ellefen.portal.api.ResponseAPI;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Answers the config UI's requests for a driver. GET info and GET options describe the driver
 * and its connection properties (the values of sensitive ones left out); POST connect (form fields url, user, password) tries a
 * connection. Answers are JSON; an unknown path is 404.
 */
public class PortalConfigService
{
  private final Driver driver;
  private final Caller caller;
  /**
   * Reported as-is by info; it stays -1 until setOAuthPort is called.
   */
  private int oauthPort = -1;

  public PortalConfigService(Driver driver, Caller caller)
  {
    this.driver = driver;
    this.caller = caller;
  }

  /** Turns on the OAuth redirect listener port the UI reports; -1 while it is off. */
  public void setOAuthPort(int port)
  {
    oauthPort = port;
  }

  /**
   * Handles one request; body is null for a GET and the form-encoded fields for a POST.
   */
  public ResponseAPI handle(String api, byte[] body)
  {
    // Trace for "/api/options?url=x": q is 12, params get url=x, path becomes "/api/options", then
    // "api/options" once the outer slashes are trimmed, then "options".
    String path = api == null ? "" : api;
    int q = path.indexOf('?');
    Map<String, String> params = form(q >= 0 ? path.substring(q + 1) : "");
    if (q >= 0) path = path.substring(0, q);
    // putAll runs after the query fields, so a body field overrides a query field with the same
    // name.
    if (body != null) params.putAll(form(new String(body, StandardCharsets.UTF_8)));
    path = path.replaceAll("^/+|/+$", "");
    if (path.startsWith("api/")) path = path.substring(4);
    // The method comes only from whether a body was passed, so an empty byte array still counts as
    // a POST.
    boolean post = body != null;
    try
    {
      switch ((post ? "POST " : "GET ") + path)
      {
        case "GET info":
          return json(200, info());
        case "GET options":
          return json(200, options(params.getOrDefault("url", "")));
        case "POST connect":
          return json(200, connect(params));
        default:
          return json(404, new JSONObject().put("error", "No such request: " + (post ? "POST " : "GET ") + path));
      }
    }
    catch (SQLException e)
    {
      return json(500, new JSONObject().put("error", e.getMessage()).put("sqlState", e.getSQLState()));
    }
  }

  /**
   * Splits form text on '&' and on the first '=' of each pair: "a=1&b&c=x%20y" gives a=1, b="" and
   * c="x y". When a name repeats, the later value replaces the earlier one.
   */
  private static Map<String, String> form(String s)
  {
    Map<String, String> map = new HashMap<>();
    for (String pair : s.split("&"))
    {
      // Skips the empty pieces that "&&" or a leading or trailing '&' produce.
      if (pair.isEmpty()) continue;
      int eq = pair.indexOf('=');
      String k = eq < 0 ? pair : pair.substring(0, eq);
      String v = eq < 0 ? "" : pair.substring(eq + 1);
      map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
    }
    return map;
  }

  private JSONObject info()
  {
    com.ellefen.portal.api.DriverAPI api = (com.ellefen.portal.api.DriverAPI) driver;
    return new JSONObject()
        .put("name", api.getDriverFullName())
        .put("root", api.getDriverRootName())
        .put("version", driver.getMajorVersion() + "." + driver.getMinorVersion())
        .put("caller", caller.toString())
        .put("oauthPort", oauthPort)
        .put("thirdParty", new JSONArray(api.getThirdPartyComponents(caller)));
  }

  private JSONArray options(String url) throws SQLException
  {
    JSONArray list = new JSONArray();
    // A driver that is not a BaseDriver has no sensitive or path names, so every property is
    // reported with its value and both flags false.
    String[] sensitive = driver instanceof BaseDriver ? ((BaseDriver) driver).getSensitivePropertyNames() : new String[0];
    String[] paths = driver instanceof BaseDriver ? ((BaseDriver) driver).getPathPropertyNames() : new String[0];
    for (DriverPropertyInfo p : driver.getPropertyInfo(url, new Properties()))
    {
      // A sensitive value is blanked, but its sensitive flag is still sent so the UI knows the
      // field is secret.
      boolean secret = BaseDriver.isListed(p.name, sensitive);
      list.put(new JSONObject().put("name", p.name).put("value", p.value == null || secret ? "" : p.value)
          .put("description", p.description).put("required", p.required).put("sensitive", secret)
          .put("path", BaseDriver.isListed(p.name, paths)));
    }
    return list;
  }

  private JSONObject connect(Map<String, String> params)
  {
    Properties props = new Properties();
    // The form fields user and password become the connection properties User and Password; when a
    // field is absent, no property is set.
    if (params.containsKey("user")) props.setProperty("User", params.get("user"));
    if (params.containsKey("password")) props.setProperty("Password", params.get("password"));
    // The URL defaults to "" when missing. Try-with-resources closes the connection once the
    // metadata has been read, and a null resource is skipped.
    try (Connection c = driver.connect(params.getOrDefault("url", ""), props))
    {
      // Driver.connect returns null when the URL is not meant for this driver, rather than
      // throwing.
      if (c == null)
      {
        return new JSONObject().put("ok", false).put("error", "The URL is not for this driver.");
      }
      DatabaseMetaData md = c.getMetaData();
      return new JSONObject().put("ok", true).put("product", md.getDatabaseProductName())
          .put("version", md.getDatabaseProductVersion());
    }
    catch (SQLException e)
    {
      return new JSONObject().put("ok", false).put("error", e.getMessage()).put("sqlState", e.getSQLState());
    }
  }

  private static ResponseAPI json(int status, Object body)
  {
    // The JSON text is sent as UTF-8 bytes under the JSON MIME type.
    return new Answer(status, MIME.JSON.toString(), body.toString().getBytes(StandardCharsets.UTF_8));
  }

  /** A finished answer to the UI. */
  static final class Answer implements ResponseAPI
  {
    private final int status;
    private final String mime;
    private final byte[] entity;
    /**
     * Nothing here ever adds a header, so every Answer is sent without one.
     */
    private final Map<String, String> headers = new HashMap<>();

    Answer(int status, String mime, byte[] entity)
    {
      this.status = status;
      this.mime = mime;
      this.entity = entity;
    }

    @Override
    public int getStatus()
    {
      return status;
    }

    @Override
    public String getMIME()
    {
      return mime;
    }

    @Override
    public Map<String, String> getHeaders()
    {
      return headers;
    }

    @Override
    public byte[] getEntity()
    {
      return entity;
    }
  }
}
