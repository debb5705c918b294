/*
 * Registers one instance per driver class with DriverManager, along with its name, factory and two
 * property templates, and turns URLs that begin with jdbc:welrovo:<name>: into connections. Any
 * other instance of the same class, such as one made by reflection, leaves its fields null and
 * borrows them from the registered instance through registered(). registerDriver must therefore
 * run for a class before any method that calls registered(); otherwise those methods throw
 * IllegalStateException. connect parses the URL and info, builds the connection layer by
 * reflection and returns the BaseConnection it drives. The merged property templates also feed
 * getPropertyInfo, the JSON and text option listings and the config portal's GET and POST
 * handlers.
 */
package com.welrovo.jdbc.autorest.phoenix.api;

import com.ellefen.portal.api.Caller;
import com.ellefen.portal.api.DriverAPI;
import com.ellefen.portal.api.ResponseAPI;
import com.welrovo.jdbc.autorest.base.BaseConnection;
import com.welrovo.jdbc.autorest.base.BaseConnectionProperties;
import com.welrovo.jdbc.autorest.base.BaseExceptions;
import com.welrovo.jdbc.autorest.phoenix.api.props.PhoenixConfigTemplate;
import com.welrovo.jdbc.autorest.phoenix.api.props.PhoenixSessionTemplate;
import com.welrovo.jdbc.autorest.phoenix.api.type.NativeType;
import com.welrovo.jdbc.autorest.portal.impl.props.PropertyTemplate;

import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The JDBC driver of a service, registered under its name with its factory and templates. It
 * takes URLs jdbc:welrovo:name:[//host[:port]][;property=value]... and opens connections through
 * the driver's connection layer (the driver class's name with Driver replaced by ImplConnection).
 */
public abstract class PhoenixDriver implements java.sql.Driver, DriverAPI {
	/**
	 * Only registerDriver sets these four fields, so factory being non-null is what marks the
	 * registered instance.
	 */
	private String name;
	private PhoenixFactory factory;
	private PhoenixSessionTemplate sessionTemplate;
	private PhoenixConfigTemplate configTemplate;

	/**
	 * The fields are filled before DriverManager.registerDriver, so the driver is complete by the
	 * time DriverManager can hand it out.
	 */
	protected static void registerDriver(String name, PhoenixDriver driver, PhoenixFactory factory,
			PhoenixSessionTemplate sessionTemplate, PhoenixConfigTemplate configTemplate, Object reserved1, Object reserved2) {
		driver.name = name;
		driver.factory = factory;
		driver.sessionTemplate = sessionTemplate;
		driver.configTemplate = configTemplate;
		try {
			DriverManager.registerDriver(driver);
		} catch (SQLException e) {
			// Registration failure becomes unchecked, so callers need not handle SQLException.
			throw new IllegalStateException(e);
		}
	}

	/** This driver if it is the registered one, else the registered driver of its class. */
	private PhoenixDriver registered() {
		if (factory != null) {
			return this;
		}
		// Matching uses the exact class, so a subclass never borrows its parent's registration; if
		// several instances of the class are registered, the first one found wins.
		return (PhoenixDriver) Collections.list(DriverManager.getDrivers()).stream()
				.filter(d -> d.getClass() == getClass()).findFirst()
				.orElseThrow(() -> new IllegalStateException(getClass().getName() + " is not registered"));
	}

	public abstract String[] getSecretPropertyNames();

	public abstract String[] getConfigPropertyNames();

	public PhoenixFactory getFactory() {
		return registered().factory;
	}

	private String prefix() {
		return "jdbc:welrovo:" + registered().name.toLowerCase() + ":";
	}

	@Override
	public boolean acceptsURL(String url) {
		return url != null && url.toLowerCase().startsWith(prefix());
	}

	/** The URL's properties (host as ServerName, port as PortNumber), then those of info. */
	public BaseConnectionProperties parseURL(String url, Properties info) throws SQLException {
		BaseConnectionProperties props = new BaseConnectionProperties();
		String[] parts = url.substring(prefix().length()).split(";");
		int first = 0;
		if (parts[0].startsWith("//")) {
			String address = parts[0].substring(2);
			int colon = address.lastIndexOf(':');
			// The last colon counts as a port separator only when it follows any ']': "[::1]:443"
			// gives ServerName "[::1]" and PortNumber "443", while "[::1]" alone has its ']' after
			// the last colon and becomes the whole ServerName.
			if (colon > 0 && address.indexOf(']') < colon) {
				props.set("ServerName", address.substring(0, colon));
				props.set("PortNumber", address.substring(colon + 1));
			} else if (!address.isEmpty()) {
				props.set("ServerName", address);
			}
			// The first part is treated as an address only when it starts with "//"; otherwise the
			// loop parses it as a property.
			first = 1;
		}
		for (int i = first; i < parts.length; i++) {
			String p = parts[i].trim();
			if (p.isEmpty()) {
				continue;
			}
			int eq = p.indexOf('=');
			// A part with no '=', or one starting with '=', is rejected with SQLState 08001; "A="
			// is accepted with an empty value.
			if (eq <= 0) {
				throw new SQLException("Invalid URL property \"" + p + "\" in " + url, "08001");
			}
			props.set(p.substring(0, eq).trim(), p.substring(eq + 1).trim());
		}
		if (info != null) {
			// stringPropertyNames also includes keys from the defaults of info.
			for (String key : info.stringPropertyNames()) {
				props.set(key, info.getProperty(key));
			}
		}
		return props;
	}

	@Override
	public Connection connect(String url, Properties info) throws SQLException {
		// A null return for a foreign URL lets DriverManager try its other drivers.
		if (!acceptsURL(url)) {
			return null;
		}
		PhoenixDriver d = registered();
		BaseConnectionProperties props = parseURL(url, info);
		PhoenixConnection impl;
		try {
			// Only a trailing "Driver" is replaced, so "a.b.SalesDriver" loads
			// "a.b.SalesImplConnection" through the driver's class loader; that class needs a
			// no-argument constructor.
			String implName = getClass().getName().replaceAll("Driver$", "ImplConnection");
			impl = (PhoenixConnection) Class.forName(implName, true, getClass().getClassLoader())
					.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new SQLException("Cannot create the connection layer: " + e, "08001", e);
		}
		// The calls run in order: setup with the registered factory and templates, then
		// initialize, then open. The caller receives the BaseConnection, not the layer behind it.
		BaseConnection connection = new BaseConnection(d.name, d.factory.getVersion());
		impl.setup(d.factory, d.sessionTemplate, d.configTemplate);
		impl.initialize(props, connection, new BaseExceptions(getDriverFullName()));
		impl.open();
		return connection;
	}

	private List<PropertyTemplate.Property> properties() {
		// Session properties come first and config properties after them; that order shows in
		// getPropertyInfo, optionsJson and commandOptions. Duplicate names are kept.
		List<PropertyTemplate.Property> list = new ArrayList<>(registered().sessionTemplate.getTemplate().getProperties());
		list.addAll(registered().configTemplate.getTemplate().getProperties());
		return list;
	}

	@Override
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
		// A null or foreign URL still yields the full list, filled with defaults only.
		BaseConnectionProperties given = acceptsURL(url) ? parseURL(url, info) : new BaseConnectionProperties();
		List<DriverPropertyInfo> list = new ArrayList<>();
		for (PropertyTemplate.Property p : properties()) {
			String value = given.getStringProperty(p.name);
			// A given value wins, then the default as text, else null; choices are set only for
			// properties that have options.
			DriverPropertyInfo d = new DriverPropertyInfo(p.name,
					value != null ? value : p.defaultValue == null ? null : p.defaultValue.toString());
			if (p.options != null) {
				d.choices = p.getOptions().toArray(new String[0]);
			}
			list.add(d);
		}
		return list.toArray(new DriverPropertyInfo[0]);
	}

	private int version(int part) {
		// "2.3.1" gives major 2 and minor 3; "2" gives minor 0 because that part is missing, and
		// "2.x" gives minor 0 because it is not a number.
		String[] v = registered().factory.getVersion().split("\\.");
		try {
			return part < v.length ? Integer.parseInt(v[part]) : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	@Override
	public int getMajorVersion() {
		return version(0);
	}

	@Override
	public int getMinorVersion() {
		return version(1);
	}

	@Override
	public boolean jdbcCompliant() {
		return false;
	}

	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		// Named after the driver class's package; this never throws.
		return Logger.getLogger(getClass().getPackage().getName());
	}

	@Override
	public String getDriverRootName() {
		return registered().name;
	}

	@Override
	public String getDriverFullName() {
		return registered().name + " JDBC Driver";
	}

	@Override
	public boolean isPhoenixDriver() {
		return true;
	}

	@Override
	public void enableOAuthForUI(int result) {
	}

	/** The connection properties as JSON: name, alias, default, allowed values and whether secret. */
	public JSONArray optionsJson() {
		List<String> secret = Arrays.asList(getSecretPropertyNames());
		JSONArray options = new JSONArray();
		for (PropertyTemplate.Property p : properties()) {
			JSONObject o = new JSONObject();
			o.put("name", p.name);
			o.put("alias", p.alias);
			// JSONObject.NULL keeps the key present with a JSON null, since putting a plain null
			// would drop the key.
			o.put("default", p.defaultValue == null ? JSONObject.NULL : p.defaultValue.toString());
			if (p.options != null) {
				o.put("values", new JSONArray(p.getOptions()));
			}
			// The secret names are matched exactly, case included.
			o.put("secret", secret.contains(p.name));
			options.put(o);
		}
		return options;
	}

	@Override
	public void commandOptions(Caller caller, PrintStream ps) {
		for (PropertyTemplate.Property p : properties()) {
			// One line per property, e.g. "ConnectionRetryCount (crc) default=5".
			StringBuilder sb = new StringBuilder(p.name);
			if (p.alias != null) {
				sb.append(" (").append(p.alias).append(')');
			}
			if (p.defaultValue != null) {
				sb.append(" default=").append(p.defaultValue);
			}
			if (p.options != null) {
				sb.append(" values=").append(p.getOptions());
			}
			ps.println(sb);
		}
	}

	@Override
	public Object commandTypeMetadata() {
		JSONArray types = new JSONArray();
		for (NativeType t : registered().factory.getTypeFactory().getTypes()) {
			types.put(new JSONObject().put("name", t.getTypeName()).put("sqlType", t.getSqlType()).put("precision", t.getPrecision()));
		}
		return new JSONObject().put("driver", getDriverRootName()).put("types", types);
	}

	/** A response of the config portal. */
	protected static ResponseAPI response(int status, JSONObject body) {
		// The body is serialized once here, and getEntity returns that same array on every call.
		byte[] entity = body.toString().getBytes(StandardCharsets.UTF_8);
		return new ResponseAPI() {
			@Override
			public int getStatus() {
				return status;
			}

			@Override
			public String getMIME() {
				return "application/json";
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

	private static String path(String driverPath) {
		// Leading slashes are stripped, so "/options" and "options" match and null means the root;
		// "options/" still gets a 404.
		return driverPath == null ? "" : driverPath.replaceAll("^/+", "");
	}

	/** GET "": the driver; "options": its properties; "types": its types; else 404. */
	@Override
	public ResponseAPI executeGetForUI(String driverPath) {
		switch (path(driverPath)) {
		case "":
			// String.valueOf turns a null launch path into the text "null".
			return response(200, new JSONObject().put("driver", getDriverFullName())
					.put("version", registered().factory.getVersion()).put("launch", String.valueOf(getUILaunchPath())));
		case "options":
			return response(200, new JSONObject().put("options", optionsJson()));
		case "types":
			// The cast holds because commandTypeMetadata builds a JSONObject.
			return response(200, (JSONObject) commandTypeMetadata());
		default:
			return response(404, new JSONObject().put("error", "Not found: " + driverPath));
		}
	}

	/**
	 * POST "test" with a JSON object of connection properties (and optionally "url"): connects,
	 * runs the UI's test query and answers its rows, or the error.
	 */
	@Override
	public ResponseAPI executePostForUI(String driverPath, byte[] content) {
		if (!path(driverPath).equals("test")) {
			return response(404, new JSONObject().put("error", "Not found: " + driverPath));
		}
		try {
			// Malformed JSON throws a JSONException, a RuntimeException, and so gets the 400
			// answer.
			JSONObject body = new JSONObject(new String(content, StandardCharsets.UTF_8));
			Properties props = new Properties();
			for (String key : body.keySet()) {
				if (!key.equals("url")) {
					// Every value is turned into text: {"PortNumber":443} gives "443". "url" is
					// kept out of the properties.
					props.setProperty(key, body.get(key).toString());
				}
			}
			// With no "url" in the body, the bare prefix is used, so host and port come only from
			// the body's properties.
			try (Connection c = connect(body.optString("url", prefix()), props);
					Statement s = c.createStatement();
					ResultSet rs = s.executeQuery(getUITestConnectQuery())) {
				JSONArray tables = new JSONArray();
				while (rs.next()) {
					// Each row gives its first two columns joined by a dot, so (s, t) becomes
					// "s.t".
					tables.put(rs.getString(1) + "." + rs.getString(2));
				}
				return response(200, new JSONObject().put("tables", tables));
			}
		} catch (SQLException | RuntimeException e) {
			// String.valueOf covers exceptions with no message.
			return response(400, new JSONObject().put("error", String.valueOf(e.getMessage())));
		}
	}
}
