package com.welrovo.jdbc.googleanalytics4.pxrest.adapter;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.client.methods.HttpRequestBase;

import com.welrovo.jdbc.googleanalytics4.phoenix.api.MetaDataSource;
import com.welrovo.jdbc.googleanalytics4.phoenix.api.RequestContext;
import com.welrovo.jdbc.googleanalytics4.phoenix.api.SessionBase;
import com.welrovo.jdbc.googleanalytics4.phoenix.api.SessionContext;
import com.welrovo.jdbc.googleanalytics4.phoenix.api.auth.AuthenticationModel;
import com.welrovo.jdbc.googleanalytics4.phoenix.api.core.ApiResponse;
import com.welrovo.jdbc.googleanalytics4.phoenix.api.core.ResponseFormat;
import com.welrovo.jdbc.googleanalytics4.phoenix.api.core.RequestType;
import com.welrovo.jdbc.googleanalytics4.phoenix.api.io.IoManager;
import com.welrovo.jdbc.googleanalytics4.phoenix.api.io.ResultReader;
import com.welrovo.jdbc.googleanalytics4.phoenix.api.metadata.MetaPackageBase;
import com.welrovo.jdbc.googleanalytics4.phoenix.api.query.QueryModel;
import com.welrovo.jdbc.googleanalytics4.phoenix.sql.SqlTable;
import com.welrovo.jdbc.googleanalytics4.portal.impl.props.Options;

/**
 * The session of a REST driver: loads the tables of its REST config, builds the addresses of
 * requests, sends them and reads their rows.
 */
public abstract class QueryContext extends SessionBase {
    private static final Pattern PLACEHOLDER = Pattern.compile("\\{([A-Za-z0-9_]+)(/\\*)?\\}");

    protected QueryContext(SessionContext context, IoManager ioManager, Options options, Options configOptions, MetaPackageBase metaPackageBase) {
        super(context, ioManager, options, configOptions, metaPackageBase);
    }

    protected abstract ResultReader createReader(QueryModel queryModel, QueryBuilderBase queryBuilder);

    /** Authenticates where needed, then reads the query's rows with a GET request per page. */
    public ResultReader executeReader(QueryModel queryModel, long oAuthSyncTime, boolean oAuthInitializing) {
        AuthenticationModel model = getAuthenticationModel();
        // Authenticates only where the model says it needs to.
        if (model != null && model.needsAuthentication())
            model.authenticate(this);
        // Each page's request is built with GetQueryExpressionVisitor, so conditions reach it only
        // as query options.
        return createReader(queryModel, new QueryBuilderBase(queryModel, this) {
            @Override
            protected PxRESTQueryExpressionVisitor getPxRESTQueryExpressionVisitor(QueryContext context) {
                return new GetQueryExpressionVisitor(context);
            }
        });
    }

    /** Where the REST config (the tables and their requests) is. */
    public abstract URL getRESTConfigUrl();

    /** Adds the tables and columns the service itself describes; none by default. */
    public void loadDynamicNativeMetaData() {
    }

    /** The values a request takes where the query gives none: the DefaultQueryOptions. */
    public Map<String, String> getQueryOptions() {
        // Unset gives a new empty map, never null.
        Map<String, String> options = getOptions().getMap("DefaultQueryOptions");
        return options == null ? new HashMap<>() : options;
    }

    @Override
    public void connect() {
        // Authentication comes first, so the health check and metadata loading run after it.
        AuthenticationModel model = getAuthenticationModel();
        if (model != null && model.needsAuthentication())
            model.authenticate(this);
        doHealthCheck();
        ((MetaDataBase) getMetaMap().getDataSource()).load(this);
        // Runs after the config's tables are loaded into the default schema.
        loadDynamicNativeMetaData();
    }

    @Override
    public ResultReader read(SqlTable table) {
        return executeReader(new QueryModel(table), 0L, false);
    }

    /**
     * The scheme and host the requests of a service go to: the servername option, else the
     * config's base address, with http:// where encryptionMethod is NoEncryption and https://
     * otherwise. Null means the service's address is used as it is.
     */
    protected String getServerName(MetaDataSource srv, String serviceName) {
        String serverName = getOptions().getString("servername");
        if (serverName == null)
            serverName = srv.getBaseUri();
        if (serverName == null)
            return null;
        // A value already starting with http keeps its scheme. Otherwise anything but NoEncryption
        // gives https.
        if (!serverName.startsWith("http")) {
            String encryption = getOptions().getString("encryptionMethod");
            serverName = ("NoEncryption".equalsIgnoreCase(encryption) ? "http://" : "https://") + serverName;
        }
        return serverName.endsWith("/") ? serverName.substring(0, serverName.length() - 1) : serverName;
    }

    /**
     * The full address of a path: its {name} and {name/*} placeholders replaced by the values given
     * (or the query options), put on the server name; a full address whose server name is null
     * is used as it is.
     */
    public String getAugmentedServiceName(String path, Map<String, String> values) {
        // Null values fall back to the query options.
        Map<String, String> source = values == null ? getQueryOptions() : values;
        Matcher m = PLACEHOLDER.matcher(path);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String value = null;
            // Keys match ignoring case, and the last match wins.
            for (Map.Entry<String, String> e : source.entrySet())
                if (e.getKey().equalsIgnoreCase(m.group(1)))
                    value = e.getValue();
            // A placeholder with no value becomes 0. quoteReplacement keeps $ and \ in values
            // literal.
            m.appendReplacement(sb, Matcher.quoteReplacement(value == null ? "0" : value));
        }
        m.appendTail(sb);
        String resolved = sb.toString();
        String server = getServerName((MetaDataSource) getMetaMap().getDataSource(), resolved);
        if (resolved.startsWith("http")) {
            if (server == null)
                return resolved;
            // The first slash after the host. None means there is no path.
            int start = resolved.indexOf('/', resolved.indexOf("//") + 2);
            return server + (start < 0 ? "" : resolved.substring(start));
        }
        return server + (resolved.startsWith("/") ? "" : "/") + resolved;
    }

    public ApiResponse executeRequest(HttpRequestBase request, RequestType requestType, RequestContext requestContext, ResponseFormat requestedFormat, String reqName) {
        return doREST(request, requestType, requestContext, requestedFormat, reqName);
    }

    /** Sends the request with the session's authorization and returns the response, whatever its status. */
    protected ApiResponse doREST(HttpRequestBase request, RequestType requestType, RequestContext requestContext, ResponseFormat requestedFormat, String reqName) {
        // Logs the method and address only at FINE.
        if (logger.isFineLoggable())
            logger.startLogMessage().addLogPair("method", request.getMethod()).addLogPair("uri", request.getURI())
                    .log(java.util.logging.Level.FINE, reqName);
        // Auth requests go without the session's authorization; all others carry it.
        return send(request, requestType != RequestType.AUTH, reqName);
    }
}
