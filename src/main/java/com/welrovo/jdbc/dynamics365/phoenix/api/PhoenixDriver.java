/*
 * Implements a JDBC driver that a part registers by name together with its factory and two
 * property templates. connect parses the URL and the given properties into session options and
 * config values, creates the NAMEImplConnection reflectively, opens a session through the factory,
 * reads the native metadata into a table map and opens the connection on it. If any step fails, it
 * closes what was opened. The same templates also serve the DriverAPI calls: JSON property and
 * type listings, a text property listing, and a "/test" POST that connects and runs the test
 * query.
 */
package com.welrovo.jdbc.dynamics365.phoenix.api;

import com.ellefen.portal.api.Caller;
import com.ellefen.portal.api.DriverAPI;
import com.ellefen.portal.api.MIME;
import com.ellefen.portal.api.ResponseAPI;
import com.welrovo.jdbc.dynamics365.base.BaseConnection;
import com.welrovo.jdbc.dynamics365.phoenix.api.metadata.MetaDataSource;
import com.welrovo.jdbc.dynamics365.phoenix.api.metadata.NativeMetaDataReader;
import com.welrovo.jdbc.dynamics365.phoenix.api.props.BaseConfigTemplate;
import com.welrovo.jdbc.dynamics365.phoenix.api.props.PropertyTemplate;
import com.welrovo.jdbc.dynamics365.phoenix.api.type.TypeSystem;
import com.welrovo.jdbc.dynamics365.portal.impl.props.PropertySet;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Types;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * The JDBC driver of a phoenix part: reads the URL jdbc:welrovo:NAME:[//host[:port]][;name=value]...,
 * opens a session with the service, reads its metadata into the map of tables and opens the
 * part's connection (NAMEImplConnection next to the driver class) on it.
 */
public abstract class PhoenixDriver implements Driver, DriverAPI {
    /**
     * These four fields are set only by registerDriver, so a driver used before registration has a
     * null name and null templates.
     */
    private String name;
    private PhoenixFactory factory;
    private BaseConfigTemplate sessionTemplate;
    private BaseConfigTemplate configTemplate;

    /**
     * Fills the driver's fields before handing it to DriverManager, so the driver is complete by
     * the time it can be found.
     */
    protected static void registerDriver(String name, PhoenixDriver driver, PhoenixFactory factory,
                                         BaseConfigTemplate sessionTemplate, BaseConfigTemplate configTemplate,
                                         Object reserved1, Object reserved2) {
        driver.name = name;
        driver.factory = factory;
        driver.sessionTemplate = sessionTemplate;
        driver.configTemplate = configTemplate;
        try {
            DriverManager.registerDriver(driver);
        } catch (SQLException e) {
            // A registration failure stops the caller with an unchecked exception instead of
            // leaving a driver that is half set up.
            throw new IllegalStateException(e);
        }
    }

    public String getUrlPrefix() {
        // The name is lowercased, so a driver named Dynamics365 accepts URLs beginning
        // "jdbc:welrovo:dynamics365:".
        return "jdbc:welrovo:" + name.toLowerCase(Locale.ROOT) + ":";
    }

    /** Names of properties whose values are secret (the part lists them). */
    public String[] getSensitivePropertyNames() {
        return new String[0];
    }

    /** Names of properties whose values are file paths or other connection settings. */
    public String[] getConnectionPropertyNames() {
        return new String[0];
    }

    @Override
    public boolean acceptsURL(String url) {
        // The match ignores case because the URL is lowercased before the prefix test.
        return url != null && url.toLowerCase(Locale.ROOT).startsWith(getUrlPrefix());
    }

    /** The properties of a URL: "//host:port" as ServiceURL (http), then the ;name=value pairs, then info. */
    public Properties parseURL(String url, Properties info) {
        Properties p = new Properties();
        String rest = url.substring(getUrlPrefix().length());
        if (rest.startsWith("//")) {
            int semi = rest.indexOf(';');
            String host = semi < 0 ? rest.substring(2) : rest.substring(2, semi);
            rest = semi < 0 ? "" : rest.substring(semi + 1);
            if (!host.isEmpty()) {
                p.setProperty("ServiceURL", "http://" + host + "/");
            }
        }
        // Pieces without '=' or with an empty name are ignored. A later pair with the same name
        // replaces an earlier one.
        for (String part : rest.split(";")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                p.setProperty(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
            }
        }
        if (info != null) {
            // The info properties are copied last, so they override both the host and any URL pair
            // of the same name.
            for (String k : info.stringPropertyNames()) {
                p.setProperty(k, info.getProperty(k));
            }
        }
        return p;
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        // Returns null for a URL of another driver, as DriverManager expects when it tries each
        // driver in turn.
        if (!acceptsURL(url)) {
            return null;
        }
        // Every connect call starts from fresh copies of both templates, so one connection's
        // settings never carry into another's.
        PropertySet options = sessionTemplate.newValues();
        PropertySet config = configTemplate.newValues();
        try {
            Properties given = parseURL(url, info);
            options.load(given);
            config.load(given);
            // ConfigOptions is parsed from the loaded session options and loaded into config after
            // the given properties, so its pairs win over same-named config values. A rejected
            // value becomes an SQLException with state HY024.
            config.load(BaseConnection.parseProperties(options.getString("ConfigOptions")));
        } catch (IllegalArgumentException e) {
            throw new SQLException("[" + name + "]" + e.getMessage(), "HY024", e);
        }
        // The connection object exists before the session, so resolveClientId can be asked for the
        // client id the session connects with.
        PhoenixImplConnection connection = newConnection();
        connection.setUp(this, url, options);
        MetaDataSource meta = new MetaDataSource();
        PhoenixSession session = factory.createSession(factory.createCommunicator(options), options, config, meta);
        try {
            session.connect(connection.resolveClientId(null));
            NativeMetaDataReader reader = factory.createNativeMetaData(meta, config);
            reader.initialize(session);
            // The metadata is read through the open session before the connection is opened on the
            // resulting map.
            connection.open(session, reader.buildMetaMap(session));
            return connection;
        } catch (RuntimeException | SQLException e) {
            // Cleanup depends on how far opening got: once the engine is open, closing the
            // connection is used; before that, only the session is closed. The cause becomes an
            // SQLException through DriverExceptions, which keeps a driver code, passes an
            // SQLException on and gives anything else state HY000.
            if (connection.isEngineOpen()) {
                connection.close();
            } else {
                session.close();
            }
            throw DriverExceptions.toSQLException(e);
        }
    }

    private PhoenixImplConnection newConnection() throws SQLException {
        // With the name Dynamics365, the class looked up is Dynamics365ImplConnection in this
        // driver's package, loaded by the driver's own class loader. It needs a no-argument
        // constructor.
        String cls = getClass().getPackage().getName() + "." + name + "ImplConnection";
        try {
            return (PhoenixImplConnection) Class.forName(cls, true, getClass().getClassLoader()).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new SQLException("[" + name + "]Cannot create the connection class " + cls, "08001", e);
        }
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        // Only session-template properties are described. Each value comes from the URL or the
        // info when given, and otherwise from the template default; a foreign or null URL shows
        // defaults only.
        Properties given = url == null || !acceptsURL(url) ? new Properties() : parseURL(url, info);
        return sessionTemplate.getTemplate().getDefinitions().stream().map(d -> {
            DriverPropertyInfo i = new DriverPropertyInfo(d.getName(), given.getProperty(d.getName(),
                    d.getDefaultValue() == null ? null : String.valueOf(d.getDefaultValue())));
            i.choices = d.getValues();
            return i;
        }).toArray(DriverPropertyInfo[]::new);
    }

    @Override
    public int getMajorVersion() {
        return 6;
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
        throw new SQLFeatureNotSupportedException("getParentLogger");
    }

    // ---- DriverAPI

    @Override
    public String getDriverRootName() {
        return name;
    }

    @Override
    public String getDriverFullName() {
        return getClass().getName();
    }

    @Override
    public boolean isPhoenixDriver() {
        return true;
    }

    @Override
    public void enableOAuthForUI(int ordinal) {
    }

    /** The connection properties as JSON: name, alias, default, allowed values, whether secret. */
    public JSONArray describeProperties() {
        JSONArray a = new JSONArray();
        for (PropertyTemplate.Definition d : sessionTemplate.getTemplate().getDefinitions()) {
            JSONObject o = new JSONObject();
            o.put("name", d.getName());
            o.put("alias", d.getAlias());
            o.put("default", d.getDefaultValue() == null ? JSONObject.NULL : String.valueOf(d.getDefaultValue()));
            if (d.getValues() != null) {
                o.put("values", new JSONArray(d.getValues()));
            }
            o.put("secret", java.util.Arrays.stream(getSensitivePropertyNames()).anyMatch(d.getName()::equalsIgnoreCase));
            a.put(o);
        }
        return a;
    }

    /**
     * The body is encoded as UTF-8 once, when the response is created, and the response carries no
     * headers.
     */
    private static ResponseAPI response(int status, MIME mime, String body) {
        byte[] entity = body.getBytes(StandardCharsets.UTF_8);
        return new ResponseAPI() {
            @Override
            public int getStatus() {
                return status;
            }

            @Override
            public String getMIME() {
                return mime.toString();
            }

            @Override
            public Map<String, String> getHeaders() {
                return Collections.emptyMap();
            }

            @Override
            public byte[] getEntity() {
                return entity;
            }
        };
    }

    /** GET "/properties" (the connection properties) and "/types" (the type metadata). */
    @Override
    public ResponseAPI executeGetForUI(String path) {
        // The paths match by prefix, so "/properties/x" is also served. A null path is treated as
        // empty and gets 404.
        String p = path == null ? "" : path;
        if (p.startsWith("/properties")) {
            return response(200, MIME.JSON, describeProperties().toString());
        }
        if (p.startsWith("/types")) {
            return response(200, MIME.JSON, commandTypeMetadata().toString());
        }
        return response(404, MIME.TEXT, "Not found: " + p);
    }

    /** POST "/test" with a JSON object of connection properties: connects and runs the test query. */
    @Override
    public ResponseAPI executePostForUI(String path, byte[] body) {
        // Only "/test" is handled here; every other path gets 404.
        if (path == null || !path.startsWith("/test")) {
            return response(404, MIME.TEXT, "Not found: " + path);
        }
        JSONObject in;
        try {
            in = new JSONObject(new String(body, StandardCharsets.UTF_8));
        } catch (org.json.JSONException e) {
            return response(400, MIME.TEXT, "Invalid JSON: " + e.getMessage());
        }
        Properties p = new Properties();
        for (String k : in.keySet()) {
            // Every value is turned into a string, so 200 becomes "200" and a nested object
            // becomes its JSON text.
            p.setProperty(k, String.valueOf(in.get(k)));
        }
        JSONObject out = new JSONObject();
        // Connects with the bare URL prefix, so every setting comes from the body. The try block
        // closes the result set, the statement and the connection, in that order.
        try (Connection c = connect(getUrlPrefix(), p);
             java.sql.Statement s = c.createStatement();
             java.sql.ResultSet rs = s.executeQuery(getUITestConnectQuery())) {
            JSONArray tables = new JSONArray();
            while (rs.next()) {
                // Each row is reported as its first two columns joined by a dot.
                tables.put(rs.getString(1) + "." + rs.getString(2));
            }
            out.put("ok", true);
            out.put("tables", tables);
        } catch (SQLException e) {
            out.put("ok", false);
            out.put("error", e.getMessage());
        }
        return response(200, MIME.JSON, out.toString());
    }

    /** Prints the connection properties with their aliases, defaults and allowed values. */
    @Override
    public void commandOptions(Caller caller, PrintStream out) {
        // Prints one line per session property, for example "FetchSize (fs) default=100". The
        // values list appears only for enumerated properties.
        for (PropertyTemplate.Definition d : sessionTemplate.getTemplate().getDefinitions()) {
            StringBuilder b = new StringBuilder(d.getName());
            if (d.getAlias() != null) {
                b.append(" (").append(d.getAlias()).append(')');
            }
            if (d.getDefaultValue() != null) {
                b.append(" default=").append(d.getDefaultValue());
            }
            if (d.getValues() != null) {
                b.append(" values=").append(String.join("|", d.getValues()));
            }
            out.println(b);
        }
    }

    /** The SQL types the driver reports, as JSON. */
    @Override
    public Object commandTypeMetadata() {
        JSONArray types = new JSONArray();
        // A fixed list of 13 JDBC type codes, each mapped through the shared TypeSystem to its
        // name and engine definition.
        for (int code : new int[]{Types.VARCHAR, Types.INTEGER, Types.SMALLINT, Types.TINYINT, Types.BIGINT, Types.DECIMAL,
                Types.DOUBLE, Types.REAL, Types.BOOLEAN, Types.DATE, Types.TIME, Types.TIMESTAMP, Types.LONGVARBINARY}) {
            TypeSystem.SqlType t = TypeSystem.getInstance().getType(code);
            types.put(new JSONObject().put("name", t.getName()).put("jdbcType", code).put("engineType", t.getDefinition()));
        }
        return new JSONObject().put("driver", name).put("types", types);
    }
}
