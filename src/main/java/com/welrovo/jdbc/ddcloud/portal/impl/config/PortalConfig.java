/*
 * Routes configuration-UI requests by path to small JSON answers built from the driver it wraps.
 * execute splits the request into a path and URL-decoded parameters, then dispatches to info,
 * properties, test or oauth. test builds connection properties from a JSON body, or from the query
 * parameters when there is no body. It connects through the driver as a java.sql.Driver and runs
 * the driver's test query. The only state shared between calls is the OAuth mode set by
 * enableOAuth.
 */
package com.welrovo.jdbc.ddcloud.portal.impl.config;

import com.ellefen.portal.api.Caller;
import com.ellefen.portal.api.DriverAPI;
import com.ellefen.portal.api.ResponseAPI;
import com.welrovo.jdbc.ddcloud.base.BaseDriver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Answers the configuration UI's requests for a driver. A request is "path?name=value&...":
 * <ul>
 * <li>info: the driver's name, URL prefix, version and third-party components</li>
 * <li>properties: which properties are secrets and which are file paths</li>
 * <li>test (POST body: the connection properties as a JSON object, with "url"): connects, runs the
 * driver's test query and reports the outcome</li>
 * <li>oauth: the OAuth mode the UI enabled</li>
 * </ul>
 * Answers are JSON; an unknown path gets status 404, a failed test status 200 with its error.
 */
public class PortalConfig
{
    private final DriverAPI driver;
    private final Caller caller;
    /**
     * Starts at 0 until enableOAuth is called; the "oauth" path reports it as is.
     */
    private int oauthMode;

    public PortalConfig(DriverAPI driver, Caller caller)
    {
        this.driver = driver;
        this.caller = caller;
    }

    public void enableOAuth(int mode)
    {
        this.oauthMode = mode;
    }

    /** A JSON answer. */
    static final class Response implements ResponseAPI
    {
        private final int status;
        private final byte[] entity;

        Response(int status, JSONObject body)
        {
            this.status = status;
            // The body is serialized once, as UTF-8, when the answer is built.
            this.entity = body.toString().getBytes(StandardCharsets.UTF_8);
        }

        @Override
        public int getStatus()
        {
            return status;
        }

        @Override
        public String getMIME()
        {
            return "application/json";
        }

        @Override
        public Map<String, String> getHeaders()
        {
            return Collections.emptyMap();
        }

        @Override
        public byte[] getEntity()
        {
            return entity;
        }
    }

    /**
     * Splits on '&'; a pair without '=' gets an empty value, and a repeated name keeps its last
     * value. For example, "a=1&b&a=2" gives a="2", b="". Names and values are URL-decoded, so "+"
     * becomes a space.
     */
    private static Map<String, String> parameters(String query)
    {
        Map<String, String> result = new LinkedHashMap<>();
        if (query == null)
            return result;
        for (String pair : query.split("&")) {
            if (pair.isEmpty())
                continue;
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            result.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return result;
    }

    public ResponseAPI execute(String query, byte[] data)
    {
        // A null query counts as the empty path, which answers like info.
        String path = query == null ? "" : query;
        String rest = null;
        // Only the first '?' splits; for example, "/test?url=x" gives path "/test" and rest
        // "url=x".
        int q = path.indexOf('?');
        if (q >= 0) {
            rest = path.substring(q + 1);
            path = path.substring(0, q);
        }
        // Leading slashes are dropped so "/info" and "info" match the same case.
        path = path.replaceAll("^/+", "");
        Map<String, String> params = parameters(rest);
        switch (path) {
        case "":
        case "info":
            return info();
        case "properties":
            return properties();
        case "oauth":
            return new Response(200, new JSONObject().put("mode", oauthMode));
        case "test":
            return test(params, data);
        default:
            return new Response(404, new JSONObject().put("error", "Unknown request: " + path));
        }
    }

    private ResponseAPI info()
    {
        JSONObject body = new JSONObject();
        body.put("name", driver.getDriverRootName());
        body.put("urlPrefix", driver.getDriverFullName());
        body.put("caller", caller.name());
        // The version key appears only when the driver is also a java.sql.Driver.
        if (driver instanceof java.sql.Driver) {
            java.sql.Driver d = (java.sql.Driver) driver;
            body.put("version", d.getMajorVersion() + "." + d.getMinorVersion());
        }
        body.put("thirdParty", new JSONArray(driver.getThirdPartyComponents(caller)));
        body.put("testQuery", driver.getUITestConnectQuery());
        return new Response(200, body);
    }

    private ResponseAPI properties()
    {
        JSONObject body = new JSONObject();
        // A driver that is not a BaseDriver gets an empty JSON object.
        if (driver instanceof BaseDriver) {
            body.put("sensitive", new JSONArray(((BaseDriver) driver).getSensitiveProperties()));
            body.put("file", new JSONArray(((BaseDriver) driver).getFileProperties()));
        }
        return new Response(200, body);
    }

    private ResponseAPI test(Map<String, String> params, byte[] data)
    {
        // A non-empty body wins and the query parameters are ignored; a body that is not a JSON
        // object makes org.json throw JSONException out of execute.
        JSONObject settings = data == null || data.length == 0 ? new JSONObject(params) : new JSONObject(new String(data, StandardCharsets.UTF_8));
        String url = settings.optString("url", null);
        if (url == null)
            return new Response(400, new JSONObject().put("error", "No url given"));
        Properties props = new Properties();
        for (String key : settings.keySet()) {
            // Every key except "url" becomes a property, stringified with String.valueOf; for
            // example, the JSON number 5 becomes "5".
            if (!key.equals("url"))
                props.setProperty(key, String.valueOf(settings.get(key)));
        }
        JSONObject body = new JSONObject();
        try (Connection connection = ((java.sql.Driver) driver).connect(url, props)) {
            // A JDBC driver returns null from connect for a URL it does not accept, which is
            // reported here as 400.
            if (connection == null)
                return new Response(400, new JSONObject().put("error", "The URL is not one of this driver's: " + url));
            String testQuery = driver.getUITestConnectQuery();
            if (testQuery != null) {
                try (Statement statement = connection.createStatement(); ResultSet rs = statement.executeQuery(testQuery)) {
                    // The result set is read to its end so the row count covers every row.
                    int rows = 0;
                    while (rs.next())
                        rows++;
                    body.put("rows", rows);
                }
            }
            body.put("success", true);
        }
        catch (SQLException e) {
            body.put("success", false);
            body.put("error", e.getMessage());
            body.put("sqlState", e.getSQLState());
        }
        return new Response(200, body);
    }
}
