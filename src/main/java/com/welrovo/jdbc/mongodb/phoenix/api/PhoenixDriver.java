/*
 * Abstract JDBC driver base that adds command entry points (model emit, options JSON,
 * record-to-zip conversion, server start, type metadata), the portal UI handlers, and
 * connection-time helpers. The ODBC flag set through setODBC decides which caller kind the lazily
 * built portal handler uses, and only the value at its first use counts. buildTypeMetadata joins a
 * type factory and native metadata by a shared type index into one JSON object. resolveSchema and
 * sanitizeUser derive a schema name from connection options, which processSpyAttributes then uses
 * to look up a log configuration.
 */
package com.welrovo.jdbc.mongodb.phoenix.api;

import com.welrovo.jdbc.mongodb.base.BaseConnectionProperties;
import com.welrovo.jdbc.mongodb.base.BaseDriver;
import com.welrovo.jdbc.mongodb.base.BaseDriverFactory;
import org.json.JSONArray;
import org.json.JSONObject;
import com.welrovo.jdbc.mongodb.phoenix.api.core.StringUtils;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.NativeMetaDataBase;
import com.welrovo.jdbc.mongodb.phoenix.api.type.BaseType;
import com.welrovo.jdbc.mongodb.phoenix.sql.server.Server;
import com.welrovo.jdbc.mongodb.portal.impl.props.PropertyTypeException;
import com.welrovo.jdbc.mongodb.util.TempFile;
import com.ellefen.portal.api.Caller;
import com.ellefen.portal.api.IssueAPI;
import com.ellefen.portal.api.OAuthHandlerAPI;
import com.ellefen.portal.api.PropertiesAPI;
import com.ellefen.portal.api.ResponseAPI;
import com.ellefen.portal.api.SchemaHandlerAPI;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URISyntaxException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.logging.Logger;

public abstract class PhoenixDriver extends BaseDriver {
	/**
	 * commandDitaModel sets these JVM-wide system properties for the length of one connection and
	 * restores the old values afterwards.
	 */
	public static final String DITA_PROPERTY = "dd.dita";
	public static final String LONG_PROPERTY = "dd.long";
	public static final String EMIT_PROPERTY = "dd.emit";

	// If this is false, the driver is currently being used in the JDBC case
	public boolean odbc = false;
	/**
	 * Built on first use in getPortalConfig under this instance's lock and never replaced
	 * afterwards.
	 */
	private com.welrovo.jdbc.mongodb.portal.impl.config.PortalUiHandler portalConfig = null;

	/**
	 * Only prints the driver version; it performs no registration.
	 */
	protected static void bindDriver(PhoenixDriver d) {
		BaseDriver.printVersion(d);

	}

	@Override
	public boolean isPhoenixDriver() {
		return true;
	}

	@Override
	public void commandDitaModel(String dita, String lng, String url,
			String result) {
		String oldDita = System.getProperty(DITA_PROPERTY);
		String oldLng = System.getProperty(LONG_PROPERTY);
		String oldEmit = System.getProperty(EMIT_PROPERTY);
		System.setProperty(DITA_PROPERTY, dita);
		System.setProperty(LONG_PROPERTY, lng);
		// The emit property is reset to empty before connecting, so the text read back holds only
		// what was written during this connection.
		System.setProperty(EMIT_PROPERTY, "");
		JSONObject ret = new JSONObject();
		JSONArray a = new JSONArray();
		ret.put("list", a);
		try {
			try (Connection con = DriverManager.getConnection(url)) {
				// Read while the connection is still open; an empty emit value splits into a
				// single empty string, so "list" becomes [""].
				String emit = System.getProperty(EMIT_PROPERTY);
				for (String s : emit.split("\n"))
					a.put(s);
			}
		} catch (Throwable ex) {
			// Any Throwable, including errors, is turned into error fields on the same JSON object
			// instead of spreading to the caller.
			com.welrovo.jdbc.mongodb.portal.impl.command.CommandHandler
					.putErrorInfo(ex, ret);
		} finally {
			// Restore system properties.
			if (oldDita == null)
				System.getProperties().remove(DITA_PROPERTY);
			else
				System.setProperty(DITA_PROPERTY, oldDita);
			if (oldLng == null)
				System.getProperties().remove(LONG_PROPERTY);
			else
				System.setProperty(LONG_PROPERTY, oldLng);
			if (oldEmit == null)
				System.getProperties().remove(EMIT_PROPERTY);
			else
				System.setProperty(EMIT_PROPERTY, oldEmit);
		}
		// Sent after the properties are restored and also when the connection failed; the target
		// stream is always System.out.
		com.welrovo.jdbc.mongodb.portal.impl.command.CommandHandler
				.sendJson(ret, result, System.out);
	}

	@Override
	public void commandOptions(Caller caller, PrintStream out) {
		// The folder is the driver's toString() with "Driver" stripped and lowercased, and the
		// file depends on the caller: ODBC callers get odbcOptions.json and all others get
		// jdbcOptions.json.
		String resourcePath = String.format("/com/welrovo/jdbc/%s/%s",
				BaseDriverFactory.stripSuffix(toString(), "Driver").toLowerCase(),
				caller == Caller.ODBC ? "odbcOptions.json" : "jdbcOptions.json");
		try {
			try (InputStream jsonStream = AbstractPhoenixSession
					.getResourceStream(null, null, resourcePath)) {
				out.write(StringUtils.readAll(jsonStream, null));
			}
		} catch (IOException e) {
			// A read failure writes the stack trace to the same stream, so the caller receives
			// that text in place of JSON.
			e.printStackTrace(out);
		}
	}

	@Override
	public void commandRecToZip(String csPath, String zipPath,
			String ditaModelPath, PrintStream out) {
		try {
			// The third argument is the record's password (or null); the zip name may be omitted.
			DebugRecords.ConversionResult res = DebugRecords.convertToZip(csPath, ditaModelPath, zipPath);
			out.println(res.filePath + " file created");
			// Picks singular or plural wording: a count of 1 prints "- 1 Connection" and 3 prints
			// "- 3 Connections".
			out.println(res.sessionCount == 1 ? "- 1 Connection"
					: String.format("- %s Connections", res.sessionCount));
			out.println(res.snapshotCount == 1 ? "- 1 Snapshot"
					: String.format("- %s Snapshots", res.snapshotCount));
		} catch (IOException e) {
			// Conversion failures go to System.err, not to the given stream.
			e.printStackTrace(System.err);
		}
	}

	@Override
	public void commandServer(String[] args) {
		Server.main(args);
	}

	/**
	 * Builds one JSON entry per type index of the driver's type factory, keyed by the type's
	 * external native name; because JSONObject.put replaces values, a repeated name keeps only its
	 * last type. Native metadata is read by the same index, so both must list types in the same
	 * order.
	 */
	public JSONObject buildTypeMetadata() {
		JSONObject typeData = new JSONObject();
		AbstractPhoenixDriver driver = com.welrovo.jdbc.mongodb.phoenix.api.metadata.MetaDatabase
				.getApiDriver(this);
		com.welrovo.jdbc.mongodb.phoenix.api.type.TypeFactory tf = driver
				.getTypeFactory();
		// A throwaway metadata database with an empty name under the temp directory, used only to
		// create the native metadata below.
		com.welrovo.jdbc.mongodb.phoenix.api.metadata.MetaDatabase mdb = new com.welrovo.jdbc.mongodb.phoenix.api.metadata.MetaDatabase(
				driver.getDriver(), "", TempFile.getTempDir());
		com.welrovo.jdbc.mongodb.portal.impl.props.PropertiesLoader loader = new com.welrovo.jdbc.mongodb.portal.impl.props.PropertiesLoader();
		com.welrovo.jdbc.mongodb.phoenix.api.type.BaseType stringType = tf
				.getDefaultString(null);

		ResourceBundle cl = ResourceBundle
				.getBundle("com.welrovo.jdbc.mongodb.phoenix.jdbc.CloudLocal");
		if (cl != null) {
			loader.addBundle(cl);
		}
		NativeMetaDataBase nmd = null;
		try {
			nmd = driver.createNativeMetaData(mdb, loader.load(driver, "", null));
		} catch (PropertyTypeException ex) {
			// Property loading errors are rethrown as the API's own exception type.
			throw ErrorFactory2.propertyTypeException(ex);
		}
		for (int i = 0; i < tf.getCount(); ++i) {
			BaseType icpType = tf.getType(i);
			JSONObject typeObj = new JSONObject();
			typeData.put(icpType.getExternalNativeName(), typeObj);
			typeObj.put("DATA_TYPE", icpType.getJDBCType());
			typeObj.put("PRECISION", icpType.getJDBCPrecision());
			putOptional(typeObj, "LITERAL_PREFIX", nmd.getLiteralPrefix(i));
			putOptional(typeObj, "LITERAL_SUFFIX", nmd.getLiteralSuffix(i));
			putOptional(typeObj, "CREATE_PARAMS", nmd.getTypeCreateParams(i));
			putOptional(typeObj, "NULLABLE", nmd.getTypeNullable(i));
			putOptional(typeObj, "CASE_SENSITIVE",
					nmd.getTypeCaseSensitive(i));
			putOptional(typeObj, "SEARCHABLE", nmd.getTypesSearchable(i));
			putOptional(typeObj, "UNSIGNED_ATTRIBUTE",
					nmd.getTypesUnsignedAttribute(i));
			putOptional(typeObj, "FIXED_PREC_SCALE",
					nmd.getTypeFixedPrecScale(i));
			putOptional(typeObj, "AUTO_INCREMENT",
					nmd.getTypeAutoIncrement(i));
			putOptional(typeObj, "LOCAL_TYPE_NAME", nmd.getTypeLocalName(i));
			putOptional(typeObj, "MINIMUM_SCALE", nmd.getTypeMinScale(i));
			putOptional(typeObj, "MAXIMUM_SCALE", nmd.getTypeMaxScale(i));
			putOptional(typeObj, "NUM_PREC_RADIX", nmd.getTypeNumPrecRadix(i));
			// SQL_DATA_TYPE and ORDINAL are always written, whereas the putOptional keys are left
			// out when their value is null or of another type.
			typeObj.put("SQL_DATA_TYPE", nmd.getTypeSqlType(i));
			typeObj.put("ORDINAL", i);

			// Compared by identity, so only the factory's own default string instance is flagged.
			if (stringType == icpType)
				putOptional(typeObj, "IS_DEFAULT_TYPE", true);
		}
		return typeData;
	}

	/**
	 * Writes only String, Integer or Boolean values; null or any other type, such as Long or
	 * Short, leaves the key out.
	 */
	private static void putOptional(JSONObject jo, String key, Object value) {
		if (value instanceof String)
			jo.put(key, (String) value);
		else if (value instanceof Integer)
			jo.put(key, ((Integer) value).intValue());
		else if (value instanceof Boolean)
			jo.put(key, ((Boolean) value).booleanValue());
	}

	@Override
	public OAuthHandlerAPI newOAuthHandler(String target, int trxId) {
		return new com.welrovo.jdbc.mongodb.phoenix.portal.PortalOAuthHandler(target, trxId);
	}

	@Override
	public SchemaHandlerAPI newSchemaHandler() {
		return new com.welrovo.jdbc.mongodb.phoenix.portal.MetadataSchemaHandler(this);
	}

	@Override
	public PropertiesAPI getDriverProperties(String addr,
			Map<String, IssueAPI> issues) throws IOException {
		String dType = BaseDriverFactory.stripSuffix(toString(), "Driver");
		try {
			return com.welrovo.jdbc.mongodb.phoenix.portal.PortalConfigLoader.loadConfig(dType, addr,
					issues, null);
		} catch (URISyntaxException ex) {
			// Wrapped so that callers only deal with the declared IOException.
			throw new IOException(ex);
		}
	}

	@Override
	public ResponseAPI executeGetForUI(String path) {
		// GET requests pass a null body; GET and POST share one lazily created handler.
		return getPortalConfig().handleRequest(path, null);
	}

	@Override
	public ResponseAPI executePostForUI(String path, byte[] body) {
		return getPortalConfig().handleRequest(path, body);
	}

	@Override
	public void enableOAuthForUI(int ordinal) {
		getPortalConfig().enableOAuth(ordinal);
	}

	private com.welrovo.jdbc.mongodb.portal.impl.config.PortalUiHandler getPortalConfig() {
		// The lock makes sure only one handler is created when threads race on the first call;
		// isODBC is read once here, so later setODBC calls leave the handler's caller kind as it
		// is.
		synchronized (this) {
			if (portalConfig == null) {
				if (isODBC())
					portalConfig = new com.welrovo.jdbc.mongodb.portal.impl.config.PortalUiHandler(this, Caller.ODBC);
				else
					// Set to JDBC as default so we always have something here
					portalConfig = new com.welrovo.jdbc.mongodb.portal.impl.config.PortalUiHandler(this, Caller.JDBC);
			}
		}
		return portalConfig;
	}

	// Sleeps for the given milliseconds even when interrupted; the interrupt
	// flag is set again after each interruption.
	public static void sleepUninterruptibly(long sleepFor) {
		// The end time is fixed up front, and each interruption recomputes the remaining time from
		// it, so the total wait ends at start plus sleepFor; zero or negative input returns at
		// once.
		long end = System.currentTimeMillis() + sleepFor;
		while (sleepFor > 0L) {
			try {
				Thread.sleep(sleepFor);
				sleepFor = 0L;
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				sleepFor = end - System.currentTimeMillis();
			}
		}
	}

	protected static final void registerDriverAndInit(String phxDriverClsName,
			PhoenixDriver drv, AbstractPhoenixDriver apiDrv,
			com.welrovo.jdbc.mongodb.phoenix.api.props.PropertySet globalOptions,
			com.welrovo.jdbc.mongodb.phoenix.api.props.PropertyTemplateProvider ptp,
			Class<? extends com.welrovo.jdbc.mongodb.phoenix.api.zephyr.ZephyrDelegate> zd,
			Class<? extends com.welrovo.jdbc.mongodb.phoenix.api.zephyr.QueryExpressionVisitor> zpd) {
		try {
			// The metadata registration below still runs when DriverManager registration fails.
			DriverManager.registerDriver(drv);
		} catch (Exception e) {
			// Registration failures are ignored.
		}
		com.welrovo.jdbc.mongodb.phoenix.api.metadata.MetaDatabase.register(phxDriverClsName, apiDrv,
				globalOptions, ptp, zd, zpd);
	}

	public static final String escapeIdentifier(String name) {
		return com.welrovo.jdbc.mongodb.phoenix.api.metadata.MetaDatabase.escapeIdentifier(name);
	}

	protected String resolveSchema(BaseConnectionProperties props)
			throws SQLException {
		// Order of choice: a non-empty SCHEMAMAP, then a non-empty DATABASENAME, then the user
		// name made into an identifier, and finally "none".
		String schemaMap = props.getOption("SCHEMAMAP");
		if (schemaMap != null && schemaMap.length() > 0)
			return schemaMap;
		String db = props.getOption("DATABASENAME");
		if (db != null && db.length() > 0)
			return db;
		// The USER property wins over the char-array user; an empty USER is not null, so it is
		// used and turns into "user".
		String user = props.getProperty("USER");
		if (user == null) {
			char[] user2 = props.getUser2();
			if (user2 != null)
				user = new String(user2);
		}
		if (user != null)// Must convert user name to an identifier
			return sanitizeUser(user);
		else
			return "none";
	}

	protected static final String sanitizeUser(String name) {
		StringBuilder sb = new StringBuilder();
		int indAt = name.indexOf('@');
		if (indAt == -1)
			indAt = name.length(); // Address doesn't follow email format
		for (int i = 0; i < indAt; ++i) {
			char c = name.charAt(i);
			if (sb.length() == 0) {
				if (Character.isJavaIdentifierStart(c))
					sb.append(c);
			} else {
				if (Character.isJavaIdentifierPart(c))
					sb.append(c);
			}
		}
		// For example, "123" has no start char, so it becomes "user123"; an empty name becomes
		// "user".
		if (sb.length() == 0) {
			// This is unlikely, but at least try to make a valid identifier
			sb.append("user");
			for (int i = 0; i < indAt; ++i) {
				char c = name.charAt(i);
				if (Character.isJavaIdentifierPart(c))
					sb.append(c);
			}
		}
		return sb.toString();
	}

	@Override
	protected String processSpyAttributes(String parameters,
			BaseConnectionProperties props) throws SQLException {
		// The resolved schema name feeds the log configuration lookup; when the lookup gives null,
		// the incoming parameters are returned unchanged.
		String logConfig = com.welrovo.jdbc.mongodb.phoenix.jdbc.DriverConnection.resolveLogConfig(
				props.getOption("LogConfigFile"), resolveSchema(props));
		if (logConfig == null)
			return parameters;
		return logConfig;
	}

	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		// Always throws, because this driver exposes no parent logger.
		throw new SQLFeatureNotSupportedException();
	}

	@Override
	public void setODBC(boolean isodbc) {
		// Affects the portal handler only if set before its first creation in getPortalConfig.
		odbc = isodbc;
	}

	@Override
	public boolean isODBC() {
		return odbc;
	}

	@Override
	public Object commandTypeMetadata() {
		return buildTypeMetadata();
	}

}
