/*
 * Holds the state one connection shares across requests: options, metadata map, I/O settings, the
 * authentication model, a chain of SQL warnings and one lazily made HTTP client. send is the
 * single path to the service: it adds the Authorization header from the authentication model where
 * asked, applies the WSTimeout, reads the whole body and returns an ApiResponse without judging
 * the status. postForm and doHealthCheck are thin callers of send, and subclasses supply connect
 * and read. close releases the client, and a later send builds a new one.
 */
package com.welrovo.jdbc.googleanalytics4.phoenix.api;

import java.io.IOException;
import java.sql.SQLWarning;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

import com.welrovo.jdbc.googleanalytics4.phoenix.api.auth.AuthenticationModel;
import com.welrovo.jdbc.googleanalytics4.phoenix.api.core.ApiResponse;
import com.welrovo.jdbc.googleanalytics4.phoenix.api.core.PhoenixLogger;
import com.welrovo.jdbc.googleanalytics4.phoenix.api.io.IoManager;
import com.welrovo.jdbc.googleanalytics4.phoenix.api.io.ResultReader;
import com.welrovo.jdbc.googleanalytics4.phoenix.api.metadata.MetaPackageBase;
import com.welrovo.jdbc.googleanalytics4.phoenix.api.metadata.TableDescriptor;
import com.welrovo.jdbc.googleanalytics4.phoenix.sql.SqlStatement;
import com.welrovo.jdbc.googleanalytics4.phoenix.sql.SqlTable;
import com.welrovo.jdbc.googleanalytics4.portal.impl.props.Options;

/**
 * A connection's session with the service: its options, metadata, authentication, warnings and
 * HTTP client.
 */
public abstract class SessionBase {
    protected final PhoenixLogger logger;
    private final SessionContext context;
    private final IoManager ioManager;
    private final Options options;
    private final Options configOptions;
    private final MetaPackageBase metaMap;
    /**
     * Head of the warning chain; null means no warnings, and it is read and changed only under the
     * object's lock.
     */
    private SQLWarning warnings;
    private AuthenticationModel authenticationModel;
    /**
     * Created on first use by client() and set back to null by close(), so a session can send
     * again after closing.
     */
    private CloseableHttpClient httpClient;

    protected SessionBase(SessionContext context, IoManager ioManager, Options options, Options configOptions, MetaPackageBase metaMap) {
        this.context = context;
        this.ioManager = ioManager;
        this.options = options;
        this.configOptions = configOptions;
        this.metaMap = metaMap;
        // The context must give a non-null name; a name of "GA4", for example, logs under
        // com.welrovo.jdbc.ga4.session.
        this.logger = new PhoenixLogger("com.welrovo.jdbc." + context.getName().toLowerCase() + ".session");
    }

    public SessionContext getContext() {
        return context;
    }

    public IoManager getIoManager() {
        return ioManager;
    }

    public Options getOptions() {
        return options;
    }

    public Options getConfigOptions() {
        return configOptions;
    }

    public MetaPackageBase getMetaMap() {
        return metaMap;
    }

    public AuthenticationModel getAuthenticationModel() {
        return authenticationModel;
    }

    public void setAuthenticationModel(AuthenticationModel authenticationModel) {
        this.authenticationModel = authenticationModel;
    }

    /**
     * Only the message is kept, not the exception or its cause; the first warning becomes the head
     * and each later one is appended to the end of the chain by setNextWarning.
     */
    public synchronized void addWarning(RuntimeException warning) {
        SQLWarning w = new SQLWarning(warning.getMessage());
        if (warnings == null)
            warnings = w;
        else
            warnings.setNextWarning(w);
    }

    public synchronized SQLWarning getWarnings() {
        return warnings;
    }

    public synchronized void clearWarnings() {
        warnings = null;
    }

    /** Connects: authenticates and loads the metadata. */
    public abstract void connect();

    /** Reads the rows of one table of a statement. */
    public abstract ResultReader read(SqlTable table);

    /** The number of rows of a table where the service can tell it in one request; -1 where not. */
    public long getTableRowCount(SqlStatement statement, TableDescriptor table) {
        return -1L;
    }

    /** Asks the HealthURI, where one is set, whether the service is up. */
    public void doHealthCheck() {
        String healthUri = options.getString("HealthURI");
        // The health request goes without authorization, and check() throws the service's error on
        // any status outside 200 to 299; an unset or empty HealthURI skips the check.
        if (healthUri != null && !healthUri.isEmpty())
            send(new HttpGet(healthUri), false, "health").check();
    }

    /** Posts a form (as a token request does) without authorization. */
    public ApiResponse postForm(String uri, List<NameValuePair> form) {
        HttpPost post = new HttpPost(uri);
        // The form is URL-encoded as UTF-8, and the request name "token" is the name that appears
        // in any error that check() raises for the reply.
        post.setEntity(new UrlEncodedFormEntity(form, java.nio.charset.StandardCharsets.UTF_8));
        return send(post, false, "token");
    }

    /** Sends a request, with the session's authorization where asked; any status is returned. */
    public ApiResponse send(HttpRequestBase request, boolean authorize, String requestName) {
        // The header is set only when authorization is asked for, a model is present and it
        // returns a non-null value, so a session without a token sends the request
        // unauthenticated.
        if (authorize && authenticationModel != null) {
            String header = authenticationModel.getAuthorizationHeader();
            if (header != null)
                request.setHeader("Authorization", header);
        }
        Integer timeout = options.getInteger("WSTimeout");
        if (timeout != null && timeout > 0) {
            // WSTimeout is in seconds and is multiplied as a long so it cannot overflow: 30 gives
            // 30000 ms, while 3,000,000 gives 3,000,000,000 and is clamped to Integer.MAX_VALUE; a
            // null or non-positive value leaves the client's own timeouts.
            int ms = (int) Math.min(Integer.MAX_VALUE, timeout * 1000L);
            request.setConfig(RequestConfig.custom().setConnectTimeout(ms).setSocketTimeout(ms).build());
        }
        try (CloseableHttpResponse response = client().execute(request)) {
            // The body is read fully before try-with-resources closes the response, so the
            // ApiResponse stays usable after the connection is released; a reply with no entity
            // gives a zero-length body.
            byte[] body = response.getEntity() == null ? new byte[0] : EntityUtils.toByteArray(response.getEntity());
            return new ApiResponse(response.getStatusLine().getStatusCode(), body, requestName);
        } catch (IOException e) {
            // Only I/O failures are turned into exceptions here; error statuses are left for the
            // caller to find through check(), getJson() or getStream().
            throw Errors.wrap(e);
        }
    }

    /**
     * Synchronized so that threads sending at the same time share one client instead of each
     * creating one; createSystem builds it from the JVM's system properties.
     */
    private synchronized CloseableHttpClient client() {
        if (httpClient == null)
            httpClient = HttpClients.createSystem();
        return httpClient;
    }

    public synchronized void close() {
        if (httpClient != null) {
            try {
                httpClient.close();
            } catch (IOException ignored) {
            }
            // Close errors are ignored and the field is cleared in any case, so close can be
            // called more than once.
            httpClient = null;
        }
    }
}
