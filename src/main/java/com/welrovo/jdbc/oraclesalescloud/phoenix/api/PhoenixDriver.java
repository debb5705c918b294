/*
 * Keeps a registry of drivers by lowercased name: register fills an instance's name, factory and
 * templates, and any other instance of the same class reaches them through reg(). connect checks
 * the prefix, merges URL and info properties in parseURL, then builds the matching ImplConnection
 * by reflection and opens it with the registered driver. The UI and command methods list the
 * session template's properties followed by the config template's, and POST connect runs a real
 * connection end to end.
 */
package com.welrovo.jdbc.oraclesalescloud.phoenix.api;

import com.ellefen.portal.api.Caller;
import com.ellefen.portal.api.DriverAPI;
import com.ellefen.portal.api.ResponseAPI;
import com.welrovo.jdbc.oraclesalescloud.phoenix.api.props.ConfigTemplate;
import com.welrovo.jdbc.oraclesalescloud.phoenix.api.props.SessionTemplate;
import com.welrovo.jdbc.oraclesalescloud.portal.impl.props.PropertyTemplate;
import org.json.JSONArray;
import org.json.JSONObject;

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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * The JDBC driver of a service, registered under its name with its factory and templates. It takes
 * URLs jdbc:welrovo:name:[//host[:port]][;]property=value[;property=value]... (host and port
 * become ServerName and PortNumber) and opens connections of the driver's ImplConnection class
 * (the driver class's name with Driver replaced by ImplConnection). Its config portal answers GET
 * options (the properties), GET types (the column types) and POST connect (a JSON object with url
 * and properties: connects and runs the driver's test query).
 */
public abstract class PhoenixDriver implements java.sql.Driver, DriverAPI {
	/**
	 * Read and written only under the PhoenixDriver.class monitor: register is static synchronized
	 * and reg() locks the same class. A second register under the same name, in any case, replaces
	 * the entry.
	 */
	private static final Map<String, PhoenixDriver> DRIVERS = new HashMap<>();

	private String name;
	private AdapterFactory factory;
	private SessionTemplate sessionTemplate;
	private ConfigTemplate configTemplate;

	public static synchronized void register(String name, PhoenixDriver driver, AdapterFactory factory,
			SessionTemplate sessionTemplate, ConfigTemplate configTemplate, Object reserved1, Object reserved2) {
		driver.name = name;
		driver.factory = factory;
		driver.sessionTemplate = sessionTemplate;
		driver.configTemplate = configTemplate;
		DRIVERS.put(name.toLowerCase(), driver);
		try {
			DriverManager.registerDriver(driver);
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/** This driver, or the registered driver of its class when this is another instance. */
	private PhoenixDriver reg() {
		// A non-null factory marks an instance that register has filled; any other instance takes
		// a registered driver of exactly its class, and finding none is an IllegalStateException.
		if (factory != null) {
			return this;
		}
		synchronized (PhoenixDriver.class) {
			for (PhoenixDriver d : DRIVERS.values()) {
				if (d.getClass() == getClass()) {
					return d;
				}
			}
		}
		throw new IllegalStateException(getClass().getName() + " is not registered");
	}

	public abstract String[] getSensitiveParameterNames();

	public abstract String[] getConnectionPropertyNames();

	public AdapterFactory getFactory() {
		return reg().factory;
	}

	public SessionTemplate getSessionTemplate() {
		return reg().sessionTemplate;
	}

	public ConfigTemplate getConfigTemplate() {
		return reg().configTemplate;
	}

	private String prefix() {
		return "jdbc:welrovo:" + reg().name.toLowerCase() + ":";
	}

	@Override
	public boolean acceptsURL(String url) {
		// Both sides are lowercased, so for a driver named Sales, JDBC:WELROVO:SALES: is accepted
		// just like jdbc:welrovo:sales:.
		return url != null && url.toLowerCase().startsWith(prefix());
	}

	/** The properties of a URL, then those of info where the URL does not set them. */
	public Properties parseURL(String url, Properties info) throws SQLException {
		Properties props = new Properties();
		// Precondition: url starts with prefix(), as connect ensures through acceptsURL. Splitting
		// the rest on ; turns //h:8443;User=a;;Timeout=5 into //h:8443, User=a, an empty part and
		// Timeout=5.
		String[] parts = url.substring(prefix().length()).split(";");
		int first = 0;
		String address = parts[0].trim();
		// Only a leading // makes parts[0] an address; otherwise it is read as a property like the
		// rest, as in jdbc:welrovo:sales:User=a.
		if (address.startsWith("//")) {
			first = 1;
			address = address.substring(2);
			// The last colon splits host from port, so h:8443 gives ServerName h and PortNumber
			// 8443, while a bare h gives only ServerName.
			int colon = address.lastIndexOf(':');
			if (colon > 0) {
				props.setProperty("ServerName", address.substring(0, colon));
				props.setProperty("PortNumber", address.substring(colon + 1));
			} else if (!address.isEmpty()) {
				props.setProperty("ServerName", address);
			}
		}
		for (int i = first; i < parts.length; i++) {
			String p = parts[i].trim();
			if (p.isEmpty()) {
				continue;
			}
			int eq = p.indexOf('=');
			// No = or an empty name is rejected with SQLState 08001; a value may itself contain =,
			// since only the first one splits.
			if (eq <= 0) {
				throw new SQLException("Invalid URL property (expected name=value): " + p, "08001");
			}
			props.setProperty(p.substring(0, eq).trim(), p.substring(eq + 1).trim());
		}
		if (info != null) {
			for (String k : info.stringPropertyNames()) {
				// URL properties win. user and password in any case map to User and Password
				// unless the URL set those exact names; other keys are copied only when absent.
				if (k.equalsIgnoreCase("user") && !props.containsKey("User")) {
					props.setProperty("User", info.getProperty(k));
				} else if (k.equalsIgnoreCase("password") && !props.containsKey("Password")) {
					props.setProperty("Password", info.getProperty(k));
				} else {
					props.putIfAbsent(k, info.getProperty(k));
				}
			}
		}
		return props;
	}

	@Override
	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) {
			return null;
		}
		Properties props = parseURL(url, info);
		// Only a trailing Driver is replaced: com.x.SalesDriver gives com.x.SalesImplConnection,
		// which needs a no-argument constructor; any reflection failure becomes SQLException
		// 08001.
		String implName = getClass().getName().replaceFirst("Driver$", "ImplConnection");
		ImplConnection impl;
		try {
			impl = (ImplConnection) Class.forName(implName).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new SQLException("Cannot create " + implName, "08001", e);
		}
		// Passes the registered driver, so an unregistered instance still hands over the factory
		// and templates.
		return impl.open(reg(), props);
	}

	private List<PropertyTemplate.Property> properties() {
		// Session properties come first, then config ones; a name in both templates appears twice.
		List<PropertyTemplate.Property> list = new ArrayList<>(getSessionTemplate().getTemplate().getProperties());
		list.addAll(getConfigTemplate().getTemplate().getProperties());
		return list;
	}

	@Override
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
		// With a null url only template defaults show; otherwise a value from the URL or info wins
		// over the default, and a property with neither gets a null value.
		Properties given = url == null ? new Properties() : parseURL(url, info);
		List<DriverPropertyInfo> result = new ArrayList<>();
		for (PropertyTemplate.Property p : properties()) {
			String v = given.getProperty(p.name);
			DriverPropertyInfo d = new DriverPropertyInfo(p.name,
					v != null ? v : p.defaultValue == null ? null : String.valueOf(p.defaultValue));
			d.choices = p.isBoolean ? new String[] { "true", "false" } : p.choices;
			result.add(d);
		}
		return result.toArray(new DriverPropertyInfo[0]);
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
		throw new SQLFeatureNotSupportedException();
	}

	@Override
	public String getDriverRootName() {
		return reg().name;
	}

	@Override
	public String getDriverFullName() {
		return reg().name + " JDBC driver";
	}

	@Override
	public boolean isPhoenixDriver() {
		return true;
	}

	@Override
	public void enableOAuthForUI(int result) {
	}

	private JSONArray optionsJson() {
		JSONArray options = new JSONArray();
		for (PropertyTemplate.Property p : properties()) {
			JSONObject o = new JSONObject().put("name", p.name).put("alias", p.alias).put("group", p.group);
			if (p.defaultValue != null) {
				o.put("default", String.valueOf(p.defaultValue));
			}
			if (p.choices != null) {
				o.put("choices", new JSONArray(p.choices));
			}
			// The type follows boolean first, then choices, then a Number default: a default of 30
			// as an Integer gives number, and no default gives string.
			options.put(o.put("type", p.isBoolean ? "boolean" : p.choices != null ? "choice"
					: p.defaultValue instanceof Number ? "number" : "string"));
		}
		return options;
	}

	@Override
	public void commandOptions(Caller caller, PrintStream ps) {
		for (PropertyTemplate.Property p : properties()) {
			ps.println(p.name + " (" + p.alias + ")" + (p.defaultValue == null ? "" : " = " + p.defaultValue));
		}
	}

	/** The column types the service's metadata may name, with their SQL types. */
	@Override
	public Object commandTypeMetadata() {
		JSONArray types = new JSONArray();
		for (String t : new String[] { "string", "longstring", "integer", "long", "decimal", "double", "boolean", "date",
				"datetime" }) {
			// Each of the nine names is resolved by the registered factory's type factory, in this
			// fixed order.
			com.welrovo.jdbc.oraclesalescloud.phoenix.api.type.DataType d = getFactory().getTypeFactory().getDataType(t);
			types.put(new JSONObject().put("name", t).put("sqlType", d.getSqlType()).put("sqlName", d.getSqlName()));
		}
		return types;
	}

	private static ResponseAPI response(int status, String mime, String body) {
		// Encoded once as UTF-8; every getHeaders call returns a new empty map.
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

	private static String path(String driverPath) {
		String p = driverPath == null ? "" : driverPath;
		// All leading slashes go and null becomes empty, so options, /options and //options reach
		// the same case.
		while (p.startsWith("/")) {
			p = p.substring(1);
		}
		return p;
	}

	@Override
	public ResponseAPI executeGetForUI(String driverPath) {
		switch (path(driverPath)) {
		case "options":
			return response(200, "application/json", optionsJson().toString());
		case "types":
			return response(200, "application/json", commandTypeMetadata().toString());
		default:
			return response(404, "text/plain", "Not found: " + driverPath);
		}
	}

	@Override
	public ResponseAPI executePostForUI(String driverPath, byte[] content) {
		if (!path(driverPath).equals("connect")) {
			return response(404, "text/plain", "Not found: " + driverPath);
		}
		JSONObject request;
		try {
			request = new JSONObject(new String(content, StandardCharsets.UTF_8));
		} catch (org.json.JSONException e) {
			return response(400, "text/plain", "Invalid JSON: " + e.getMessage());
		}
		Properties info = new Properties();
		JSONObject props = request.optJSONObject("properties");
		if (props != null) {
			// Each value is turned into text with String.valueOf, so {"Timeout":30} sets Timeout
			// to the string 30.
			for (String k : props.keySet()) {
				info.setProperty(k, String.valueOf(props.get(k)));
			}
		}
		// Without a url the bare prefix is used, which yields no URL properties, so only the JSON
		// properties configure the connection.
		String url = request.optString("url", prefix());
		try (Connection c = connect(url, info); Statement st = c.createStatement();
				ResultSet rs = st.executeQuery(getUITestConnectQuery())) {
			JSONArray rows = new JSONArray();
			int n = rs.getMetaData().getColumnCount();
			while (rs.next()) {
				JSONArray row = new JSONArray();
				// Columns are 1-based and each is read as text, giving for example
				// {"rows":[["a","b"]]} for one row of two columns.
				for (int i = 1; i <= n; i++) {
					row.put(rs.getString(i));
				}
				rows.put(row);
			}
			return response(200, "application/json", new JSONObject().put("rows", rows).toString());
		} catch (SQLException | RuntimeException e) {
			return response(400, "application/json", new JSONObject().put("error", String.valueOf(e.getMessage())).toString());
		}
	}
}
