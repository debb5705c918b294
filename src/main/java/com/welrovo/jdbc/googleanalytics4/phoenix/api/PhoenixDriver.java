/*
 * Serves as the JDBC entry point of a REST-backed driver and also as its view for a config portal.
 * register fills a driver instance with its name, factory and templates, stores it by class in a
 * static map and hands it to DriverManager. Every getter, the URL prefix and connect read that
 * state through registered(), so an instance made by other means still acts as the registered one
 * of its class. connect parses the URL into properties, builds the matching ImplConnection by
 * reflection and opens it. optionsJson, commandTypeMetadata and the two UI handlers expose
 * options, types and a test connection as JSON.
 */
package com.welrovo.jdbc.googleanalytics4.phoenix.api;

import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

import com.ellefen.portal.api.Caller;
import com.ellefen.portal.api.DriverAPI;
import com.ellefen.portal.api.ResponseAPI;
import com.welrovo.jdbc.googleanalytics4.phoenix.api.props.ConfigTemplateBase;
import com.welrovo.jdbc.googleanalytics4.phoenix.api.props.SessionTemplate;
import com.welrovo.jdbc.googleanalytics4.phoenix.api.type.TypeInfo;
import com.welrovo.jdbc.googleanalytics4.portal.impl.props.PropertyTemplate;
import com.welrovo.jdbc.googleanalytics4.pxrest.adapter.NativeTypeInfo;

/**
 * The JDBC driver of a REST service, registered under its name with its factory and templates. It
 * takes URLs jdbc:welrovo:name:[//host[:port]][;property=value]... and opens connections of the
 * driver's ImplConnection class (the driver's class name with Driver replaced by ImplConnection).
 */
public abstract class PhoenixDriver implements java.sql.Driver, DriverAPI {
    /**
     * Holds one driver per exact class. Both register (static synchronized) and registered() lock
     * PhoenixDriver.class around their access to this map.
     */
    private static final Map<Class<?>, PhoenixDriver> DRIVERS = new HashMap<>();

    private String name;
    private DriverFactory factory;
    private SessionTemplate sessionTemplate;
    private ConfigTemplateBase configTemplate;

    public static synchronized void register(String name, PhoenixDriver driver, DriverFactory factory, SessionTemplate sessionTemplate,
            ConfigTemplateBase configTemplate, Object reserved1, Object reserved2) {
        driver.name = name;
        driver.factory = factory;
        driver.sessionTemplate = sessionTemplate;
        driver.configTemplate = configTemplate;
        DRIVERS.put(driver.getClass(), driver);
        try {
            DriverManager.registerDriver(driver);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /** This driver where it was registered, else the registered driver of its class. */
    private PhoenixDriver registered() {
        // Only register sets factory, so a non-null factory marks the registered instance itself.
        // Any other instance looks up the entry for its exact class and throws
        // IllegalStateException where none was registered.
        if (factory != null)
            return this;
        synchronized (PhoenixDriver.class) {
            PhoenixDriver d = DRIVERS.get(getClass());
            if (d == null)
                throw new IllegalStateException(getClass().getName() + " is not registered");
            return d;
        }
    }

    public abstract String[] getSecretPropertyNames();

    public abstract String[] getConfigPropertyNames();

    public DriverFactory getFactory() {
        return registered().factory;
    }

    public SessionTemplate getSessionTemplate() {
        return registered().sessionTemplate;
    }

    public ConfigTemplateBase getConfigTemplate() {
        return registered().configTemplate;
    }

    private String prefix() {
        // The registered name is lowercased, so a driver named "Demo" gets a prefix that ends in
        // ":demo:".
        return "jdbc:welrovo:" + registered().name.toLowerCase() + ":";
    }

    @Override
    public boolean acceptsURL(String url) {
        // Both sides are lowercased, so the prefix matches regardless of case.
        return url != null && url.toLowerCase().startsWith(prefix());
    }

    /** The properties of a URL: host (with its port) as servername, port as portnumber, then the ;name=value pairs and the given ones. */
    public Properties parseURL(String url, Properties info) throws SQLException {
        Properties props = new Properties();
        // Splits on semicolons except those inside parentheses. The lookahead rejects a ";" that
        // is followed by ")" before any "(", so "a;b=(x;y)" gives "a" and "b=(x;y)".
        String[] parts = url.substring(prefix().length()).split(";(?![^()]*\\))");
        // The first part is the address, for example "//host:8080" from "//host:8080;User=x".
        String address = parts[0].trim();
        if (address.startsWith("//")) {
            address = address.substring(2);
            // servername keeps the port as written, so "host:8080" is stored whole while
            // portnumber also gets "8080".
            if (!address.isEmpty())
                props.setProperty("servername", address);
            int colon = address.lastIndexOf(':');
            // The port is taken only after the last colon, and only where that colon comes after
            // any "]". So "[::1]" gives no port, while "[::1]:443" gives "443". A colon at
            // position 0 gives no port.
            if (colon > 0 && address.indexOf(']') < colon)
                props.setProperty("portnumber", address.substring(colon + 1));
        } else if (!address.isEmpty())
            throw new SQLException("Invalid URL (expected " + prefix() + "//host[:port];...): " + url, "08001");
        // Reaching this loop means the address was empty or began with "//". Any other address has
        // already raised SQLException with state 08001.
        for (int i = 1; i < parts.length; i++) {
            String p = parts[i].trim();
            if (p.isEmpty())
                continue;
            int eq = p.indexOf('=');
            // Rejects a pair with no "=" or with an empty name. The value splits at the first "=",
            // so "a=b=c" sets a to "b=c", and an empty value is allowed.
            if (eq <= 0)
                throw new SQLException("Invalid URL property: " + p, "08001");
            props.setProperty(p.substring(0, eq).trim(), p.substring(eq + 1).trim());
        }
        // The given properties are applied last, so they override URL pairs of the same name. A
        // later URL pair likewise overrides an earlier one.
        if (info != null)
            for (String key : info.stringPropertyNames())
                props.setProperty(key, info.getProperty(key));
        return props;
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        // Returning null for a URL of another driver lets DriverManager try the next driver.
        if (!acceptsURL(url))
            return null;
        Properties props = parseURL(url, info);
        ProductConnection connection;
        try {
            // Derives the connection class from the driver's class name, for example
            // com.x.DemoDriver gives com.x.DemoImplConnection. The class is loaded by the driver's
            // class loader and built with its no-argument constructor.
            String implName = getClass().getName().replaceAll("Driver$", "ImplConnection");
            connection = (ProductConnection) Class.forName(implName, true, getClass().getClassLoader()).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new SQLException("Cannot create the connection class: " + e, "08001", e);
        }
        // The factory and templates come from the registered driver, because this instance may not
        // be the one that was registered.
        PhoenixDriver d = registered();
        return connection.open(d.factory, d.sessionTemplate, d.configTemplate, props);
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
        // Where the URL is not this driver's, the given properties are used as they are, or an
        // empty set where none.
        Properties given = acceptsURL(url) ? parseURL(url, info) : info == null ? new Properties() : info;
        List<DriverPropertyInfo> list = new ArrayList<>();
        for (PropertyTemplate.Definition d : getSessionTemplate().getTemplate().getDefinitions()) {
            // Definitions whose names start with "_" are kept out of tools' property lists.
            if (d.name.startsWith("_"))
                continue;
            String value = given.getProperty(d.name);
            // A given value wins over the definition's default. The default is turned into text,
            // and the value is null where there is neither.
            DriverPropertyInfo p = new DriverPropertyInfo(d.name, value != null ? value : d.defaultValue == null ? null : String.valueOf(d.defaultValue));
            if (d.values != null)
                p.choices = Arrays.stream(d.values).filter(v -> v != null).toArray(String[]::new);
            list.add(p);
        }
        return list.toArray(new DriverPropertyInfo[0]);
    }

    @Override
    public int getMajorVersion() {
        return 1;
    }

    @Override
    public int getMinorVersion() {
        return 0;
    }

    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        return Logger.getLogger("com.welrovo.jdbc." + registered().name.toLowerCase());
    }

    @Override
    public String getDriverRootName() {
        return registered().name;
    }

    @Override
    public String getDriverFullName() {
        return "Welrovo " + registered().name + " JDBC driver";
    }

    @Override
    public boolean isPhoenixDriver() {
        return true;
    }

    @Override
    public void enableOAuthForUI(int result) {
    }

    /** The connection and config options as JSON: name, aliases, default, choices, and whether secret. */
    public JSONArray optionsJson() {
        List<String> secret = Arrays.asList(getSecretPropertyNames());
        JSONArray options = new JSONArray();
        // Session definitions come first and config definitions after them, so the JSON keeps that
        // order. A name defined in both templates appears twice.
        List<PropertyTemplate.Definition> all = new ArrayList<>(getSessionTemplate().getTemplate().getDefinitions());
        all.addAll(getConfigTemplate().getTemplate().getDefinitions());
        for (PropertyTemplate.Definition d : all) {
            if (d.name.startsWith("_"))
                continue;
            JSONObject o = new JSONObject();
            o.put("name", d.name);
            o.put("aliases", new JSONArray(d.aliases));
            // JSONObject.NULL keeps the "default" key present even with no default. commandOptions
            // then tests it with isNull.
            o.put("default", d.defaultValue == null ? JSONObject.NULL : d.defaultValue);
            if (d.values != null)
                o.put("values", new JSONArray(Arrays.stream(d.values).filter(v -> v != null).toArray()));
            // A definition counts as secret where its name matches a secret property name,
            // ignoring case.
            o.put("secret", secret.stream().anyMatch(s -> s.equalsIgnoreCase(d.name)));
            options.put(o);
        }
        return options;
    }

    @Override
    public void commandOptions(Caller caller, PrintStream ps) {
        for (Object item : optionsJson()) {
            JSONObject o = (JSONObject) item;
            StringBuilder sb = new StringBuilder(o.getString("name"));
            if (!o.getJSONArray("aliases").isEmpty())
                sb.append(" (").append(o.getJSONArray("aliases").join(", ").replace("\"", "")).append(')');
            if (!o.isNull("default"))
                sb.append(" default=").append(o.get("default"));
            if (o.has("values"))
                sb.append(" values=").append(o.getJSONArray("values").join(",").replace("\"", ""));
            ps.println(sb);
        }
    }

    @Override
    public Object commandTypeMetadata() {
        JSONArray types = new JSONArray();
        // Probes these four JDBC types only. A type the factory's type factory does not map (null)
        // is left out of the list.
        for (int jdbcType : new int[]{java.sql.Types.VARCHAR, java.sql.Types.BIGINT, java.sql.Types.DOUBLE, java.sql.Types.BOOLEAN}) {
            TypeInfo<?> t = getFactory().getTypeFactory().getTypeInfo(jdbcType);
            if (t == null)
                continue;
            types.put(new JSONObject().put("name", t.getName()).put("sqlType", t.getSqlName()).put("jdbcType", t.getJdbcType())
                    .put("nativeName", t instanceof NativeTypeInfo ? ((NativeTypeInfo<?>) t).getExternalNativeName() : t.getName()));
        }
        return new JSONObject().put("driver", registered().name).put("types", types);
    }

    /** A response of the config portal. */
    protected static ResponseAPI response(int status, String mime, String body) {
        // The body is encoded once in UTF-8, and getEntity returns that same array each time. Each
        // getHeaders call returns a new empty map.
        byte[] entity = body.getBytes(StandardCharsets.UTF_8);
        return new ResponseAPI() {
            @Override
            public int getStatus() {
                return status;
            }

            @Override
            public String getMIME() {
                return mime;
            }

            @Override
            public Map<String, String> getHeaders() {
                return new HashMap<>();
            }

            @Override
            public byte[] getEntity() {
                return entity;
            }
        };
    }

    /** GET options: the options; GET types: the types; GET (root): the driver; anything else 404. */
    @Override
    public ResponseAPI executeGetForUI(String driverPath) {
        // Leading slashes are stripped, so "/options" and "options" both match, and a null path
        // means the root.
        String path = driverPath == null ? "" : driverPath.replaceAll("^/+", "");
        switch (path) {
            case "options":
                return response(200, "application/json", optionsJson().toString());
            case "types":
                return response(200, "application/json", commandTypeMetadata().toString());
            case "":
                return response(200, "application/json", new JSONObject().put("driver", getDriverFullName()).put("testQuery", getUITestConnectQuery()).toString());
            default:
                return response(404, "application/json", new JSONObject().put("error", "Not found: " + driverPath).toString());
        }
    }

    /**
     * POST test with a JSON object of connection properties (and url): connects, runs the UI's
     * test query and answers its rows (schema.table), or the error.
     */
    @Override
    public ResponseAPI executePostForUI(String driverPath, byte[] content) {
        String path = driverPath == null ? "" : driverPath.replaceAll("^/+", "");
        if (!path.equals("test"))
            return response(404, "application/json", new JSONObject().put("error", "Not found: " + driverPath).toString());
        try {
            // Every key except "url" becomes a connection property holding the value's toString,
            // so numbers and booleans arrive as text.
            JSONObject body = new JSONObject(new String(content, StandardCharsets.UTF_8));
            Properties props = new Properties();
            for (String key : body.keySet())
                if (!key.equals("url"))
                    props.setProperty(key, body.get(key).toString());
            // Without a "url" key the bare prefix is used. parseURL accepts it as having no host,
            // so the JSON properties supply everything.
            try (Connection c = connect(body.optString("url", prefix()), props);
                 ResultSet rs = c.createStatement().executeQuery(getUITestConnectQuery())) {
                JSONArray tables = new JSONArray();
                while (rs.next())
                    tables.put(rs.getString(1) + "." + rs.getString(2));
                return response(200, "application/json", new JSONObject().put("tables", tables).toString());
            }
        } catch (SQLException | RuntimeException e) {
            // Any SQLException or runtime error becomes a 400 answer. String.valueOf turns a null
            // message into the text "null".
            return response(400, "application/json", new JSONObject().put("error", String.valueOf(e.getMessage())).toString());
        }
    }
}
