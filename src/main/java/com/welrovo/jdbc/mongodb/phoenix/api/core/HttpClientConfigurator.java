package com.welrovo.jdbc.mongodb.phoenix.api.core;

import com.welrovo.jdbc.mongodb.phoenix.api.AbstractPhoenixDriver;
import com.welrovo.jdbc.mongodb.portal.impl.props.ConfigOptions;

import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.client.HttpClientBuilder;

/**
 * Sets up a session's HTTP client from its options; see HttpClientHelper. The proxy configs and
 * pool limits are those the client was built with.
 */
public class HttpClientConfigurator extends HttpClientHelper {

    public HttpClientConfigurator(AbstractPhoenixDriver driver, ConfigOptions options) {
        super(driver, options);
    }

    /** Applies user agent, timeouts, proxies, redirects and pool sizing to the builder. */
    public void configure(HttpClientBuilder builder) {
        setup2(builder);
    }

    /**
     * Proxy settings for plain HTTP requests. getSslProxyConfig gives those for HTTPS.
     */
    public RequestConfig getProxyConfig() {
        return getHttpProxyRequestConfig();
    }

    public RequestConfig getSslProxyConfig() {
        return getHttpsProxyRequestConfig();
    }

    /**
     * The pool's connection limit per route, as applied to the client.
     */
    public int getMaxConnectionsPerRoute() {
        return getDefaultMaxPerRoute();
    }
}
