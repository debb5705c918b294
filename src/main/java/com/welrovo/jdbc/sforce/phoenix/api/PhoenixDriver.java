/*
 * Registers a part's JDBC driver and turns a URL plus properties into a live connection. parseURL
 * gathers the properties and the session and config templates load and normalize them into
 * options. The factory then creates and connects a session and builds native metadata and a table
 * map from it, and a reflectively created connection class is opened over them. registerDriver
 * must run first: name, factory and both templates stay null until it sets them, and nearly every
 * method reads them. The session template also feeds the portal and command features: property
 * listings, type metadata, a test connection, a reference document, zip packing and a portal
 * server.
 */
package com.welrovo.jdbc.sforce.phoenix.api;

import com.ellefen.portal.api.Caller;
import com.ellefen.portal.api.DriverAPI;
import com.ellefen.portal.api.IssueAPI;
import com.ellefen.portal.api.MIME;
import com.ellefen.portal.api.PropertiesAPI;
import com.ellefen.portal.api.ResponseAPI;
import com.welrovo.jdbc.sforce.base.BaseConnection;
import com.welrovo.jdbc.sforce.phoenix.api.io.ConnectionDetails;
import com.welrovo.jdbc.sforce.phoenix.api.metadata.MetaMap;
import com.welrovo.jdbc.sforce.phoenix.api.metadata.MetaOptions;
import com.welrovo.jdbc.sforce.phoenix.api.metadata.MetaSchema;
import com.welrovo.jdbc.sforce.phoenix.api.props.PropertyTemplate;
import com.welrovo.jdbc.sforce.phoenix.api.type.BaseType;
import com.welrovo.jdbc.sforce.portal.impl.props.ConnectionOptions;
import com.welrovo.jdbc.sforce.portal.impl.props.PropertyDefinition;
import com.welrovo.jdbc.sforce.portal.impl.props.PropertyTypeException;
import com.welrovo.jdbcspy.sforce.SpyConnection;
import com.welrovo.jdbcspy.sforce.SpyLogger;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The JDBC driver of a phoenix part. URLs have the form
 * jdbc:welrovo:NAME://host[:port][;property=value]...; host and port name the service's login
 * host (servername). A connection logs in to the service, reads its metadata, maps it to tables
 * and opens the part's connection class (NAMEImplConnection in the driver's package); with
 * SpyAttributes set, its JDBC calls go to the spy log.
 */
public abstract class PhoenixDriver implements Driver, DriverAPI {
    /**
     * Set only by registerDriver; it forms the URL prefix, the connection class name, the logger
     * name and the bracketed message prefixes.
     */
    private String name;
    private BaseFactory factory;
    /**
     * Defines the connection properties; connect loads options from it, and the listing and portal
     * methods walk its definitions.
     */
    private PropertyTemplate sessionTemplate;
    /**
     * Template for the options parsed from the ConfigOptions property string.
     */
    private PropertyTemplate configTemplate;
    private boolean odbc;

    /** Registers a part's driver with DriverManager, together with its factory and templates. */
    protected static void registerDriver(String name, PhoenixDriver driver, BaseFactory factory,
                                         PropertyTemplate sessionTemplate, PropertyTemplate configTemplate,
                                         Object reserved1, Object reserved2) {
        // The fields and the factory's templates are set before DriverManager registration, so
        // they are in place once DriverManager can hand URLs to connect.
        driver.name = name;
        driver.factory = factory;
        driver.sessionTemplate = sessionTemplate;
        driver.configTemplate = configTemplate;
        factory.setTemplates(sessionTemplate, configTemplate);
        try {
            DriverManager.registerDriver(driver);
        } catch (SQLException e) {
            // A failed registration is rethrown unchecked, since this method declares no checked
            // exceptions.
            throw new IllegalStateException(e);
        }
    }

    public BaseFactory getFactory() {
        return factory;
    }

    public String getName() {
        return name;
    }

    public String getUrlPrefix() {
        // The name is lower-cased with the root locale, so the prefix does not depend on the
        // default locale; acceptsURL lower-cases the URL the same way, which makes matching
        // case-insensitive.
        return "jdbc:welrovo:" + name.toLowerCase(Locale.ROOT) + ":";
    }

    /** Names of properties whose values are secret. */
    public String[] getSecretPropertyNames() {
        // Empty here; a subclass overrides these to mark properties, and isSecret and isHidden
        // compare names case-insensitively.
        return new String[0];
    }

    /** Names of properties kept out of view. */
    public String[] getHiddenPropertyNames() {
        return new String[0];
    }

    /**
     * A case-insensitive linear scan, so "password" matches "Password".
     */
    boolean isHidden(String property) {
        for (String h : getHiddenPropertyNames()) {
            if (h.equalsIgnoreCase(property)) {
                return true;
            }
        }
        return false;
    }

    boolean isSecret(String property) {
        for (String h : getSecretPropertyNames()) {
            if (h.equalsIgnoreCase(property)) {
                return true;
            }
        }
        return false;
    }

    // ---- java.sql.Driver

    @Override
    public boolean acceptsURL(String url) {
        // A null or foreign URL gives false, and connect then returns null for it, as
        // DriverManager expects of a driver that does not handle a URL.
        return url != null && url.toLowerCase(Locale.ROOT).startsWith(getUrlPrefix());
    }

    /** The properties of a URL: host and port as servername, then the ;name=value pairs. */
    public Properties parseURL(String url, Properties info) {
        // Assumes the URL passed acceptsURL, because the prefix is cut by length only.
        Properties p = new Properties();
        String rest = url.substring(getUrlPrefix().length());
        if (rest.startsWith("//")) {
            rest = rest.substring(2);
            // For example, the remainder "//host:1234;User=a;FetchSize=5" gives servername
            // "host:1234" and leaves "User=a;FetchSize=5" for the loop below.
            int semi = rest.indexOf(';');
            String hostPort = semi < 0 ? rest : rest.substring(0, semi);
            rest = semi < 0 ? "" : rest.substring(semi + 1);
            // An empty host part, as in "//;User=a", sets no servername.
            if (!hostPort.isEmpty()) {
                p.setProperty("servername", hostPort);
            }
        }
        for (String part : rest.split(";")) {
            int eq = part.indexOf('=');
            // Parts without '=' or starting with '=' are skipped; names and values are trimmed,
            // and a later duplicate name overwrites an earlier one.
            if (eq > 0) {
                p.setProperty(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
            }
        }
        // Entries of info are copied last, so they override the same names given in the URL.
        if (info != null) {
            for (String k : info.stringPropertyNames()) {
                p.setProperty(k, info.getProperty(k));
            }
        }
        return p;
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        Properties props = parseURL(url, info);
        // Each connect gets fresh option objects from both templates, so nothing carries over
        // between connections.
        ConnectionOptions options = sessionTemplate.newOptions();
        ConnectionOptions configOptions = configTemplate.newOptions();
        try {
            // The session options are loaded and normalized first because the ConfigOptions string
            // is read from them. A type error in either template becomes an SQLException with
            // state HY024 and the driver's prefix.
            options.load(factory, props);
            options.normalize(factory);
            String config = options.getString("ConfigOptions");
            if (config != null) {
                configOptions.load(factory, BaseConnection.parseOptions(config));
            }
            configOptions.normalize(factory);
        } catch (PropertyTypeException e) {
            throw new SQLException("[" + name + "]" + e.getMessage(), "HY024", e);
        }
        // Port and FetchSize are read as ints from the normalized options.
        String host = options.getString("servername");
        ConnectionDetails details = new ConnectionDetails(host, options.getInt("portnumber"), options.getString("User"),
                options.getInt("FetchSize"));
        // The key joins host and user, e.g. servername "host:1234" and User "a" give
        // "host:1234/a"; MetaOptions later also holds the native metadata and the map built for
        // this connection.
        MetaOptions metaOptions = new MetaOptions(host + "/" + options.getString("User"));
        ConnectionContext session = factory.createSession(details, options, configOptions, metaOptions);
        // The authentication model is picked by the AuthenticationMethod option before the session
        // connects.
        session.setAuthenticationModel(sessionTemplate.getAuthenticationModel(options.getString("AuthenticationMethod")));
        PhoenixConnectionBase connection = null;
        try {
            // The order matters: the session connects before the native metadata is created and
            // initialized, and the map is built from that schema before the connection is opened
            // over it.
            session.connect();
            MetaSchema schema = factory.createNativeMetaData(metaOptions, configOptions);
            metaOptions.setMetaData(schema);
            if (schema instanceof AbstractMetaData) {
                ((AbstractMetaData) schema).initialize(session);
            }
            // The first package's name becomes the schema name; with no packages, or an unnamed
            // first package, the upper-cased driver name is used.
            String schemaName = schema.getPackageCount() > 0 && schema.getPackage(0).getName() != null
                    ? schema.getPackage(0).getName() : name.toUpperCase(Locale.ROOT);
            MetaMap map = factory.createMetaMapBuilder().build(session, schema, schemaName);
            metaOptions.setMetaMap(map);
            // The connection object is created only after the session and map exist, and isEnabled
            // is checked before it is opened.
            connection = newConnection();
            connection.setDriver(this);
            if (!connection.isEnabled()) {
                throw new SQLException("[" + name + "]The driver is not enabled.", "08004");
            }
            // Engine properties start empty and the factory fills them before open.
            Properties engine = new Properties();
            factory.setDriverProperties(engine);
            connection.open(session, map, engine);
            connection.setURL(url);
            // A non-empty SpyAttributes wraps the connection in a SpyConnection whose logger is
            // configured from that string.
            String spy = options.getString("SpyAttributes");
            if (spy != null && !spy.isEmpty()) {
                SpyLogger logger = new SpyLogger();
                logger.setOptions(BaseConnection.parseOptions(spy));
                return new SpyConnection(connection, logger);
            }
            return connection;
        } catch (SfException e) {
            session.close();
            throw e.toSQLException();
        } catch (SQLException | RuntimeException e) {
            if (connection != null) {
                try {
                    connection.close();
                } catch (SQLException ignored) {
                    // the first failure is reported
                }
            } else {
                session.close();
            }
            throw e;
        }
    }

    /** The part's connection class: NAMEImplConnection in the package of the driver class. */
    protected PhoenixConnectionBase newConnection() throws SQLException {
        // For example, a driver class in package p.q with name "Foo" loads p.q.FooImplConnection
        // through the driver's class loader; that class needs a no-argument constructor that can
        // be called.
        String cls = getClass().getPackage().getName() + "." + name + "ImplConnection";
        try {
            return (PhoenixConnectionBase) Class.forName(cls, true, getClass().getClassLoader()).getDeclaredConstructor()
                    .newInstance();
        } catch (ReflectiveOperationException e) {
            // Any reflective failure (class missing, wrong constructor, instantiation error)
            // becomes an SQLException with state 08001.
            throw new SQLException("[" + name + "]Cannot create the connection class " + cls, "08001", e);
        }
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
        // A null URL gives an empty set of given values, and info is then ignored.
        Properties given = url == null ? new Properties() : parseURL(url, info);
        try {
            // A fresh, unopened connection object supplies the property list; if it cannot be
            // created, an empty array is returned instead of an error.
            return newConnection().getPropertyInfos(given).toArray();
        } catch (SQLException e) {
            return new DriverPropertyInfo[0];
        }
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
        // One logger per driver, named from the lower-cased driver name.
        return Logger.getLogger("com.welrovo.jdbc." + name.toLowerCase(Locale.ROOT));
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
    public void setODBC(boolean isOdbc) {
        this.odbc = isOdbc;
    }

    @Override
    public boolean isODBC() {
        return odbc;
    }

    @Override
    public void enableOAuthForUI(int ordinal) {
    }

    /** The properties of the session template as JSON (name, aliases, default, values, secret). */
    public JSONArray describeProperties() {
        // Hidden properties are left out. A null default becomes JSON null, null entries in the
        // allowed values are dropped, and "values" appears only when the definition has a value
        // list.
        JSONArray a = new JSONArray();
        for (PropertyDefinition d : sessionTemplate.getTemplate().getDefinitions()) {
            if (isHidden(d.getName())) {
                continue;
            }
            JSONObject o = new JSONObject();
            o.put("name", d.getName());
            o.put("aliases", new JSONArray(d.getAliases()));
            Object def = d.getDefaultValue();
            o.put("default", def == null ? JSONObject.NULL : d.valueName(def));
            if (d.getValues() != null) {
                JSONArray v = new JSONArray();
                for (String s : d.getValues()) {
                    if (s != null) {
                        v.put(s);
                    }
                }
                o.put("values", v);
            }
            o.put("secret", isSecret(d.getName()));
            a.put(o);
        }
        return a;
    }

    /**
     * Builds a response with no headers; the body array is returned as given, without a copy.
     */
    private static ResponseAPI response(int status, MIME mime, byte[] body) {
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
                return body;
            }
        };
    }

    /**
     * The portal's GET requests: "/properties" (the connection properties), "/types" (the type
     * metadata) and "/driver" (names and components).
     */
    @Override
    public ResponseAPI executeGetForUI(String path) {
        // Matching is by prefix, so "/types/x" is served as "/types"; a null path is treated as
        // empty and answers 404.
        String p = path == null ? "" : path;
        if (p.startsWith("/properties")) {
            return response(200, MIME.JSON, describeProperties().toString().getBytes(StandardCharsets.UTF_8));
        }
        if (p.startsWith("/types")) {
            return response(200, MIME.JSON, commandTypeMetadata().toString().getBytes(StandardCharsets.UTF_8));
        }
        if (p.startsWith("/driver")) {
            JSONObject o = new JSONObject();
            o.put("name", getDriverRootName());
            o.put("class", getDriverFullName());
            // Components are listed for the JDBC caller, together with the query the portal test
            // uses.
            o.put("components", new JSONArray(getThirdPartyComponents(Caller.JDBC)));
            o.put("testQuery", getUITestConnectQuery());
            return response(200, MIME.JSON, o.toString().getBytes(StandardCharsets.UTF_8));
        }
        return response(404, MIME.TEXT, ("Not found: " + p).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The portal's POST requests: "/test" with a JSON object of connection properties connects
     * with them and runs the test query, answering the tables found or the error.
     */
    @Override
    public ResponseAPI executePostForUI(String path, byte[] body) {
        // Only paths starting with "/test" are handled; any other path, including null, answers
        // 404.
        if (path != null && path.startsWith("/test")) {
            JSONObject in;
            try {
                in = new JSONObject(new String(body, StandardCharsets.UTF_8));
            } catch (org.json.JSONException e) {
                // Malformed JSON answers 400 with the parser's message.
                return response(400, MIME.TEXT, ("Invalid JSON: " + e.getMessage()).getBytes(StandardCharsets.UTF_8));
            }
            Properties p = new Properties();
            for (String k : in.keySet()) {
                // Each JSON value becomes a string property, e.g. the number 5 becomes "5" and a
                // nested object its JSON text.
                p.setProperty(k, String.valueOf(in.get(k)));
            }
            JSONObject out = new JSONObject();
            // Connects with the bare prefix, so the host and every other setting come from the
            // posted properties; the result set, statement and connection close in reverse order
            // when the block ends.
            try (Connection c = connect(getUrlPrefix(), p);
                 java.sql.Statement s = c.createStatement();
                 java.sql.ResultSet rs = s.executeQuery(getUITestConnectQuery())) {
                JSONArray tables = new JSONArray();
                while (rs.next()) {
                    // Each row adds its first two columns joined by a dot, e.g. "SCH" and "T1"
                    // give "SCH.T1".
                    tables.put(rs.getString(1) + "." + rs.getString(2));
                }
                out.put("ok", true);
                out.put("tables", tables);
            } catch (SQLException e) {
                out.put("ok", false);
                out.put("error", e.getMessage());
                out.put("sqlState", e.getSQLState());
            }
            return response(200, MIME.JSON, out.toString().getBytes(StandardCharsets.UTF_8));
        }
        return response(404, MIME.TEXT, ("Not found: " + path).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public PropertiesAPI getDriverProperties(String addr, Map<String, IssueAPI> issues) throws IOException {
        Properties p = new Properties();
        for (PropertyDefinition d : sessionTemplate.getTemplate().getDefinitions()) {
            Object def = d.getDefaultValue();
            // Only non-hidden properties that have a default are included, each as its value name.
            if (def != null && !isHidden(d.getName())) {
                p.setProperty(d.getName(), d.valueName(def));
            }
        }
        return () -> p;
    }

    // ---- commands

    /** Prints the connection properties: name, aliases, default and allowed values. */
    @Override
    public void commandOptions(Caller caller, PrintStream out) {
        for (PropertyDefinition d : sessionTemplate.getTemplate().getDefinitions()) {
            if (isHidden(d.getName())) {
                continue;
            }
            StringBuilder sb = new StringBuilder(d.getName());
            // For example, name "User" with alias "UID", no default and no values prints "User
            // (UID)"; a secret property never shows its default and gets " [secret]" appended.
            if (d.getAliases().length > 0) {
                sb.append(" (").append(String.join(", ", d.getAliases())).append(')');
            }
            Object def = d.getDefaultValue();
            if (def != null && !isSecret(d.getName())) {
                sb.append(" default=").append(d.valueName(def));
            }
            if (d.getValues() != null) {
                sb.append(" values=");
                boolean first = true;
                for (String v : d.getValues()) {
                    if (v != null) {
                        // Non-null allowed values are joined with "|", e.g. "values=a|b".
                        sb.append(first ? "" : "|").append(v);
                        first = false;
                    }
                }
            }
            if (isSecret(d.getName())) {
                sb.append(" [secret]");
            }
            out.println(sb);
        }
    }

    /** The native types: id, name, SQL type and precision, as JSON. */
    @Override
    public Object commandTypeMetadata() {
        JSONArray a = new JSONArray();
        // One JSON object per type known to the factory's type factory, in the order that factory
        // returns them.
        for (BaseType t : factory.getTypeFactory().getTypes()) {
            JSONObject o = new JSONObject();
            o.put("id", t.getNativeTypeId());
            o.put("name", t.getExternalNativeName());
            o.put("nativeName", t.getInternalNativeName());
            o.put("sqlType", t.getSqlType());
            o.put("precision", t.getJDBCPrecision());
            a.put(o);
        }
        return a;
    }

    /**
     * Writes a DITA reference topic of the connection properties to dita (a directory); lng is the
     * language of the topic and url an example connection URL.
     */
    @Override
    public void commandDitaModel(String dita, String lng, String url, String emit) {
        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        sb.append("<!DOCTYPE reference PUBLIC \"-//OASIS//DTD DITA Reference//EN\" \"reference.dtd\">\n");
        // The reference id is the lower-cased name plus "_properties", and a null lng falls back
        // to "en-us".
        sb.append("<reference id=\"").append(name.toLowerCase(Locale.ROOT)).append("_properties\" xml:lang=\"")
                .append(lng == null ? "en-us" : lng).append("\">\n<title>").append(name)
                .append(" connection properties</title>\n<refbody>\n");
        if (url != null) {
            // The example URL is escaped before it goes into the XML.
            sb.append("<section><codeblock>").append(escape(url)).append("</codeblock></section>\n");
        }
        sb.append("<properties>\n");
        for (PropertyDefinition d : sessionTemplate.getTemplate().getDefinitions()) {
            if (isHidden(d.getName())) {
                continue;
            }
            Object def = d.getDefaultValue();
            // Each visible property gives one entry: its name, its default value name (empty if
            // none) and its aliases joined by commas as the description.
            sb.append("<property><proptype>").append(escape(d.getName())).append("</proptype><propvalue>")
                    .append(def == null ? "" : escape(d.valueName(def))).append("</propvalue><propdesc>")
                    .append(escape(String.join(", ", d.getAliases()))).append("</propdesc></property>\n");
        }
        sb.append("</properties>\n</refbody>\n</reference>\n");
        try {
            // A null directory means the working directory; missing directories are created, and
            // an existing file with the same name is overwritten.
            Path dir = Path.of(dita == null ? "." : dita);
            Files.createDirectories(dir);
            Files.writeString(dir.resolve(name.toLowerCase(Locale.ROOT) + "_properties.dita"), sb.toString());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String escape(String s) {
        // "&" is replaced first; otherwise the "&" of the later entities would be escaped again,
        // turning "<" into "&amp;lt;".
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** Packs the files of a debug recording (directory csPath) into the zip file zipPath. */
    @Override
    public void commandRecToZip(String csPath, String zipPath, String password, PrintStream out) {
        Path src = Path.of(csPath);
        try (OutputStream os = Files.newOutputStream(Path.of(zipPath));
             ZipOutputStream zip = new ZipOutputStream(os);
             Stream<Path> files = Files.walk(src)) {
            // A one-element array lets the lambda count files, since locals used in a lambda must
            // be effectively final.
            int[] n = {0};
            // Only regular files are packed; directories get no entries of their own.
            files.filter(Files::isRegularFile).forEach(f -> {
                try {
                    // Entry names are relative to the recording directory with '/' separators,
                    // e.g. sub\a.log on Windows becomes "sub/a.log".
                    zip.putNextEntry(new ZipEntry(src.relativize(f).toString().replace(File.separatorChar, '/')));
                    Files.copy(f, zip);
                    zip.closeEntry();
                    n[0]++;
                } catch (IOException e) {
                    // forEach cannot throw checked exceptions, so an I/O failure is wrapped
                    // unchecked; it stops the walk, and the outer resources still close.
                    throw new IllegalStateException(e);
                }
            });
            if (out != null) {
                out.println(n[0] + " files written to " + zipPath);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the portal server (the arguments as for --config). */
    @Override
    public void commandServer(String[] args) {
        try {
            // Blocks until the server finishes; an I/O failure or interrupt is rethrown unchecked.
            new PortalServer(this).start(args).join();
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A value from the session template's defaults (for tests of options). */
    public Map<String, String> defaults() {
        // Unlike the other listings, hidden properties are included here; only properties without
        // a default are skipped.
        Map<String, String> m = new HashMap<>();
        for (PropertyDefinition d : sessionTemplate.getTemplate().getDefinitions()) {
            Object def = d.getDefaultValue();
            if (def != null) {
                m.put(d.getName(), d.valueName(def));
            }
        }
        return m;
    }
}
