/*
 * Builds shared Apache HttpClient configuration from driver connection options. The constructor
 * reads the user agent, redirect methods, timeout, read-ahead and proxy settings once, into final
 * fields and prebuilt RequestConfig objects. setup2 then applies them to a caller's
 * HttpClientBuilder, installing a pooled connection manager, socket factories, auth schemes, a
 * no-retry handler and the default request config. The http and https proxy configs are exposed
 * through getters for per-request use. The pool limits hold library defaults until setup2 replaces
 * them with the installed pool's values; "Basic" auth is served by a local scheme.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.core;

import org.apache.http.Consts;
import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.annotation.Contract;
import org.apache.http.annotation.ThreadingBehavior;
import org.apache.http.auth.AuthScheme;
import org.apache.http.auth.AuthSchemeProvider;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.AuthenticationException;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.MalformedChallengeException;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.RedirectStrategy;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.config.SocketConfig;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.auth.DigestSchemeFactory;
import org.apache.http.impl.auth.KerberosSchemeFactory;
import org.apache.http.impl.auth.NTLMSchemeFactory;
import org.apache.http.impl.auth.RFC2617Scheme;
import org.apache.http.impl.auth.SPNegoSchemeFactory;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.ManagedHttpClientConnectionFactory;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.impl.io.DefaultHttpRequestWriterFactory;
import org.apache.http.message.BasicLineFormatter;
import org.apache.http.message.BufferedHeader;
import org.apache.http.message.LineFormatter;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.CharArrayBuffer;
import com.welrovo.jdbc.mongodb.phoenix.api.AbstractPhoenixDriver;
import com.welrovo.jdbc.mongodb.phoenix.api.type.NumberParser;
import com.welrovo.jdbc.mongodb.portal.impl.props.ConfigOptions;
import com.welrovo.jdbc.mongodb.util.Base64Codec;

import java.util.Properties;

/**
 * <dl>
 * <dd>Description: 抽离出连接重用核心/内核类
 */
public class HttpClientHelper {

    /**
     * By default, retry idempotent requests 0 times
     */
    private static final HttpRequestRetryHandler retryHandler = new DefaultHttpRequestRetryHandler(0, false);

    /**
     * Holds the timeouts and cookie policy with no proxy. It is installed as the builder's default
     * and is also the base that both proxy configs copy.
     */
    private final RequestConfig defaultRequestConfig;
    /**
     * Null when no http proxy host is configured; otherwise defaultRequestConfig plus that proxy.
     * The https field below follows the same rule.
     */
    private final RequestConfig httpProxyRequestConfig;
    private final RequestConfig httpsProxyRequestConfig;

    private static final String schemeHttp = "http";
    private static final String schemeHttps = "https";

    private final String userAgent;
    private final CredentialsProvider credentialsProvider;
    private final RedirectStrategy redirectStrategy;
    private final int timeoutMillis;
    private final int readAhead;
    /**
     * The raw properties, handed to SslSocketFactory when setup2 builds the https socket factory.
     */
    private Properties properties;
    /**
     * Starts as the library's pool defaults read in the constructor; setup2 overwrites it with the
     * limits of the pool it actually installs.
     */
    private int maxTotalConnections;
    private int defaultMaxPerRoute;

    /**
     * Scratch state threaded through the constructor's two applyProxy calls. Credentials are set
     * once, requestConfig is reset before each call and read back after it, and the provider
     * accumulates entries across both calls.
     */
    private static class ProxySettings {
        CredentialsProvider credentialsProvider = null;
        Credentials credentials = null;
        RequestConfig requestConfig = null;
    }

    /**
     * An empty host yields a null config, meaning "no proxy for this scheme". Otherwise the
     * incoming config is copied with the proxy added, and any credentials are registered for
     * exactly that host and port.
     */
    private static void applyProxy(ProxySettings ps, String host, int port) {
        if (StringUtils.isEmpty(host)) {
            ps.requestConfig = null; // disable request-specific request config
        } else {
            HttpHost proxy = new HttpHost(host, port);
            // RequestConfig.copy keeps every timeout and the cookie spec of the incoming config,
            // so a proxied request times out exactly like a direct one.
            ps.requestConfig = RequestConfig.copy(ps.requestConfig).setProxy(proxy).build(); // set request-specific
                                                                                             // request config
            if (ps.credentials != null) {
                // ps is reused for the HTTP and then the HTTPS proxy, so both share one provider.
                if (ps.credentialsProvider == null)
                    ps.credentialsProvider = new BasicCredentialsProvider();
                AuthScope scope = new AuthScope(host, port);
                ps.credentialsProvider.setCredentials(scope, ps.credentials);
            }
        }
    }

    public RequestConfig getHttpProxyRequestConfig() {
        return httpProxyRequestConfig;
    }

    public RequestConfig getHttpsProxyRequestConfig() {
        return httpsProxyRequestConfig;
    }

    /**
     * The "proxyHost" option takes precedence for both schemes. Only when it is empty does the
     * lookup fall back to the JVM system property named after the scheme, such as https.proxyHost.
     * The result is never null, so callers only test for emptiness.
     */
    private static final String getProxyHost(ConfigOptions properties, String scheme) {
        String p = properties.getString("proxyHost");
        if (StringUtils.isEmpty(p)) {
            p = (scheme == null) ? null : System.getProperty(scheme + ".proxyHost"); //$NON-NLS-1$
        }

        //
        // sanitize results of proxy property lookups (must not be null)
        //
        if (p == null) {
            p = ""; //$NON-NLS-1$
        }

        return p;
    }

    private static final int getProxyPort(ConfigOptions properties, String scheme) {
        Integer p = properties.getInteger("proxyPort");
        // Zero counts as unset, so an explicit proxyPort of 0 also falls back to a system property
        // such as http.proxyPort.
        if (p == null || p == 0) {
            p = (scheme == null) ? 0 : NumberParser.parseDecimalInt(System.getProperty(scheme + ".proxyPort")); //$NON-NLS-1$
        }

        //
        // sanitize results of proxy property lookups (must not be null)
        //
        if (p < 0 || p > 65535)
            p = 0;

        return p;
    }

    public int getMaxTotalConnections() {
        return maxTotalConnections;
    }

    public int getDefaultMaxPerRoute() {
        return defaultMaxPerRoute;
    }

    public HttpClientHelper(AbstractPhoenixDriver driver, ConfigOptions properties) {
        String ua = properties.getString("UserAgent");
        // Without a UserAgent option, the header value is built from driver.getDriver(), so
        // userAgent is non-null after this constructor.
        this.userAgent = StringUtils.isEmpty(ua) ? String.format("Progress %s Driver", driver.getDriver()) //$NON-NLS-1$
                : ua;
        String redirectMethods = properties.getString("RedirectMethods");
        AllowedMethodRedirectStrategy strategy = new AllowedMethodRedirectStrategy(redirectMethods);
        // When the strategy's string form is "[]", no custom redirect strategy is kept, and setup2
        // leaves the builder's own redirect handling in place.
        this.redirectStrategy = strategy.toString().equals("[]") ? null : strategy; //$NON-NLS-1$
        // WSTimeout is in seconds; for example, 30 becomes 30000 ms, used alike for connecting,
        // leasing a pooled connection and socket reads.
        this.timeoutMillis = properties.getInteger("WSTimeout") * 1000;
        this.readAhead = properties.getInteger("ReadAhead");
        RequestConfig.Builder builder = RequestConfig.custom().setConnectTimeout(timeoutMillis)
                .setConnectionRequestTimeout(timeoutMillis).setSocketTimeout(timeoutMillis);
        // When the driver supplies no cookie store, the "ignoreCookies" spec makes HttpClient
        // neither send nor store cookies.
        if (driver.createCookieStore() == null)
            builder.setCookieSpec("ignoreCookies");

        this.defaultRequestConfig = builder.build();

        String host = getProxyHost(properties, schemeHttp);
        String shost = getProxyHost(properties, schemeHttps);
        int port = getProxyPort(properties, schemeHttp);
        int sport = getProxyPort(properties, schemeHttps);
        String user = properties.getString("proxyUser");
        char[] pass = properties.getSecret("proxyPassword");
        ProxySettings ps = new ProxySettings();
        // Proxy credentials exist only when both user and password are non-empty; otherwise
        // applyProxy creates no provider and setup2 installs none.
        if (!StringUtils.isEmpty(user) && !StringUtils.isEmptyChars(pass))
            ps.credentials = new UsernamePasswordCredentials(user, new String(pass));

        ps.requestConfig = this.defaultRequestConfig;
        // A configured host whose port resolved to 0 (unset or out of range) uses 80 here; the
        // https call below uses 443 the same way.
        applyProxy(ps, host, (port == 0 ? 80 : port));
        this.httpProxyRequestConfig = ps.requestConfig;

        // Resetting to the default config before the second call keeps the http proxy out of the
        // https config.
        ps.requestConfig = this.defaultRequestConfig;
        applyProxy(ps, shost, (sport == 0 ? 443 : sport));
        this.httpsProxyRequestConfig = ps.requestConfig;

        // Must run after both applyProxy calls, since each may create or add to the provider.
        this.credentialsProvider = ps.credentialsProvider;
        this.properties = properties.getProperties();

        // A throwaway pool, closed at once by try-with-resources, supplies the library's default
        // limits, so the getters report values before setup2 runs.
        try (PoolingHttpClientConnectionManager factory = new PoolingHttpClientConnectionManager()) {
            maxTotalConnections = factory.getMaxTotal();
            defaultMaxPerRoute = factory.getDefaultMaxPerRoute();
        }
    }

    public void setup2(HttpClientBuilder builder) {
        // Fails fast when userAgent is unset, before anything is applied to the builder.
        if (this.userAgent == null) {
            throw new IllegalArgumentException(
                    "Must use HttpClientHelper(AbstractPhoenixDriver,ConfigOptions) not default constructor before calling the setup() methods"); //$NON-NLS-1$
        }

        builder.setDefaultSocketConfig(SocketConfig.custom().setSoTimeout(this.timeoutMillis).build());

        PlainConnectionSocketFactory plain = PlainConnectionSocketFactory.getSocketFactory();
        // https connections go through SslSocketFactory, configured from the raw properties, while
        // http uses the library's plain socket factory.
        SslSocketFactory ssl = new SslSocketFactory(this.properties);

        Registry<ConnectionSocketFactory> sfr = RegistryBuilder.<ConnectionSocketFactory>create().register(schemeHttps,
                ssl).register(schemeHttp, plain).build();

        LineFormatter lf = new BasicLineFormatter();
        DefaultHttpRequestWriterFactory rwf = new DefaultHttpRequestWriterFactory(lf);
        // Only the request writer is customised, through a BasicLineFormatter; the null arguments
        // make the factory use library defaults for response parsing and content-length handling.
        ManagedHttpClientConnectionFactory cf = new ManagedHttpClientConnectionFactory(rwf, null, null, null);

        PoolingHttpClientConnectionManager factory = new PoolingHttpClientConnectionManager(sfr, cf, null);
        // Read-ahead needs parallel connections to one host. For example, readAhead 5 gives
        // maxTotal max(20, 7) = 20 and 7 per route, while readAhead 30 gives 32 for both. With
        // readAhead 0 or less the library defaults stay.
        if (this.readAhead > 0) {
            factory.setMaxTotal(Math.max(20, readAhead + 2));
            factory.setDefaultMaxPerRoute(readAhead + 2);
        }
        this.maxTotalConnections = factory.getMaxTotal();
        this.defaultMaxPerRoute = factory.getDefaultMaxPerRoute();

        builder.setConnectionManager(factory);
        // With compression disabled, the client adds no Accept-Encoding header and does not
        // transparently decompress response bodies.
        builder.disableContentCompression();
        if (this.redirectStrategy != null)
            builder.setRedirectStrategy(this.redirectStrategy);
        // "Basic" maps to the local BasicSchemeFactory below; Digest, NTLM, Negotiate and Kerberos
        // use the library's factories.
        builder.setDefaultAuthSchemeRegistry(RegistryBuilder.<AuthSchemeProvider>create()
                .register("Basic", new BasicSchemeFactory()).register("Digest", new DigestSchemeFactory())
                .register("NTLM", new NTLMSchemeFactory()).register("Negotiate", new SPNegoSchemeFactory())
                .register("Kerberos", new KerberosSchemeFactory()).build());
        // The shared handler allows zero retries, and with requestSentRetryEnabled false no
        // request is resent after an I/O failure.
        builder.setRetryHandler(HttpClientHelper.retryHandler);
        if (this.credentialsProvider != null)
            builder.setDefaultCredentialsProvider(this.credentialsProvider);
        // Requests without their own config use this proxy-free default. To go through a proxy, a
        // request must carry the http or https proxy config from the getters.
        builder.setDefaultRequestConfig(this.defaultRequestConfig);
        builder.setUserAgent(this.userAgent);
    }

    /**
     * Stateless: create returns a fresh BasicAuthScheme each time, since each scheme instance
     * holds its own completion flag.
     */
    @Contract(threading = ThreadingBehavior.IMMUTABLE)
    private static class BasicSchemeFactory implements AuthSchemeProvider {

        public BasicSchemeFactory() {
            super();
        }

        @Override
        public AuthScheme create(final HttpContext context) {
            return new BasicAuthScheme();
        }
    }

    /**
     * Challenges are parsed as ASCII through RFC2617Scheme, while authenticate encodes the user
     * name and password as UTF-8.
     */
    private static class BasicAuthScheme extends RFC2617Scheme {
        private static final long serialVersionUID = -4505355736343428758L;
        /** Whether the basic authentication process is complete */
        private boolean complete;

        /**
         * Creates an instance of this class. Upon creation the scheme is
         * considered to be in the initial state. It is <b>not</b> ready to
         * authenticate HTTP request.
         */
        public BasicAuthScheme() {
            super(Consts.ASCII);
            this.complete = false;
        }

        /**
         * Returns textual designation of the basic authentication scheme.
         *
         * @return {@code basic}
         */
        @Override
        public String getSchemeName() {
            return "basic"; //$NON-NLS-1$
        }

        /**
         * Returns {@code false}. Basic authentication scheme is request
         * based.
         *
         * @return {@code false}.
         */
        @Override
        public boolean isConnectionBased() {
            return false;
        }

        /**
         * Processes the Basic challenge.
         *
         * @param header
         *            the challenge header
         *
         * @throws MalformedChallengeException
         *             is thrown if the authentication challenge is malformed
         */
        @Override
        public void processChallenge(final Header header) throws MalformedChallengeException {
            super.processChallenge(header);
            // Set only after the parent parse succeeds; a MalformedChallengeException leaves
            // complete false.
            this.complete = true;
        }

        /**
         * Returns whether a challenge has been processed.
         *
         * @return {@code true} after one round of challenge.
         */
        @Override
        public boolean isComplete() {
            return this.complete;
        }

        /**
         * Delegates to the context-aware variant with a fresh context.
         */
        @Override
        public Header authenticate(final Credentials credentials, final HttpRequest request)
                throws AuthenticationException {
            return this.authenticate(credentials, request, new BasicHttpContext());
        }

        /**
         * Produces basic authorization header for the given set of
         * {@link org.apache.http.auth.Credentials}.
         *
         * @param credentials
         *            The set of credentials to be used for athentication
         * @param request
         *            The request being authenticated
         *
         * @throws AuthenticationException
         *             if authorization string cannot be generated due to an
         *             authentication failure
         *
         * @return a basic authorization header
         */
        @Override
        public Header authenticate(final Credentials credentials, final HttpRequest request,
                final HttpContext context) throws AuthenticationException {
            // Builds the bytes of user ":" password, with the colon placed right after the user
            // name bytes, before Base64 encoding.
            byte[] loc = (credentials.getUserPrincipal().getName()).getBytes(StringUtils.UTF8);
            byte[] ob2 = (credentials.getPassword() == null ? "null" : credentials.getPassword()).getBytes(StringUtils.UTF8); //$NON-NLS-1$

            // user ":" password
            byte[] pwd = new byte[loc.length + ob2.length + 1];
            System.arraycopy(loc, 0, pwd, 0, loc.length);
            pwd[loc.length] = ':';
            System.arraycopy(ob2, 0, pwd, loc.length + 1, ob2.length);
            char[] d = Base64Codec.encode(pwd);

            // The base class marks the scheme as proxy when the processed challenge came from a
            // Proxy-Authenticate header, so the reply goes in the matching proxy header.
            String header = isProxy() ? "Proxy-Authorization" : "Authorization";

            // The capacity is exact: the header name, 8 characters for ": Basic ", and the encoded
            // credentials; for example, 13 + 8 + d.length for Authorization.
            final CharArrayBuffer bb = new CharArrayBuffer(header.length() + 8 + d.length);
            bb.append(header);
            bb.append(": Basic "); //$NON-NLS-1$
            bb.append(d, 0, d.length);
            return new BufferedHeader(bb);
        }
    }
}
