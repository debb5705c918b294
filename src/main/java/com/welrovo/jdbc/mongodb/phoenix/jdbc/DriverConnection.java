/*
 * Abstract protocol handler that opens an engine CloudConnection from the driver's connection
 * properties and turns the engine's errors and warnings into JDBC exceptions and warnings. open()
 * builds the adapter and connection string and configure() sets SchemaView from the parsed URL
 * properties; both then call openConnection. openConnection validates the fetch size, transaction,
 * scrollable and engine-mode settings, copies tuning options into HsqlProperties and stores the
 * result in coreConnection. Most instance methods delegate to coreConnection, so one of the two
 * opening paths must run first. Static helpers resolve the schema map config path, logger settings
 * and identifier text, and subclasses supply the product name, version, native type names and
 * extra engine properties.
 */
package com.welrovo.jdbc.mongodb.phoenix.jdbc;

import com.welrovo.jdbc.mongodb.base.AbstractProtocolHandler;
import com.welrovo.jdbc.mongodb.base.AbstractStatement;
import com.welrovo.jdbc.mongodb.base.BaseConnectionProperties;
import com.welrovo.jdbc.mongodb.base.BaseData;
import com.welrovo.jdbc.mongodb.base.BaseExceptions;
import com.welrovo.jdbc.mongodb.base.ColumnMap;
import com.welrovo.jdbc.mongodb.base.ErrorLogger;
import com.welrovo.jdbc.mongodb.base.NativeExtension;
import com.welrovo.jdbc.mongodb.base.TypeDescriptor;
import com.welrovo.jdbc.mongodb.phoenix.api.core.CloudConnection;
import com.welrovo.jdbc.mongodb.phoenix.api.core.StringUtils;
import com.welrovo.jdbc.mongodb.phoenix.api.props.ConnectionPropertyKeys;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.MetaDatabase;
import com.welrovo.jdbc.mongodb.phoenix.api.ConversionException;
import com.welrovo.jdbc.mongodb.phoenix.sql.AutoCommitException;
import com.welrovo.jdbc.mongodb.phoenix.sql.SqlException;
import com.welrovo.jdbc.mongodb.phoenix.sql.Session;
import org.hsqldb.persist.HsqlProperties;
import com.welrovo.jdbc.mongodb.phoenix.sql.result.QueryResult;
import com.welrovo.jdbc.mongodb.portal.impl.props.ConnectionStringBuilder;
import com.welrovo.jdbc.mongodb.portal.impl.props.PersistenceOptions;
import com.welrovo.jdbc.mongodb.portal.impl.props.PropertyRegistry;
import com.welrovo.jdbc.mongodb.util.BufferException;
import com.welrovo.jdbc.mongodb.util.DigitWriter;
import com.welrovo.jdbc.mongodb.util.FileLocator;
import com.welrovo.jdbc.mongodb.util.PropertiesLoader;
import com.welrovo.jdbc.mongodb.util.TempFile;
import com.ellefen.portal.api.ConstantsAPI;

import java.io.File;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Properties;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * CloudSQL Connection implementation. This class implements the
 * protocol-specific portions of the Connection interface.
 */
public abstract class DriverConnection extends AbstractProtocolHandler implements ConnectionPropertyKeys, ConstantsAPI {

	/**
	 * Property names read through properties. openConnection forwards resultmemoryrows,
	 * asyncqueuesize, resultmemorysize, fetchmemorysize and enablestreaming to the engine under a
	 * "cloud" prefix, and only when they are set.
	 */
	public static final String KEY_ENABLE_SCROLLABLE_RESULT_SETS = "enablescrollableresultsets";
	public static final String KEY_RESULT_MEMORY_ROWS = "resultmemoryrows";
	public static final String KEY_QUERY_EVALUATION_MODE = "queryevaluationmode";
	public static final String KEY_ASYNC_QUEUE_SIZE = "asyncqueuesize";
	public static final String KEY_RESULT_MEMORY_SIZE = "resultmemorysize";
	public static final String KEY_FETCH_MEMORY_SIZE = "fetchmemorysize";
	public static final String KEY_SQL_ENGINE_MODE = "sqlenginemode";
	public static final String KEY_SERVER_PORT_NUMBER = "serverportnumber";
	public static final String KEY_BROKER_PORT_NUMBER = "BrokerPortNumber";
	public static final String KEY_SERVER_HOST_NAME = "serverHostName";
	public static final String KEY_PERSISTENCE_INFO = "persistenceInfo";
	public static final String KEY_PERSISTENCE_ID = "persistenceID";
	public static final String KEY_DISABLE_FEATURES = "disableFeatures";
	public static final String KEY_CLIENT_TIMEZONE = "clientTimezone";
	public static final String KEY_APPLY_CLIENT_TIMEZONE = "applyclienttimezone";
	public static final String KEY_APP_WORKAROUNDS = "appworkarounds";
	public static final String KEY_ENABLE_STREAMING = "enablestreaming";
	
	/**
	 * Paired names: getSchemaMap prefers SchemaMap over schemadefinition, and
	 * getAllowRelativeSchemaMap prefers allowrelativeschemamap over allowrelativeschemadefinition,
	 * taking the second only when the first is null or empty.
	 */
	public static final String KEY_SCHEMA_DEFINITION = "schemadefinition";
	public static final String KEY_ALLOW_RELATIVE_SCHEMA_MAP = "allowrelativeschemamap";
	public static final String KEY_ALLOW_RELATIVE_SCHEMA_DEFINITION = "allowrelativeschemadefinition";

	/**
	 * Accepted sqlenginemode values, matched after lowercasing: direct gives engine mode 0, server
	 * 1, directserial 2 and broker 3.
	 */
	public static final String VALUE_SERVER = "server";
	public static final String VALUE_DIRECT = "direct";
	public static final String VALUE_DIRECT_SERIAL = "directserial";
	public static final String VALUE_BROKER = "broker";

	public static final String VALUE_DIRECT_DEFAULT = "direct";

	public static final String defaultPortNumber = Integer.toString(9001);
	public static final String defaultHostName = "localhost";

	/**
	 * Shared by transactionMode (Ignore 1, Full 3, plus 0 for NoTransactions and 2 for
	 * BatchEmulated) and by scrollableMode, which accepts only these two values.
	 */
	static final int MODE_IGNORE = 1;
	static final int MODE_FULL = 3;

	public static final String emptyValue = "";
	public static final int defaultRowLimit = 100;
	/**
	 * Scrollable mode starts at 1, so supportsUnicodeNames is false unless
	 * enablescrollableresultsets is 3.
	 */
	public static final int defaultScrollableMode = DriverConnection.MODE_IGNORE;

	/**
	 * Returns attribute text only when the logger is loggable at FINER, else null. The logger name
	 * is a fixed prefix, a dot and the last path element of dir, so dir "logs/db_joe" gives a name
	 * ending ".db_joe". The result is "(log=(logger)" plus that name plus ")", with ";logIS=yes"
	 * placed before the closing parenthesis when FINEST is also loggable.
	 */
	public static String buildLoggerSettings(String path, String dir) {
		// Logging is initialised from path before the logger is looked up and its levels are
		// checked.
		Session.initLogging(path, dir);
		
		String fileName = new File(dir).getName();
		String loggerName =  "datadirect.jdbc.cloud" + "." + fileName; 
		Logger logger =  Logger.getLogger(loggerName);
		
		if (logger.isLoggable(Level.FINER)) {
			StringBuilder buffer = new StringBuilder();
			
			buffer.append("(log=(logger)");
			buffer.append(loggerName);
			if (logger.isLoggable(Level.FINEST))
				buffer.append(";logIS=yes");
			buffer.append(")");
			
			return buffer.toString();
		} else
			return null;
	}

	/**
	 * The spy attributes the log configuration of a schema asks for (see buildLoggerSettings), or
	 * null where its logging is not switched on.
	 */
	public static String resolveLogConfig(String logConfigFile, String schemaName) {
		return buildLoggerSettings(logConfigFile, schemaName);
	}

	/**
	 * A user name as it may stand in a file or logger name: characters other than letters,
	 * digits, '.', '-' and '_' become '_', e.g. "dom\\joe@x" becomes "dom_joe_x".
	 */
	public static String formatUser(String user) {
		// A null user throws NullPointerException from user.length(); an empty one yields an empty
		// string.
		StringBuilder sb = new StringBuilder(user.length());
		for (int i = 0; i < user.length(); i++) {
			char c = user.charAt(i);
			sb.append(Character.isLetterOrDigit(c) || c == '.' || c == '-' || c == '_' ? c : '_');
		}
		return sb.toString();
	}

	/**
	 * The name the logging of a database and (formatted) user goes under, "database_user", or
	 * the user alone without a database; buildLoggerSettings takes it as its dir.
	 */
	public static String combineDatabaseAndUser(String database, String user) {
		if (database == null || database.isEmpty())
			return user;
		return database + "_" + user;
	}

	/**
	 * Engine connection, set by openConnection and cleared by close. readAuthentication,
	 * sendTerminate, sendHandshake, flushPendingRequests and addWarnings dereference it unchecked,
	 * so they need an opened connection; setReadOnly and supportsRowId tolerate null.
	 */
	CloudConnection coreConnection;
	/**
	 * Makes close idempotent: once true, later close calls, including the one from finalize,
	 * return at once.
	 */
	boolean isClosed;

	/**
	 * Closes on garbage collection and drops any SQLException, since nothing can receive it there.
	 */
	@Override
	protected void finalize() {
		try {
			close();
		} catch (SQLException e) {
			// ignore
		}
	}

	/**
	 * Catalogs are not exposed; every call reports the empty string.
	 */
	@Override
	protected String getCatalog() throws SQLException {
		return emptyValue;
	}

	@Override
	public void close() throws SQLException {
		if (isClosed)
			return;
		// The field is nulled and the flag set only after the engine close returns; if that close
		// throws, the flag stays false and a later close tries again.
		if (coreConnection != null)
			coreConnection.close();
		coreConnection = null;
		isClosed = true;
	}

	@Override
	public boolean isSecureTransport() {
		return true;
	}
	
	@Override
	protected boolean supportsUpdatableResults() {
		return true;
	}

	@Override
	protected ColumnMap createStatementBuilder() throws SQLException {
		return new MetadataQueryBuilder(this);
	}

	/**
	 * Type and concurrency are not passed on: every statement is a PhoenixPreparedStatement bound
	 * to this connection.
	 */
	@Override
	protected AbstractStatement createStatement(int type, int concurrency) throws SQLException {
		return new PhoenixPreparedStatement(this);
	}

	@Override
	public NativeExtension getNativeExtension() throws SQLException {
		return new CloudSqlSyntax(this);
	}

	@Override
	public com.welrovo.jdbc.mongodb.base.BulkLoader createRowReader() {
		return new BulkLoader(this);
	}

	// -------------------------------------------------------------------------

	@Override
	public void open() throws SQLException {
		// Builds the two engine settings, adapter and connection string, then opens with an empty
		// URL; configure is the path that passes a real URL.
		HsqlProperties hsqlProps = new HsqlProperties();
		
		String adapter = properties.getSafeProperty("cloudAdapter");
		String conString = properties.getSafeProperty("cloudconnectionstring");
		// Without these, the adapter is the product and its options are those of the connection.
		if (adapter == null || adapter.length() == 0)
			adapter = getProductName();
		// Only a null string triggers generation, so an empty cloudconnectionstring is sent as
		// empty. The generated string is the non-secret options, then the secret ones, joined by
		// ';' only when both are non-empty, e.g. "a=1" and "pw=x" give "a=1;pw=x", while "" and
		// "pw=x" give "pw=x".
		if (conString == null) {
			PropertyRegistry options = MetaDatabase.connectionPropertySet(adapter).getTemplate();
			StringBuilder buffer = new StringBuilder(options.buildConnectionString(properties, false));
			String secrets = options.buildConnectionString(properties, true);
			if (buffer.length() > 0 && secrets.length() > 0)
				buffer.append(';');
			conString = buffer.append(secrets).toString();
		}
		
		// The engine reads them as cloudadapter and cloudconnectionstring (Session.connect).
		hsqlProps.setProperty("cloudadapter", adapter );
		hsqlProps.setProperty("cloudconnectionstring", conString );
		openConnection(hsqlProps, emptyValue);
	}

	/**
	 * A null or empty candidate gives dflt, e.g. ("", "x") -> "x"; any other candidate, even
	 * whitespace, is returned as is.
	 */
	public static String firstNonEmpty(String candidate, String dflt) {
		return (candidate == null || candidate.length() == 0) ? dflt : candidate;
	}

	/**
	 * Get the schema map property value.
	 * 
	 * @param properties
	 * @return
	 */

	public static String getSchemaMap(BaseConnectionProperties properties) {
		// Falls back to schemadefinition when SchemaMap is null or empty; the result may still be
		// null or empty, which resolveSchemaPath treats as no override.
		String schemaMap = properties.getSafeProperty("SchemaMap");
		if (schemaMap == null || schemaMap.length() == 0) {
			schemaMap = properties.getSafeProperty(KEY_SCHEMA_DEFINITION);
		}
		return schemaMap;
	}

	/**
	 * Answer whether it is allowed to use relative schema name for schema map or
	 * schema definition file
	 * 
	 * @param properties
	 * @return
	 */

	public static Boolean getAllowRelativeSchemaMap(BaseConnectionProperties properties) {
		String schemaMap = properties.getSafeProperty(KEY_ALLOW_RELATIVE_SCHEMA_MAP);
		if (schemaMap == null || schemaMap.isEmpty()) {
			schemaMap = properties.getSafeProperty(KEY_ALLOW_RELATIVE_SCHEMA_DEFINITION);
		}
		// With neither property set, relative paths are allowed; otherwise the first non-empty
		// value decides through DigitWriter.isTrue.
		return (schemaMap == null || schemaMap.isEmpty()) ? true : DigitWriter.isTrue(schemaMap);
	}

	/**
	 * Resolve the schema map file path.
	 * 
	 * The returned path has no config suffix.
	 * 
	 * @param defaultPath
	 * @param baseName
	 * @param databaseType
	 * @param properties
	 * @param exceptions
	 * @return
	 * @throws SQLException
	 */

	public static final String resolveSchemaPath(final String defaultPath, final String baseName, final String databaseType, final BaseConnectionProperties properties,
			final BaseExceptions exceptions) throws SQLException {
		final String overridePath = getSchemaMap(properties);
		String relPath;
		String tagsPath = null;
		String configPath;

		// Every occurrence of $CWD is replaced with the JVM working directory, not just the
		// leading one, e.g. "$CWD/maps/" becomes the user.dir value followed by "/maps/".
		if (overridePath != null && overridePath.startsWith("$CWD")) {
			relPath = overridePath.replace("$CWD", System.getProperty("user.dir"));
		} else {
			relPath = overridePath;
		}

		// Without an override, an absolute defaultPath is used as is and a relative one is joined
		// to the base directory by plain string concatenation; an empty one leaves just the base
		// directory.
		if (StringUtils.isEmpty(relPath)) {
			if (!StringUtils.isEmpty(defaultPath)) {
				final File candidate = new File(defaultPath);
				if (candidate.isAbsolute()) {
					tagsPath = candidate.getAbsolutePath();
				} else {
					tagsPath = getBaseDirectory(databaseType) + defaultPath;
				}
			} else {
				tagsPath = getBaseDirectory(databaseType);
			}
		} else {
			tagsPath = relPath;
		}

		// A path ending in a separator names a folder, so the file name comes from baseName. Names
		// over 30 characters keep their first and last 15, e.g. a 40-character name keeps
		// characters 0-14 and 25-39, giving 30.
		if (tagsPath.endsWith("/") || tagsPath.endsWith("\\")) {
			int length = baseName.length();
			if (length > 30) {
				StringBuilder shortenName = new StringBuilder();
				shortenName.append(baseName.substring(0, 15));
				shortenName.append(baseName.substring(length - 15));
				tagsPath = tagsPath + shortenName.toString();
			} else {
				tagsPath += baseName;
			}
		}

		// Convert path names to current platform.

		final char[] chars = new char[tagsPath.length()];

		// Both slash kinds become the platform separator, so a path that mixes / and \ resolves on
		// either system.
		for (int cx = 0; cx < chars.length; ++cx) {
			char ch = tagsPath.charAt(cx);
			if (ch == '/' || ch == '\\')
				ch = File.separatorChar;
			chars[cx] = ch;
		}

		configPath = new String(chars);

		// The checked path comes back without its .config suffix.
		return resolveConfigPath(databaseType, configPath, properties, exceptions);
	}

	/**
	 * Get the base data directory for the given name.
	 * 
	 * @param simpleName
	 * @return
	 */

	public static String getBaseDirectory(String simpleName) {
		return TempFile.getDataDirectory(simpleName);
	}

	/**
	 * 
	 * Quality-check a path that was generated to point to a configuration file.
	 * 
	 * @param filePath    - path of the configuration file.
	 * @param properties  - Used for Local/Session check.
	 * @param exceptions  - if null, missing parent directories are not created.
	 * @return path to new/existing config file without the .config suffix
	 * @throws SQLException - if the path is inappropriate
	 */

	public static String resolveConfigPath(final String databaseName, final String filePath, final BaseConnectionProperties properties, final BaseExceptions exceptions)
			throws SQLException {
		// A null exceptions object means no directories are created, and errors then come from a
		// BaseExceptions built for databaseName.
		final boolean createDirectories = exceptions != null;
		String configPath = filePath;

		// An empty path fails with message 7010. Otherwise .config is appended if absent, so
		// "maps/db" and "maps/db.config" both become "maps/db.config".
		if (StringUtils.isEmpty(filePath)) {
			BaseExceptions strategyExceptions = exceptions == null ? new BaseExceptions(databaseName) : exceptions;
			throw strategyExceptions.createMessage(7010, "08001");

		} else if (!filePath.endsWith(".config"))
			configPath += ".config";

		// If there isn't persistence info, then we have no choice
		// but to use a .config file.

		final String persistenceInfo = properties.getSafeProperty(KEY_PERSISTENCE_INFO);
		final String sessionPersist = PersistenceOptions.getPersistenceType(properties);
		// File checks apply only when persistenceInfo is empty and the persistence type is not
		// Session (case-insensitive); otherwise the path is returned without touching the file
		// system.
		final boolean requiresLocal = StringUtils.isEmpty(persistenceInfo) && !"Session".equalsIgnoreCase(sessionPersist);

		if (requiresLocal) {
			File configFile = FileLocator.resolveLocalFile(configPath, "SchemaMap");

			// A relative path is only accepted when explicitly allowed.
			if (!configFile.isAbsolute() && !getAllowRelativeSchemaMap(properties)) {
				// getAllowRelativeSchemaMap returns true when neither property is set, so a
				// relative path fails with 7006 only when a property is set to a false value.
				final BaseExceptions strategyExceptions = exceptions == null ? new BaseExceptions(databaseName) : exceptions;
				throw strategyExceptions.createMessage(7006, "08001");
			}

			// An existing path must be a file, else 7007. A missing one needs a parent that is a
			// directory, else 7008, or a missing parent that is created when allowed; a path with
			// no parent passes.
			if (configFile.exists()) {
				// Schema map config must not be a directory
				if (configFile.isDirectory()) {
					final BaseExceptions strategyExceptions = exceptions == null ? new BaseExceptions(databaseName) : exceptions;
					throw strategyExceptions.createMessage(7007, "08001");
				}
			} else {
				// Make sure that the proposed file path is suitable.

				final File parentFolder = configFile.getParentFile();

				if (parentFolder != null) {
					if (parentFolder.exists()) {
						if (!parentFolder.isDirectory()) {
							final BaseExceptions strategyExceptions = exceptions == null ? new BaseExceptions(databaseName) : exceptions;
							throw strategyExceptions.createFormatted(7008, new String[]{parentFolder.getPath()}, "08001");
						}
					} else {
						// mkdirs is attempted only when an exceptions object was supplied; any
						// exception it throws is reported as 7009 with that exception as cause.
						if (createDirectories) {
							try {
								parentFolder.mkdirs();
							}

							catch (Exception failed) {
								final BaseExceptions strategyExceptions = exceptions == null ? new BaseExceptions(databaseName) : exceptions;
								final SQLException nested = strategyExceptions.createFormatted(7009, new String[]{parentFolder.getPath()}, "08001");

								nested.initCause(failed);
								throw nested;
							}
						}
					}
				}
			}
		}

		// configPath always ends in .config here, so this strips exactly that suffix, e.g.
		// "maps/db.config" -> "maps/db".
		return configPath.substring(0, configPath.length() - ".config".length());
	}

	public static void appendProperty(StringBuilder buffer, String name, Object value) {
		ConnectionStringBuilder.appendProperty(buffer, name, value);
	}

	/**
	 * Upper-cases each character and keeps it only if it can start a Java identifier (for the
	 * first kept character), or if it is an identifier part, '@' or '.', e.g. "9joe.smith@x-y" ->
	 * "JOE.SMITH@XY". Null or empty gives "", and a value with nothing kept, e.g. "123", gives
	 * "USER".
	 */
	public static String toIdentifier(String value) {
		String identifier;
	
		if (value == null || value.length() == 0)
			identifier = emptyValue;
		else {
			StringBuilder buffer = new StringBuilder();
	
			for (int cx = 0; cx < value.length(); ++cx) {
				char ch = Character.toUpperCase(value.charAt(cx));
	
				if (buffer.length() == 0) {
					if (Character.isJavaIdentifierStart(ch))
						buffer.append(ch);
				} else if (Character.isJavaIdentifierPart(ch) || ch == '@' || ch == '.')
					buffer.append(ch);
			}
	
			if (buffer.length() == 0)
				identifier = defaultUser;
			else
				identifier = buffer.toString();
		}
	
		return identifier;
	}

	@Override
	public String getDefaultCharset() {
		return "utf-8";
	}

	@Override
	public boolean isUnicodeEnabled() {
		return true;
	}
	
	/**
	 * SchemaView is matched case-sensitively: absent gives 0, exactly "Native" gives 1, and
	 * "Normalized" or any other text gives 2. The number is written into the caller's parsed
	 * properties before they seed HsqlProperties.
	 */
	@SuppressWarnings("deprecation")
	public final void configure(Properties parsed, String url) throws SQLException {
		// Certain Portal configuration parameters can be used to set the value of the driver SchemaView property.
		
		String pviewMode = properties.getSafeProperty("SchemaView");
		int viewMode;

		if (pviewMode == null)
			viewMode = 0;
		else
			switch (pviewMode) {
			case "Native"				:	viewMode = 1; break;

			case "Normalized"			:

			default						:	viewMode = 2;
			}

		parsed.put("SchemaView", Integer.toString(viewMode) );
		HsqlProperties hsqlProps = new HsqlProperties(parsed);

		openConnection(hsqlProps, url );
	}

	final void openConnection(HsqlProperties hsqlProps, String url) throws SQLException {
		// FetchSize must be present and a non-negative integer. A missing value makes parseInt
		// throw NumberFormatException, which, like text or a negative number, ends in error 7005
		// with state 08001.
		String fetchSizePropertyValue = properties.getSafeProperty("FetchSize");
		
		try {
			fetchSize = Integer.parseInt(fetchSizePropertyValue);
			if (fetchSize < 0)
				throw exceptions.createFormatted(7005, new String[]{"FetchSize"}, "08001");
		} catch (NumberFormatException e){
			throw exceptions.createFormatted(7005, new String[]{"FetchSize"}, "08001");
		}

		// Case-insensitive: BatchEmulated 2, Full 3, Ignore 1, and NoTransactions (the default) or
		// any other value 0.
		String tMode = getStringProperty("TransactionMode", "NoTransactions");
		if (tMode.equalsIgnoreCase("BatchEmulated"))
			transactionMode = 2;
		else if (tMode.equalsIgnoreCase("Full"))
			transactionMode = MODE_FULL;
		else if (tMode.equalsIgnoreCase("Ignore"))
			transactionMode = MODE_IGNORE;
		else
			transactionMode = 0;

		// Left at its default when unset; when set it must parse to 1 or 3. The catch also takes
		// the range error, so both cases report 7005.
		String scrollableSetting = properties.getSafeProperty(KEY_ENABLE_SCROLLABLE_RESULT_SETS);
		if (scrollableSetting != null) {
			try {
				scrollableMode = Integer.parseInt(scrollableSetting);
				if (scrollableMode != MODE_IGNORE && scrollableMode != MODE_FULL)
					throw exceptions.createFormatted(7005, new String[]{KEY_ENABLE_SCROLLABLE_RESULT_SETS}, "08001");
			} catch (Exception e) {
				throw exceptions.createFormatted(7005, new String[]{KEY_ENABLE_SCROLLABLE_RESULT_SETS}, "08001");
			}
		}

		// StmtCallLimit defaults to callLimit and ignores unparsable text; StmtCallLimitBehavior
		// ReturnResults gives overflow action 2, and any other value gives 1.
		int rowLimit = getIntProperty("StmtCallLimit", callLimit);
		String opStr = getStringProperty("StmtCallLimitBehavior", "ErrorAlways");
		int onOverflow;
		if (opStr.equalsIgnoreCase("ReturnResults"))
			onOverflow = 2;
		else
			onOverflow = 1;

		boolean readOnly = properties.getBoolean("ReadOnly");

		hsqlProps.setProperty("shutdown", true);

		String persistInfo = properties.getSafeProperty(KEY_PERSISTENCE_INFO);
		
		// A non-empty persistenceInfo turns off the engine lock file.
		if (persistInfo != null && persistInfo.length() > 0)
			hsqlProps.setProperty("hsqldb.lock_file", "false");

		String maxResultedValueAsRows = properties.getSafeProperty(KEY_RESULT_MEMORY_ROWS);	
		if( maxResultedValueAsRows != null )
			hsqlProps.setProperty("cloudresultmemoryrows", maxResultedValueAsRows );

		String asyncQueueSize = properties.getSafeProperty(KEY_ASYNC_QUEUE_SIZE);	
		if( asyncQueueSize != null )
			hsqlProps.setProperty("cloudasyncqueuesize", asyncQueueSize );

		String resultMemorySize = properties.getSafeProperty(KEY_RESULT_MEMORY_SIZE);	
		if( resultMemorySize != null )
			hsqlProps.setProperty("cloudresultmemorysize", resultMemorySize );

		String fetchMemorySize = properties.getSafeProperty(KEY_FETCH_MEMORY_SIZE);	
		if( fetchMemorySize != null )
			hsqlProps.setProperty("cloudfetchmemorysize", fetchMemorySize );

		// Query evaluation mode is always sent, as 1 when unset or unparsable.
		int queryMode = getIntProperty(KEY_QUERY_EVALUATION_MODE, 1);	
			hsqlProps.setProperty("cloudqueryevaluationmode", queryMode );
	
			// Determine the selected engine mode.
		
			String modeName = getStringProperty(KEY_SQL_ENGINE_MODE, VALUE_DIRECT_DEFAULT);
			
			// Lowercased before matching, so "Server" or "BROKER" are accepted; any unlisted name
			// fails with 7005.
			switch( modeName.toLowerCase() ) {
			case "" :
			case "auto" :
			case VALUE_DIRECT 	: engineMode = 0; break;
		
			case VALUE_SERVER		: engineMode = 1; break;
			case VALUE_DIRECT_SERIAL	: engineMode = 2; break;
			case VALUE_BROKER 	: engineMode = 3; break;
		
			default				:
				throw exceptions.createFormatted(7005, new String[]{KEY_SQL_ENGINE_MODE}, "08001");
			}           
		
			String streamingOption = properties.getSafeProperty(KEY_ENABLE_STREAMING);	
			if( streamingOption != null )
				hsqlProps.setProperty("cloudenablestreaming", streamingOption );
		
			// Subclass entries are added to the engine properties before opening. Once open,
			// warnings raised during the open move to errorLogger, and an engine SqlException
			// becomes a JDBC SQLException.
			try {
				// The product's connection adds what the engine opens with (database, default schema).
				fillConnectionProperties(hsqlProps.getProperties());
				coreConnection = CloudConnection.open(this, hsqlProps, url, rowLimit, onOverflow, engineMode, readOnly );
				addWarnings(errorLogger);
			} 
		
			catch (SqlException e) {
				throw toSqlException(e);
			}
			
		}

	/**
	 * Null or unparsable text gives dflt, e.g. "abc" -> dflt and " 5" -> dflt, while "-5" -> -5.
	 */
	public int getIntProperty(String name, int dflt) {
		String propertyValue = properties.getSafeProperty(name);

		int value = dflt;

		if (propertyValue != null)
			try {
				value = Integer.parseInt(propertyValue);
			} catch (Exception e) {
				// Illegal value is ignored
			}

		return value;
	}

	/**
	 * Null or empty gives dflt; whitespace-only text is returned as is.
	 */
	public String getStringProperty(String name, String dflt) {
		String result = properties.getSafeProperty(name);

		if (result == null || result.length() == 0)
			result = dflt;

		return result;
	}

	/**
	 * Adds the product's entries to the properties the engine is opened with; none here.
	 */
	public void fillConnectionProperties(Properties connectionProperties) throws SQLException {
	}

	/**
	 * No attributes are kept; every key gives null.
	 */
	public Object getAttribute(String key) {
		return null;
	}

	@Override
	public void setReadOnly(boolean mode) throws SQLException {
		// Before open or after close there is no engine connection, and the call does nothing.
		try {
			if (coreConnection != null)
				coreConnection.setReadOnly(mode);
		} catch (SqlException e) {
			throw toSqlException(e);
		}
	}

	/* these functions enforce the transactionMode! */

	@Override
	protected void readAuthentication() throws SQLException {
		// Ignore mode skips the request; other modes set read committed. AutoCommitException is
		// caught before SqlException because it is a subtype (toChainedSqlException passes it to
		// toSqlException), and its nested exceptions are kept as a chain.
		if (transactionMode == MODE_IGNORE)
			return;
		try {
			coreConnection.setTransactionReadCommitted();
			addWarnings(errorLogger);
		} catch (AutoCommitException e) {
			throw toChainedSqlException(e);
		} catch (SqlException e) {
			throw toSqlException(e);
		}
	}

	@Override
	protected void sendTerminate() throws SQLException {
		// Ignore mode rejects this with 7002, state 25000, instead of skipping it; other modes set
		// read uncommitted.
		if (transactionMode == MODE_IGNORE)
			throw exceptions.createMessage(7002, "25000");
		try {
			coreConnection.setTransactionReadUncommitted();
			addWarnings(errorLogger);
		} catch (SqlException e) {
			throw toSqlException(e);
		}
	}

	@Override
	protected void sendHandshake() throws SQLException {
		// Ignore mode skips, mode 0 (NoTransactions) fails with 7001, state HYC00, and
		// BatchEmulated or Full turn engine auto-commit off.
		if (transactionMode == MODE_IGNORE)
			return;
		if (transactionMode == 0)
			throw exceptions.createMessage(7001, "HYC00");
		try {
			coreConnection.setAutoCommit2(false);
			addWarnings(errorLogger);
		} catch (AutoCommitException e) {
			throw toChainedSqlException(e);
		} catch (SqlException e) {
			throw toSqlException(e);
		}
	}

	@Override
	protected void flushPendingRequests() throws SQLException {
		// Turns engine auto-commit back on in every transaction mode, with no Ignore check.
		try {
			coreConnection.setAutoCommit2(true);
			addWarnings(errorLogger);
		} catch (AutoCommitException e) {
			throw toChainedSqlException(e);
		} catch (SqlException e) {
			throw toSqlException(e);
		}
	}

	@Override
	protected boolean supportsUnicodeNames() {
		// True only when enablescrollableresultsets was set to 3.
		return scrollableMode == MODE_FULL;
	}
	
	/**
	 * @return the fetchSize
	 */
	int getFetchSize() {
		return fetchSize;
	}

	/**
	 * @return the transactionMode
	 */
	int getTransactionMode() {
		return transactionMode;
	}

	protected void setClientTimeZone(String zoneId) {
		// TimeZone.getTimeZone falls back to GMT for an unknown ID, so a bad zone does not fail
		// here.
		calendar = Calendar.getInstance(TimeZone.getTimeZone(zoneId));
	}
	
	public void setTimezoneApplied(boolean value) {
		timezoneApplied = value;
	}

	public boolean isTimezoneApplied() {
		return timezoneApplied;
	}

	Calendar getCalendar() {
		// Created lazily in the JVM default zone unless setClientTimeZone ran first; after that
		// the same instance is returned.
		if (calendar == null)
			calendar = Calendar.getInstance();
		return calendar;
	}

	/**
	 * Used by toIdentifier when nothing in the value can form an identifier.
	 */
	protected static final String defaultUser = "USER";
	
	private int fetchSize;
	private int transactionMode;
	private int scrollableMode = defaultScrollableMode; 
	
	/**
	 * Read only as the StmtCallLimit default in openConnection.
	 */
	protected int callLimit = 0;

	private Calendar calendar;
	private boolean timezoneApplied = false;
	/**
	 * Set to 0 to 3 from sqlenginemode and passed to CloudConnection.open.
	 */
	int engineMode;

	public abstract String getProductName() throws ConversionException;
	public abstract String getVersionString() throws ConversionException;

	@Override
	protected String escapeName(String name) {
		// Loads buildid from cloud.properties beside RevisionMarker on every call, using "??" when
		// the key is absent or loading fails. It then appends the text after the first '(' in
		// name, e.g. name "Driver (1.2)" with build id "42" gives " (C42.1.2)". Without a '(',
		// indexOf returns -1 and the whole name is appended.
		final String unknown = "??";
		String buildID = unknown;
		String fullID;

		try {
			fullID = new PropertiesLoader(RevisionMarker.class, "cloud.properties" ).loadProperties().getProperty("buildid", unknown );
		}

		catch (BufferException failed) {
			fullID = unknown; 
		}

		buildID = " (C" + fullID + ".";

		int paren = name.indexOf('(');
		buildID = buildID + name.substring(paren + 1);

		return buildID;
	}

	/**
	 * Wraps a failed engine result as message 6001 carrying the result's text, SQL state and code,
	 * with no cause.
	 */
	SQLException resultToSqlException(QueryResult result) {

		String[] args = new String[1];
		args[0] = result.getErrorMessage();
		String state = result.getSqlState();
		int nativeCode = result.getErrorCode();
		return this.exceptions.createWithCause(
				6001, //
				args, //
				state, //
				nativeCode, //
				null);
	}

	SQLException toSqlException(SqlException e) {
		String[] args = new String[1];
		args[0] = e.getMessage();
		String state = e.getSqlState();
		int nativeCode = e.getVendorCode();
		
		SQLException exception = this.exceptions.createWithCause(
				6001, //
				args, //
				state, //
				nativeCode, //
				e);

		// The cause's message is chained as a further SQLException only when it is non-empty and
		// not already inside e's message, e.g. e "insert failed: disk full" with cause "disk full"
		// adds nothing.
		Throwable cause = e.getCause();
		if (cause != null && !StringUtils.isEmpty(cause.getMessage()) && !e.getMessage().contains(cause.getMessage()))
			exception.setNextException(new SQLException(cause.getMessage()));
		return exception;
	}

	SQLException toChainedSqlException(AutoCommitException e) {
		SQLException result = null;
		SQLException last;
		final int count = e.getExceptionCount();
		int sx;

		// Converts nested exceptions from last to first, linking each to the result so far, so the
		// final chain reads e, then nested 0, 1 and so on. setNextException appends at the end of
		// a chain, so any cause entry added by toSqlException stays right after its own exception.
		// With no nested exceptions only e is returned.
		for (sx = count - 1; sx >= 0; --sx) {
			last = toSqlException(e.getException(sx));
			if (result != null)
				last.setNextException(result);
			result = last;
		}

		last = toSqlException(e);
		if (result != null)
			last.setNextException(result);
		result = last;

		return last;
	}
	
	void addWarnings(ErrorLogger logger ) {
		// Drains the engine's pending warnings into logger, each as warning 6001 with its message,
		// state and vendor code; null means there are none.
		SqlException[] warnings = coreConnection.takePendingWarnings();
		
		if( warnings != null )
			for( int wx=0; wx < warnings.length; ++wx ) {
				SqlException scan = warnings[wx];
				
				logger.addWarning( 6001, new String[]{ scan.getMessage() }, scan.getSqlState(), scan.getVendorCode() );
			}
	}

	public abstract String getNativeTypeName(int typeCode);
	
	public CloudConnection getCoreConnection() {
		return coreConnection;
	}

	/**
	 * Whether the engine names a row id column for this connection (see
	 * CloudConnection.getRowIdColumnName).
	 */
	public boolean supportsRowId() {
		// False before open or after close, and when the engine names no row id column.
		return coreConnection != null && coreConnection.getRowIdColumnName() != null;
	}
	
	@Override
	public BaseData createHandler(int jdbcType, final TypeDescriptor descriptor) {
		BaseData result;

		// Codes 51 to 61 get this package's value classes, with float taking the descriptor's SQL
		// type and time and timestamp taking its scale; other codes fall back to the superclass.
		switch (jdbcType) {
		case 51			: result = new BinaryValue(connection); break;
		case 52			: result = new CharValue(connection); break;
		case 53			: result = new FloatValue(connection, descriptor.getSqlType()); break;
		case 54			: result = new VarcharValue(connection); break;
		case 55			: result = new BooleanValue(connection); break;
		case 56			: result = new ByteValue(connection); break;
		case 57			: result = new LongValue(connection); break;
		case 58			: result = new IntegerValue(connection); break;
		case 59			: result = new TimeValue(connection, descriptor.getScale()); break;
		case 60			: result = new TimestampValue(connection, descriptor.getScale()); break;
		case 61			: result = new DateTypeValue(connection); break;

		default							: result = super.createHandler(jdbcType, descriptor); 
		}

		return result;
	}

	@Override
	protected String getCurrentUser() throws SQLException {
		return new String( properties.getUser2() );
	}

}
