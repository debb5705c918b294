/*
 * Drivers are registered in a static map keyed by lower-case name and with DriverManager. Any
 * other instance of a registered class reaches the registered factory and templates through reg.
 * connect parses the URL into properties, creates the matching connection class by reflection, and
 * calls setup, initialize and open on it in that order. The same registered templates describe the
 * options for getPropertyInfo and the portal. executeGetForUI and executePostForUI answer the
 * portal's options, types and test requests.
 */
package com.welrovo.jdbc.oracleservicecloud.phoenix.api;

import com.ellefen.portal.api.Caller;
import com.ellefen.portal.api.DriverAPI;
import com.ellefen.portal.api.ResponseAPI;
import com.welrovo.jdbc.oracleservicecloud.base.BaseConnection;
import com.welrovo.jdbc.oracleservicecloud.base.BaseConnectionProperties;
import com.welrovo.jdbc.oracleservicecloud.base.BaseExceptions;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.props.BaseConfigTemplate;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.props.SessionTemplate;
import com.welrovo.jdbc.oracleservicecloud.portal.impl.props.PropertyScope;

import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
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

/**
 * The JDBC driver of a service: registered under its name with its factory and templates, it
 * accepts URLs jdbc:welrovo:name:[//host[:port]][;property=value]... and opens connections of the
 * driver's ImplConnection class (the driver class's name with Driver replaced by ImplConnection).
 */
public abstract class PhoenixDriver implements java.sql.Driver, DriverAPI {
	/**
	 * Guarded by the class lock: register is synchronized on the class and reg locks it.
	 */
	private static final Map<String, PhoenixDriver> DRIVERS = new HashMap<>();

	private String name;
	private ConnectionContext factory;
	private SessionTemplate sessionTemplate;
	private BaseConfigTemplate configTemplate;

	public static synchronized void register(String name, PhoenixDriver driver, ConnectionContext factory,
			SessionTemplate sessionTemplate, BaseConfigTemplate configTemplate, Object reserved1, Object reserved2) {
		driver.name = name;
		driver.factory = factory;
		driver.sessionTemplate = sessionTemplate;
		driver.configTemplate = configTemplate;
		// A second registration under the same name replaces the map entry, but DriverManager
		// receives the instance again.
		DRIVERS.put(name.toLowerCase(), driver);
		try {
			DriverManager.registerDriver(driver);
		} catch (SQLException e) {
			// A failed DriverManager registration becomes an unchecked error.
			throw new IllegalStateException(e);
		}
	}

	/** This driver, or the registered driver of its class when this one is another instance. */
	private PhoenixDriver reg() {
		// Only register sets the factory, so an instance with a factory is a registered one.
		if (factory != null) {
			return this;
		}
		synchronized (PhoenixDriver.class) {
			for (PhoenixDriver d : DRIVERS.values()) {
				// The class must match exactly; a registered subclass or superclass is not used.
				if (d.getClass() == getClass()) {
					return d;
				}
			}
		}
		throw new IllegalStateException(getClass().getName() + " is not registered");
	}

	public abstract String[] getSensitiveOptionNames();

	public abstract String[] getConnectionOptionNames();

	public ConnectionContext getFactory() {
		return reg().factory;
	}

	public SessionTemplate getSessionTemplate() {
		return reg().sessionTemplate;
	}

	public BaseConfigTemplate getConfigTemplate() {
		return reg().configTemplate;
	}

	private String prefix() {
		// The name is lower-cased here and acceptsURL lower-cases the URL, so the prefix matches
		// in any case; for example, name "Sales" gives "jdbc:welrovo:sales:".
		return "jdbc:welrovo:" + reg().name.toLowerCase() + ":";
	}

	@Override
	public boolean acceptsURL(String url) {
		return url != null && url.toLowerCase().startsWith(prefix());
	}

	/** The properties of a URL: host as servername, port as portnumber, then the ;name=value pairs. */
	public BaseConnectionProperties parseURL(String url, Properties info) throws SQLException {
		BaseConnectionProperties props = new BaseConnectionProperties();
		// The prefix is cut by length from the URL as given, so the property text keeps its case.
		String rest = url.substring(prefix().length());
		String[] parts = rest.split(";");
		String address = parts[0].trim();
		if (address.startsWith("//")) {
			address = address.substring(2);
			int colon = address.lastIndexOf(':');
			// Splitting at the last colon, and only after any closing bracket, keeps IPv6 hosts
			// whole. For example, "//h:443" gives servername h and portnumber 443, "//[::1]:80"
			// gives [::1] and 80, and "//[::1]" sets only servername.
			if (colon > 0 && address.indexOf(']') < colon) {
				props.set("servername", address.substring(0, colon));
				props.set("portnumber", address.substring(colon + 1));
			} else if (!address.isEmpty()) {
				props.set("servername", address);
			}
		} else if (!address.isEmpty()) {
			// An address without // is refused; an empty one is allowed and sets no server.
			throw new SQLException("Invalid URL (expected " + prefix() + "//host[:port];...): " + url, "08001");
		}
		for (int i = 1; i < parts.length; i++) {
			String p = parts[i].trim();
			// Empty segments such as ";;" are skipped; a segment with no name before = is refused.
			if (p.isEmpty()) {
				continue;
			}
			int eq = p.indexOf('=');
			if (eq <= 0) {
				throw new SQLException("Invalid URL property: " + p, "08001");
			}
			props.set(p.substring(0, eq).trim(), p.substring(eq + 1).trim());
		}
		// Info properties are set last, so they override the URL's, and unlike URL values they are
		// not trimmed.
		if (info != null) {
			for (String key : info.stringPropertyNames()) {
				props.set(key, info.getProperty(key));
			}
		}
		return props;
	}

	@Override
	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) {
			// Returning null for a URL of another driver is what DriverManager expects.
			return null;
		}
		BaseConnectionProperties props = parseURL(url, info);
		PhoenixConnection connection;
		try {
			// For example, com.x.FooDriver loads com.x.FooImplConnection. That class needs a
			// no-argument constructor and is loaded through the driver's class loader.
			String implName = getClass().getName().replaceAll("Driver$", "ImplConnection");
			connection = (PhoenixConnection) Class.forName(implName, true, getClass().getClassLoader())
					.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new SQLException("Cannot create the connection class: " + e, "08001", e);
		}
		connection.setup(reg().factory, reg().sessionTemplate, reg().configTemplate, url);
		connection.initialize(props, new BaseConnection(reg().name, reg().factory.getDriverVersion()),
				new BaseExceptions(getDriverFullName()));
		// If open throws, the exception propagates and the connection is never returned.
		connection.open();
		return connection;
	}

	@Override
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
		// For a URL of another driver only the info properties are used.
		BaseConnectionProperties given = acceptsURL(url) ? parseURL(url, info) : new BaseConnectionProperties(info);
		List<DriverPropertyInfo> list = new ArrayList<>();
		for (PropertyScope.Property p : reg().sessionTemplate.getTemplate().getProperties()) {
			// Names starting with "_" are hidden from callers.
			if (p.name.startsWith("_")) {
				continue;
			}
			String value = given.getProperty(p.name);
			// A given value wins, then the default's text, else null.
			DriverPropertyInfo d = new DriverPropertyInfo(p.name,
					value != null ? value : p.defaultValue == null ? null : p.defaultValue.toString());
			if (p.values != null) {
				d.choices = Arrays.stream(p.values).filter(v -> v != null).toArray(String[]::new);
			}
			list.add(d);
		}
		return list.toArray(new DriverPropertyInfo[0]);
	}

	private int[] version() {
		String[] v = reg().factory.getDriverVersion().split("\\.");
		try {
			// "4.2.1" gives {4, 2} and "7" gives {7, 0}; a part that is not a number gives {0, 0}.
			return new int[] { Integer.parseInt(v[0]), v.length > 1 ? Integer.parseInt(v[1]) : 0 };
		} catch (NumberFormatException e) {
			return new int[] { 0, 0 };
		}
	}

	@Override
	public int getMajorVersion() {
		return version()[0];
	}

	@Override
	public int getMinorVersion() {
		return version()[1];
	}

	@Override
	public boolean jdbcCompliant() {
		return false;
	}

	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		return Logger.getLogger("com.welrovo.jdbc." + reg().name);
	}

	@Override
	public String getDriverRootName() {
		return reg().name;
	}

	@Override
	public String getDriverFullName() {
		return reg().factory.getName();
	}

	@Override
	public boolean isPhoenixDriver() {
		return true;
	}

	@Override
	public void enableOAuthForUI(int result) {
	}

	/** The driver's options as JSON: name, aliases, default, choices and whether secret. */
	public JSONArray optionsJson(Caller caller) {
		List<String> secret = Arrays.asList(getSensitiveOptionNames());
		JSONArray options = new JSONArray();
		for (PropertyScope.Property p : reg().sessionTemplate.getTemplate().getProperties()) {
			if (p.name.startsWith("_")) {
				continue;
			}
			JSONObject o = new JSONObject();
			o.put("name", p.name);
			o.put("aliases", new JSONArray(p.aliases));
			o.put("default", p.defaultValue == null ? JSONObject.NULL : p.defaultValue);
			if (p.values != null) {
				o.put("values", new JSONArray(Arrays.stream(p.values).filter(v -> v != null).toArray()));
			}
			// The sensitive flag is matched against the driver's sensitive names ignoring case.
			o.put("sensitive", secret.stream().anyMatch(s -> s.equalsIgnoreCase(p.name)));
			options.put(o);
		}
		return options;
	}

	@Override
	public void commandOptions(Caller caller, PrintStream ps) {
		for (PropertyScope.Property p : reg().sessionTemplate.getTemplate().getProperties()) {
			if (p.name.startsWith("_")) {
				continue;
			}
			StringBuilder sb = new StringBuilder(p.name);
			if (p.aliases.length > 0) {
				// A line reads like "Name (Alias1, Alias2) default=x values=[a, b]", with each
				// part present only when set.
				sb.append(" (").append(String.join(", ", p.aliases)).append(')');
			}
			if (p.defaultValue != null) {
				sb.append(" default=").append(p.defaultValue);
			}
			if (p.values != null) {
				sb.append(" values=").append(Arrays.toString(Arrays.stream(p.values).filter(v -> v != null).toArray()));
			}
			ps.println(sb);
		}
	}

	@Override
	public Object commandTypeMetadata() {
		JSONObject result = new JSONObject();
		JSONArray types = new JSONArray();
		com.welrovo.jdbc.oracleservicecloud.phoenix.api.type.AbstractTypeFactory<?> tf = reg().factory.getTypeFactory();
		for (int i = 0; i < tf.getCount(); i++) {
			com.welrovo.jdbc.oracleservicecloud.phoenix.api.type.BaseNativeType t = tf.getType(i);
			// Empty slots in the type factory are skipped.
			if (t == null) {
				continue;
			}
			JSONObject o = new JSONObject();
			o.put("id", t.getNativeTypeId());
			o.put("name", t.getExternalNativeName());
			o.put("sqlType", t.getSqlType());
			o.put("precision", t.getJDBCPrecision());
			types.put(o);
		}
		result.put("driver", reg().name);
		result.put("types", types);
		return result;
	}

	/** A response of the config portal. */
	protected static ResponseAPI response(int status, String mime, String body) {
		// The body is encoded to UTF-8 once; each getHeaders call returns a new empty map.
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

	/** GET options: the driver's options; GET types: its types; else 404. */
	@Override
	public ResponseAPI executeGetForUI(String driverPath) {
		// Leading slashes are removed, so "/options" and "options" are the same path; the empty
		// path answers with the driver's name and version.
		String path = driverPath == null ? "" : driverPath.replaceAll("^/+", "");
		switch (path) {
		case "options":
			return response(200, "application/json", optionsJson(Caller.JDBC).toString());
		case "types":
			return response(200, "application/json", commandTypeMetadata().toString());
		case "":
			return response(200, "application/json",
					new JSONObject().put("driver", getDriverFullName()).put("version", reg().factory.getDriverVersion()).toString());
		default:
			return response(404, "application/json", new JSONObject().put("error", "Not found: " + driverPath).toString());
		}
	}

	/**
	 * POST test with a JSON object of connection properties (including url): opens a connection
	 * and reports its tables, or the error.
	 */
	@Override
	public ResponseAPI executePostForUI(String driverPath, byte[] content) {
		String path = driverPath == null ? "" : driverPath.replaceAll("^/+", "");
		if (!path.equals("test")) {
			return response(404, "application/json", new JSONObject().put("error", "Not found: " + driverPath).toString());
		}
		try {
			JSONObject body = new JSONObject(new String(content, StandardCharsets.UTF_8));
			Properties props = new Properties();
			// Every key except url becomes a connection property, as text.
			for (String key : body.keySet()) {
				if (!key.equals("url")) {
					props.setProperty(key, body.get(key).toString());
				}
			}
			// Without a url the bare prefix is used, which parseURL accepts with no server set.
			String url = body.optString("url", prefix());
			// The result set and the connection are both closed when the response is built, and
			// each table is reported as schema.name.
			try (Connection c = connect(url, props);
					java.sql.ResultSet rs = c.getMetaData().getTables(null, null, "%", null)) {
				JSONArray tables = new JSONArray();
				while (rs.next()) {
					tables.put(rs.getString(2) + "." + rs.getString(3));
				}
				return response(200, "application/json", new JSONObject().put("tables", tables).toString());
			}
		} catch (SQLException | RuntimeException e) {
			// Any SQL or runtime failure, including bad JSON, is answered with 400 and the
			// message.
			return response(400, "application/json", new JSONObject().put("error", String.valueOf(e.getMessage())).toString());
		}
	}
}
