package com.welrovo.jdbc.mongodb.phoenix.api;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.NoHttpResponseException;
import org.apache.http.StatusLine;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HttpContext;
import com.welrovo.jdbc.mongodb.phoenix.api.auth.AuthContext;
import com.welrovo.jdbc.mongodb.phoenix.api.auth.Authenticator;
import com.welrovo.jdbc.mongodb.phoenix.api.auth.NoAuthenticator;
import com.welrovo.jdbc.mongodb.phoenix.api.core.AsyncLogger;
import com.welrovo.jdbc.mongodb.phoenix.api.core.ByteStringBuilder;
import com.welrovo.jdbc.mongodb.phoenix.api.core.ErrorDetail;
import com.welrovo.jdbc.mongodb.phoenix.api.core.HttpCacheManager;
import com.welrovo.jdbc.mongodb.phoenix.api.core.HttpClientConfigurator;
import com.welrovo.jdbc.mongodb.phoenix.api.core.MessageType;
import com.welrovo.jdbc.mongodb.phoenix.api.core.ObjectPool;
import com.welrovo.jdbc.mongodb.phoenix.api.core.RecordedResponse;
import com.welrovo.jdbc.mongodb.phoenix.api.core.MigrationContext;
import com.welrovo.jdbc.mongodb.phoenix.api.core.ResponseFormat;
import com.welrovo.jdbc.mongodb.phoenix.api.core.RuleAction;
import com.welrovo.jdbc.mongodb.phoenix.api.core.RestOutcome;
import com.welrovo.jdbc.mongodb.phoenix.api.core.SourceType;
import com.welrovo.jdbc.mongodb.phoenix.api.core.StringUtils;
import com.welrovo.jdbc.mongodb.phoenix.api.data.DataElement;
import com.welrovo.jdbc.mongodb.phoenix.api.data.DataPage;
import com.welrovo.jdbc.mongodb.phoenix.api.io.AbstractSqlExecutor;
import com.welrovo.jdbc.mongodb.phoenix.api.io.BulkBatch;
import com.welrovo.jdbc.mongodb.phoenix.api.io.BulkJob;
import com.welrovo.jdbc.mongodb.phoenix.api.io.ColumnDefinition;
import com.welrovo.jdbc.mongodb.phoenix.api.io.ExecutionContext;
import com.welrovo.jdbc.mongodb.phoenix.api.io.ReadResult;
import com.welrovo.jdbc.mongodb.phoenix.api.io.ReportResult;
import com.welrovo.jdbc.mongodb.phoenix.api.io.TableDefinition;
import com.welrovo.jdbc.mongodb.phoenix.api.io.SchemaToolFactory;
import com.welrovo.jdbc.mongodb.phoenix.api.io.XmlErrors;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.AbstractTableMetadata;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.BaseMetaField;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.ColumnMetadata;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.ColumnSpec;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.MetaDatabase;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.Report;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.ReportParameter;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.TableMeta;
import com.welrovo.jdbc.mongodb.phoenix.api.props.PropertySet;
import com.welrovo.jdbc.mongodb.phoenix.api.query.Query;
import com.welrovo.jdbc.mongodb.phoenix.api.query.QueryColumn;
import com.welrovo.jdbc.mongodb.phoenix.sql.Database;
import com.welrovo.jdbc.mongodb.phoenix.sql.DatabaseURLType;
import com.welrovo.jdbc.mongodb.phoenix.sql.Session;
import com.welrovo.jdbc.mongodb.phoenix.sql.TableStatement;
import com.welrovo.jdbc.mongodb.phoenix.sql.error.ErrorFactory;
import com.welrovo.jdbc.mongodb.phoenix.sql.lib.FileStore;
import com.welrovo.jdbc.mongodb.portal.impl.props.ConfigOptions;
import com.welrovo.jdbc.mongodb.util.FileLocator;
import com.ellefen.portal.api.FactoryAPI;
import com.ellefen.portal.api.LoggerAPI;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;
import java.util.regex.Pattern;

/**
 * Passes itself as the AuthContext to its authenticator, so authenticate, reauthenticate,
 * setHttpHeaders and examineHttpResponse all receive this session.
 */
public abstract class AbstractPhoenixSession extends AbstractSqlExecutor implements AuthContext {

	/**
	 * Case-insensitive regex built from RecordRESTEntities; matches() must cover the whole entity
	 * name, and when the option is empty this stays null so no response body is ever copied into
	 * an event.
	 */
	final private Pattern recordEntityPattern;
	
	/**
	 * Not final: openByAttaching swaps in the shared Request's authenticator when that Request
	 * supplies one, so later header and re-authentication calls go through it.
	 */
	private Authenticator authenticationModel;

	/** The schema tool that upgrades the map: the driver when it uses one, else null. */
	public final SchemaToolFactory schemaHandler;

	/**
	 * Proxy settings for plain http; filled in only by getClient, which is why getProxy builds the
	 * client first.
	 */
	private RequestConfig proxyConfig;
	/**
	 * Proxy settings used instead of proxyConfig when the request URI scheme is exactly "https".
	 */
	private RequestConfig sslProxyConfig;
	/**
	 * Holds one ObjectPool event per request attempt; null unless RecordRESTEvents is set, and
	 * that null also tells MigrationContext and DebugRecords.buildRecord that events are off. Adds
	 * are synchronized on the list itself.
	 */
	private final ArrayList<ObjectPool> restEvents;
	/**
	 * Where debug records go: a directory gets one snapshot file per entry, any other path is
	 * written as a single password-protected record file; null disables recording.
	 */
	private final File debugRecordDir;
	private final String debugRecordPassword;
	/**
	 * When set, every request is answered from recorded snapshots found by sequence number,
	 * whatever its URI scheme, and no new debug records are written.
	 */
	private final File debugPlaybackDir;
	/**
	 * Keys the DebugRecords sequence numbers for recording and playback; generated lazily as a
	 * UUID by getConnectionId when unset.
	 */
	private String connectionId;
	private boolean useDataPage;
	/**
	 * Current page; setDataPage commits the page it replaces.
	 */
	private DataPage dataPage = null;

	private String jitLoggerName = null;
	
	private final HttpCacheManager httpCacheManager;

	/**
	 * Copied from the HttpClientConfigurator when the client is built; zero until the first
	 * getClient call.
	 */
	private int maxTotalConnections;
	private int maxConnectionsPerRoute;

	protected AbstractPhoenixSession(final AbstractPhoenixDriver factory,
			final ExecutionContext ownerContext, final ConfigOptions options,
			final ConfigOptions options2, final MetaDatabase metadataCache) {
		// Assignment order matters: options must be set before the lines below read
		// RecordRESTEvents, DebugRecord, DebugPlayback, RecordRESTEntities and the record password
		// from it.
		super(factory, ownerContext, metadataCache);
		// The factory itself serves as the schema tool only when it reports that it uses one.
		this.schemaHandler = factory.usesSchemaTool() ? factory : null;
		this.options2 = options2;
		this.options=options;
		final boolean recordRestEvents = this.options
				.getBoolean("RecordRESTEvents");
		this.restEvents = recordRestEvents ? new ArrayList<>() : null;
		// The cache manager is created here once per session and released in closeInternal.
		httpCacheManager = HttpCacheManager.create(this);
		final String dbgRecord = this.options
				.getString("DebugRecord");
		// An empty or absent DebugRecord option leaves the directory null, which turns
		// writeDebugRecordEntry into a no-op.
		this.debugRecordDir = StringUtils.isEmpty(dbgRecord) ? null : FileLocator
				.resolveFile(dbgRecord, "DebugRecord");
		final String dbgPlayback = this.options
				.getString("DebugPlayback");
		this.debugPlaybackDir = StringUtils.isEmpty(dbgPlayback) ? null : FileLocator
				.resolveFile(dbgPlayback, "DebugPlayback");
		final String recEntities = this.options
				.getString("RecordRESTEntities");
		// CASE_INSENSITIVE lets one pattern match entity names regardless of their letter case.
		this.recordEntityPattern = StringUtils.isEmpty(recEntities) ? null : Pattern
				.compile(recEntities, Pattern.CASE_INSENSITIVE);
		// The password arrives as a char array secret and is turned into a String only when
		// present; null means no password is passed when writing a record file.
		final char[] tempDbgRecPwd = this.options
				.getSecret("_DebugRecordPassword");
		debugRecordPassword = tempDbgRecPwd == null ? null: new String(tempDbgRecPwd);

		final PropertySet propertySet = MetaDatabase.getPropertySet(factory.getDriver());
		String security = null;
		// The option is read only when the template defines authenticationMethod, so for other
		// templates security stays null and the property set chooses its default model for null.
		if( this.options.getTemplate().getDefinition("authenticationMethod") != null ){
			security = this.options.getString("authenticationMethod");
		}
		// Without a property set for the driver, requests go out with no authentication at all.
		authenticationModel = propertySet == null ? new NoAuthenticator()
				: propertySet.getAuthenticationModel(security);
	}

	/**
	 * Joins the shared request manager; calling it twice without a detach in between fails with
	 * error 9505 because request is already set.
	 */
	private void openByAttaching() {
		if (request != null)
			throw getError().newError(9505);
		// Options are logged only at FINE, where both full configurations are written out.
		if (logBuilder.isLoggable(Level.FINE)) {
			logBuilder.startLogMessage()
					.addLogPair("ServerName", options.getString("servername"))
					.addLogPair("SessionOptionsString", options.getFullConfig())
					.addLogPair("ConfigOptionsString", this.options2.getFullConfig())
					.log(Level.FINE, getClass().getName() + ".open");
		}
		try {
			request = connectionMetadata.getRequestManager().attach(
					this);
			// A Request that carries its own authenticator overrides the one chosen in the
			// constructor, so all sessions on it authenticate the same way.
			final Authenticator keep = request.getAuthenticationModel();
			if (keep != null)
				authenticationModel = keep;
			// Increments the local field directly; since request is now non-null,
			// incrementWebServiceCallCount would instead forward to the Request.
			webServiceCallCount++;
		} catch (final ConversionException e) {
			// Error 9900 from attach is re-raised as 9957 carrying the original message; every
			// other code is rethrown unchanged.
			if (e.getErrorCode() == 9900) {
				throw ErrorFactory2.newException(null, e, 9957,
						new Object[] { e.getMessage() });
			}
			throw e;
		}
	}
	/**
	 * The session's own options, read for server name, retries, timeouts, proxies and recording;
	 * getOptions returns it.
	 */
	private final ConfigOptions options;
	/** The configuration options (the map file's); see getConfigOptions. */
	private final ConfigOptions options2;

	public String encodePathSegmentValue(final String pathSegment) {
		// default to not encoding the value
		return pathSegment;
	}

	/**
	 * Order matters: credentials and a health check come first unless deferAuthentication says the
	 * login is delayed, then the session attaches to the manager, and open runs last so the
	 * Request sees an authenticated session.
	 */
	public final void openInternal() {
		if (!deferAuthentication()) {
			authenticationModel.authenticate(this);
			this.doHealthCheck();
		}
		if (this.connectionMetadata.getRequestManager() != null)
			this.openByAttaching();
		this.open();
	}

	/**
	 * Re-authenticates through the current model and reopens, without the health check that
	 * openInternal runs.
	 */
	private final void reopenInternal() {
		this.authenticationModel.reauthenticate(this);
		this.open();
	}

	/**
	 * Detaches first and nulls request, so the close call below finds no Request and does not call
	 * closeSession on a manager-owned one; then the cache and HTTP client are released.
	 */
	public final void closeInternal() {
		if (this.connectionMetadata.getRequestManager() != null && request != null) {
			this.connectionMetadata.getRequestManager()
					.detach(this);
			request = null;
		}
		this.close();
		httpCacheManager.release();
		if (client != null)
			try {
				// An IOException while closing the client becomes error 9978 with the original
				// message.
				client.close();
			} catch (final IOException e) {
				throw ErrorFactory2.newException(9978,
						new Object[] { e.getMessage() });
			}
	}

	/**
	 * Only an attached session forwards the open to its Request; otherwise this does nothing.
	 */
	@Override
	public void open() {
		if (request != null) {
			request.openSession(this);
		}
	}

	@Override
	public void close() {
		if (request != null) {
			request.closeSession(this);
		}
	}

	/**
	 * 
	 * @return true if delay until /login request to endpoint is required
	 */
	public boolean deferAuthentication() {
		// The default authenticates immediately in openInternal; returning true skips both
		// authentication and the health check there.
		return false;
	}

	public URL getRESTConfigUrl() {
		// No REST configuration URL by default.
		return null;
	}
	
	/**
	 * Sends a GET to the HealthURI option, if it is set and resolves to an
	 * http or https URI.
	 */
	public void doHealthCheck() {
		// An absolute http or https HealthURI is sent as is; anything else is resolved against the
		// server options by getAugmentedServiceName and sent only when that gives an http or https
		// URI, so a file resolution is skipped silently.
		HttpGet healthGet = null;
		final String healthUri = this.getOptions().getString("HealthURI");
		if (healthUri != null) {
			if (healthUri.matches("^https?:.*"))
				healthGet = new HttpGet(healthUri);
			else {
				try {
					final URI u = this.getAugmentedServiceName(healthUri, null);
					if (u.getScheme().matches("^https?$")) {
						healthGet = new HttpGet(u);
					}
				} catch (URISyntaxException e) {
					// A malformed HealthURI becomes a driver error instead of a checked exception.
					throw ErrorFactory2.uriSyntaxException(
							e);
				}
			}
		}
		// HEALTH responses are never stored in the HTTP cache, and a REAUTHENTICATE outcome for
		// them is turned into FAIL inside doRESTImpl.
		if (healthGet != null)
			this.doREST(healthGet, MessageType.HEALTH, null,
					com.welrovo.jdbc.mongodb
							.phoenix.api.core.ResponseFormat.AUTO, "healthuri");
	}

	/**
	 * Built lazily by getClient and closed by closeInternal.
	 */
	private CloseableHttpClient client = null;
	protected Request request;

	/**
	 * Synchronized so concurrent first calls build just one client; the proxy configs and
	 * connection limits are captured from the same configurator at that time.
	 */
	public synchronized CloseableHttpClient getClient() {
		if (client == null) {
			final HttpClientBuilder builder = HttpClientBuilder.create();
			final HttpClientConfigurator configurator = new HttpClientConfigurator(
					serviceConfig, this.options);
			configurator.configure(builder);
			client = builder.build();
			proxyConfig = configurator.getProxyConfig();
			sslProxyConfig = configurator.getSslProxyConfig();
			maxTotalConnections = configurator.getMaxTotalConnections();
			maxConnectionsPerRoute = configurator.getMaxConnectionsPerRoute();
		}
		return client;
	}

	public ResponseHandler createParseResponse(Pair pair, Row row) {
		// The default supplies no response handler.
		return null;
	}

	/**
	 * Returns null, meaning no proxy, when no proxy is configured or the host matches an entry of
	 * the http.nonProxyHosts system property.
	 */
	private RequestConfig getProxy(final HttpRequestBase request) {
		if (client == null)
			getClient();
		final RequestConfig proxyConfig = "https".equals(request.getURI()
				.getScheme()) ? sslProxyConfig : this.proxyConfig;
		if (proxyConfig == null)
			return null;
		final String nonProxyHosts = System.getProperty("http.nonProxyHosts");
		if (StringUtils.isEmpty(nonProxyHosts))
			return proxyConfig;
		final String h = request.getURI().getHost();
		for (final String np : StringUtils.split(nonProxyHosts, '|')) {
			boolean matched;
			// The switch value is 1 for a leading star plus 2 for a trailing one, so 3 (both)
			// falls to the default branch.
			switch ((np.startsWith("*") ? 1 : 0) + (np.endsWith("*") ? 2 : 0)) {
			case 0:
				matched = h.equals(np);
				break;
			case 1:
				matched = h.endsWith(np.substring(1));
				break;
			case 2:
				matched = h.startsWith(np.substring(0, np.length() - 1));
				break;
			default:
				matched = h.contains(np.substring(1, np.length() - 1));
			}
			if (matched)
				return null;
		}
		return proxyConfig;
	}

	@Override
	public ErrorFactory2 createError() {
		// Errors are tied to this driver and this session's logger.
		return new ErrorFactory2(this.serviceConfig.getDriver(),
				this.getLogBuilder());
	}

	@Override
	public final AbstractPhoenixDriver getFactory() {
		return this.serviceConfig;
	}

	@Override
	public final ConfigOptions getOptions() {
		return this.options;
	}

	@Override
	public final ConfigOptions getConfigOptions() {
		return this.options2;
	}

	public boolean useUpperCaseIdentifiers() {
		// Read from the configuration options, not the session options.
		return options2.getBoolean("UppercaseIdentifiers");
	}

	public final HttpCacheManager getHttpCacheManager() {
		return this.httpCacheManager;
	}

	@Override
	public abstract String getNativeCommandText(Query query);

	@Override
	public long getTableRowCount(TableStatement table, TableMeta optimizeTbl) {
		// No row count by default.
		return -1;
	}

	@Override
	public ReportResult executeReport(Report report,
			ReportParameter[] parameterDefinitions, Object[] parameters) {
		return null;
	}

	@Override
	public void pushSkipAndLimit(Query query, int skip, int limit) {
		// Skip and limit are kept on the query as a RowRange for the native command to use.
		query.setRowRange(new RowRange(skip, limit));
	}

	public Map<String, String> getDefaultQueryOptions() {
		Map<String, String> qOptsWithWS = new HashMap<>();
		Map<String, String> qOptsWithoutWS = this.getOptions().getMap(
				"DefaultQueryOptions");
		if (qOptsWithoutWS != null) {
			for (Map.Entry<String, String> en : qOptsWithoutWS.entrySet()) {
				qOptsWithWS.put(en.getKey() + "/*", en.getValue());
			}
		}
		return qOptsWithWS;
	}

	/**
	 * Shared zero-length array returned for every report list call.
	 */
	private final static Report[] EMPTY_REPORTS = {};

	public final static int FLAG_INCREMENT = 2;

	public final static int FLAG_DECREMENT = 4;

	@Override
	public Report[] buildReportList() {
		return EMPTY_REPORTS;
	}

	@Override
	public void loadReportParameterInfo(Report report) {
	}

	@Override
	public int changeRows(BulkBatch bulk) {
		// Bulk row changes are rejected with error 9073.
		throw ErrorFactory.error(9073);
	}

	/**
	 * Defaults to 0 until a caller sets it.
	 */
	private int typeSyntax = 0;

	public void setTypeSyntax(int typeSyntax) {
		this.typeSyntax = typeSyntax;
	}

	public int getTypeSyntax() {
		return typeSyntax;
	}

	/**
	 * Local counter used only while no Request is attached; once attached, the Request keeps the
	 * count.
	 */
	private int webServiceCallCount = 0;

	private long webServiceFetchCount = 0;

	private int webServiceOrderByCount = 0;

	private int webServiceSkipCount = 0;

	private int webServiceLimitCount = 0;

	/**
	 * Per-session totals that are never forwarded to the Request, split by the isWebService flag.
	 */
	private int totalWebServiceCallCount = 0;

	private int totalRestCallCount = 0;

	/**
	 * doRESTImpl calls this with false once for every attempt, including attempts answered from
	 * the HTTP cache and attempts that failed.
	 */
	@Override
	public void incrementWebServiceCallCount(boolean isWebService) {

		if (request == null) {
			webServiceCallCount++;
		} else {
			request.incrementWebServiceCallCount(isWebService);
		}
		if( isWebService ) {
			totalWebServiceCallCount++;
		} else {
			totalRestCallCount++;
		}

	}

	/**
	 * All counter accessors below follow one rule: read or write the attached Request's counter
	 * when there is one, else this session's field.
	 */
	@Override
	public int getWebServiceCallCount() {
		if (request == null) {
			return webServiceCallCount;
		} else {
			return request.getWebServiceCallCount();
		}
	}

	@Override
	public void setWebServiceCallCount(final int wsCallCount) {
		if (request == null) {
			webServiceCallCount = wsCallCount;
		} else {
			request.setWebServiceCallCount(wsCallCount);
		}
	}

	@Override
	public int getTotalWebServiceCallCount() {
		return totalWebServiceCallCount;
	}

	@Override
	public int getTotalRestCallCount(){
		return totalRestCallCount;
	}

	@Override
	public long getWebServiceFetchCount() {
		if (request == null) {
			return webServiceFetchCount;
		} else {
			return request.getWebServiceFetchCount();
		}
	}

	/**
	 * The increase is added as given, so a negative value lowers the count.
	 */
	@Override
	public void addWebServiceFetchCount(int increase) {
		if (request == null) {
			webServiceFetchCount += increase;
		} else {
			request.addWebServiceFetchCount(increase);
		}
	}

	@Override
	public void setWebServiceFetchCount(long count) {
		if (request == null) {
			webServiceFetchCount = count;
		} else {
			request.setWebServiceFetchCount(count);
		}
	}

	@Override
	public int getWebServiceOrderByCount() {
		if (request == null) {
			return webServiceOrderByCount;
		} else {
			return request.getWebServiceOrderByCount();
		}
	}

	@Override
	public void incrementWebServiceOrderByCount() {
		if (request == null) {
			webServiceOrderByCount++;
		} else {
			request.incrementWebServiceOrderByCount();
		}
	}

	/**
	 * No lower bound: decrementing past zero gives a negative count.
	 */
	@Override
	public void decrementWebServiceOrderByCount() {
		if (request == null) {
			webServiceOrderByCount--;
		} else {
			request.decrementWebServiceOrderByCount();
		}
	}

	@Override
	public void setWebServiceOrderByCount(final int orderByCount) {
		if (request == null) {
			webServiceOrderByCount = orderByCount;
		} else {
			request.setWebServiceOrderByCount(orderByCount);
		}
	}

	@Override
	public int getWebServiceSkipCount() {
		if (request == null) {
			return webServiceSkipCount;
		} else {
			return request.getWebServiceSkipCount();
		}
	}

	@Override
	public void incrementWebServiceSkipCount() {
		if (request == null) {
			webServiceSkipCount++;
		} else {
			request.incrementWebServiceSkipCount();
		}
	}

	@Override
	public void decrementWebServiceSkipCount() {
		if (request == null) {
			webServiceSkipCount--;
		} else {
			request.decrementWebServiceSkipCount();
		}
	}

	@Override
	public void setWebServiceSkipCount(final int skipCount) {
		if (request == null) {
			webServiceSkipCount = skipCount;
		} else {
			request.setWebServiceSkipCount(skipCount);
		}
	}

	@Override
	public int getWebServiceLimitCount() {
		if (request == null) {
			return webServiceLimitCount;
		} else {
			return request.getWebServiceLimitCount();
		}
	}

	@Override
	public void incrementWebServiceLimitCount() {
		if (request == null) {
			webServiceLimitCount++;
		} else {
			request.incrementWebServiceLimitCount();
		}
	}

	@Override
	public void decrementWebServiceLimitCount() {
		if (request == null) {
			webServiceLimitCount--;
		} else {
			request.decrementWebServiceLimitCount();
		}
	}

	@Override
	public void setWebServiceLimitCount(final int limitCount) {
		if (request == null) {
			webServiceLimitCount = limitCount;
		} else {
			request.setWebServiceLimitCount(limitCount);
		}
	}

	@Override
	public int getBulkMaxBatchSize(int uniformBatchSize) {
		// No bulk batch size by default.
		return 0;
	}

	@Override
	public BulkJob createBulkJob(BulkJob.BulkJobSpec jobSpec) {
		// No bulk job by default.
		return null;
	}

	@Override
	public HashMap<String, Integer> createTable(TableDefinition tableDef) {
		// Schema changes are unsupported by default; each of these methods throws with the command
		// name.
		throw XmlErrors.unsupportedCommand("CREATE TABLE");
	}

	@Override
	public HashMap<String, Integer> dropTable(TableMeta tbl,
			boolean usingPurge) {
		throw XmlErrors.unsupportedCommand("DROP TABLE");
	}

	@Override
	public HashMap<String, Integer> alterAddColumn(TableMeta tbl,
			ColumnDefinition colDef, int beforeColIdx) {
		throw XmlErrors.unsupportedCommand("ALTER TABLE ADD COLUMN");
	}

	@Override
	public HashMap<String, Integer> alterDropColumn(ColumnMetadata col) {
		throw XmlErrors.unsupportedCommand("ALTER TABLE DROP COLUMN");
	}

	@Override
	public HashMap<String, Integer> alterAddForeignKey(TableMeta dependent,
			ColumnMetadata fkColumn, AbstractTableMetadata parentTable) {
		throw XmlErrors.unsupportedCommand("ALTER TABLE ADD FOREIGN KEY");
	}

	@Override
	public long getServerTime() {
		// Uses the local clock, not the server's.
		return System.currentTimeMillis();
	}
	
	@Override
	public ReadResult getCacheDeletedRows(TableMeta tbl,
			QueryColumn deletedDateCol, long lastSyncTime) {
		// No deleted-row data by default.
		return null;
	}

	@Override
	public String getVersion() {
		// The driver factory supplies the version.
		return this.serviceConfig.getVersion();
	}

	@Override
	public String getInstanceName() {
		return null;
	}

	/**
	 * Returns the live list, or null when event recording is off; adds are synchronized on this
	 * list, so a reader iterating it while requests run has to synchronize on it too.
	 */
	public final List<ObjectPool> getRestEvents() {
		return this.restEvents;
	}

	/**
	 * Splits a query string off the service name and adds its parameters after any the caller
	 * gave, in a new list so the caller's list is untouched. For "items?top=5&flag" the path
	 * becomes "items" with parameters top=5 and flag="".
	 */
	public final URI getAugmentedServiceName(String inServiceName,
			List<NameValuePair> inParms) throws URISyntaxException {
		final int pos = inServiceName.indexOf('?');
		if (pos != -1) {
			final String[] parms = StringUtils.split(
					inServiceName.substring(pos + 1), '&');
			inParms = inParms == null ? new ArrayList<NameValuePair>(
					parms.length) : new ArrayList<>(inParms);
			inServiceName = inServiceName.substring(0, pos);
			for (String parm : parms) {
				// A parameter without '=' is taken as a name with an empty value.
				int eq = parm.indexOf('=');
				String name = eq == -1 ? parm : parm.substring(0, eq);
				String value = eq == -1 ? "" : parm.substring(eq + 1);
				try {
					// Only values are URL-decoded, so "a+b%21" becomes "a b!"; names keep their
					// encoding. UTF-8 is a charset every JVM supports, so the catch below is not
					// reached.
					value = URLDecoder.decode(value, "UTF-8");
				} catch (final UnsupportedEncodingException ignored) {
				}
				inParms.add(new BasicNameValuePair(name, value));
			}
		}
		return getAugmentedServiceNameBuilder(inServiceName, inParms, null)
				.build();
	}

	/**
	 * A ZephyrFactory base URI wins; otherwise the server name comes from getServerName. When
	 * neither gives one, the service name itself is used as the server location with no encryption
	 * method and no path, and the static builder decides its scheme from its prefix.
	 */
	public final URIBuilder getAugmentedServiceNameBuilder(
			CharSequence serviceName, final List<NameValuePair> params,
			com.welrovo.jdbc.mongodb
					.phoenix.api.NativeMetadataAdapter nativeAdapter) {
		ConfigOptions myOptions = getOptions();
		String encryptionMethod = myOptions.getString("encryptionMethod");
		Integer portnumber = myOptions.getInteger("portnumber");
		boolean session = true;
		String serverName = null;
		String serverPath = myOptions.getString("ServerPath");
		if (serviceConfig instanceof com.welrovo.jdbc.mongodb
				.phoenix.api.zephyr.ZephyrFactory) {
			serverName = ((com.welrovo.jdbc.mongodb
					.phoenix.api.zephyr.ZephyrFactory) serviceConfig)
					.getBaseUri();
			// A ZephyrFactory without a base URI turns off the scheme override below.
			session = serverName != null;
		}
		if (serverName == null) {
			serverName = getServerName(nativeAdapter, serviceName.toString());
			if (serverName == null) {
				encryptionMethod = "";
				serverName = serviceName.toString();
				serviceName = serverPath = null;
			} else {
				try {
					// An absolute service name is cut down to its path, query and fragment so it
					// joins the server name; a relative name throws MalformedURLException and is
					// kept as it is.
					serviceName = this.removeHostname(serviceName);
				} catch (MalformedURLException ignored) {
				}
			}
		}
		// A server name that carries its own http or https scheme overrides the encryptionMethod
		// option.
		if (session) {
			if (serverName.startsWith("https:"))
				encryptionMethod = "SSL";
			if (serverName.startsWith("http:"))
				encryptionMethod = "NoEncryption";
		}
		return getAugmentedServiceNameBuilder(encryptionMethod, serverName,
				portnumber, serverPath, serviceName, params);
	}

	/**
	 * The servername option wins; otherwise the base URI of the given native adapter, or of the
	 * meta map's adapter when none is given, is used, and null results when neither exists.
	 */
	protected String getServerName(NativeMetadataAdapter nativeAdapter,
								   String serviceName) {
		String serverName = getOptions().getString("servername");
		if (serverName == null) {
			if (nativeAdapter == null && this.getMetaMap() != null) {
				nativeAdapter = (com.welrovo.jdbc.mongodb
						.phoenix.api.NativeMetadataAdapter) this.getMetaMap().getAdapter();
			}
			if (nativeAdapter != null) {
				serverName = nativeAdapter.getBaseUri();
			}
		}
		return serverName;
	}

	/**
	 * Extract path+query+fragment from URL
	 *
	 * @param serviceName string form of URL
	 * @return path, query and fragment of the URL
	 */
	protected String removeHostname(CharSequence serviceName)
			throws MalformedURLException {
		java.net.URL url = new java.net.URL(serviceName.toString());
		StringBuilder sb = new StringBuilder(url.getPath());
		if (url.getQuery() != null) {
			sb.append('?').append(url.getQuery());
		}
		if (url.getRef() != null) {
			sb.append('#').append(url.getRef());
		}
		return sb.toString();
	}

	/**
	 * Default ports are dropped so they do not appear in the URI: 443 for SSL and 80 for
	 * NoEncryption become 0, and a null or 0 port sets none. Any encryption method other than SSL
	 * or NoEncryption gives the file scheme.
	 */
	public final static URIBuilder getAugmentedServiceNameBuilder(
			String encryptionMethod, String serverName, Integer portnumber,
			String serverPath, final CharSequence serviceName,
			final List<NameValuePair> params) {
		if (portnumber == null)
			portnumber = 0;
		String scheme;
		if ("SSL".equalsIgnoreCase(encryptionMethod)) {
			scheme = "https";
			if (portnumber == 443)
				portnumber = 0;
		} else if ("NoEncryption".equalsIgnoreCase(encryptionMethod)) {
			scheme = "http";
			if (portnumber == 80)
				portnumber = 0;
		} else {
			scheme = "file";
		}
		if (serverName == null)
			serverName = "";
		// A scheme prefix on the server name is removed; file: and res: also set the scheme, while
		// http: and https: leave the one chosen from encryptionMethod.
		if (serverName.length() > 0) {
			if (serverName.startsWith("https:")) {
				serverName = serverName.substring(6);
			} else if (serverName.startsWith("http:")) {
				serverName = serverName.substring(5);
			} else if (serverName.startsWith("file:")) {
				serverName = serverName.substring(5);
				scheme = "file";
			} else if (serverName.startsWith("res:")) {
				serverName = serverName.substring(4);
				scheme = "res";
			}
		}
		String host = StringUtils.trimLeading(serverName, '/');
		int pos = host.indexOf('/');
		if (pos > -1) {
			serverPath = host.substring(pos);
			host = host.substring(0, pos);
		}
		// serverPath always ends up starting with '/', defaulting to "/".
		if (serverPath == null)
			serverPath = "/";
		else if (!serverPath.startsWith("/"))
			serverPath = '/' + serverPath;
		final CharSequence path;
		// Joins with exactly one slash: "/api/" plus "/items" and "/api" plus "items" both give
		// "/api/items"; a null service name leaves "/api", and an empty one gives "/api/".
		if (serverPath.endsWith("/") && serviceName != null
				&& serviceName.length() > 0 && serviceName.charAt(0) == '/') {
			path = serverPath + serviceName.toString().substring(1);
		} else if (serviceName == null) {
			path = serverPath;
		} else if (serverPath.endsWith("/")
				|| (serviceName.length() != 0 && serviceName.charAt(0) == '/'))
			path = serverPath + serviceName.toString();
		else
			path = serverPath + '/' + serviceName.toString();
		final String sPath = path.toString();
		final URIBuilder builder = new URIBuilder();
		builder.setScheme(scheme).setHost(host).setPath(sPath);
		if (portnumber > 0)
			builder.setPort(portnumber);
		if (params != null)
			builder.setParameters(params);

		// Segments that hold an encoded slash or question mark are decoded and set back as
		// segments, so the builder encodes that character inside its segment rather than treating
		// the percent sign as literal text; other escapes in the same segment are decoded too.
		String sPathUC = sPath.toUpperCase();
		if (sPathUC.contains("%2F") || sPathUC.contains("%3F")) {
			List<String> pathSegments = builder.getPathSegments();
			boolean changed = false;
			ListIterator<String> itor = pathSegments.listIterator();
			while (itor.hasNext()) {
				String part = itor.next();
				if (part != null
						&& (part.contains("%2F") || part.contains("%2f")
								|| part.contains("%3F") || part
								.contains("%3f"))) {
					try {
						String newPart = URLDecoder.decode(part, "UTF-8");
						itor.set(newPart);
						changed = true;
					} catch (UnsupportedEncodingException ignored) {
					}
				}
			}
			if (changed)
				builder.setPathSegments(pathSegments);
		}
		return builder;
	}

	/**
	 * Every overload releases the request in a finally block, even when doRESTImpl throws, and
	 * asks for the response body to be captured only for SELECT messages.
	 */
	public final ErrorDetail doREST(final HttpRequestBase httpRequest,
			final MessageType ot, final ResponseHandler inHandler,
			final String source) {
		try {
			return doRESTImpl(httpRequest, ot, inHandler,
					ot.equals(MessageType.SELECT),
					com.welrovo.jdbc.mongodb
							.phoenix.api.core.ResponseFormat.AUTO, source, this.request);
		} finally {
			StringUtils.releaseRequest(httpRequest);
		}
	}

	public final ErrorDetail doREST(final HttpRequestBase httpRequest,
			final MessageType ot, final ResponseHandler inHandler,
			final com.welrovo.jdbc.mongodb
					.phoenix.api.core.ResponseFormat format, final String source) {
		try {
			return doRESTImpl(httpRequest, ot, inHandler,
					ot.equals(MessageType.SELECT), format, source,
					this.request);
		} finally {
			StringUtils.releaseRequest(httpRequest);
		}
	}

	/**
	 * Treats the GET as a SELECT with no handler, so its body is captured and no rows are
	 * processed.
	 */
	public final ErrorDetail doREST(final HttpGet httpRequest,
			final com.welrovo.jdbc.mongodb
					.phoenix.api.core.ResponseFormat format, final String source) {
		try {
			return doRESTImpl(httpRequest, MessageType.SELECT, null, true,
					format, source, this.request);
		} finally {
			StringUtils.releaseRequest(httpRequest);
		}
	}

	/**
	 * Lets the caller pass a specific Request, whose HttpContext and auth time are used in place
	 * of the attached one.
	 */
	public final ErrorDetail doREST(final HttpRequestBase httpRequest,
			final MessageType ot, final ResponseHandler inHandler,
			final com.welrovo.jdbc.mongodb
					.phoenix.api.core.ResponseFormat format,
			final String source, Request request) {
		try {
			return doRESTImpl(httpRequest, ot, inHandler,
					ot.equals(MessageType.SELECT), format, source, request);
		} finally {
			StringUtils.releaseRequest(httpRequest);
		}
	}

	public final void setConnectionId(final String connectionId) {
		this.connectionId = connectionId;
	}

	/**
	 * An empty id counts as unset; call setConnectionId before the first request or record to have
	 * a chosen id used in debug sequence numbers.
	 */
	private String getConnectionId() {
		if (StringUtils.isEmpty(connectionId)) {
			connectionId = UUID.randomUUID().toString();
		}
		return connectionId;
	}

	public void setJITLoggerName(String jitLoggerName) {
		this.jitLoggerName = jitLoggerName;
	}

	public String getJITLoggerName() {
		return this.jitLoggerName;
	}

	public boolean isFeatureDisabled(int featureId) {
		// Delegates to the connection's database.
		return connectionMetadata.getDatabase().isFeatureDisabled(featureId);
	}

	private final ErrorDetail doRESTImpl(final HttpRequestBase httpRequest,
			final MessageType messageTypeChild, final ResponseHandler inHandler,
			final boolean captureResponse,
			final com.welrovo.jdbc.mongodb
					.phoenix.api.core.ResponseFormat responseFormat, final String source,
			final Request optRequest) {
		// Snapshot of the last authentication time taken before any attempt; openOrReopen compares
		// against it so a re-authentication already done by another caller is not repeated.
		long optAuthTime = optRequest == null ? authTime : optRequest.getAuthTime();
		// NOAUTH messages go out without credentials; all others get headers for the parent
		// message type.
		if (messageTypeChild != MessageType.NOAUTH)
			authenticationModel.setHttpHeaders(this, httpRequest,
					messageTypeChild.getParent());
		adjustHttpMethod(httpRequest, messageTypeChild.getParent());
		// Playback overrides the URI scheme, so even http requests are answered from recorded
		// snapshots.
		final SourceType scheme = debugPlaybackDir == null ? SourceType.fromUri(httpRequest
				.getURI()) : SourceType.PLAYBACK;
		// Do not allow connections to the Internet when feature 256 is
		// disabled, unless it is for a resource or the API is used without
		// cloud persistence
		boolean openingConnectionToInternet = scheme.isRemote();
		if (openingConnectionToInternet
				&& connectionMetadata.getDatabase() != null
				&& connectionMetadata.getDatabase().isFeatureDisabled(256)
				&& (isCloudDbPersistenceEnabled() || messageTypeChild != MessageType.API)) {
			IOException e = new IOException(httpRequest.getURI()
					.toASCIIString());
			// The request is refused with error 9612 before any attempt is made, with the URI as
			// the exception message.
			throw ErrorFactory2.newException(this.logBuilder, e, 9612);
		}
		CloseableHttpResponse session = null;
		ObjectPool event = null;
		final AsyncLogger logBuilder = this.getLogBuilder();
		final ErrorFactory2 error = this.getError();
		// A LOGIN gets one retry; every other type gets WSRetryCount. The loop makes up to
		// origMaxRetries plus one attempts, and some outcomes below raise or clear this limit.
		int origMaxRetries = messageTypeChild == MessageType.LOGIN ? 1
				: this.options.getInteger("WSRetryCount");
		// Total budget in milliseconds is attempts times WSTimeout seconds: with WSRetryCount 3
		// and WSTimeout 30 this is 4 × 30 × 1000 = 120000. A zero timeout uses Integer.MAX_VALUE
		// milliseconds, about 24.8 days.
		final long timeOut = (origMaxRetries + 1)
				* this.options.getInteger("WSTimeout") * 1000L;
		final long start = System.currentTimeMillis();
		final long finish = start + (timeOut == 0 ? Integer.MAX_VALUE : timeOut);
		long end = 0;
		long attemptStart = start;

		int tryCount = 0;
		long retryDelay = 0;
		boolean doRetry = true;
		boolean hadReauth = false;
		// One capture object serves all attempts of this call.
		final MigrationContext responseCapture = new MigrationContext(
				captureResponse, this.restEvents == null);
		// WSCompressData equal to 1 sends an empty Accept-Encoding to ask for no compression;
		// otherwise gzip and deflate are offered unless the caller already set the header.
		if (this.options.getInteger("WSCompressData") == 1)
			httpRequest.setHeader("Accept-Encoding", "");
		else if (!httpRequest.containsHeader("Accept-Encoding"))
			httpRequest.setHeader("Accept-Encoding",
					"gzip,x-gzip,deflate");
		if (httpRequest.getFirstHeader("User-Agent") == null)
			applyUserAgent(httpRequest);
		IOException ex = null;
		ErrorDetail ret = null;
		// Stops when attempts exceed the limit or an outcome clears doRetry; a successful outcome
		// returns from inside the loop.
		while (tryCount <= origMaxRetries && doRetry) {
			boolean httpCacheResponse = false;
			boolean skipResponseEvent = false;
			// Name used in events and debug records: the owner session's build name, or "--" plus
			// the source when there is none.
			Session ownerSession = this.getOwnerContext().getOwnerSession();
			String sessionName = null;
			if (ownerSession == null) {
				sessionName = "--" + source;
			} else {
				sessionName = ownerSession.getBuildName();
			}
			try {
				if (logBuilder.isLoggable(Level.FINE)) {
					logBuilder.startLogMessage();
					logRequest(logBuilder, messageTypeChild, httpRequest);
					logBuilder.log(Level.FINE, source);
				}
				IOException requestEx = null;
				try {
					// Restarted for each attempt, so the elapsed time in events covers only that
					// attempt while event start and response duration are measured from the first.
					attemptStart = System.currentTimeMillis();
					switch (scheme) {
					case PLAYBACK:
						// Playback takes the next sequence number for the connection id, so
						// requests must come in the same order as when they were recorded.
						final int connectionNo = DebugRecords
								.nextSequence(this.getConnectionId());
						final File responseFile = DebugRecords
								.findSnapshotFile(this.debugPlaybackDir,
										connectionNo);
						session = new RecordedResponse(httpRequest,
								responseCapture, responseFile);
						break;
					case FILE: {
						// Non-network endpoints reject INSERT, UPDATE, DELETE, LOGIN and GOODBYE
						// with error 9600.
						checkEndpointWritability(httpRequest, messageTypeChild);
						final String path = httpRequest.getURI()
								.getSchemeSpecificPart();
						session = new RecordedResponse(responseCapture,
								scheme, this, path, responseFormat);
						break;
					}
					case RES: {
						checkEndpointWritability(httpRequest, messageTypeChild);
						String path = httpRequest.getURI()
								.getSchemeSpecificPart();
						// Resource paths are made relative by trimming their leading slashes.
						path = StringUtils.trimLeading(path, '/');
						session = new RecordedResponse(responseCapture,
								scheme, this, path, responseFormat);
						break;
					}
					case JAR:
					case DATA:
						checkEndpointWritability(httpRequest, messageTypeChild);
						session = new RecordedResponse(responseCapture,
								scheme, this, httpRequest.getURI().toString(),
								responseFormat);
						break;
					default:
						// Serve from the HTTP cache when the cached entry
						// is still valid
						final ErrorDetail cachedResponse = this.httpCacheManager
								.lookup(httpRequest);
						if (cachedResponse != null) {
							if (inHandler != null)
								inHandler.handleResult(cachedResponse);
							// The cached answer is returned without a network call when the cache
							// is cache-only, or when the entry has no ETag and has not expired at
							// attemptStart; the handler has already seen it, and sees a fresh
							// result again later if the request goes out.
							if (this.httpCacheManager.isCacheOnly()
									|| cachedResponse.getETag() == null
									&& !cachedResponse.isExpired(attemptStart)) {
								skipResponseEvent = true;
								// Returning inside the try still runs both finally blocks: the
								// call is counted, an event marked as skipped is recorded, and the
								// authenticator examines a null session.
								return cachedResponse;
							}
						}
						final RequestConfig proxyConfig = this
								.getProxy(httpRequest);
						if (proxyConfig != null)
							httpRequest.setConfig(proxyConfig);
						// A cached entry with an ETag makes the request conditional; a 304 reply
						// returns the cached response after writing a debug record.
						boolean sendingEtag = false;
						if (cachedResponse != null
								&& cachedResponse.getETag() != null) {
							sendingEtag = true;
							httpRequest.setHeader("If-None-Match",
									cachedResponse.getETag());
						}
						// Attempts share the attached Request's HttpContext when there is one.
						HttpContext ctx = optRequest == null ? null
								: optRequest.getHttpContext();
						session = this.getClient().execute(
								httpRequest, responseCapture, ctx);
						if (sendingEtag
								&& session.getStatusLine().getStatusCode() == 304) {
							writeDebugRecordEntry(httpRequest,
									messageTypeChild, sessionName, attemptStart,
									session, responseCapture);
							skipResponseEvent = true;
							return cachedResponse;
						}
						// Marks the response as fresh from the network, the only kind stored in
						// the HTTP cache below.
						httpCacheResponse = true;
						break;
					}
					// No new records are written during playback, so a replay does not record
					// itself again.
					if (this.debugPlaybackDir == null)
						writeDebugRecordEntry(httpRequest, messageTypeChild,
								sessionName, attemptStart, session, responseCapture);
				} catch (final ConnectException e) {
					requestEx = e;
				} catch (final NoHttpResponseException e) {
					requestEx = e;
				} catch (final IOException e) {
					// Other I/O errors are kept for the rule lookup, unless RetryExceptions is
					// set; then they go to the outer handlers, where a socket timeout retries and
					// any other I/O error ends the loop.
					requestEx = e;
					if (this.options.getBoolean("RetryExceptions"))
						throw e;
				} finally {
					this.incrementWebServiceCallCount(false);
					end = System.currentTimeMillis();
					final int elapsed = (int) (end - attemptStart);
					if (this.restEvents != null) {
						// Event cache stats default to one miss; a handler for an identity query
						// keeps that default, and no handler at all records zero misses.
						int cacheHit = 0;
						int cacheMiss = 1;
						int cacheReload = -1;
						if (inHandler != null) {
							cacheReload = inHandler.getQueryInfo().getCacheReload();
							if (!inHandler.getQueryInfo().isIdentityQuery()) {
								cacheHit = inHandler.getCacheStats()
										.getCacheHits();
								cacheMiss = inHandler.getCacheStats().getCacheMisses();
							}
						} else
							cacheMiss = 0;
						event = new ObjectPool(sessionName, httpRequest,
								session, elapsed, start, end,
								cacheHit, cacheMiss, cacheReload,
								skipResponseEvent);
						if (requestEx != null)
							event.setException(requestEx);
						// Synchronized because several calls can share one session and add events
						// at the same time.
						synchronized (this.restEvents) {
							this.restEvents.add(event);
						}
					}
				}
				if (logBuilder.isLoggable(Level.FINE)) {
					logBuilder.startLogMessage();
					logResponse(logBuilder, messageTypeChild, session,
							requestEx);
					logBuilder.log(Level.FINE, source);
				}
				// Wrap the response and cache it when it came from the network
				try {
					// ret is declared outside the loop, so when this attempt produced no session
					// it still holds the previous attempt's response.
					if (session != null) {
						ret = new ErrorDetail(this, httpRequest,
								session, responseCapture, 
								end - start,
								responseFormat);
						// Network responses are stored in the HTTP cache unless they come from a
						// health check.
						if (httpCacheResponse && messageTypeChild != MessageType.HEALTH)
							this.httpCacheManager
									.store(messageTypeChild,
											httpRequest, ret);
						if (event != null) {
							event.setStatus(ret.getStatus());
							event.setSize(ret.getSize());
							// The body is copied into the event only when the entity name matches
							// RecordRESTEntities.
							if (recordRestEntity(event.getEntityName()))
								event.setEntity(StringUtils
										.bytesToString(responseCapture.getBytes(-1)));
						}
					}
				} catch (final ConnectException ignored) {

				} catch (final NoHttpResponseException ignored) {

				} catch (final IOException e) {
					// handleHttpException throws for any I/O error, mapping JSON parse and mapping
					// errors separately.
					handleHttpException(httpRequest.getURI().toString(),
							e, end - attemptStart);
					throw getError().socketIoException(e,
							"I/O Error in mapping response",
							"[uri=" + httpRequest.getURI().toString() + ']',
							false);
				}

				RestOutcome action = null;

				// Call result handler, if there is one.
				if (inHandler != null && ret != null) {
					// The handler sees the response before the rule table is consulted, including
					// responses that will be retried.
					inHandler.handleResult(ret);
				}
				// Apply any server specific overrides to logic
				Map restActionMap = null;
				// Rules from the native adapter for this request take precedence; the driver's map
				// is the fallback when the adapter gives none.
				if (this.getMetaMap() != null) {
					NativeMetadataAdapter nativeAdapter = (NativeMetadataAdapter) this.getMetaMap().getAdapter();
					if (nativeAdapter != null) {
						restActionMap = nativeAdapter.getConfigRESTActionMap(this, httpRequest);
					}
				}
				if (restActionMap == null) {
					restActionMap = this.serviceConfig.getDriverRESTActionMap();
				}
				// The rule picks a RuleAction from the parent message type and the response, which
				// is null when the attempt failed with an exception.
				RuleAction actionElt = this.serviceConfig.getRestAction(
						restActionMap, messageTypeChild.getParent(), ret);
				// Reset on every attempt: only the outcomes below that ask for a retry set doRetry
				// and a delay.
				retryDelay = -1;
				doRetry = false;
				action = actionElt.getOutcome();
				if ((messageTypeChild == MessageType.LOGIN || messageTypeChild == MessageType.HEALTH) && action == RestOutcome.REAUTHENTICATE) {
					// Force fail so we don't start looping on a login request
					action = RestOutcome.FAIL;
				}
				if (requestEx != null) {
					// A retrying action fails instead when RetryExceptions
					// is set, so the exception is reported
					if (action.isRetry()
							&& this.options.getBoolean("RetryExceptions")) {
						// The failure then carries the kept exception.
						action = RestOutcome.FAIL;
					}
				}
				// GOODBYE always counts as OK, so a failed logout never throws.
				if (messageTypeChild == MessageType.GOODBYE) {
					action = RestOutcome.OK;
				}
				// The default branch, for FAIL and any outcome without its own case, throws
				// through logAndReportFailure.
				switch (action) {
				case RESET:
					// If a reset is deemed appropriate, do it while we still
					// have a valid request.
					openOrReopen(optAuthTime, false);
					// After the reset, headers and method are reapplied because the credentials
					// may have changed; a LOGIN is not retried.
					if (messageTypeChild == MessageType.LOGIN) {
						// That's the end of the line, dude!
						doRetry = false;
					} else {
						if (messageTypeChild != MessageType.NOAUTH)
							authenticationModel.setHttpHeaders(this,
									httpRequest, messageTypeChild.getParent());
						adjustHttpMethod(httpRequest, messageTypeChild.getParent());
						doRetry = true;
					}
					break;
				default: {
					doRetry = false;
					if (requestEx != null && !(requestEx instanceof IOException))
						requestEx = new IOException((Throwable) requestEx);
					throw logAndReportFailure(messageTypeChild, actionElt, ret,
							requestEx, httpRequest, source,
							inHandler != null && inHandler.getQueryInfo().isIdentityQuery());
				}
				// Marks the response as empty and stops; no rows are processed since
				// processResponse runs only for OK.
				case ZERO_ROWS:
					doRetry = false;
					ret.setZeroRows();
					origMaxRetries = 0;
					if (event != null)
						event.setRowCount(0);
					break;
				// Hands the recorded event to the handler before the rows are processed below.
				case OK:
					doRetry = false;
					origMaxRetries = 0;
					if (inHandler != null) {
						inHandler.setRestEvent(event);
					}
					break;
				case REAUTHENTICATE: {
					// Only one re-authentication per call: a second REAUTHENTICATE outcome throws
					// instead of looping.
					if (!hadReauth) {
						doRetry = true;
						hadReauth = true;
						openOrReopen(optAuthTime, true);
						if (messageTypeChild == MessageType.LOGIN) {
							// That's the end of the line, dude!
							doRetry = false;
						} else {
							// The authenticator sees the rejected response before new headers are
							// set for the retry.
							authenticationModel.examineHttpResponse(
									session,
									messageTypeChild.getParent());
							if (messageTypeChild != MessageType.NOAUTH)
								authenticationModel.setHttpHeaders(this,
										httpRequest, messageTypeChild.getParent());
							adjustHttpMethod(httpRequest, messageTypeChild.getParent());
							// With WSRetryCount 0 the loop would end once tryCount reached 1;
							// raising origMaxRetries to 1 below allows the second attempt.
							doRetry = true;
							// If this was the first retry and an action element
							// has demanded one, this one qualifies, el dude.
							if (tryCount == 0 && origMaxRetries == 0)
								origMaxRetries = 1;
						}
					} else
						throw logAndReportFailure(messageTypeChild, actionElt,
								ret, null, httpRequest, source,
								inHandler != null && inHandler.getQueryInfo().isIdentityQuery());
					break;
				}
				case RETRY_GOOGLE:
					doRetry = true;
					// Delay is 1000 × (2^tryCount + a random fraction) ms: 1000–2000 ms after the
					// first attempt, 4000–5000 ms after the third.
					retryDelay = (long) (1000 * (Math.pow(2, tryCount) + Math
							.random()));
					break;
				case RETRY_AWS:
					doRetry = true;
					// Delay is 100 × 2^tryCount ms, capped at 300000: 800 ms at tryCount 3, while
					// tryCount 12 gives 409600, which is cut to 300000.
					retryDelay = (long) (100 * Math.pow(2, tryCount));
					if (retryDelay > 300 * 1000)
						retryDelay = 300 * 1000;
					break;
				case RETRY_FIXED:
					doRetry = true;
					// The adapter's fixed delay is used when a meta map adapter exists, else 1000
					// ms.
					retryDelay = this.getMetaMap() != null
							&& this.getMetaMap().getAdapter() != null ? ((com.welrovo.jdbc.mongodb
							.phoenix.api.NativeMetadataAdapter) this
							.getMetaMap().getAdapter()).getFixedRetryDelay()
							: 1 * 1000;
					break;
				case RETRY_ONCE:
					// Allowed only after the first attempt, raising the limit to exactly one
					// retry; a repeat throws. The delay is the response's retry-after value, or 1
					// when there was no response, slept as milliseconds.
					if (tryCount == 0) {
						origMaxRetries = 1;
						doRetry = true;
						retryDelay = ret == null ? 1 : ret.getRetryAfter();
					} else
						throw logAndReportFailure(messageTypeChild, actionElt,
								ret, null, httpRequest, source,
								inHandler != null && inHandler.getQueryInfo().isIdentityQuery());
					break;
				case RETRY_AFTER:
					doRetry = true;
					// Unlike RETRY_ONCE this can repeat, limited only by the retry count and the
					// deadline.
					retryDelay = ret == null ? 1 : ret.getRetryAfter();
					break;
				}

				if (doRetry) {
					// The deadline is checked before sleeping; a retry that starts after it throws
					// a response error at once.
					if (System.currentTimeMillis() > finish) {
						throw error
								.restResponseError(
										null,
										"No valid response from "
												+ httpRequest.getURI()
														.toString()
												+ " after maximum retries and maximum wait time has been exceeded.");
					}
					if (retryDelay > 0) {
						long time = System.currentTimeMillis();
						// The delay is clipped to the time left: at 500 ms before the deadline, a
						// 2000 ms delay becomes 500.
						if (time + retryDelay > finish) {
							retryDelay = Math.max(0, finish - time);
						}
					}
					if (retryDelay > 0) {
						try {
							Thread.sleep(retryDelay);
						} catch (final InterruptedException e) {
							// The interrupt flag is restored before the retry is abandoned with an
							// error.
							java.lang.Thread.currentThread().interrupt();
							throw error
									.restResponseError(
											null,
											"No valid response from "
													+ httpRequest.getURI()
															.toString()
													+ " and retry has been aborted.");
						}
					}

				} else {
					int monitor = 0;
					// Only run the ResponseHandler once no retry is pending
					if (actionElt.getOutcome() == RestOutcome.OK
							&& inHandler != null) {
						// Rows are processed only when the rule's outcome is OK; the count goes
						// into the event and, for SELECT with a positive count, into the fetch
						// counter.
						monitor = inHandler.processResponse(this, session);
						if (event != null)
							event.setRowCount(monitor);
					}
					if (monitor > 0
							&& messageTypeChild == MessageType.SELECT)
						this.addWebServiceFetchCount(monitor);
					return ret;
				}
			} catch (final ConnectException e) {
				ex = e;
				// Connection refusals, missing responses and socket timeouts retry; any other I/O
				// error ends the loop and is reported after it.
				doRetry = true;
			} catch (final NoHttpResponseException e) {
				ex = e;
				doRetry = true;
			} catch (final SocketTimeoutException e) {
				ex = e;
				doRetry = true;
			} catch (final IOException e) {
				ex = e;
				doRetry = false;
			} finally {
				// The authenticator examines every attempt's response, even a null one.
				authenticationModel.examineHttpResponse(
						session, messageTypeChild.getParent());
				// Once any attempt has failed with an exception, ex stays set, so this session's
				// own response hook is skipped for that attempt and every later one.
				if (ex == null)
					examineHttpResponse(session, messageTypeChild.getParent());
				// Each attempt's response is closed before the next attempt or the return.
				StringUtils.closeQuietly(session);
			}
			tryCount++;
		}
		// A kept exception is thrown as a mapped driver error; only without one does the generic
		// retry-limit error follow.
		if (ex != null)
			handleHttpException(httpRequest.getURI().toString(), ex, end
					- attemptStart);
		throw reportRetryFailure(httpRequest, ret);
	}

	private void checkEndpointWritability(HttpRequestBase httpRequest,
			MessageType messageType) {
		// A URI with no scheme is reported as "file" in the error.
		String protocol = httpRequest.getURI().getScheme();
		if (protocol == null)
			protocol = "file";
		switch (messageType) {
		case INSERT:
		case UPDATE:
		case DELETE:
			// The first argument tells DML apart from authentication requests in error 9600.
			throw ErrorFactory2.newException(9600, new Object[] { "DML",
					messageType.name(), protocol, httpRequest.getURI().toString() });
		case LOGIN:
		case GOODBYE:
			throw ErrorFactory2.newException(9600, new Object[] {
					"Authentication", messageType.name(), protocol, httpRequest.getURI().toString() });
			
		default:
		}
	}

	/**
	 * Last authentication time for a session not attached to a Request.
	 */
	private long authTime = 0;

	/**
	 * Synchronized so concurrent failures re-authenticate once. If threads A and B both saw time T
	 * and A re-authenticates first, the time moves on, B finds T different and only refreshes the
	 * open and the time.
	 */
	private synchronized void openOrReopen(final long inAuthTime,
			final boolean reauthenticate) {
		if (inAuthTime == (this.request == null ? this.authTime : this.request
				.getAuthTime())) {
			// A reset does a full authentication plus health check; a REAUTHENTICATE outcome only
			// reauthenticates.
			if (reauthenticate) {
				this.authenticationModel.reauthenticate(this);
			} else {
				this.authenticationModel.authenticate(this);
				this.doHealthCheck();
			}
		}
		// Records the new time locally, or reopens the attached Request and takes its last open
		// time.
		if (this.request == null)
			this.authTime = System.currentTimeMillis();
		else {
			this.request.openSession(this);
			this.authTime = this.request.getLastOpenTime();
		}
	}

	public ConversionException reportRetryFailure(
			final HttpRequestBase httpRequest, final ErrorDetail errorDetail) {
		// Builds a generic error naming the URI; the caller throws it.
		return getError().restResponseError(
				null,
				"No valid response from "
						+ httpRequest.getURI().toString()
						+ " after maximum retries has been exceeded.");
	}

	private ConversionException logAndReportFailure(
			final MessageType ot,
			final RuleAction actionElt,
			final ErrorDetail response,
			final IOException ex,
			final HttpRequestBase httpRequest,
			final String source,
			final boolean identityOperationFailed) {
		ConversionException error;
		// Without a response the error comes from the exception and the rule's description;
		// otherwise from the HTTP response.
		if (response == null)
			error = reportIoFailure(actionElt, ex);
		else
			error = reportHttpFailure(ot, actionElt, response,
					httpRequest, source, identityOperationFailed);
		final AsyncLogger log = this.getLogBuilder();
		// Details of the failure are logged only at CONFIG, with the status or the exception class
		// name.
		if (log.isLoggable(Level.CONFIG)) {
			log.startLogMessage();
			log.addLogPair("operation", ot.toString());
			log.addLogPair("action", actionElt.toString());
			log.addLogPair("method", httpRequest.getMethod());
			log.addLogPair("uri", httpRequest.getURI().toString());
			log.addLogPair("identity", identityOperationFailed);
			if (response == null)
				log.addLogPair(
						"error",
						ex == null ? "Exception" : ex.getClass()
								.getSimpleName());
			else
				log.addLogPair("status", response.getStatusCode());
			if (source != null)
				log.addLogPair("location", source);
			log.addLogPair("exception", error.getMessage());
			log.log(Level.CONFIG, "doREST");
		}
		return error;
	}

	private void logRequest(final AsyncLogger asyncLogger,
			final MessageType ot, final HttpRequestBase httpRequest) {
		asyncLogger.addLogPair("Operation", ot.toString());
		// The URI is logged with credential query values masked.
		asyncLogger.addLogPair(httpRequest.getMethod(),
				sanitizeURL(httpRequest.getURI().toString()));
		logHeaders(asyncLogger, httpRequest.getAllHeaders());
	}

	private void logResponse(final AsyncLogger asyncLogger,
			final MessageType ot, final HttpResponse httpResponse,
			final Exception throwable) {
		asyncLogger.addLogPair("Operation", ot.toString());
		// With no response only the exception class and message are logged.
		if (httpResponse == null) {
			if (throwable != null) {
				asyncLogger.addLogPair(throwable.getClass().getName(),
						throwable.getMessage());
			}
		} else {
			final StatusLine statusLine = httpResponse.getStatusLine();
			asyncLogger.addSection("StatusLine");
			asyncLogger.addLogPair("status", statusLine.getStatusCode());
			asyncLogger.addLogPair("reason", statusLine.getReasonPhrase());
			asyncLogger.addLogPair("protocol", statusLine.getProtocolVersion()
					.toString());
			asyncLogger.endSection();
			logHeaders(asyncLogger, httpResponse.getAllHeaders());
		}
	}

	private void logHeaders(final AsyncLogger asyncLogger,
			final Header[] headers) {
		// Headers with no value are logged as [name]; credential headers keep only their scheme
		// word, so "Bearer abc" is logged as "Bearer XXXXXXXXXX" and any other scheme is fully
		// masked.
		if (headers.length == 0)
			return;
		asyncLogger.addSection("Headers");
		for (final Header header : headers) {
			final String name = header.getName();
			String value = header.getValue();
			if (value == null)
				asyncLogger.addText("[", name, "]");
			else {
				if (isAuthorizationHeader(name)) {
					String[] auth = value.split(" ");
					switch (auth[0].toLowerCase()) {
					case "basic":
						value = "Basic " + "XXXXXXXXXX";
						break;
					case "bearer":
						value = "Bearer " + "XXXXXXXXXX";
						break;
					default:
						value = "XXXXXXXXXX";
					}
				}
				asyncLogger.addLogPair(name, value);
			}
		}
		asyncLogger.endSection();
	}

	/**
	 * Masks the values of credential query parameters, comparing names as written without
	 * decoding: "u?code=1&x=2" becomes "u?code=XXXXXXXXXX&x=2". A URI without '?' is returned
	 * unchanged.
	 */
	public static String sanitizeURL(final String uri) {
		final int query = uri.indexOf('?');
		if (query == -1)
			return uri;
		else {
			final String[] params = uri.substring(query + 1).split("&");
			final StringBuilder sb = new StringBuilder(uri.length());
			for (final String parm : params) {
				if (sb.length() == 0)
					sb.append(uri, 0, query + 1);
				else
					sb.append('&');
				final String name = parm.split("=", 2)[0];
				if (isAuthorizationHeader(name))
					sb.append(name).append("=XXXXXXXXXX");
				else
					sb.append(parm);
			}
			return sb.toString();
		}
	}

	/**
	 * Used for both header names and query parameter names; any name starting with "x-amz-" in any
	 * case also counts.
	 */
	public static boolean isAuthorizationHeader(final String headerName) {
		return "authorization".equalsIgnoreCase(headerName)
				|| "proxy-authorization".equalsIgnoreCase(headerName)
				|| startsWithIgnoreCase(headerName,
						"x-amz-")
				|| "client_secret".equalsIgnoreCase(headerName)
				|| "client_id".equalsIgnoreCase(headerName)
				|| "access_token".equalsIgnoreCase(headerName)
				|| "refresh_token".equalsIgnoreCase(headerName)
				|| "code".equalsIgnoreCase(headerName)
				|| "password".equalsIgnoreCase(headerName);
	}

	/**
	 * Compares each character after upper-casing and, if needed, lower-casing, the same way
	 * String.regionMatches with ignoreCase does; a prefix longer than the base is false.
	 */
	public static boolean startsWithIgnoreCase(final String base,
			final String subjElt) {
		final int length = subjElt.length();
		if (length > base.length())
			return false;
		for (int i = 0; i < length; i++) {
			final char c = base.charAt(i);
			final char s = subjElt.charAt(i);
			if (c != s) {
				final char cu = Character.toUpperCase(c);
				final char cs = Character.toUpperCase(s);
				if (cu != cs
						&& Character.toLowerCase(cu) != Character.toLowerCase(cs))
					return false;
			}
		}
		return true;
	}

	public void handleHttpException(final String location, final Exception ex,
			final long duration) {
		// The full stack trace is logged at CONFIG, or just the URI and duration at FINE when
		// there is no exception.
		String sEx = "";
		if (ex != null) {
			final StringWriter sw = new StringWriter();
			final PrintWriter pw = new PrintWriter(sw);
			ex.printStackTrace(pw);
			pw.flush();
			sEx = "[exception=" + sw.toString() + ']';
		}
		final Level logLevel = ex == null ? Level.FINE : Level.CONFIG;
		if (this.getLogBuilder().isLoggable(logLevel)) {
			this.getLogBuilder()
					.startLogMessage()
					.addLogPair("uri", location)
					.addLogPair("e", sEx)
					.addLogPair("duration", duration)
					.log(logLevel,
							"PhoenixSession.doREST");
		}
		// The JSON cases are checked first because Jackson's exceptions are IOException
		// subclasses; the method returns normally only when ex is null.
		if (ex instanceof JsonMappingException
				|| ex instanceof JsonParseException
				|| ex instanceof IllegalStateException)
			throw this.getError().restResponseError(ex, location);
		else if (ex instanceof IOException)
			throw this.getError().socketIoException((IOException) ex,
					ex.getMessage(), "[uri=" + location + ']', false);
		else if (ex != null)
			throw this.getError().restGeneralError(ex);
	}

	public ConversionException reportHttpFailure(
			final MessageType ot,
			final RuleAction actionElt,
			final ErrorDetail response,
			final HttpRequestBase httpRequest,
			final String source,
			final boolean identityOperationFailed) {
		// The rule's description of the response becomes part of the HTTP error.
		final String op = actionElt.describe(response);
		return this.getError().restHttpError(httpRequest, response, op);
	}

	private ConversionException reportIoFailure(
			final RuleAction actionElt, final IOException ex) {
		// The rule's description is used as the message when it has one, else the exception's
		// message.
		final String op = actionElt.describe(null);
		return ErrorFactory2.ioException(ex,
				op == null ? ex.getMessage() : op);
	}

	public void applyUserAgent(final HttpRequestBase httpRequest) {
		// Called only when the request has no User-Agent yet, giving "Example Vendor " plus the
		// driver name plus " Driver".
		final StringBuilder sb = new StringBuilder("Example ");
		sb.append("Vendor ").append(this.serviceConfig.getDriver())
				.append(" Driver");
		httpRequest.setHeader("User-Agent", sb.toString());
	}

	/**
	 * 
	 * @param httpRequest
	 * @param messageType
	 *            message type, taking into account substitution defined by
	 *            parent
	 */
	public void adjustHttpMethod(HttpRequestBase httpRequest,
			MessageType messageType) {
	}

	/**
	 * Hook called after each attempt while no attempt has thrown; the session can be null.
	 */
	public void examineHttpResponse(final CloseableHttpResponse session,
			MessageType parent) {
	}

	public Request getRequest() {
		return request;
	}

	public Authenticator getAuthenticationModel() {
		return authenticationModel;
	}

	@Override
	public String buildStringFromPattern(String[] pattern) {
		// Pattern placeholders are resolved against the options, using the native adapter when a
		// meta map exists.
		NativeMetadataAdapter adapter = this.getMetaMap() == null ? null
				: (NativeMetadataAdapter) this.getMetaMap().getAdapter();
		return options.resolveAll(pattern, adapter);
	}

	public String buildStringFromOption(String optionName) {
		NativeMetadataAdapter adapter = this.getMetaMap() == null ? null
				: (NativeMetadataAdapter) this.getMetaMap().getAdapter();
		return options.resolve(optionName, adapter);
	}
	public AbstractOptionResolver getPathSelector(){
		return null;
	}

	public boolean isCloudDbPersistenceEnabled() {
		Database db = connectionMetadata.getDatabase();
		// True only for a database reached through an S_JDBC URL; doRESTImpl uses it to decide
		// whether the internet block in feature 256 applies to API messages.
		return db != null
				&& db.getUrlType() == DatabaseURLType.S_JDBC;
	}

	public FileStore getFilePersistence() {
		return connectionMetadata.getDatabase().getFilePersistence();
	}

	private void writeDebugRecordEntry(final HttpRequestBase httpRequest,
			final MessageType ot, final String source, final long start,
			final CloseableHttpResponse httpResponse, final MigrationContext responseCapture)
			throws IOException {
		// Each written entry takes the next sequence number for the connection id, the same
		// counter playback reads.
		if (debugRecordDir == null)
			return;
		String connId = this.getConnectionId();
		final int entryNo = DebugRecords.nextSequence(connId);
		final ByteStringBuilder data = DebugRecords.buildRecord(
				connId, ot, start, source,
				httpRequest, httpResponse, this.restEvents == null,
				responseCapture, this.serviceConfig);
		// A directory gets one snapshot per entry; any other path is written as a record file with
		// the password.
		if (debugRecordDir.isDirectory())
			DebugRecords.writeSnapshot(this.debugRecordDir, entryNo,
					data);
		else
			DebugRecords.writeRecord(this.debugRecordDir,
					this.debugRecordPassword, entryNo, data);
	}

	public URL getResourceURL(String name) {
		// Instance shortcuts to the static lookups with this session's factory and logger.
		return getResourceURL(serviceConfig, logBuilder, name);
	}

	public InputStream getResourceStream(String name) {
		return getResourceStream(serviceConfig, logBuilder, name);
	}

	public static URL getResourceURL(FactoryAPI serviceConfig,
			LoggerAPI logBuilder, String name) {
		// A missing factory or logger is taken from the current thread's session, the factory from
		// its first I/O handler.
		if (serviceConfig == null || logBuilder == null) {
			Session currentSession = Session.currentSession();
			if (currentSession != null) {
				if (serviceConfig == null) {
					serviceConfig = (AbstractPhoenixDriver) currentSession.ioHandler
							.get(0).getFactory();
				}
				if (logBuilder == null) {
					logBuilder = currentSession.getLogBuilder();
				}
			}
		}
		// An empty name finds nothing; other names are normalized by cleanName first.
		if (StringUtils.isEmpty(name))
			return null;
		else
			name = cleanName(name);
		URL resourceURL = null;
		Class<?> aClass = null;
		// The search runs through the driver's own class, then the thread's context class loader,
		// then this class, stopping at the first hit and logging each try at FINE.
		if (serviceConfig != null)
			aClass = MetaDatabase.getDriverClass(serviceConfig.getDriver());
		if (aClass != null) {
			resourceURL = aClass.getResource(name);
			if (logBuilder != null && logBuilder.isFineLoggable()) {
				logBuilder
						.startLogMessage()
						.addLogPair("context", aClass.toString())
						.addLogPair("loader",
								aClass.getClassLoader().toString())
						.addLogPair("name", name);
				if (resourceURL != null)
					logBuilder.addLogPair("url", resourceURL.toString());
				logBuilder.log(Level.FINE,
						"PhoenixSession.getResourceURL");
			}
		}
		if (resourceURL == null) {
			resourceURL = Thread.currentThread().getContextClassLoader()
					.getResource(name);

			if (logBuilder != null && logBuilder.isFineLoggable()) {
				logBuilder
						.startLogMessage()
						.addLogPair("context", "<current thread>")
						.addLogPair(
								"loader",
								Thread.currentThread().getContextClassLoader()
										.toString()).addLogPair("name", name);
				if (resourceURL != null)
					logBuilder.addLogPair("url", resourceURL.toString());
				logBuilder.log(Level.FINE,
						"PhoenixSession.getResourceURL");
			}
			if (resourceURL == null) {
				resourceURL = AbstractPhoenixSession.class.getResource(name);
				if (logBuilder != null && logBuilder.isFineLoggable()) {
					logBuilder
							.startLogMessage()
							.addLogPair("context",
									AbstractPhoenixSession.class.toString())
							.addLogPair(
									"loader",
									AbstractPhoenixSession.class
											.getClassLoader().toString())
							.addLogPair("name", name);
					if (resourceURL != null)
						logBuilder.addLogPair("url", resourceURL.toString());
					logBuilder.log(Level.FINE,
							"PhoenixSession.getResourceURL");
				}
			}
		}
		return resourceURL;
	}

	/**
	 * Same search order as getResourceURL, but the name is checked before any session lookup; the
	 * caller owns and must close the returned stream.
	 */
	public static InputStream getResourceStream(AbstractPhoenixDriver serviceConfig,
			AsyncLogger logBuilder, String name) {
		if (StringUtils.isEmpty(name))
			return null;
		else
			name = cleanName(name);
		if (serviceConfig == null || logBuilder == null) {
			Session currentSession = Session.currentSession();
			if (currentSession != null) {
				if (serviceConfig == null) {
					serviceConfig = (AbstractPhoenixDriver) currentSession.ioHandler
							.get(0).getFactory();
				}
				if (logBuilder == null) {
					logBuilder = currentSession.getLogBuilder();
				}
			}
		}

		InputStream resourceStream = null;
		Class<?> aClass = null;

		if (serviceConfig != null)
			aClass = MetaDatabase.getDriverClass(serviceConfig.getDriver());
		if (aClass != null) {
			resourceStream = aClass.getResourceAsStream(name);
			logResourceStream(logBuilder, aClass, aClass.getClassLoader(),
					name, resourceStream);
		}

		if (resourceStream == null) {
			resourceStream = Thread.currentThread().getContextClassLoader()
					.getResourceAsStream(name);
			logResourceStream(logBuilder, null, Thread.currentThread()
					.getContextClassLoader(), name, resourceStream);
			if (resourceStream == null) {
				resourceStream = AbstractPhoenixSession.class
						.getResourceAsStream(name);
				logResourceStream(logBuilder, AbstractPhoenixSession.class,
						AbstractPhoenixSession.class.getClassLoader(), name, resourceStream);
			}
		}

		return resourceStream;
	}

	private static void logResourceStream(AsyncLogger logBuilder,
			Class<?> aClass, ClassLoader classLoader, String name,
			InputStream resourceStream) {
		if (logBuilder != null && logBuilder.isFineLoggable()) {
			logBuilder
					.startLogMessage()
					.addLogPair("context",
							aClass == null ? "<current thread>" : aClass
									.getName())
					.addLogPair("loader", classLoader.toString())
					.addLogPair("name", name);
			// The stream is identified by class name and hash code, not by its content.
			if (resourceStream != null)
				logBuilder
						.addLogPair(
								"is",
								String.format("%s@%d", resourceStream
										.getClass().getName(), resourceStream
										.hashCode()));
			logBuilder.log(Level.FINE,
					"PhoenixSession.getResourceStream");
		}
	}

	/**
	 * False whenever RecordRESTEntities was empty.
	 */
	public boolean recordRestEntity(String entity) {
		return recordEntityPattern != null
				&& recordEntityPattern.matcher(entity).matches();
	}

	/**
	 * Drops a "res:" prefix and leading slashes or backslashes, turns backslashes into slashes and
	 * puts one '/' in front: "res:\\conf\\a.json" becomes "/conf/a.json".
	 */
	private static String cleanName(String name) {
		final char[] cName = new char[name.length() + 1];
		cName[0] = '/';
		int count = 1;
		int length = name.length();
		int start = name.startsWith("res:") ? 4 : 0;
		while (start < length
				&& (name.charAt(start) == '/' || name.charAt(start) == '\\')) {
			start++;
		}
		while (start < length) {
			char c = name.charAt(start++);
			if (c == '\\') {
				c = '/';
			}
			cName[count++] = c;
		}
		name = new String(cName, 0, count);
		return name;
	}

	public void setUseDataPage(boolean useDataPage) {
		this.useDataPage = useDataPage;
	}

	public boolean getUseDataPage() {
		return this.useDataPage;
	}

	@Override
	public void setDataPage(DataPage dataPage) {
		// A page replaced by a different one, or by null, is committed first; setting the same
		// page again commits nothing.
		if (this.dataPage != null && this.dataPage != dataPage) {
			this.dataPage.commit();
		}
		this.dataPage = dataPage;
	}

	@Override
	public DataPage getDataPage() {
		return this.dataPage;
	}

	public boolean needNativeMetadataRefresh(String causeTag) {
		return false;
	}

	public void onNativeFileAvailable(FileStore fileStore, String location) {

	}

	public void loadDynamicNativeMetaData() {

	}

	public ByteStringBuilder createRaw(ByteStringBuilder byteStringBuilder,
			DataElement element, boolean prettyFormat) {
		StringBuilder sb = new StringBuilder();
		// The element's text is appended to the given builder, which is also returned.
		byteStringBuilder.append(element.appendTo(sb, prettyFormat).toString());
		return byteStringBuilder;
	}

	public ColumnSpec getTypeOverride(BaseMetaField columnDef) {
		// No type override by default.
		return null;
	}

	public int getMaxTotalConnections() {
		// Zero until getClient has built the client.
		return this.maxTotalConnections;
	}

	public int getMaxHTTPConnectionsPerRoute() {
		return this.maxConnectionsPerRoute;
	}

}
