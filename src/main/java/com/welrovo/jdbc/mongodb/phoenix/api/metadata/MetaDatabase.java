/*
 * Keeps one configured map database (its .config file, .native metadata file and built meta map)
 * together with a static, case-insensitive registry of drivers that constructors and opens look up
 * by name. On its first call, open resolves the create-map mode, may back up and delete the map
 * files, writes or loads the .config, checks option mismatches, creates a session and builds the
 * meta map through buildMetaMap before rewriting the config. Later opens reuse that map once their
 * create mode, options and user agree with the first open. The refresh methods reload the config,
 * rebuild the map and rewrite the config, and in additive refreshes diffSchemas and mergeFields
 * carry the previous native metadata into the new one. The PhoenixContext stored by open is read
 * by backup, deletion, default-schema and refresh code, so open must have run before those are
 * used.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.metadata;

import com.welrovo.jdbc.mongodb.base.BaseDriver;
import com.welrovo.jdbc.mongodb.phoenix.api.AbstractPhoenixDriver;
import com.welrovo.jdbc.mongodb.phoenix.api.AbstractPhoenixSession;
import com.welrovo.jdbc.mongodb.phoenix.api.ConversionException;
import com.welrovo.jdbc.mongodb.phoenix.api.ErrorFactory;
import com.welrovo.jdbc.mongodb.phoenix.api.ErrorFactory2;
import com.welrovo.jdbc.mongodb.phoenix.api.RequestPool;
import com.welrovo.jdbc.mongodb.phoenix.api.core.AsyncLogger;
import com.welrovo.jdbc.mongodb.phoenix.api.core.ColumnInfo;
import com.welrovo.jdbc.mongodb.phoenix.api.core.ConnectionProperties;
import com.welrovo.jdbc.mongodb.phoenix.api.core.StringUtils;
import com.welrovo.jdbc.mongodb.phoenix.api.io.ExecutionContext;
import com.welrovo.jdbc.mongodb.phoenix.api.props.ConnectionPropertyKeys;
import com.welrovo.jdbc.mongodb.phoenix.api.props.PropertySet;
import com.welrovo.jdbc.mongodb.phoenix.api.props.PropertyTemplateProvider;
import com.welrovo.jdbc.mongodb.phoenix.api.schematool.Schema;
import com.welrovo.jdbc.mongodb.phoenix.api.type.DataType;
import com.welrovo.jdbc.mongodb.phoenix.api.type.NumberUtils;
import com.welrovo.jdbc.mongodb.phoenix.api.zephyr.QueryExpressionVisitor;
import com.welrovo.jdbc.mongodb.phoenix.api.zephyr.ZephyrDelegate;
import com.welrovo.jdbc.mongodb.phoenix.sql.NameUtil;
import com.welrovo.jdbc.mongodb.phoenix.sql.PhoenixContext;
import com.welrovo.jdbc.mongodb.phoenix.sql.SqlException;
import com.welrovo.jdbc.mongodb.phoenix.sql.lib.FileStore;
import org.hsqldb.persist.HsqlProperties;
import com.welrovo.jdbc.mongodb.portal.impl.props.ConfigOptions;
import com.welrovo.jdbc.mongodb.portal.impl.props.ConnectionPropertyReader;
import com.welrovo.jdbc.mongodb.util.FileLocator;
import com.welrovo.jdbc.mongodb.util.PropertiesLoader;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.stream.XMLStreamException;

/**
 * A configured database (typically configured by a configuration file): its config file,
 * native metadata and meta map, shared by the sessions opened on it.
 */

public class MetaDatabase extends MetaElement implements ConfigIo {

	static String footprint = "$Revision$";

	/**
	 * Suffixes appended to baseName to name the map files that deleteStaleFiles removes; the
	 * adapter's .native file is added separately because its name also contains the adapter name.
	 */
	private static final String[] FILE_SUFFIXES = {
		".config", ".log", ".script", ".cache", ".properties", ".backup", ".app.log", ".rest"
	};

	/**
	 * Set only at the very end of a successful open, so a failed first open leaves it false and
	 * the next open runs the full configuration again.
	 */
	private boolean initialized;

	final String baseName;
	private final String databaseName;

	/**
	 * Always baseName + ".config"; open deletes this file on failure when the open itself created
	 * or discarded it.
	 */
	final String configFileName;
	/**
	 * Built by buildMetaMap; null until the first open has loaded a map, which is why getSchema
	 * and hasMetaMap test it.
	 */
	MetaMap metaMap;
	/**
	 * Read for config options, session options, adapter name and schema views; the config loader
	 * must leave it set before open continues past the load.
	 */
	MetaMapInfo adapter;
	public MapDatabaseIo mapDatabaseIo;
	/**
	 * Per-user metadata indexed by getSchemaAt and counted by getSchemaCount.
	 */
	UserMetadata[] schemas;

	final HashMap<String, TextValue> objectsByName = new HashMap<String, TextValue>();
	/**
	 * Keyed by user name: getUser and getDefaultSchema both look up principals here.
	 */
	final HashMap<String, UserMetadata> schemasByName = new HashMap<String, UserMetadata>();

	// Update Count
	private int updateCount;

	// createMap setting of the first open
	private int createMapMode;

	// user of the first open
	private UserMetadata user;

	/**
	 * One logger per database name; every CONFIG and FINE message of the open and refresh paths
	 * goes through it.
	 */
	final AsyncLogger logBuilder;

	public final ErrorFactory2 driverContext;

	private PhoenixContext session;

	/**
	 * Insertion-ordered, so settings come back in the order they were added; null for instances
	 * made by the driver-only constructor.
	 */
	private final Map<String, ColumnInfo> settings;

	/**
	 * Resolved from the driver registry in the main constructor; open and the refresh paths use it
	 * for option parsing and for the effective user.
	 */
	AbstractPhoenixDriver factory;

	private String nativeMetadataTimestamp;
	public String getNativeMetadataTimestamp() {
		return nativeMetadataTimestamp;
	}
	public void setNativeMetadataTimestamp(String nativeMetadataTimestamp) {
		this.nativeMetadataTimestamp = nativeMetadataTimestamp;
	}

	/**
	 * Delegates to the driver factory, so it needs an instance built by the main constructor.
	 */
	public boolean isPurePassthrough() {
		return factory.isPurePassthrough();
	}

	/**
	 * Starts empty rather than null; hasRefreshMapNew scans it for the "REFRESH_MAP_NEW" marker.
	 */
	private Object [] extraArgs = new Object[0];
	private final RequestPool requestPool;
	/**
	 * Fixed on the first open: true when the driver lets users share a config or a request pool
	 * exists, and then later opens may use a different user.
	 */
	private boolean sharesConfig;

	/**
	 * The constructor for MetaDatabase. It accepts the path to the configuration file, as well
	 * as initializing most of its final instance variables.
	 *
	 * @param driverName the name of the driver being used.
	 * @param baseName the path/name to the configuration file.
	 */

	public MetaDatabase(String driverName, String databaseName, String baseName) {
		// The driver must already be registered: factory below is looked up by name, and a missing
		// entry leaves it null, so the request-pool call fails.
		this.logBuilder = new AsyncLogger(Logger.getLogger("datadirect.cloud.sql." + databaseName));
		this.driverContext = new ErrorFactory2(driverName, this.logBuilder);
		this.databaseName = databaseName;
		this.baseName = baseName;
		this.configFileName = baseName + ".config";
		this.mapDatabaseIo = null;
		this.factory = getFactoryFor(driverName);
		this.requestPool = this.factory.createRequestPool();
		// Insertion-ordered map so settings keep the order in which they are put.
		this.settings = new LinkedHashMap<String, ColumnInfo>();
	}

	/**
	 * Creates an instance without a configuration, logging under "datadirect.cloud.sql.test".
	 */

	public MetaDatabase(String driverName) {
		// Leaves request pool, names, file name, settings and factory null, so open and the
		// refresh paths cannot be used on such an instance.
		this.requestPool = null;
		this.databaseName = null;
		this.logBuilder = new AsyncLogger(Logger.getLogger("datadirect.cloud.sql.test"));
		this.driverContext = new ErrorFactory2(driverName, this.logBuilder);
		this.baseName = null;
		this.configFileName = null;
		this.settings = null;
	}

	public RequestPool getRequestPool() {
		return requestPool;
	}

	public AsyncLogger getLogBuilder() {
		return logBuilder;
	}

	public AbstractPhoenixDriver getFactory() {
		return factory;
	}

	public String getBaseName() {
		return baseName;
	}

	public final Map<String, ColumnInfo> getSettings() {
		return settings;
	}

	/**
	 * One immutable registry record per driver name, built only once, by registerDriver, when the
	 * name is first seen.
	 */
	private static class DriverEntry {

		private final Class<? extends BaseDriver> driverClass;
		private final AbstractPhoenixDriver factory;
		private final PropertySet driverProperties;
		private final PropertyTemplateProvider driverDefaults;
		private final Class<? extends ZephyrDelegate> serviceClass;
		private final Class<? extends QueryExpressionVisitor> queryClass;
		private final ConnectionProperties driverInfo;
		private final String buildId;

		private DriverEntry(
			String driverName,
			AbstractPhoenixDriver factory,
			PropertySet driverProperties,
			PropertyTemplateProvider driverDefaults,
			Class<? extends ZephyrDelegate> serviceClass,
			Class<? extends QueryExpressionVisitor> queryClass
		) {
			// For a driver named "Foo" this is "com.welrovo.jdbc.foo.FooDriver".
			String className = "com.welrovo.jdbc." + driverName.toLowerCase() + '.' + driverName + "Driver";

			try {
				this.factory = factory;
				this.driverProperties = driverProperties;
				this.driverDefaults = driverDefaults;
				this.serviceClass = serviceClass;
				this.queryClass = queryClass;
				// The JDBC driver class is found by naming convention alone; a missing class ends
				// in error 9970 naming the class that was tried.
				this.driverClass = (Class<? extends BaseDriver>)Class.forName(className);
				// Driver info staged in pendingDriverInfos is consumed here and removed; otherwise
				// it is read from "<name lower-case>.properties" next to the driver class.
				ConnectionProperties pending = pendingDriverInfos.get(driverName);

				if (pending == null) {
					PropertiesLoader loader = new PropertiesLoader(this.driverClass, driverName.toLowerCase() + ".properties");
					this.driverInfo = new ConnectionProperties(loader);
				} else {
					pendingDriverInfos.remove(driverName);
					this.driverInfo = pending;
				}

				// "????" stands in for the build id when the properties have no buildid key;
				// getBuildId returns the same marker for unregistered drivers.
				this.buildId = driverInfo.getString("buildid", "????");

			} catch (ClassNotFoundException e) {
				throw ErrorFactory2.newException(null, e, 9970, new Object[] { className });

			} catch (Exception e) {
				// Any other failure (loader, properties, cast) becomes a SqlException with
				// SQLSTATE HY000 and code 6013 that keeps the original message.
				throw new SqlException(e, e.getMessage(), "HY000", 6013);
			}
		}
	}

	/**
	 * Case-insensitive keys, so "Mongo" and "MONGO" reach the same entry, and
	 * getRegisteredDriverNames returns the names in case-insensitive order.
	 */
	private static final Map<String, DriverEntry> driverEntries = new TreeMap<String, DriverEntry>(
		String.CASE_INSENSITIVE_ORDER
	);

	/**
	 * Same case-insensitive keying as driverEntries; read and cleared under the driverEntries
	 * lock.
	 */
	private static final Map<String, ConnectionProperties> pendingDriverInfos = new TreeMap<String, ConnectionProperties>(
		String.CASE_INSENSITIVE_ORDER
	);

	/**
	 * Locks the class and then driverEntries; lookups lock only driverEntries, so registration and
	 * lookups still exclude each other.
	 */
	public static synchronized void registerDriver(
		String driverName,
		AbstractPhoenixDriver factory,
		PropertySet driverProperties,
		PropertyTemplateProvider driverDefaults,
		Class<? extends ZephyrDelegate> serviceClass,
		Class<? extends QueryExpressionVisitor> queryClass
	) {
		synchronized (driverEntries) {
			DriverEntry entry = driverEntries.get(driverName);

			// The first registration of a name wins: a later call with the same name, in any case,
			// is ignored, and its arguments are dropped.
			if (entry == null) {
				entry = new DriverEntry(
					driverName,
					factory,
					driverProperties,
					driverDefaults,
					serviceClass,
					queryClass
				);

				driverEntries.put(driverName, entry);
			}
		}
	}

	/**
	 * Returns null for unknown names rather than throwing; callers such as the constructor and
	 * open dereference the result directly.
	 */
	public static AbstractPhoenixDriver getFactoryFor(String driverName) {
		AbstractPhoenixDriver factory;

		synchronized (driverEntries) {
			DriverEntry entry = driverEntries.get(driverName);
			factory = (entry == null) ? null : entry.factory;
		}

		return factory;
	}

	/**
	 * Matches by fully qualified class name string, scanning every entry in order; null when no
	 * registered driver has that class.
	 */
	public static AbstractPhoenixDriver getFactoryForDriver(BaseDriver driver) {
		String name = driver.getClass().getName();

		synchronized (driverEntries) {
			for (DriverEntry entry : driverEntries.values()) {
				if (name.equals(entry.driverClass.getName())) {
					return entry.factory;
				}
			}
		}

		return null;
	}

	public static PropertySet getDriverProperties(String driverName) {
		PropertySet driverProperties;

		synchronized (driverEntries) {
			DriverEntry entry = driverEntries.get(driverName);
			driverProperties = (entry == null) ? null : entry.driverProperties;
		}

		return driverProperties;
	}

	public static PropertyTemplateProvider getDriverDefaults(String driverName) {
		PropertyTemplateProvider driverDefaults;

		synchronized (driverEntries) {
			DriverEntry entry = driverEntries.get(driverName);
			driverDefaults = (entry == null) ? null : entry.driverDefaults;
		}

		return driverDefaults;
	}

	public static Class<? extends ZephyrDelegate> getServiceClass(String driverName) {
		Class<? extends ZephyrDelegate> serviceClass;

		synchronized (driverEntries) {
			DriverEntry entry = driverEntries.get(driverName);
			serviceClass = (entry == null) ? null : entry.serviceClass;
		}

		return serviceClass;
	}

	public static Class<? extends QueryExpressionVisitor> getQueryClass(String driverName) {
		Class<? extends QueryExpressionVisitor> queryClass;

		synchronized (driverEntries) {
			DriverEntry entry = driverEntries.get(driverName);
			queryClass = (entry == null) ? null : entry.queryClass;
		}

		return queryClass;
	}

	public static ConnectionProperties getDriverInfo(String driverName) {
		ConnectionProperties driverInfo;

		synchronized (driverEntries) {
			DriverEntry entry = driverEntries.get(driverName);

			if (entry == null) {
				// Unregistered names fall back to staged info, then to loading the properties
				// file; this fallback result is not stored in the registry, so each call reloads
				// it.
				driverInfo = pendingDriverInfos.get(driverName);

				if (driverInfo == null) {
					try {
						Class driverClass = Class.forName("com.welrovo.jdbc." + driverName.toLowerCase() + '.' + driverName + "Driver");
						PropertiesLoader loader = new PropertiesLoader(driverClass, driverName.toLowerCase() + ".properties");
						driverInfo = new ConnectionProperties(loader);

					} catch (Exception e) {
						throw new SqlException(e, e.getMessage(), "HY000", 6013);
					}
				}
			} else {
				driverInfo = entry.driverInfo;
			}
		}

		return driverInfo;
	}

	public static String getBuildId(String driverName) {
		String buildId;

		synchronized (driverEntries) {
			DriverEntry entry = driverEntries.get(driverName);
			// Unregistered drivers report "????" instead of null.
			buildId = (entry == null) ? "????" : entry.buildId;
		}

		return buildId;
	}

	/**
	 * Registered drivers return their stored class; otherwise the class is loaded by the same
	 * naming convention without registering anything.
	 */
	public static Class<? extends BaseDriver> getDriverClass(String driverName) {
		synchronized (driverEntries) {
			DriverEntry entry = driverEntries.get(driverName);

			if (entry != null) {
				return entry.driverClass;
			}
		}

		String className = "com.welrovo.jdbc." + driverName.toLowerCase() + '.' + driverName + "Driver";

		try {
			return (Class<? extends BaseDriver>)Class.forName(className);

		} catch (ClassNotFoundException e) {
			throw ErrorFactory2.newException(null, e, 9970, new Object[] { className });
		}
	}

	/**
	 * Copies the keys under the lock so the caller gets a snapshot that later registrations do not
	 * change.
	 */
	public static String [] getRegisteredDriverNames() {
		String [] names;

		synchronized (driverEntries) {
			names = new String[driverEntries.size()];
			int i = 0;

			for (String name : driverEntries.keySet()) {
				names[i++] = name;
			}
		}

		return names;
	}

	/**
	 * Set only on the first open and only when sharesConfig is true; the refresh path passes it to
	 * the config loader.
	 */
	private String effectiveUser = null;

	/**
	 * Open the given database configuration by passing the necessary driver properties down to the
	 * database configuration layer.
	 *
	 * @return the execution context needed to run queries in the session.
	 * @exception SqlException upon an access issue or an unknown exception
	 */

	public ExecutionContext open(HsqlProperties p, PhoenixContext phoenixContext) {
		// Stored before anything else because backupConfigFiles, deleteStaleFiles and
		// ensureDeletable read the file store through this field during the first open.
		this.session = phoenixContext;
		// HsqlProperties keys are looked up in lower case, so this reads the "jit_logger"
		// property.
		String jitLoggerName = p.getProperty("JIT_LOGGER".toLowerCase());
		String cloudUser = p.getProperty("clouduser");
		// A missing cloud user becomes "" before the factory maps it to the effective user, so the
		// factory never receives null.
		cloudUser = cloudUser == null ? "" : cloudUser;
		String effectiveUser = factory.getEffectiveUser(cloudUser);
		String appSpecifiedOptions = p.getProperty("appspecifiedoptions");
		String sessionOptions = p.getProperty("cloudconnectionstring");
		String portalSpecifiedOptions = p.getProperty("cloudconfigoptions");
		String metadataAdapter = p.getProperty("cloudschema");
		String schemaName = p.getProperty("cloudadapter");

		// Note the crossed keys: metadataAdapter comes from "cloudschema" and schemaName from
		// "cloudadapter"; with no cloudschema, the adapter name is used.
		if (StringUtils.isEmpty(metadataAdapter)) {
			metadataAdapter = schemaName;
			ConfigOptions options = factory.getConfigOptions(portalSpecifiedOptions);

			if (options.getBoolean("UppercaseIdentifiers")) {
				// With UppercaseIdentifiers set, the adapter name is recased per the factory:
				// "Mongo" becomes "MONGO" for an upper-case factory and "mongo" otherwise.
				metadataAdapter = factory.useUpperCaseIdentifiers() ? schemaName.toUpperCase() : schemaName.toLowerCase();
			}
		}

		ConversionException configError = null;
		ConfigFileWriter configWriter = null;
		ExecutionContext ec = new ExecutionContext(databaseName);
		// An explicit CreateMap property wins; otherwise the driver's default applies, see
		// resolveCreateMapMode.
		int createMode = resolveCreateMapMode(p);
		boolean persistConfig = false;
		boolean configExisted = true;
		LinkedList<Schema> schemas = null;
		AbstractPhoenixSession session = null;
		// Modes 1 and 3 both discard any existing map files and write a fresh config below.
		boolean configMode = createMode == 1
			|| createMode == 3;

		try {
			// First open of this database: resolve and write or load the configuration; later
			// opens take the else branch and only validate.
			if (!initialized) {
				createMapMode = createMode;
				// configExisted also drives the cleanup in the catch blocks: whenever it is false,
				// a failure deletes the .config.
				configExisted = this.session.getFileStore().exists(configFileName);
				// Shadows the field: this factory is found by the adapter name, while the field
				// was found by the driver name given to the constructor.
				AbstractPhoenixDriver factory = getFactoryFor(schemaName);
				factory.setDefaultDatabaseProperties(p);
				// When configuration is not shared, the effective user is not kept, so later loads
				// and refreshes pass null as the user.
				sharesConfig = (factory.allowUsersToShareConfig() || requestPool != null);
				this.effectiveUser = sharesConfig ? effectiveUser : null;
				ConfigOptions sessionInfoOptions = factory.getSessionOptions(sessionOptions);
				ConfigOptions configInfoOptions = factory.getConfigOptions(portalSpecifiedOptions);

				if (configMode) {
					/*
					** The map is to be recreated: if the .config already exists, back it up
					** (per BackupOnRefreshMap; only the .config and .native are copied).
					*/
					if (configExisted && sessionInfoOptions.getBooleanObject("BackupOnRefreshMap")) {
						backupConfigFiles();
					}

					// Clearing configExisted makes the code below write a new .config and makes a
					// failure delete it again.
					deleteStaleFiles(schemaName);
					configExisted = false;
				}

				// With no .config to load, mode 0 cannot go on; any other mode writes one now so
				// the loader below has a file to read.
				if(!configExisted) {
					if (createMode == 0) {
						throw ErrorFactory2.error(465, baseName);	// no config file and nothing to create
					}

					// schemas is still null at this point, so the first config is written without
					// schema objects.
					String sessionUserConfig = sessionInfoOptions.getUserConfig();
					String configUserConfig = configInfoOptions.getUserConfig();
					configWriter = new ConfigFileWriter();
					persistConfig = saveConfig(phoenixContext, configWriter, schemaName, effectiveUser, metadataAdapter, sessionUserConfig, configUserConfig, schemas, configInfoOptions);
				}

				try {
					// The load must succeed or take the single recovery path below, because the
					// code after it reads adapter.
					ConfigFileLoader.load(this, phoenixContext.getFileStore(), factory, this.effectiveUser, configMode, sessionInfoOptions, configInfoOptions);
				} catch (ConversionException ce) {
					// Only error -9525 is recovered from; its message is parsed for a file
					// version, and every other ConversionException is rethrown unchanged.
					if (ce.getErrorCode() != -9525) {
						throw ce;
					}

					String errMsg = ce.getMessage();
					// Takes the text between "version of " and ", but ": a message containing
					// "version of 1, but" yields "1".
					String version = errMsg.substring(errMsg.indexOf("version of ") + "version of ".length(), errMsg.indexOf(", but "));

					// Recovery also needs EnableSchemaMigration in the session options and the
					// factory's consent for that version; otherwise the original error goes out.
					if (!sessionInfoOptions.getBoolean("EnableSchemaMigration")
							|| !factory.allowFileVersionUpgrade(version)) {
						throw ce;
					}

					// The listed suffixes are kept: version "1" keeps only the .config, any other
					// version keeps .config and .script, and all other map files including the
					// .native are deleted.
					try {
						if ("1".equals(version)) {
							deleteStaleFiles(schemaName, ".config");
						} else {
							deleteStaleFiles(schemaName, ".config", ".script");
						}
					} catch (SqlException se) {
						if (se.getErrorCode() == -9089) {
							throw ErrorFactory2.error(9089, "Auto Upgrade of Map files failed.");
						}
					}

					// From here the config counts as newly written, so a later failure in this
					// open deletes it.
					configExisted = false;
					String sessionUserConfig = sessionInfoOptions.getUserConfig();
					String configUserConfig = configInfoOptions.getUserConfig();
					configWriter = new ConfigFileWriter();
					persistConfig = saveConfig(phoenixContext, configWriter, schemaName, effectiveUser, metadataAdapter, sessionUserConfig, configUserConfig, schemas, configInfoOptions);
					try {
						ConfigFileLoader.load(this, phoenixContext.getFileStore(), factory, this.effectiveUser, configMode, sessionInfoOptions, configInfoOptions);
					} catch (Exception e) {
						throw ErrorFactory2.newException(null, e, 9616);
					}
				} catch (Exception e) {
					throw ErrorFactory2.newException(null, e, 9617);
				}

				// The stored config options merged with app-specified options, or with the portal
				// options when the app gave none.
				ConfigOptions infoOptions = this.factory.getConfigOptions(adapter.getConfigOptions());
				String portalDefaults = appSpecifiedOptions != null ? appSpecifiedOptions : portalSpecifiedOptions;
				infoOptions = this.factory.coalesceConfigOptions(portalDefaults, infoOptions);

				// Only a pre-existing config is compared; a freshly written one cannot disagree,
				// and mode 0 skips the check.
				if (configExisted && createMode != 0) {
					configError = checkConfigOptions(infoOptions);
					// A mismatch is either fatal, under ConfigOptionsMismatchIsError, or kept in
					// configError and reported as a warning at the end of the open.
					if (configError != null && sessionInfoOptions.getBoolean("ConfigOptionsMismatchIsError")) {
						throw configError;
					}
				}
			} else {		// a later open; configuration has already been run
				// A later open that asks for a recreating mode different from the first open's
				// mode is refused with error 9090 after the two modes are logged.
				if (configMode && createMapMode != createMode) {
					if (logBuilder.isLoggable(Level.CONFIG)) {
						logBuilder.startLogMessage();
						logBuilder.addLogPair("CONFIG_OPTIONS_MISMATCH", 3);
						logBuilder.addSection("createMap")
							.addLogPair("old", createMapMode).addLogPair("new", createMode)
							.endSection()
							;
						logBuilder.log(Level.CONFIG, "MetaDatabase.open");
					}

					throw ErrorFactory.newError(
						9090, new Object[] { "configuration",
						'"' + "createMap=" + createMapMode + "\" vs. \"createMap=" + createMode + '"'
					});
				}		// else they agreed

				// Unlike the first open, later opens merge only the app-specified options, never
				// the portal options.
				ConfigOptions configInfoOptions = factory.getConfigOptions(adapter.getConfigOptions());
				ConfigOptions infoOptions = factory.coalesceConfigOptions(appSpecifiedOptions, configInfoOptions);

				if (createMode != 0) {
					configError = checkConfigOptions(infoOptions);

					if (configError != null && factory.getSessionOptions(sessionOptions).getBoolean("ConfigOptionsMismatchIsError")) {
						throw configError;
					}
				}
			}

			// Uses the local effective user computed for this call, not the field, so the check
			// applies even when configuration is not shared.
			UserMetadata user = getUser(effectiveUser);

			if (user == null) {
				throw ErrorFactory2.error(9037, effectiveUser);
			}

			// The first open's user becomes the owner; later opens under another name, compared
			// ignoring case, fail with 9038 unless configuration is shared.
			if (!initialized) {
				this.user = user;
			} else {
				String currentUser = this.user.getName();

				if (!currentUser.equalsIgnoreCase(effectiveUser)) {
					if (!sharesConfig) {
						throw ErrorFactory.newError(
							9038, new Object[] {
							currentUser, effectiveUser
						});
					}
				}
			}

			session			= null;
			// The session factory is chosen by the adapter recorded in the config, which may
			// differ from both the constructor's driver and the open's adapter.
			AbstractPhoenixDriver factory = getFactoryFor(adapter.getAdapter());
			// Configured session options come first and the new ones after, e.g. "A=1" and "B=2"
			// give "A=1;B=2".
			StringBuilder composite = new StringBuilder();
			composite.append(adapter.getSessionOptions());
			composite.append(";");
			composite.append(sessionOptions);
			ConfigOptions optionsInfo = factory.getSessionOptions(composite.toString());

			/*
			** If the configured session options differ from the new ones, disallow the connection.
			*/
			String errorText = compareConfigOptions(1,
				factory.getSessionOptions(adapter.getSessionOptions()).getFullConfig(),
				optionsInfo.getFullConfig(), optionsInfo.getBoolean("AllowPortChange")
			);

			// Any difference between configured and combined session options, apart from a port
			// change allowed by AllowPortChange, refuses the connection.
			if (errorText != null) {
				throw ErrorFactory.newError(9090, new Object[] { "session", errorText });
			}

			ConfigOptions configOptions = this.factory.coalesceConfigOptions(appSpecifiedOptions, factory.getConfigOptions(adapter.getConfigOptions()));
			session = factory.createSession(ec, optionsInfo, configOptions, this);
			session.setConnectionId(p.getProperty("__connectionid"));

			// Later opens hand the existing map to the new session before openInternal; the first
			// open sets it only after the map is built below.
			if (initialized) {
				session.setMetaMap(metaMap);
			}

			session.setJITLoggerName(jitLoggerName);
			session.openInternal();

			if (!initialized) { // later opens only need the new session and execution context
				// The map is rebuilt when RefreshSchema is set, when the config options are
				// frozen, or when the session reports that the native metadata is stale.
				boolean refreshMap = optionsInfo.getBoolean("RefreshSchema");

				// A reset flag rewrites the config now and clears the flag so it is acted on once.
				if(configOptions.isReset()) {
					if(configWriter == null) {
						configWriter = new ConfigFileWriter();
					}

					saveConfig(phoenixContext, configWriter, schemaName, effectiveUser, metadataAdapter, optionsInfo.getUserConfig(), configOptions.getUserConfig(), schemas, configOptions);
					configOptions.setReset(false);
				}

				if(configOptions.isFrozen()) {
					refreshMap = true;
					configOptions.setFrozen(false);
				}

				// The staleness check uses the map's timestamp when a map exists, else the
				// timestamp stored on this database.
				if (!refreshMap && createMode != 0) {
					refreshMap = session.needNativeMetadataRefresh(
						metaMap != null ? metaMap.getNativeMetadataTimestamp() : nativeMetadataTimestamp
					);
				}

				// Without an IdentifierCase option, upper-case factories use 0 and others 1.
				Integer identifierCase = configOptions.getInteger("IdentifierCase");

				if (identifierCase == null) {
					identifierCase = factory.useUpperCaseIdentifiers() ? 0 : 1;
				}

				phoenixContext.setIdentifierCase(identifierCase);

				try {
					// With a refresh of an existing config, the refresh must first be allowed, may
					// be backed up, and loads the current map once without regenerating.
					if(refreshMap && configExisted) {
						ConversionException error = session.getFactory().allowRefreshMap(this);

						if(error != null) throw error;

						if(session.getOptions().getBoolean("BackupOnRefreshMap")) {
							backupConfigFiles();
						}

						loadMetaMap(session, false, session.getAdditiveOnlyRefreshMap(), null, phoenixContext);
					}

				} catch(Exception e) {
					throw ErrorFactory2.newException(null, e, 9618);
				}

				try {
					// This second build regenerates when refreshMap is set; ConversionException
					// passes through as is, any other failure becomes 9619.
					loadMetaMap(session, refreshMap, session.getAdditiveOnlyRefreshMap(), null, phoenixContext);

				} catch(ConversionException ce) {
					throw ce;

				} catch(Exception e) {
					throw ErrorFactory2.newException(null, e, 9619);
				}

				// When this open wrote the config, refreshed the map or has a reset pending, the
				// config is rewritten with the built map's default schema as the user's default
				// and map name.
				if(persistConfig || refreshMap || configOptions.isReset()) {
					schemas = new LinkedList<Schema>();
					String defaultSchema = metaMap.getDefaultSchema().name;
					this.user.setDefaultSchema(defaultSchema);
					metaMap.setName(defaultSchema);
					//update persisted config
					if(configWriter == null) {
						configWriter = new ConfigFileWriter();
					}

					saveConfig(phoenixContext, configWriter, schemaName, effectiveUser, defaultSchema, optionsInfo.getUserConfig(), configOptions.getUserConfig(), schemas, configOptions);
					configOptions.setReset(false);
				}

				// Only now, on the first open, does the session receive the built map.
				session.setMetaMap(metaMap);
			}

			// Every schema of the map is registered in the execution context under its name.
			int count = metaMap.getSchemaCount();

			for(int i = 0; i < count; ++i) {
				ec.addTable(session, metaMap.getSchema(i).getName());
			}

			// A tolerated config mismatch reaches the client as warnings: SQLSTATE "01000" on the
			// mismatch itself, followed by error 9094.
			if (configError != null) {
				configError.setSqlState("01000");
				session.addWarning(configError);
				session.addWarning(ErrorFactory2.error(9094));
			}

			// Marks configuration done only after every step succeeded, so later opens skip
			// straight to validation.
			initialized = true;
			return ec;

		} catch (SqlException se) {
			// configExisted starts true, so only a first open that wrote or discarded the .config
			// deletes it on failure; later opens never delete it.
			if(!configExisted) {
				try {
					phoenixContext.getFileStore().delete(configFileName);
				} catch(Throwable t) {
					if(logBuilder.isLoggable(Level.CONFIG)) {
						logBuilder.startLogMessage("failed cleanup of config file");
						logBuilder.log(Level.CONFIG, "MetaDatabase.open", t);
					}
				}
			}

			if (logBuilder.isLoggable(Level.CONFIG)){
				logBuilder.log(Level.CONFIG, "MetaDatabase.open.he", se);
			}

			throw se;

		} catch (Exception e) {
			// Same cleanup as for SqlException; the difference is that this exception is wrapped
			// in error 458 instead of being rethrown.
			if(!configExisted) {
				try {
					phoenixContext.getFileStore().delete(configFileName);
				} catch(Throwable t) {
					if(logBuilder.isLoggable(Level.CONFIG)) {
						logBuilder.startLogMessage("failed cleanup of config file");
						logBuilder.log(Level.CONFIG, "MetaDatabase.open", t);
					}
				}
			}

			if(logBuilder.isLoggable(Level.CONFIG)) {
				logBuilder.log(Level.CONFIG, "MetaDatabase.open.e", e);
			}

			throw ErrorFactory2.error(e, 458, null);
		}
	}

	/**
	 * Deletes all map files of this database, including the adapter's .native file.
	 * Suffixes listed in 'keep' (from FILE_SUFFIXES, or ".native") are spared.
	 */

	protected void deleteStaleFiles(String schemaName, String... keep) {
		// With baseName "db", schema "mongo" and keep ".config", this lists db.log through db.rest
		// and db.MONGO.native, but not db.config.
		List<String> names = new ArrayList<String>();
		List<String> doNotDelete = Arrays.asList(keep);

		for (String sfx : FILE_SUFFIXES) {
			if (!doNotDelete.contains(sfx)) {
				names.add(baseName + sfx);
			}
		}

		// ".native" in keep spares the adapter file, whose name is built from the upper-cased
		// schema name.
		if (!doNotDelete.contains(".native")) {
			names.add(baseName + '.' + schemaName.toUpperCase() + ".native");
		}

		// Needs the session set by open, since deletion goes through its file store.
		ensureDeletable(names);
	}
	/**
	 * Compares two option strings option by option and logs the differences.
	 * A changed port number is ignored when 'ignorePortChange' is set, and SchemaMap values
	 * that differ only by a ".config" suffix are treated as equal.
	 *
	 * @return a description of the mismatching options, or null if they agree.
	 */

	public String compareConfigOptions(int key, String existConfigOptions, String newConfigOptions, boolean ignorePortChange) {
		// Identical strings short-circuit before any parsing or logging.
		if (existConfigOptions.equals(newConfigOptions)) {
			return null;
		}

		int nameStart = 0;
		int nameEnd = 0;
		StringBuilder existErrors = null;
		StringBuilder newErrors = null;
		int metaOpt = 0;
		boolean mismatch = false;

		// Options are paired by position and the loop stops at the end of the shorter string; each
		// step moves past the ';' found by findOptionEnd.
		while (nameStart < existConfigOptions.length() && nameEnd < newConfigOptions.length()) {
			metaOpt = findOptionEnd(existConfigOptions, nameStart);
			int newMetaOpt = findOptionEnd(newConfigOptions, nameEnd);

			String foundString = existConfigOptions.substring(nameStart, metaOpt);
			String expectedString = newConfigOptions.substring(nameEnd, newMetaOpt);

			// Only differing pairs are inspected; equal pairs are neither logged nor reported.
			if (!foundString.equals(expectedString)) {
				boolean matters = true;
				String foundName = getOptionName(foundString);
				String expectedName = getOptionName(expectedString);
				String foundValue = getOptionValue(foundString);
				String expectedValue = getOptionValue(expectedString);

				// Same name, different value: logged as old and new, except PORTNUMBER when port
				// changes are allowed.
				if (foundName.equals(expectedName)) {
					if (foundName.equals("PORTNUMBER") && ignorePortChange) {
						matters = false;
					} else {
						if (!mismatch) {
							mismatch = true;
							logConfigMismatch(key);
						}

						logBuilder.addSection(foundName)
							.addLogPair("old", foundValue)
							.addLogPair("new", expectedValue)
							.endSection()
							;
					}

					// Option names compare case-sensitively, so only an upper-case SCHEMAMAP name
					// gets the ".config" tolerance.
					if (foundName.equals("SchemaMap".toUpperCase())) {
						String f = foundValue;
						String n = expectedValue;

						// Only one side is stripped: "x.config" against "x" compares "x" with "x"
						// and is ignored, although the difference was already logged above.
						if (f.endsWith(".config")) {
							f = f.substring(0, f.length() - ".config".length());

						} else if (n.endsWith(".config")) {
							n = n.substring(0, n.length() - ".config".length());
						}

						if (f.equals(n)) {
							matters = false;
						}
					}

				} else {
					// Different names at the same position: both options are logged, each in its
					// own section, and the pair always counts.
					if (!mismatch) {
						mismatch = true;
						logConfigMismatch(key);
					}

					logBuilder.addSection(foundName)
						.addLogPair("old", foundValue)
						.endSection()
						;

					logBuilder.addSection(expectedName)
						.addLogPair("new", expectedValue)
						.endSection()
						;
				}

				// Reported options are joined with ';' in each of the two builders, keeping the
				// existing and specified texts side by side.
				if (matters) {
					if (existErrors == null) {
						existErrors = new StringBuilder(existConfigOptions.length());
					} else {
						existErrors.append(';');
					}

					if (newErrors == null) {
						newErrors = new StringBuilder(newConfigOptions.length());
					} else {
						newErrors.append(';');
					}

					existErrors.append(foundString);
					newErrors.append(expectedString);
				}
			}

			// Skips the ';' separator; when findOptionEnd returned the length, the index passes
			// the end and the loop stops.
			nameStart = metaOpt + 1;
			nameEnd = newMetaOpt + 1;
		}

		if (logBuilder.isLoggable(Level.CONFIG)) {
			logBuilder.log(Level.CONFIG, "MetaDatabase.open");
		}

		// For existing "A=1;B=2" and specified "A=1;B=3" this returns Existing: "B=2", Specified:
		// "B=3".
		return existErrors != null
		? "Existing: " + '"' + existErrors.toString() + "\", Specified: " + '"' + newErrors.toString() + '"'
		: null
		;
	}

	/**
	 * Starts the mismatch log entry at most once per comparison; key is 1 for session options and
	 * 2 for configuration options.
	 */
	private void logConfigMismatch(int key) {
		if (logBuilder.isLoggable(Level.CONFIG)) {
			logBuilder.startLogMessage().addLogPair("CONFIG_OPTIONS_MISMATCH", key);

			if (adapter != null) {
				logBuilder.addLogPair("adapter", adapter.getAdapter()).addLogPair("name", adapter.getName());
			}
		}
	}
	/**
	 * An option without '=' is its own name.
	 */
	private static String getOptionName(String option) {
		int mid = option.indexOf('=');
		return mid == -1 ? option : option.substring(0, mid);
	}

	/**
	 * Without '=', indexOf gives -1, so the value is the whole option text.
	 */
	private static String getOptionValue(String option) {
		int mid = option.indexOf('=');
		return option.substring(mid + 1);
	}

/*
** Returns the index of the ';' that ends the option starting at 'start',
** skipping text in quotes or braces.
*/
	private static int findOptionEnd(String options, int start) {
		// A space means no quote or brace is open; otherwise it holds the character that closes
		// the current one.
		char tokenEnd = ' ';

		for (; start < options.length(); ++start) {
			char ch = options.charAt(start);

			// For "A=1;B='x;y';C=2" started at 4, the ';' at 8 lies inside quotes and the result
			// is 11.
			if (tokenEnd == ' ') {
				if (ch == ';') {
					return start;
				}

				// Braces close with '}', quotes with the same quote; quotes and braces do not
				// nest.
				if (ch == '\'' || ch == '"' || ch == '{') {
					tokenEnd = (ch == '{' ? '}' : ch);
				}

			} else if (tokenEnd == ch) {
				tokenEnd = ' ';
			}
		}

		// No ';' found, or an unclosed quote or brace: the option runs to the end of the string.
		return options.length();
	}

	 /**
	  * Always builds into this database and its base name; regenerate skips reading a stored
	  * .native, additions selects an additive rebuild.
	  */
	 private void loadMetaMap(AbstractPhoenixSession session, boolean regenerate, boolean additions, HashMap<String, Integer> legacyMapping, PhoenixContext phoenixContext) {
	 	buildMetaMap(this, baseName, session, regenerate, additions, legacyMapping, phoenixContext);
	}

	private static void notifyNativeFileAvailable(MetaDatabase ctx, AbstractPhoenixDriver factory,
			AbstractPhoenixSession session, FileStore s, String fileName) {
		try {
			// The adapter hook runs only when the existing .native reports version 12; any failure
			// is logged at FINE and ignored.
			if (factory.getSchemaCacheMigrator(s, ctx.logBuilder).readFileVersion(fileName, "Native") == 12) {
				session.onNativeFileAvailable(s, fileName);
			}
		} catch (Exception e) {
			// if the version check fails or the hook throws, skip the baseline setup
			if (ctx.logBuilder.isFineLoggable()) {
				ctx.logBuilder.startLogMessage(
					"onNativeFileAvailable baseline skipped: .native file version check failed or adapter hook threw")
					.log(Level.FINE, "MetaDatabase.loadNativeFileInternal", e);
			}
		}
	}

	private static void buildMetaMap(
		MetaDatabase ctx, String baseName,
		AbstractPhoenixSession session, boolean regenerate, boolean additions,
		HashMap<String, Integer> legacyMapping, PhoenixContext phoenixContext) {

		// The factory comes from the session, not from this database, so the session's adapter
		// decides the native file name and builders.
		AbstractPhoenixDriver factory = session.getFactory();
		ConfigOptions options = factory.getConfigOptions(ctx.adapter.getConfigOptions());
		String fileName = null;
		String restMDTurl = null;
		FileStore s = phoenixContext.getFileStore();

		// Captured before the rebuild replaces metaMap, so an additive refresh can merge the old
		// native metadata into the new one.
		NativeMetaDataBase oldNativeMetaData = (ctx.metaMap == null ? null : ctx.metaMap.nativeMetadata);
		try {
			NativeMetaDataBase nativeMetaData = factory.createNativeMetaData(ctx, options);
			nativeMetaData.setup(session);

			// For base "db" and driver "mongo" the file is db.MONGO.native.
			fileName = baseName + '.' + factory.getDriver().toUpperCase() + ".native";

			boolean readNativeMetaData = false;

			boolean persistNativeFile = nativeMetaData.getPersistNativeFile();

			// A stored .native is used only when persistence is on, the file exists, no
			// regeneration is asked for and no legacy mapping is given; it is migrated before
			// reading.
			if(persistNativeFile && s.exists(fileName)
				&& !regenerate && legacyMapping == null) {
				factory.getSchemaCacheMigrator(phoenixContext.getFileStore(), ctx.logBuilder).migrateNative(fileName, options);

				if(ctx.logBuilder.isFineLoggable()) {
					ctx.logBuilder.startLogMessage();
					ctx.logBuilder.addText(")|( Reading .native");
					ctx.logBuilder.log(Level.FINE, "MetaDatabase.loadNativeFileInternal");
				}

				// initialize reports whether the stored file was accepted; false makes the code
				// below build the metadata from the source.
				try (InputStream inputStream = phoenixContext.getFileStore().getInputStream(fileName)) {
					readNativeMetaData = nativeMetaData.initialize(inputStream, baseName);
				}
			}

			boolean schemaChanged = false;

			if (!readNativeMetaData) {
				if(ctx.logBuilder.isFineLoggable()) {
					ctx.logBuilder.startLogMessage();
					ctx.logBuilder.addText(")|( Creating Metadata");
					ctx.logBuilder.log(Level.FINE, "MetaDatabase");
				}

				// Before regenerating over an existing file, the adapter may take it as a
				// baseline, see notifyNativeFileAvailable.
				if (regenerate) {
					if (s.exists(fileName)) {
						notifyNativeFileAvailable(ctx, factory, session, s, fileName);
					}
				}

				if (!additions) {
					nativeMetaData.initializeNativeMetaData(session);

				} else {
					// An additive rebuild with previous metadata is merged with it after
					// postInitialize; a first load has none to merge.
					nativeMetaData.initializeNativeMetaDataWithAdditiveOption(session, additions);
					schemaChanged = (oldNativeMetaData != null);
				}
			}

			nativeMetaData.postInitialize(session, ctx.adapter.getSchemaViews());

			if(schemaChanged) {
				// carry the previous native metadata over into the additive refresh
				ctx.diffSchemas(oldNativeMetaData, nativeMetaData);
			}

			// Only freshly built metadata is written back; a write failure deletes the partial
			// .native before the error goes on.
			if(!readNativeMetaData && persistNativeFile) {

				int permissions = FileStore.getPermissions(fileName, options);

				try(OutputStream fos = new BufferedOutputStream(s.openOutputStream(fileName, permissions), 16 * 1024)) {
					nativeMetaData.persistToStream(fos);
				} catch (Exception e) {
					s.delete(fileName);
					throw e;
				}
			}


			// Deferred authentication happens here, after metadata is ready and before the map is
			// built, followed by a health check.
			if (session.deferAuthentication() && session.getAuthenticationModel().authenticationPending()) {
				session.getAuthenticationModel().authenticate(session);
				session.doHealthCheck();
			}

			MetaMapBuilder mapBuilder = factory.createMetaMapBuilder();
			mapBuilder.setConfigOptions(options).setMetaNative(nativeMetaData).setMetaDatabase(ctx);
			mapBuilder.initialize(session);

			if(ctx.logBuilder.isFineLoggable()) {
				ctx.logBuilder.startLogMessage();
				ctx.logBuilder.addText(")|( Normalizing");
				ctx.logBuilder.log(Level.FINE, "MetaDatabase");
			}

			try {
				// Replaces the shared map for this database; ConversionException passes as is,
				// other failures become 9620.
				ctx.metaMap = mapBuilder.build(session);
			} catch (ConversionException ce) {
				throw ce;
			}catch(Exception e){
				throw ErrorFactory2.newException(null, e, 9620);
			}

			nativeMetaData.schemaCompletedAction(session);

			// When the dd.dita system property names a directory, the map is exported there and
			// the result is published in the dd.emit system property.
			String ditaPath = System.getProperty("dd.dita");

			/*
			** When dd.dita names a directory, export the meta map as DITA there
			** and publish the result in dd.emit.
			*/

			if (ditaPath != null) {
				File ditaDir = FileLocator.resolveLocalFile(ditaPath, null);

				if (ditaDir.isDirectory()) {
					String res = new DitaModelExporter().writeDitaMap(ditaDir, ctx, System.getProperty("dd.long"));
					System.setProperty("dd.emit", res);
				}
			}

			// With PersistMetaMap, the map is also written to base.<adapter name>.map.
			if (options.getBoolean("PersistMetaMap")) {
				OutputStream mapOutputStream = null;

				try {
					String mapFileName = baseName + '.' + ctx.adapter.getName() + ".map";
					mapOutputStream = new BufferedOutputStream(s.openOutputStream(mapFileName, 0), 16 * 1024);
					ctx.metaMap.persistToStream(mapOutputStream);
					mapOutputStream.close();
					mapOutputStream = null;

				} catch (XMLStreamException ex) {	// the .map is deleted in finally, after closing
					// The stream is still open here, so finally closes it and deletes the
					// incomplete .map; the exception itself is not rethrown.
					ex.printStackTrace();

				} finally {
					if (mapOutputStream != null) {
						mapOutputStream.close();
						s.delete(baseName + '.' + ctx.adapter.getName() + ".map");
					}
				}
			}

		} catch(FileNotFoundException fnf) {
			// restMDTurl is never assigned in this method, so these errors name the .native file.
			throw ErrorFactory2.error(fnf, 467, restMDTurl == null ? fileName : restMDTurl);
		} catch(IOException ioe) {
			throw ErrorFactory2.error(ioe, 452, restMDTurl == null ? fileName : restMDTurl);
		}
	}

	/**
	 * Needs the session set by open; "db.config" is copied to "db.config" followed by "." plus a
	 * millisecond timestamp plus ".backup", and the .native gets the same suffix.
	 */
	public void backupConfigFiles() {
		//get current time for file name
		StringBuilder sb = new StringBuilder(new SimpleDateFormat("'.'yyyyMMddHHmmssSSS'.backup'").format(System.currentTimeMillis()));

		String fileName = baseName + ".config";
		String backupFileName = fileName + sb;

		// The .native name uses the "cloudadapter" value in upper case, as when it is written.
		String portName = session.connectionProperties.getProperty("cloudadapter");
		String nativeFileName = baseName + "." + portName.toUpperCase() + ".native";
		String backupNativeFileName = nativeFileName + sb;
		// Copy the config and native files.

		session.getFileStore().copy(fileName, backupFileName, true);
		// Both copies share one timestamp suffix, so a backed-up pair can be matched by name.
		session.getFileStore().copy(nativeFileName, backupNativeFileName, true);
	}

	public void refreshMetaMap(PhoenixContext phoenixContext, AbstractPhoenixSession sessionContext) {
		String user = phoenixContext.connectionProperties.getProperty("clouduser");
		user = user == null ? "" : user;
		String effectiveUser = factory.getEffectiveUser(user);
		// Takes the default schema from the current map, so a map must already be built.
		String defaultSchema = metaMap.getDefaultSchema().name;
		this.user.setDefaultSchema(defaultSchema);
		metaMap.setName(defaultSchema);

		// No schema objects are passed, and the adapter name comes from the context's
		// "cloudadapter" property.
		saveConfig(phoenixContext, new ConfigFileWriter(), phoenixContext.connectionProperties.getProperty("cloudadapter"), effectiveUser, defaultSchema, sessionContext.getOptions().getUserConfig(), sessionContext.getConfigOptions().getUserConfig(), null, sessionContext.getConfigOptions());
	}

	/*
	** Writes the .config file; a partly written file is deleted on failure.
	** Returns true once the file is written.
	*/
	private boolean saveConfig(PhoenixContext phoenixContext, ConfigFileWriter writer, String schemaName, String user, String defaultSchema, String sessionOptions, String sessionInfos, List<Schema> metaObjects, ConfigOptions options) {
		OutputStream configOutputStream = null;
		// Stays false unless the writer finished and the stream closed; on any failure the method
		// throws, so a return always means success.
		boolean configContentOnly = false;

		try {
			try {
				// The directory checks run only for a local file system: a directory at the config
				// path fails with 9549, and a non-directory parent fails with 9550.
				if(phoenixContext.getFileStore().isLocalFileSystem()) {
					File configFile = new File(configFileName);

					if(configFile.exists()) {
						if(configFile.isDirectory()) {
							throw ErrorFactory2.error(9549);
						}
					} else {
						File configParent = configFile.getParentFile();

						if(null != configParent) {
							if(configParent.exists()) {
								if(!configParent.isDirectory()) {
									throw ErrorFactory2.error(9550, configParent.getPath());
								}
							} else {
								try {
									configParent.mkdirs();

								} catch(Exception e) {
									throw ErrorFactory2.error(e, 9273, configFileName);
								}
							}
						}
					}
				}

				// File permissions come from the config options, as for the .native file.
				int permissions = FileStore.getPermissions(configFileName, options);
				configOutputStream = new BufferedOutputStream(phoenixContext.getFileStore().openOutputStream(configFileName, permissions), 16 * 1024);
				writer.writeConfig(this,schemaName,user, defaultSchema, sessionOptions, sessionInfos, metaObjects, configOutputStream, options);
				configOutputStream.close();
				configOutputStream = null;
				configContentOnly = true;

			} finally {
				// Non-null only if writing or closing failed, so the partly written config is
				// closed and deleted.
				if(configOutputStream != null) {
					configOutputStream.close();
					phoenixContext.getFileStore().delete(configFileName);
				}
			}

		} catch (FileNotFoundException fnf) {
			throw ErrorFactory2.error(fnf, 9273, configFileName);
		} catch (IOException ioe) {
			throw ErrorFactory2.error(ioe, 452, configFileName);
		}

		return configContentOnly;
	}

	public void refreshMapForSchema(AbstractPhoenixSession session, MetaSchema metaSchema, boolean replace, HashMap<String, Integer> legacyMapping) {
		// Rebuilds the map through this database's own context, non-additively; a legacy mapping
		// also disables reading the stored .native, then the config is rewritten.
		loadMetaMap(session, replace, false, legacyMapping, this.session);
		refreshMetaMap(this.session, session);
	}

	public void setExtraArgs(Object[] args) {
		this.extraArgs = args;
	}

	public Boolean hasRefreshMapNew() {
		// Returns false when extraArgs was set to null, and true only if one element matches
		// "REFRESH_MAP_NEW".
		return extraArgs != null && StringUtils.indexOfElement(extraArgs, "REFRESH_MAP_NEW") > -1;
	}

	public void refreshMap(AbstractPhoenixSession session, boolean replace, boolean additive) {
		// Only a combined replace and additive refresh must be allowed by the factory; either kind
		// may back up the map files first.
		if (replace && additive) {
			ConversionException ce = session.getFactory().allowRefreshMap(this);
			if (ce != null)	{
				throw ce;
			}
		}
		if ((replace || additive) && session.getOptions().getBoolean("BackupOnRefreshMap")) {
			backupConfigFiles();
		}
		// The config is reloaded before the map is built because buildMetaMap reads adapter
		// options; the session gets the new map last.
		ConfigFileLoader.load(this, this.session.getFileStore(), session.getFactory(), this.effectiveUser, false, session.getOptions(), session.getConfigOptions());
		loadMetaMap(session, replace, additive, null, this.session);
		refreshMetaMap(this.session, session);
		session.setMetaMap(metaMap);
	}

	/*
	** Compares the given config options with those of the existing configuration.
	** Returns the mismatch error, or null if they agree.
	*/
	private ConversionException checkConfigOptions(ConfigOptions infoOptions) {
		// Compares against the configuration's own options with key 2 and no port-change
		// tolerance, wrapping any difference in error 9090.
		ConfigOptions thisConfigOptions = factory.getConfigOptions(adapter.getConfigOptions());
		String compareEnder = compareConfigOptions(2, thisConfigOptions.getFullConfig(), infoOptions.getFullConfig(), false);

		if (compareEnder != null) {
			return ErrorFactory.newError(9090, new Object[] { "configuration", compareEnder });
		}

		return null;
	}

	/**
	 * Get default schema by principal name
	 */

	public String getDefaultSchema(String name) {
		// The user's own default schema wins; without one, the session's execution-context schema
		// is used, and "PUBLIC" is the last resort.
		UserMetadata user = schemasByName.get(name);
		String def = null;

		if (user != null) {
			def = user.getDefaultSchema();

			if (def != null) {
				return def;
			}
		}

		NameUtil.ExecContext sec = session.nameContext.getExecContext();

		if (sec != null) {
			return sec.getSchemaName();
		}

		return "PUBLIC";
	}

	public MetaSchema getPackageObjects(String schemataName) {
		// Looks the name up in the built map, so a map must exist.
		return this.metaMap.schemasByName.get(schemataName);
	}

	public UserMetadata getUser(String schemaName) {
		return this.schemasByName.get(schemaName);
	}

	public PhoenixContext getSession() {
		return this.session;
	}

	/**
	 * Resolves the execution context's schema by name, then looks up its name within that schema.
	 */
	public TableMeta getTableFor(NameUtil.ExecContext execContext) {
		return getPackageObjects(execContext.schema.name).getColumnByName(execContext.name);
	}

	public MetaSchema getMetaObjectAt(int index) {
		return this.metaMap.schemas[index];
	}

	public int getMetaObjectCount() {
		return this.metaMap.schemas.length;
	}

	public UserMetadata getSchemaAt(int index) {
		return this.schemas[index];
	}

	public int getSchemaCount() {
		return this.schemas.length;
	}
	/**
	 * Deletes each existing file in 'paths'; fails if one of them cannot be deleted.
	 */
	private void ensureDeletable(List<String> paths) {
		// Files that do not exist are skipped; files before a failing one stay deleted.
		FileStore fileStore = session.getFileStore();
		int size = paths.size();
		Object err = null;

		for(int i = 0; i < size; ++i) {
			String path = paths.get(i);
			boolean canDelete = true;

			if(!fileStore.exists(path)) {
				continue;
			} else {
				if(!fileStore.delete(path)) {
					canDelete = false;
				} else {
					continue; // Succeeded to delete
				}
			}

			if(!canDelete) {
				if(logBuilder.isLoggable(Level.FINE)) {
					logBuilder.log(Level.FINE,"CREATEMODE: Unable to delete: " + path);
				}

				// The first file that cannot be deleted stops the loop with error 9089 after a
				// FINE log entry.
				throw ErrorFactory2.error(9089);
			}
		}
	}

	private static int findCreateMapMode(String createMode) {
		// A mode name matches case-insensitively and yields its index; otherwise a decimal number
		// within the bounds of CREATE_VALUES is accepted, else -1.
		for(int i = 0; i < ConnectionPropertyKeys.CREATE_VALUES.length; ++i) {
			if(ConnectionPropertyKeys.CREATE_VALUES[i].equalsIgnoreCase(createMode)) {
				return i;
			}
		}

		int value = NumberUtils.parseDecimalInt(createMode);

		// With four known values, "2" gives 2 while "9" or "-1" give -1.
		return value >= 0 && value < ConnectionPropertyKeys.CREATE_VALUES.length ? value : -1;
	}
	private int resolveCreateMapMode(HsqlProperties props) {
		int createMode = -1;
		// An empty or missing CreateMap property leaves -1 and so takes the driver default below.
		String modeString = ConnectionPropertyReader.getCreateMap(props.getProperties());

		if (modeString != null && !modeString.isEmpty()) {
			createMode = findCreateMapMode(modeString);
		}

		if(createMode == -1) {
			// Fall back to the driver's default CreateMap setting
			createMode = (Short)getDriverProperties(factory.getDriver()).getTemplate().getDefinition("CreateMap").getDefaultValue();
		}

		return createMode;
	}

	public MetaMap getMetaMap() {
		return metaMap;
	}

	/** The schema of that name in the map; null when there is no map or no such schema. */
	public MetaSchema getSchema(String schemaName) {
		return metaMap == null ? null : metaMap.getSchemaByName(schemaName);
	}

	/**
	 * @return the adapter
	 */
	public MetaMapInfo getAdapter() {
		return adapter;
	}

	/**
	** Merges the old native metadata into the new one: packages, objects and fields that
	** the new metadata lacks are carried over from the old.
	** Returns true when the new metadata adds or changes anything.
	*/
	public boolean diffSchemas(NativeMetaDataBase oldNativeMetaData, NativeMetaDataBase nativeMetaData) {
		// Logs at FINE that schema diffing starts.
		if(logBuilder.isFineLoggable()) {
			logBuilder.startLogMessage();
			logBuilder.addText(")|( Schema diffing");
			logBuilder.log(Level.FINE, "MetaDatabase");
		}
		boolean childrenDivided = false;

		// Old packages absent from the new metadata are moved into it, so nothing disappears in an
		// additive refresh.
		int packageCount = oldNativeMetaData.getPackageCount();

		for (int i = 0; i < packageCount; ++i) {
			MetaPackage mp = oldNativeMetaData.getPackage(i);

			if (nativeMetaData.getPackage(mp.name) == null) {
				mp.metaData = nativeMetaData;
				nativeMetaData.addPackage(mp);
			}
		}


		// Recounted because the loop above may have added packages; carried-over packages are
		// found in the old metadata too and are marked not new.
		packageCount = nativeMetaData.getPackageCount();
		for (int i = 0; i < packageCount; ++i) {
			MetaPackage mp = nativeMetaData.getPackage(i);

			MetaPackage omp = oldNativeMetaData.getPackage(mp.name);

			if (omp == null) {
				childrenDivided = true;		// package is new

			} else {
				mp.setNew(false);
				int moCount = omp.getObjectCount();

				for (int j = 0; j < moCount; ++j) {
					MetaObject mo = omp.getMetaObject(j);

					// Old objects missing from a matched package are re-owned by the new package
					// and added to it.
					if (mp.getMetaObject(mo.name) == null) {
						mo.owner = mp;
						mp.addMetaObject(mo);
					}
				}

				moCount = mp.getObjectCount();

				for (int j = 0; j < moCount; ++j) {
					MetaObject mo = mp.getMetaObject(j);
					MetaObject omo = omp.getMetaObject(mo.name);

					if (omo == null) {
						childrenDivided = true;		// object is new

					} else {
						mo.setNew(false);
						// Matching objects merge field by field; any new package, new object or
						// reported field change makes the result true.
						childrenDivided |= mergeFields(omo, mo);
					}
				}
			}
		}

		return childrenDivided;
	}

	/**
	 * Returns the native type name of a field whose parent is a variant, else null.
	 */

	private String getNativeTypeNameOf(MetaField nmf) {
		String natTypeName = null;

		MetaField pf = nmf.getParentField();

		boolean parentVariant = false;

		if (pf != null) {
			// Only fields whose parent is a complex field of variant type are matched by native
			// type name; all others fall back to the qualified name.
			parentVariant = pf.isComplex() && ((ComplexField)pf).getComplexType().getTypeOrdinal() == DataType.VARIANT_ORDINAL;
		}

		if (parentVariant) {
			natTypeName = nmf.isComplex()
				? ((ComplexField)nmf).getNativeTypeName()
				: ((BaseMetaField)nmf).getNativeTypeName();
		}

		return natTypeName;
	}

	/**
	** Merges the fields of 'old' into 'child', matching them by native type name or qualified name.
	** Old fields missing from 'child' are kept; fields only in 'child' are marked new.
	**
	** @return whether 'child' adds or changes fields compared to 'old'.
	*/

	boolean mergeFields(FieldContainer old, FieldContainer child) {
		// Matches children by native type name when present, else by qualified name; children
		// sharing a key collapse to the last one.
		int oldCount = old.children().size();
		int count = child.children().size();
		HashMap<String, MetaField> lookUp = new HashMap<String, MetaField>();
		ArrayList<MetaField> orderedChildren = new ArrayList<MetaField>();
		MetaField mf;

		for (int i = 0; i < count; ++i) {
			mf = child.child(i);
			String natName = getNativeTypeNameOf(mf);													// native name first
			lookUp.put(natName != null ? natName : mf.getQualifiedName(), mf);	// else qualified name
		}

		// Starts true when the new container has more fields than the old one.
		boolean mightFail = oldCount < count;

		for (int i = 0; i < oldCount; ++i) {
			MetaField omf = old.child(i);
			String natName = getNativeTypeNameOf(omf);
			// Removing each match from lookUp leaves only fields that exist solely in the new
			// container.
			mf = lookUp.remove(natName != null ? natName : omf.getQualifiedName());

			// not in the new container: keep the old field
			if (mf == null) {
				// The result keeps the old order, with unmatched old fields staying in their old
				// place.
				orderedChildren.add(old.child(i));

			} else {
				orderedChildren.add(mf);

				// The case is (old simple ? 1 : 0) + (new simple ? 2 : 0): 0 both complex, 1
				// simple to complex, 2 complex to simple, 3 both simple.
				switch ((omf.isComplex() ? 0 : 1) + (mf.isComplex() ? 0 : 2))			{
				case 0:				// both complex
					ComplexField ocf = (ComplexField)omf;
					ComplexField cf = (ComplexField)mf;

					// Same complex type: recurse, and let any change found below set the result.
					if (ocf.getComplexType() == cf.getComplexType()) {
						mf.setNew(false);
						mightFail |= mergeFields(ocf, cf);

					} else if (cf.getComplexType() == ComplexKind.VARIANT) {
						// the new field is a variant: upgrade it and its member of the old type
						mf.setNew(false);
						mf.setUpgrade(true);
						// The new variant's member of the old type, and the variant itself, are
						// marked as upgrades rather than new.
						MetaField nf = cf.getFieldFromVariant(ocf.getComplexType().getTypeOrdinal());
						nf.setNew(false);
						nf.setUpgrade(true);
					}
					break;
				case 1:			// old simple, new complex: upgrade the variant's simple member
					cf = (ComplexField)mf;
					// A simple field becoming complex always counts as a change; the new complex
					// field must offer a simple member or error 9931 follows.
					mightFail = true;

					MetaField nf = cf.getFieldFromVariant(DataType.SIMPLE_ORDINAL);
					if (nf == null)
						throw ErrorFactory2.newException(9931, new Object[] { omf, mf });
					nf.setNew(false);
					nf.setUpgrade(true);
					break;
				case 2:			// old complex, new simple
					throw ErrorFactory2.newException(9931, new Object[] { omf, mf });
				// Case 3, two simple fields, only clears the new mark on the new field.
				default:
					mf.setNew(false);
				}
			}
		}

		// fields only in the new container
		for (MetaField orphaned : lookUp.values()) {
			// These are appended after all old-ordered fields, in HashMap iteration order, which
			// is unspecified.
			orphaned.setNew(true);
			orderedChildren.add(orphaned);
		}

		// The merged list, old-ordered first, becomes the container's field list.
		child.addFields(orderedChildren);

		return mightFail;
	}

	public int getUpdateCount() {
		return this.updateCount;
	}
	public void setUpdateCount(int cnt) {
		this.updateCount = cnt;
	}
	private int version;
	public int getVersion() {
		return this.version;
	}
	public void setVersion(int version) {
		this.version = version;
	}


	/*
	 * Registry lookups under the names the sessions and drivers use. The driver's session template
	 * (a PropertySet) holds its connection options, its config template its configuration options.
	 */

	public static PropertySet forSessionOptions(String driverName) {
		return getDriverProperties(driverName);
	}

	public static PropertySet connectionPropertySet(String driverName) {
		return getDriverProperties(driverName);
	}

	public static PropertySet getPropertySet(String driverName) {
		return getDriverProperties(driverName);
	}

	public static PropertyTemplateProvider forConfigOptions(String driverName) {
		return getDriverDefaults(driverName);
	}

	public static PropertyTemplateProvider configPropertySet(String driverName) {
		return getDriverDefaults(driverName);
	}

	public static PropertyTemplateProvider getTemplateProvider(String driverName) {
		return getDriverDefaults(driverName);
	}

	public static ConnectionProperties forProperties(String driverName) {
		return getDriverInfo(driverName);
	}

	public static AbstractPhoenixDriver forAdapter(String driverName) {
		return getFactoryFor(driverName);
	}

	public static AbstractPhoenixDriver getDriver(String driverName) {
		return getFactoryFor(driverName);
	}

	/**
	 * Same as registerDriver: the first registration of a name, in any case, wins.
	 */
	public static void register(String driverName, AbstractPhoenixDriver factory, PropertySet driverProperties,
			PropertyTemplateProvider driverDefaults, Class<? extends ZephyrDelegate> serviceClass,
			Class<? extends QueryExpressionVisitor> queryClass) {
		registerDriver(driverName, factory, driverProperties, driverDefaults, serviceClass, queryClass);
	}

	/**
	 * Quotes an SQL identifier when it is not a plain upper-case name: it is put in double quotes
	 * and embedded double quotes are doubled.
	 */
	public static String escapeIdentifier(String name) {
		if (name == null)
			return null;
		// Plain names are returned unchanged: "ABC_1" stays as is, while "abc", "1ABC" and "" are
		// quoted, e.g. "abc" becomes the text "abc" inside double quotes.
		if (name.matches("[A-Z_][A-Z0-9_]*"))
			return name;
		return StringUtils.quoteEscaped(name, '"');
	}

	/** The framework driver registered for a JDBC driver object. */
	public static AbstractPhoenixDriver getApiDriver(BaseDriver driver) {
		return getFactoryForDriver(driver);
	}

	/*
	 * State of the map database, as the config file loader and writer keep it.
	 */

	/** Schemas read from the configuration file. */
	final ArrayList<Schema> schemaList = new ArrayList<Schema>();
	/**
	 * Kept for the config loader and writer; nothing in this class reads it.
	 */
	private int migrationVersion;

	public int getMigrationVersion() {
		return migrationVersion;
	}

	public void setMigrationVersion(int migrationVersion) {
		this.migrationVersion = migrationVersion;
	}

	public MetaMapInfo getMapInfo() {
		return adapter;
	}

	/** The map's schema configuration, whose rules are its schema views; see MetaMapInfo. */
	public MetaMapInfo getSchemaConfig() {
		return adapter;
	}

	/**
	 * True once any open or refresh has built a map.
	 */
	public boolean hasMetaMap() {
		return metaMap != null;
	}

	/** The pool of requests the sessions of this database share. */
	public RequestPool getRequestManager() {
		return requestPool;
	}

	/** The SQL database of the session that opened this map, or null before one did. */
	public com.welrovo.jdbc.mongodb.phoenix.sql.Database getDatabase() {
		return session == null ? null : session.getDatabase();
	}
}
