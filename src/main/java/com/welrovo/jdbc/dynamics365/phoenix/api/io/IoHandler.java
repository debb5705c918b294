/*
 * Builds the Authorization header value a session sends, so authenticate must run before
 * getAuthorization, which stays null until then. The user and password methods build a Basic value
 * from the properties alone. Otherwise a given AccessToken is used as is, and only without one is
 * a token fetched by a form POST to TokenURI, whose JSON access_token becomes the Bearer value.
 */
package com.welrovo.jdbc.dynamics365.phoenix.api.io;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.welrovo.jdbc.dynamics365.portal.impl.props.ConnectionProperties;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * The credentials a session sends with each request: a bearer token (given as AccessToken, or
 * fetched from TokenURI with the client credentials or the refresh token) or, for
 * AuthenticationMethod=UserIDPassword, the user and password.
 */
public class IoHandler {
    protected final ConnectionProperties options;
    private String authorization;

    public IoHandler(ConnectionProperties options) {
        this.options = options;
    }

    public String getAuthorization() {
        return authorization;
    }

    /** Obtains the credentials; clientId is the OAuth client the driver resolved. */
    public void authenticate(String clientId) throws IOException {
        String method = options.getString("AuthenticationMethod");
        // NTLM takes the same Basic path as UserIDPassword, and the method name is compared
        // ignoring case.
        if ("UserIDPassword".equalsIgnoreCase(method) || "NTLM".equalsIgnoreCase(method)) {
            String user = options.getString("User");
            String domain = options.getString("NTLMDomain");
            if (domain != null && !domain.isEmpty()) {
                user = domain + "\\" + user;
            }
            // A missing password counts as empty, so user u sends the Base64 of "u:".
            String pair = user + ":" + (options.getString("Password") == null ? "" : options.getString("Password"));
            authorization = "Basic " + Base64.getEncoder().encodeToString(pair.getBytes(StandardCharsets.UTF_8));
            return;
        }
        String token = options.getString("AccessToken");
        if (token == null || token.isEmpty()) {
            token = requestToken(clientId);
        }
        authorization = "Bearer " + token;
    }

    private String requestToken(String clientId) throws IOException {
        String tokenUri = options.getString("TokenURI");
        // Without a TokenURI there is nowhere to ask, so authentication fails before any request
        // is made.
        if (tokenUri == null || tokenUri.isEmpty()) {
            throw new IOException("AccessToken or TokenURI must be given for OAuth2 authentication");
        }
        StringBuilder form = new StringBuilder();
        String refresh = options.getString("RefreshToken");
        // A refresh token, when given, is used instead of the client credentials grant.
        if (refresh != null && !refresh.isEmpty()) {
            add(form, "grant_type", "refresh_token");
            add(form, "refresh_token", refresh);
        } else {
            add(form, "grant_type", "client_credentials");
        }
        add(form, "client_id", clientId);
        add(form, "client_secret", options.getString("ClientSecret"));
        add(form, "scope", options.getString("Scope"));
        HttpURLConnection c = (HttpURLConnection) new URL(tokenUri).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        // WSTimeout is in seconds: 30 gives 30000 ms for both connecting and reading, and 0 leaves
        // both without a limit.
        int timeout = options.getInt("WSTimeout") * 1000;
        c.setConnectTimeout(timeout);
        c.setReadTimeout(timeout);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        int status = c.getResponseCode();
        // A status of 400 or above reads the error stream, which may be null; the message then
        // falls back to the status, such as "HTTP 401".
        try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
            JsonNode doc = in == null ? null : new ObjectMapper().readTree(in);
            if (status >= 400 || doc == null || !doc.hasNonNull("access_token")) {
                // The service's error field names the failure, followed by ": " and
                // error_description when that is present; a body without an error field uses the
                // status instead.
                String error = doc == null ? "HTTP " + status
                        : doc.path("error").asText("HTTP " + status) + (doc.has("error_description") ? ": " + doc.get("error_description").asText() : "");
                throw new IOException("OAuth token request failed: " + error);
            }
            return doc.get("access_token").asText();
        } finally {
            c.disconnect();
        }
    }

    /**
     * Null and empty values are left out of the form, and '&' goes only between pairs, so a
     * missing scope adds nothing. Values are URL-encoded as UTF-8.
     */
    private static void add(StringBuilder form, String name, String value) {
        if (value == null || value.isEmpty()) {
            return;
        }
        if (form.length() > 0) {
            form.append('&');
        }
        form.append(name).append('=').append(URLEncoder.encode(value, StandardCharsets.UTF_8));
    }
}
