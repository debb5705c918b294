/*
 * Provides the abstract per-connection base that ties options, logging, HTTP and the web service
 * session to the SQL layer's operations. The constructor takes the provider from the server
 * context and builds the logger and a call governor from StmtCallLimit. connect authenticates,
 * acquires the web service session from the provider's request pool and calls open; close releases
 * that session and shuts the HTTP client. REST calls go through doREST, which adds authentication
 * and Accept headers, reads the whole body and turns statuses of 400 and above into exceptions.
 * Call counters, skip and limit values and warnings are kept per connection. Operations a part
 * does not support default to no-ops, fixed values or errors.
 */
package com.welrovo.jdbc.sforce.phoenix.api;

import com.welrovo.jdbc.sforce.phoenix.api.auth.AuthContext;
import com.welrovo.jdbc.sforce.phoenix.api.auth.AuthenticationModel;
import com.welrovo.jdbc.sforce.phoenix.api.core.ClientLogger;
import com.welrovo.jdbc.sforce.phoenix.api.core.ContentType2;
import com.welrovo.jdbc.sforce.phoenix.api.core.ErrorResponseParser;
import com.welrovo.jdbc.sforce.phoenix.api.core.RestMethod;
import com.welrovo.jdbc.sforce.phoenix.api.core.RestResponse;
import com.welrovo.jdbc.sforce.phoenix.api.core.TableSource;
import com.welrovo.jdbc.sforce.phoenix.api.io.BulkBatch;
import com.welrovo.jdbc.sforce.phoenix.api.io.BulkJob;
import com.welrovo.jdbc.sforce.phoenix.api.io.CallGovernor;
import com.welrovo.jdbc.sforce.phoenix.api.io.ChangeRequest;
import com.welrovo.jdbc.sforce.phoenix.api.io.ColumnDefinition;
import com.welrovo.jdbc.sforce.phoenix.api.io.ReportResult;
import com.welrovo.jdbc.sforce.phoenix.api.io.ResultReader;
import com.welrovo.jdbc.sforce.phoenix.api.io.ResultSettings;
import com.welrovo.jdbc.sforce.phoenix.api.io.RowError;
import com.welrovo.jdbc.sforce.phoenix.api.io.TableDefinition;
import com.welrovo.jdbc.sforce.phoenix.api.metadata.ColumnMeta;
import com.welrovo.jdbc.sforce.phoenix.api.metadata.MetaMap;
import com.welrovo.jdbc.sforce.phoenix.api.metadata.MetaRoutine;
import com.welrovo.jdbc.sforce.phoenix.api.metadata.MetaStore;
import com.welrovo.jdbc.sforce.phoenix.api.metadata.ReferencedTable;
import com.welrovo.jdbc.sforce.phoenix.api.metadata.ReportParameter;
import com.welrovo.jdbc.sforce.phoenix.api.metadata.TableMeta;
import com.welrovo.jdbc.sforce.phoenix.api.parser.ParserNode;
import com.welrovo.jdbc.sforce.phoenix.api.query.Expression;
import com.welrovo.jdbc.sforce.phoenix.api.query.SelectQuery;
import com.welrovo.jdbc.sforce.phoenix.api.type.TypeFactoryBase;
import com.welrovo.jdbc.sforce.phoenix.sql.SqlSession;
import com.welrovo.jdbc.sforce.phoenix.sql.SqlSource;
import com.welrovo.jdbc.sforce.portal.impl.props.ConnectionOptions;
import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ssl.NoopHostnameVerifier;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.ssl.SSLContextBuilder;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.logging.Level;

/**
 * One connection to the service: its options, logger, errors, HTTP client, authentication, web
 * service session and metadata, and the operations the SQL layer calls (read a table, change rows,
 * DDL, reports). A part's session implements the service-specific operations.
 */
public abstract class ConnectionContext implements AuthContext, ApiSession {
    protected final ServerContext serverContext;
    /**
     * Taken once from serverContext.getProvider(); every factory lookup in this class (pool, type
     * factory, version, driver name) goes through it.
     */
    protected final BaseFactory provider;
    protected final ResultSettings resultSettings;
    protected final ConnectionOptions options;
    protected final ConnectionOptions configOptions;
    protected final MetaStore metaStore;
    public final ClientLogger logger;
    /**
     * The same ClientLogger object as logger, not a separate one.
     */
    public final ClientLogger errorContext;
    /**
     * Web service session acquired from the request pool in connect; null before connect.
     */
    protected WebServiceSessionBase request;
    protected boolean reportParametersSupported = true;
    /**
     * Public and also written by pushSkipAndLimit, so parts can read these directly as well as
     * through the getters and setters.
     */
    public int webServiceSkipCount;
    public int webServiceLimitCount;

    /**
     * Created lazily by getError through createError.
     */
    private ErrorFactory error;
    /**
     * Built lazily by getHttpClient and reset to null by close.
     */
    private CloseableHttpClient httpClient;
    private AuthenticationModel authenticationModel;
    /**
     * Fixed at construction; handed to service calls through getCallGovernor.
     */
    private final CallGovernor callGovernor;
    private final SqlSession ownerSession = new SqlSession();
    /**
     * Filled by addWarning and drained by takeWarnings.
     */
    private final List<SfException> warnings = new ArrayList<>();
    private int webServiceCallCount;
    private long webServiceFetchCount;
    private int webServiceOrderByCount;

    protected ConnectionContext(ServerContext serverContext, ResultSettings resultSettings, ConnectionOptions options,
                                ConnectionOptions configOptions, MetaStore store) {
        this.serverContext = serverContext;
        this.provider = serverContext.getProvider();
        this.resultSettings = resultSettings;
        this.options = options;
        this.configOptions = configOptions;
        this.metaStore = store;
        // Named after the factory's driver name.
        this.logger = new ClientLogger(provider.getDriver());
        this.errorContext = logger;
        // A missing StmtCallLimit is passed to CallGovernor as 0; a set value is passed unchanged.
        Integer limit = options.getInteger("StmtCallLimit");
        this.callGovernor = new CallGovernor(limit == null ? 0 : limit);
    }

    // ---- parts

    public abstract ErrorFactory createError();

    /**
     * Part hook that connect runs after the web service session is acquired.
     */
    public abstract void open() throws SfException;

    public abstract WebServiceSessionBase getRequest();

    public ErrorFactory getError() {
        // Made on first use; later calls return the same ErrorFactory.
        if (error == null) {
            error = createError();
        }
        return error;
    }

    public ClientLogger getLogBuilder() {
        return logger;
    }

    @Override
    public ConnectionOptions getOptions() {
        return options;
    }

    public ConnectionOptions getConfigOptions() {
        return configOptions;
    }

    public BaseFactory getFactory() {
        return provider;
    }

    public TypeFactoryBase<?> getTypeFactory() {
        return provider.getTypeFactory();
    }

    public MetaStore getMetaStore() {
        return metaStore;
    }

    public MetaMap getMetaMap() {
        return metaStore.getMetaMap();
    }

    public SqlSession getOwnerSession() {
        return ownerSession;
    }

    public ResultSettings getResultSettings() {
        return resultSettings;
    }

    @Override
    public CallGovernor getCallGovernor() {
        return callGovernor;
    }

    public AuthenticationModel getAuthenticationModel() {
        return authenticationModel;
    }

    public void setAuthenticationModel(AuthenticationModel model) {
        this.authenticationModel = model;
    }

    public TimeZone getClientTimeZone() {
        String tz = options.getString("ClientTimeZone");
        // A null or empty ClientTimeZone falls back to the JVM default zone; an ID that TimeZone
        // does not recognise yields GMT, not an error.
        return tz == null || tz.isEmpty() ? TimeZone.getDefault() : TimeZone.getTimeZone(tz);
    }

    /** Logs in: authenticates, opens the web service session through the pool, then opens the part. */
    public void connect() throws SfException {
        // Authentication runs first when a model is set; with no model, connect goes straight to
        // acquiring the session.
        if (authenticationModel != null) {
            authenticationModel.authenticate(this);
        }
        // Stored before open runs, so open can use request; if acquire throws, open is never
        // called.
        this.request = provider.getRequestPool().acquire(this);
        open();
    }

    public void close() {
        // Release failures are swallowed so the HTTP client below is still closed.
        try {
            provider.getRequestPool().release(this);
        } catch (SfException ignored) {
            // closing anyway
        }
        if (httpClient != null) {
            try {
                httpClient.close();
            } catch (IOException ignored) {
                // closing anyway
            }
            // Cleared so a later getHttpClient builds a new client.
            httpClient = null;
        }
    }

    // ---- HTTP

    /**
     * The HTTP client of this connection. ValidateServerCertificate=false accepts any server
     * certificate and host name; WSTimeout (seconds) bounds connecting and reading.
     */
    @Override
    public synchronized CloseableHttpClient getHttpClient() {
        if (httpClient == null) {
            // useSystemProperties lets the JVM's proxy and TLS system properties apply to this
            // client.
            HttpClientBuilder b = HttpClients.custom().useSystemProperties();
            int timeout = options.getInt("WSTimeout");
            // A WSTimeout of 0 or less leaves the library's default timeouts; e.g. 30 gives 30000
            // ms for both connecting and reading.
            if (timeout > 0) {
                b.setDefaultRequestConfig(RequestConfig.custom().setConnectTimeout(timeout * 1000)
                        .setSocketTimeout(timeout * 1000).build());
            }
            if (options.isDisabled("ValidateServerCertificate")) {
                try {
                    b.setSSLContext(new SSLContextBuilder().loadTrustMaterial(null, (chain, type) -> true).build());
                    b.setSSLHostnameVerifier(NoopHostnameVerifier.INSTANCE);
                } catch (Exception e) {
                    // A failure building the SSL context is wrapped through getError as error
                    // 10004.
                    throw getError().newException(e, 10004);
                }
            }
            // Synchronized building means concurrent callers share one client until close clears
            // it.
            httpClient = b.build();
        }
        return httpClient;
    }

    @Override
    public RestResponse doREST(HttpRequestBase request, RestMethod method, ErrorResponseParser parser, String description) {
        // Defaults the Accept type to JSON.
        return doREST(request, method, parser, ContentType2.JSON, description);
    }

    /**
     * Runs a REST call with the authentication headers and reads the whole answer. A status of 400
     * or more is reported through reportHttpFailure.
     */
    public RestResponse doREST(HttpRequestBase request, RestMethod method, ErrorResponseParser parser,
                               ContentType2 contentType, String description) {
        // Authentication headers go on before Accept, so any Accept the model sets is kept.
        if (authenticationModel != null) {
            authenticationModel.setHttpHeaders(this, request, method);
        }
        // Accept is only set where neither the caller nor the model set one; a null contentType
        // leaves it unset.
        if (contentType != null && request.getFirstHeader("Accept") == null) {
            request.setHeader("Accept", contentType.getContentType());
        }
        RestResponse response;
        try {
            HttpResponse r = getHttpClient().execute(request);
            // Reads the whole body into memory before the connection is released; a response with
            // no entity gives an empty body and a null content type.
            byte[] body = r.getEntity() == null ? new byte[0] : EntityUtils.toByteArray(r.getEntity());
            String ct = r.getEntity() == null || r.getEntity().getContentType() == null ? null
                    : r.getEntity().getContentType().getValue();
            response = new RestResponse(r.getStatusLine().getStatusCode(), r.getStatusLine().getReasonPhrase(), ct, body);
        } catch (IOException e) {
            // The finally block still releases the connection before this exception leaves.
            throw ErrorFactory.ioException(e);
        } finally {
            // Runs whether reading succeeded or failed, so the connection is always handed back.
            request.releaseConnection();
        }
        // Logs only when FINER is enabled, and only after the connection has been released.
        if (logger.isLoggable(Level.FINER)) {
            logger.startLogMessage().addLogPair("REST", description).addLogPair("url", request.getURI())
                    .addLogPair("status", response.getStatusCode()).log(Level.FINER, "ConnectionContext.doREST");
        }
        // e.g. 404 or 500 is thrown; 399 and below, including redirects, come back to the caller
        // as a response.
        if (response.getStatusCode() >= 400) {
            // A null parser falls back to ErrorResponseParser.DEFAULT; willRetry is passed as
            // false.
            throw reportHttpFailure(method, parser != null ? parser : ErrorResponseParser.DEFAULT, response, request,
                    description, false);
        }
        return response;
    }

    /** The error of a failed REST call: the parser's message, as general error 12124. */
    public SfException reportHttpFailure(RestMethod method, ErrorResponseParser parser, RestResponse response,
                                         HttpRequestBase httpRequest, String context, boolean willRetry) {
        // Returns the exception rather than throwing it, so callers throw it; the base uses only
        // the parser's message, leaving method, request, context and willRetry to overrides.
        return ErrorFactory.newException(12124, new Object[]{parser.getErrorMessage(response)});
    }

    // ---- call counting and logging

    public void incrementWebServiceCallCount(boolean enforce) {
        // The count rises on every call; only with enforce set does the governor's enforceLimit
        // run.
        webServiceCallCount++;
        if (enforce) {
            callGovernor.enforceLimit();
        }
    }

    public int getWebServiceCallCount() {
        return webServiceCallCount;
    }

    public void addWebServiceFetchCount(int rows) {
        // A long running total of rows fetched, added to by callers.
        webServiceFetchCount += rows;
    }

    public long getWebServiceFetchCount() {
        return webServiceFetchCount;
    }

    public void incrementWebServiceOrderByCount() {
        webServiceOrderByCount++;
    }

    public int getWebServiceOrderByCount() {
        return webServiceOrderByCount;
    }

    /** True where the statement's call limit is used up (reads then stop early). */
    public boolean checkWebServiceCallLimit() {
        return callGovernor.isLimitReached();
    }

    public int getWebServiceSkipCount() {
        return webServiceSkipCount;
    }

    public void setWebServiceSkipCount(int webServiceSkipCount) {
        this.webServiceSkipCount = webServiceSkipCount;
    }

    public int getWebServiceLimitCount() {
        return webServiceLimitCount;
    }

    public void setWebServiceLimitCount(int webServiceLimitCount) {
        this.webServiceLimitCount = webServiceLimitCount;
    }

    public void addWarning(SfException warning) {
        warnings.add(warning);
    }

    public List<SfException> takeWarnings() {
        // Copies and then clears, so each warning is returned once; a second call with nothing new
        // gives an empty list.
        List<SfException> l = new ArrayList<>(warnings);
        warnings.clear();
        return l;
    }

    protected void logOperationChunk(Level level, ChangeRequest request, int offset, int count) {
        // Checked first so no message is built when level is off; a null table logs a null name.
        if (logger.isLoggable(level)) {
            logger.startLogMessage("change").addLogPair("table", request.table == null ? null : request.table.getName())
                    .addLogPair("operation", request.operation).addLogPair("offset", offset).addLogPair("count", count)
                    .log(level, "ConnectionContext.changeRows");
        }
    }

    protected void logOperationFailure(Level level, ChangeRequest request, int row, RowError error) {
        if (logger.isLoggable(level)) {
            logger.startLogMessage("change failed").addLogPair("row", row).addLogPair("error", error)
                    .log(level, "ConnectionContext.changeRows");
        }
    }

    // ---- operations of the SQL layer

    public abstract ResultReader executeReader(SelectQuery query, long modifiedSince, boolean ignoreFilter) throws SfException;

    public abstract int changeRows(ChangeRequest changeRequest) throws SfException;

    /** Runs a batch of a bulk job as a change of rows. */
    public int changeRows(BulkBatch batch) throws SfException {
        // The cast selects the abstract ChangeRequest overload; without it the call would resolve
        // back to this method and recurse.
        return changeRows((ChangeRequest) batch);
    }

    public long getTableRowCount(SqlSource source, TableMeta table) {
        return -1;
    }

    public boolean validateQuery(SelectQuery query) throws SfException {
        return true;
    }

    public String getNativeCommandText(SelectQuery query) throws SfException {
        return null;
    }

    public String getInstanceName() {
        return null;
    }

    public ResultReader getCacheDeletedRows(TableMeta table, Expression filter, long since) throws SfException {
        return null;
    }

    /**
     * The base answers with the local clock in milliseconds, not the service's time.
     */
    public long getServerTime() throws SfException {
        return System.currentTimeMillis();
    }

    public MetaRoutine[] buildReportList() throws SfException {
        return new MetaRoutine[0];
    }

    public ReportResult executeReport(MetaRoutine routine, ReportParameter[] parameters, Object[] values) throws SfException {
        // The base rejects reports with error 9517, and buildReportList gives an empty array.
        throw getError().newError(9517);
    }

    public void loadReportParameterInfo(MetaRoutine routine) throws SfException {
    }

    public int getBulkMaxBatchSize(int operation) {
        // The same 10000 for every operation unless a part overrides it.
        return 10000;
    }

    public BulkJob createBulkJob(BulkJob.JobParams params) throws SfException {
        throw getError().newError(9518);
    }

    public HashMap<String, Integer> createTable(TableDefinition definition) throws SfException {
        // Each of the five DDL methods raises error 9519 in the base; a part overrides them to run
        // DDL.
        throw getError().newError(9519);
    }

    public HashMap<String, Integer> alterAddColumn(TableMeta table, ColumnDefinition column, int position) throws SfException {
        throw getError().newError(9519);
    }

    public HashMap<String, Integer> alterDropColumn(ColumnMeta column) throws SfException {
        throw getError().newError(9519);
    }

    public HashMap<String, Integer> dropTable(TableMeta table, boolean cascade) throws SfException {
        throw getError().newError(9519);
    }

    public HashMap<String, Integer> alterAddForeignKey(TableMeta table, ColumnMeta column, ReferencedTable referencedTable)
            throws SfException {
        throw getError().newError(9519);
    }

    /** The refresh mode of a cached table: as asked unless a part restricts it. */
    public int getActualRefreshMode(int mode, TableSource source) {
        return mode;
    }

    public void pushSkipAndLimit(SelectQuery query, int skip, int limit) {
        // Stores skip and limit in the public fields without looking at query; these are the same
        // fields the getters and setters use.
        this.webServiceSkipCount = skip;
        this.webServiceLimitCount = limit;
    }

    /**
     * Each push-down check, and both param-batch checks, answers false in the base; a part
     * overrides the ones its service can handle.
     */
    public boolean canPushOrderBy(SelectQuery query, ParserNode[] orderNodes) {
        return false;
    }

    public boolean supportsParamBatchUpdate() {
        return false;
    }

    public boolean supportsParamBatchDelete() {
        return false;
    }

    public boolean canPushFullWhereFilter(SelectQuery query, Expression filter) {
        return false;
    }

    public boolean canPushAggregates(SelectQuery query, Expression[] aggregates) {
        return false;
    }

    public boolean canPushGroupBy(SelectQuery query, Expression[] groupBy) {
        return false;
    }

    public int getTotalWebServiceCallCount() {
        // In the base, this is the same counter that getWebServiceCallCount returns.
        return webServiceCallCount;
    }

    /** The API version of the service the part talks to. */
    public String getVersion() {
        return provider.getVersion();
    }

    /** The build number of the driver (from its jar's manifest), or "????" where unknown. */
    public String getBuildNumber() {
        // The package can be null and the manifest may lack an implementation version; either case
        // gives "????".
        String v = ConnectionContext.class.getPackage() == null ? null
                : ConnectionContext.class.getPackage().getImplementationVersion();
        return v == null ? "????" : v;
    }

    /** The driver version: the API version and the build, as "61.0 (build)". */
    public String getDriverVersion() {
        // e.g. a getVersion of "61.0" with no manifest version gives "61.0 (????)".
        return provider.getVersion() + " (" + getBuildNumber() + ")";
    }

    public int getTotalRestCallCount() {
        return 0;
    }
}
