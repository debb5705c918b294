/*
 * Acts as both the JDBC Driver and the UI host's DriverAPI. register fills in the name, factory
 * and templates before handing the driver to DriverManager, since the URL prefix and the property
 * listings read them. connect keeps only URLs with the prefix, merges their properties over the
 * caller's and builds the connection class by reflection. The session template's property list
 * feeds getPropertyInfo, describeProperties, commandOptions and the UI calls.
 */
package com.welrovo.jdbc.eloqua.phoenix.api;

import com.ellefen.portal.api.Caller;
import com.ellefen.portal.api.DriverAPI;
import com.ellefen.portal.api.ResponseAPI;
import com.welrovo.jdbc.eloqua.phoenix.api.props.ConfigTemplate;
import com.welrovo.jdbc.eloqua.phoenix.api.props.SessionTemplate;
import com.welrovo.jdbc.eloqua.phoenix.api.type.DataType;
import com.welrovo.jdbc.eloqua.portal.impl.props.PropertyDescriptor;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Collections;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * The JDBC driver of a phoenix part. URLs have the form
 * jdbc:welrovo:NAME:[//HOST[:PORT]][;PROPERTY=VALUE]...; HOST[:PORT] is the ServerName property.
 * A connection is the part's NAMEImplConnection (in the package of the driver class).
 */
public abstract class PhoenixDriver implements Driver, DriverAPI {
	private String name;
	private AdapterFactory factory;
	private SessionTemplate sessionTemplate;
	private ConfigTemplate configTemplate;

	/** Wires the driver with its factory and templates and registers it with DriverManager. */
	protected static void register(String name, PhoenixDriver driver, AdapterFactory factory, SessionTemplate sessionTemplate,
			ConfigTemplate configTemplate, Object unusedA, Object unusedB) {
		driver.name = name;
		driver.factory = factory;
		driver.sessionTemplate = sessionTemplate;
		driver.configTemplate = configTemplate;
		try {
			DriverManager.registerDriver(driver);
		} catch (SQLException e) {
			// A registration failure is rethrown unchecked, so register declares no checked
			// exception.
			throw new IllegalStateException(e);
		}
	}

	public String getName() {
		return name;
	}

	public AdapterFactory getFactory() {
		return factory;
	}

	public SessionTemplate getSessionTemplate() {
		return sessionTemplate;
	}

	public ConfigTemplate getConfigTemplate() {
		return configTemplate;
	}

	public String getUrlPrefix() {
		// Driver name "Abc" gives prefix "jdbc:welrovo:abc:".
		return "jdbc:welrovo:" + name.toLowerCase() + ':';
	}

	public String[] getSecretPropertyNames() {
		return new String[0];
	}

	public String[] getConnectionPropertyNames() {
		return new String[0];
	}

	@Override
	public boolean acceptsURL(String url) {
		// The prefix is compared case-insensitively, so "JDBC:WELROVO:ABC:..." is accepted; a null
		// URL is not.
		return url != null && url.regionMatches(true, 0, getUrlPrefix(), 0, getUrlPrefix().length());
	}

	/** The properties of a URL, over those given in info. */
	public Properties parseURL(String url, Properties info) {
		// info is copied first and URL values are set after it, so a property given in both takes
		// the URL's value; info itself is left unchanged.
		Properties p = new Properties();
		if (info != null) {
			for (String k : info.stringPropertyNames()) {
				p.setProperty(k, info.getProperty(k));
			}
		}
		String rest = url.substring(getUrlPrefix().length());
		String[] parts = rest.split(";");
		if (parts[0].startsWith("//") && parts[0].length() > 2) {
			p.setProperty("ServerName", parts[0].substring(2).replaceAll("/+$", ""));
		}
		for (int i = 1; i < parts.length; i++) {
			// An entry with no '=', or one starting with '=', is skipped; names are trimmed and
			// values are kept as given.
			int eq = parts[i].indexOf('=');
			if (eq > 0) {
				p.setProperty(parts[i].substring(0, eq).trim(), parts[i].substring(eq + 1));
			}
		}
		return p;
	}

	@Override
	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) {
			return null;
		}
		return createConnection().open(this, url, parseURL(url, info));
	}

	private BaseConnection createConnection() throws SQLException {
		// Driver class com.x.AbcDriver gives com.x.AbcImplConnection; only a trailing "Driver" is
		// removed.
		String cls = getClass().getPackage().getName() + '.' + getClass().getSimpleName().replaceAll("Driver$", "") + "ImplConnection";
		try {
			// The class is loaded with the driver's own class loader and needs a no-argument
			// constructor; any reflective failure becomes an SQLException with state 08001.
			return (BaseConnection) Class.forName(cls, true, getClass().getClassLoader()).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new SQLException("[" + name + "]Cannot create the connection class " + cls, "08001", e);
		}
	}

	@Override
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		// There is one entry per template property, in template order; with an unaccepted URL the
		// caller's info is used as is, and it may be null.
		java.util.List<PropertyDescriptor> all = sessionTemplate.getTemplate().getProperties();
		DriverPropertyInfo[] out = new DriverPropertyInfo[all.size()];
		Properties given = acceptsURL(url) ? parseURL(url, info) : info;
		for (int i = 0; i < out.length; i++) {
			PropertyDescriptor pd = all.get(i);
			String v = given == null ? null : given.getProperty(pd.getName());
			// The value is the given one, else the default's text, else null.
			out[i] = new DriverPropertyInfo(pd.getName(), v != null ? v : pd.getDefaultValue() == null ? null : pd.getDefaultValue().toString());
			// Null entries are dropped from the choices; a property with no choices keeps null.
			out[i].choices = pd.getChoices() == null ? null : java.util.Arrays.stream(pd.getChoices()).filter(c -> c != null).toArray(String[]::new);
		}
		return out;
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
		return Logger.getLogger("com.welrovo.jdbc." + name.toLowerCase());
	}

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

	/** The connection properties: name, aliases, default and choices. */
	public JSONArray describeProperties() {
		JSONArray a = new JSONArray();
		for (PropertyDescriptor pd : sessionTemplate.getTemplate().getProperties()) {
			// Each property becomes an object such as
			// {"name":"P","aliases":["Q"],"default":"5","choices":["a","b"]}; default and choices
			// are left out when absent, and null choices are skipped.
			JSONObject o = new JSONObject().put("name", pd.getName()).put("aliases", new JSONArray(pd.getAliases()));
			if (pd.getDefaultValue() != null) {
				o.put("default", pd.getDefaultValue().toString());
			}
			if (pd.getChoices() != null) {
				JSONArray c = new JSONArray();
				for (String s : pd.getChoices()) {
					if (s != null) {
						c.put(s);
					}
				}
				o.put("choices", c);
			}
			a.put(o);
		}
		return a;
	}

	@Override
	public void commandOptions(Caller caller, PrintStream out) {
		for (PropertyDescriptor pd : sessionTemplate.getTemplate().getProperties()) {
			// Prints one line per property, such as "P (Q, R) = 5"; the alias list and the default
			// are left out when there are none.
			out.println(pd.getName() + (pd.getAliases().length > 0 ? " (" + String.join(", ", pd.getAliases()) + ")" : "")
					+ (pd.getDefaultValue() != null ? " = " + pd.getDefaultValue() : ""));
		}
	}

	@Override
	public Object commandTypeMetadata() {
		JSONArray a = new JSONArray();
		// Adds one JSON object per type of the factory's TypeFactory, holding its name, SQL type,
		// type name and precision.
		for (DataType t : factory.getTypeFactory().getTypes()) {
			a.put(new JSONObject().put("name", t.getName()).put("sqlType", t.getSqlType()).put("typeName", t.getTypeName()).put("precision", t.getPrecision()));
		}
		return a;
	}

	private static ResponseAPI response(int status, String mime, String body) {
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
				return Collections.emptyMap();
			}

			@Override
			public byte[] getEntity() {
				return entity;
			}
		};
	}

	/** GET /driver (the driver's names) and GET /properties (its connection properties). */
	@Override
	public ResponseAPI executeGetForUI(String path) {
		// Leading slashes are stripped, so "driver", "/driver" and "//driver" all match the same
		// case, and a null or bare "/" path also describes the driver.
		String p = path == null ? "" : path.replaceAll("^/+", "");
		switch (p) {
		case "":
		case "driver":
			return response(200, "application/json", new JSONObject().put("name", name).put("class", getDriverFullName())
					.put("urlPrefix", getUrlPrefix()).toString());
		case "properties":
			return response(200, "application/json", describeProperties().toString());
		default:
			return response(404, "text/plain", "Not found: " + path);
		}
	}

	/**
	 * POST /test with a JSON object {"url": ..., "properties": {...}}: connects and runs the
	 * driver's test query; answers the tables it lists or the error.
	 */
	@Override
	public ResponseAPI executePostForUI(String path, byte[] body) {
		// Only the path "test", after the same slash stripping, is served; any other path gets
		// 404.
		if (!"test".equals(path == null ? "" : path.replaceAll("^/+", ""))) {
			return response(404, "text/plain", "Not found: " + path);
		}
		JSONObject req;
		try {
			req = new JSONObject(new String(body, StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			// A body that is not a JSON object is the only case answered with 400.
			return response(400, "application/json", new JSONObject().put("status", "error").put("message", String.valueOf(e.getMessage())).toString());
		}
		Properties props = new Properties();
		JSONObject given = req.optJSONObject("properties");
		if (given != null) {
			for (String k : given.keySet()) {
				// Each JSON value is turned into text, so the number 30 becomes the property value
				// "30".
				props.setProperty(k, given.get(k).toString());
			}
		}
		// The url defaults to the bare prefix; the connection, statement and result set are closed
		// in reverse order when the block ends.
		try (Connection c = connect(req.optString("url", getUrlPrefix()), props); Statement s = c.createStatement();
				ResultSet rs = s.executeQuery(getUITestConnectQuery())) {
			JSONArray tables = new JSONArray();
			while (rs.next()) {
				// Each row is reported as its first two columns joined by a dot.
				tables.put(rs.getString(1) + '.' + rs.getString(2));
			}
			return response(200, "application/json", new JSONObject().put("status", "ok").put("tables", tables).toString());
		} catch (SQLException | RuntimeException e) {
			// Connection and query failures still answer with status 200; the outcome is in the
			// body's "status" field.
			return response(200, "application/json", new JSONObject().put("status", "error").put("message", String.valueOf(e.getMessage())).toString());
		}
	}
}
