/*
 * Keeps one OAuth 2.0 bearer token for a session. authenticate either takes the AccessToken option
 * as is, when no RefreshToken is set, or posts a refresh_token grant to TokenURI through the
 * session's postForm and stores the access_token and its expiry from the JSON reply.
 * needsAuthentication tells callers when to authenticate again, and getAuthorizationHeader gives
 * the value SessionBase.send attaches.
 */
package com.welrovo.jdbc.googleanalytics4.phoenix.api.auth;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import com.fasterxml.jackson.databind.JsonNode;
import com.welrovo.jdbc.googleanalytics4.phoenix.api.Errors;
import com.welrovo.jdbc.googleanalytics4.phoenix.api.SessionBase;
import com.welrovo.jdbc.googleanalytics4.phoenix.api.core.ApiResponse;
import com.welrovo.jdbc.googleanalytics4.portal.impl.props.Options;

/**
 * OAuth 2.0: uses the AccessToken given, else gets one from TokenURI with the RefreshToken,
 * ClientID and ClientSecret, and gets a new one when it expires.
 */
public class DefaultAuthenticationModel implements AuthenticationModel {
    private final String method;
    private final String[] scopes;
    private final AuthParameter[] parameters;
    private final String[] propertyNames;
    /**
     * Null until authenticate succeeds; while it is null, needsAuthentication returns true and no
     * Authorization header is sent.
     */
    private String accessToken;
    /**
     * Epoch milliseconds after which the token counts as expired; Long.MAX_VALUE means it never
     * expires.
     */
    private long expiresAt = Long.MAX_VALUE;

    public DefaultAuthenticationModel(String method, String userProperty, String passwordProperty, boolean basic, boolean userRequired,
            String authHeader, String authParam, String tokenPath, String expiresPath, String refreshPath, String tokenType,
            String[] scopes, AuthParameter[] parameters, String[] propertyNames) {
        this.method = method;
        this.scopes = scopes;
        this.parameters = parameters;
        this.propertyNames = propertyNames;
    }

    public String getMethod() {
        return method;
    }

    public String[] getScopes() {
        return scopes;
    }

    public AuthParameter[] getParameters() {
        return parameters;
    }

    public String[] getPropertyNames() {
        return propertyNames;
    }

    @Override
    public boolean needsAuthentication() {
        return accessToken == null || System.currentTimeMillis() >= expiresAt;
    }

    @Override
    public void authenticate(SessionBase session) {
        Options options = session.getOptions();
        String refreshToken = options.getString("RefreshToken");
        // A fixed AccessToken is used only when no RefreshToken is set and no token is held yet;
        // it is given no expiry.
        if (accessToken == null && refreshToken == null && options.getString("AccessToken") != null) {
            accessToken = options.getString("AccessToken");
            expiresAt = Long.MAX_VALUE;
            return;
        }
        if (refreshToken == null)
            throw Errors.create(Errors.AUTHENTICATION_FAILED, "no AccessToken or RefreshToken is set");
        String clientId = options.getString("ClientID");
        String clientSecret = options.getString("ClientSecret");
        // The refresh grant cannot be made without both client credentials, so the check happens
        // before any request is sent.
        if (clientId == null || clientSecret == null)
            throw Errors.create(Errors.AUTHENTICATION_FAILED, "ClientID and ClientSecret are needed with RefreshToken");
        List<NameValuePair> form = new ArrayList<>();
        form.add(new BasicNameValuePair("grant_type", "refresh_token"));
        form.add(new BasicNameValuePair("refresh_token", refreshToken));
        form.add(new BasicNameValuePair("client_id", clientId));
        form.add(new BasicNameValuePair("client_secret", clientSecret));
        String scope = options.getString("Scope");
        if (scope != null)
            form.add(new BasicNameValuePair("scope", scope));
        ApiResponse response = session.postForm(options.getString("TokenURI"), form);
        // getJson runs check() first, so a non-2xx reply from the token endpoint throws the
        // service's error before access_token is looked at.
        JsonNode json = response.getJson();
        JsonNode token = json.get("access_token");
        if (token == null || token.asText().isEmpty())
            throw Errors.create(Errors.AUTHENTICATION_FAILED, "the token endpoint returned no access_token");
        accessToken = token.asText();
        // With expires_in of 3600 the token is renewed after 3540 seconds; a value of 60 or less
        // gives an expiry of now, and a missing value gives no expiry at all.
        JsonNode expires = json.get("expires_in");
        // renew a minute before the token runs out
        expiresAt = expires == null ? Long.MAX_VALUE : System.currentTimeMillis() + Math.max(0L, expires.asLong() - 60L) * 1000L;
    }

    @Override
    public String getAuthorizationHeader() {
        // Produces the header value as "Bearer " followed by the token, or null when no token has
        // been obtained.
        return accessToken == null ? null : "Bearer " + accessToken;
    }
}
