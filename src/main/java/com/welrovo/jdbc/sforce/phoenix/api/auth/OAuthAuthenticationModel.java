/*
 * Holds the shared OAuth 2.0 state: the access and refresh tokens and the last token answer, along
 * with the common steps. These are resolving the token endpoint, adding optional extra form fields
 * and running the signed JWT bearer flow. Subclasses build the password and refresh requests, and
 * requestToken posts them through the AuthContext and reads access_token and refresh_token from
 * the JSON answer. Once accessToken is set, setHttpHeaders adds it as a bearer header to each
 * outgoing request.
 */
package com.welrovo.jdbc.sforce.phoenix.api.auth;

import com.fasterxml.jackson.databind.JsonNode;
import com.welrovo.jdbc.sforce.phoenix.api.ErrorFactory;
import com.welrovo.jdbc.sforce.phoenix.api.core.JsonUtil;
import com.welrovo.jdbc.sforce.phoenix.api.core.RestMethod;
import com.welrovo.jdbc.sforce.phoenix.api.core.RestResponse;
import com.welrovo.jdbc.sforce.portal.impl.props.ConnectionOptions;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.message.BasicNameValuePair;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * OAuth 2.0: a bearer access token, obtained directly (AccessToken), from a refresh token
 * (RefreshToken), from user and password, or through a signed JWT assertion (JWTCertStore).
 */
public abstract class OAuthAuthenticationModel extends AuthenticationModel {
    /** A token endpoint address. */
    public static final class Endpoint {
        public final String url;

        public Endpoint(String url) {
            this.url = url;
        }
    }

    protected final String longName;
    protected final String defaultTokenEndpointURLTenantSuffix;
    protected final boolean instanceUrlFromScopeSuffix;
    protected final boolean scopeOptional;
    protected final String defaultClientIdentifier;
    protected final String defaultClientSecret;
    protected final String defaultRedirectURI;
    protected final String defaultScopeSuffix;
    protected final String authorizationEndpointURL;
    /**
     * The default token URL, used when TokenURI is unset; it may hold a {host} placeholder filled
     * in by getTokenEndpoint.
     */
    protected final String tokenEndpointURL;
    protected final String[] tokenEndpointParameterNames;
    protected final TokenExtra[] tokenExtras;

    /**
     * Both are null until a token answer fills them; while accessToken is null, setHttpHeaders
     * adds nothing.
     */
    protected char[] accessToken;
    protected char[] refreshToken;
    /**
     * Replaced by every requestToken call, and null when that answer had no JSON.
     */
    private JsonNode jsonResponse;

    protected OAuthAuthenticationModel(String shortName, String longName, String defaultTokenEndpointURLTenantSuffix,
                                       boolean instanceUrlFromScopeSuffix, boolean scopeOptional,
                                       String defaultClientIdentifier, String defaultClientSecret,
                                       String defaultRedirectURI, String defaultScopeSuffix,
                                       String authorizationEndpointURL, String tokenEndpointURL,
                                       String[] tokenEndpointParameterNames, TokenExtra[] tokenExtras,
                                       String[] requiredDataSourceOptionFriendlyNames) {
        // The friendly option names become the base class's property names; null there becomes an
        // empty array.
        super(shortName, requiredDataSourceOptionFriendlyNames);
        this.longName = longName;
        this.defaultTokenEndpointURLTenantSuffix = defaultTokenEndpointURLTenantSuffix;
        this.instanceUrlFromScopeSuffix = instanceUrlFromScopeSuffix;
        this.scopeOptional = scopeOptional;
        this.defaultClientIdentifier = defaultClientIdentifier;
        this.defaultClientSecret = defaultClientSecret;
        this.defaultRedirectURI = defaultRedirectURI;
        this.defaultScopeSuffix = defaultScopeSuffix;
        this.authorizationEndpointURL = authorizationEndpointURL;
        this.tokenEndpointURL = tokenEndpointURL;
        this.tokenEndpointParameterNames = tokenEndpointParameterNames;
        this.tokenExtras = tokenExtras;
    }

    public abstract HttpPost buildFetchTokenFromUsernameAndPasswordRequest(AuthContext authContext);

    public abstract HttpPost buildRenewAccessTokenRequest(AuthContext authContext, char[] refreshToken);

    /** The JSON of the last token answer. */
    public JsonNode getJsonResponse() {
        return jsonResponse;
    }

    public char[] getAccessToken() {
        return accessToken;
    }

    @Override
    public void setHttpHeaders(AuthContext ctx, HttpRequestBase request, RestMethod method) {
        // An Authorization header already on the request is left as it is, so a request carrying
        // its own credentials keeps them.
        if (accessToken != null && request.getFirstHeader("Authorization") == null) {
            request.setHeader("Authorization", "Bearer " + new String(accessToken));
        }
    }

    /** The value of an option; a missing option is an error unless a default is given. */
    protected String getMandatoryOption(AuthContext ctx, String name, String defaultValue) {
        String v = ctx.getOptions().getString(name);
        // An empty value counts as missing, so ClaimsIssuer="" falls back to the default; with no
        // default either, it throws the missing-option error.
        if (v == null || v.isEmpty()) {
            if (defaultValue == null) {
                throw ErrorFactory.missingRequiredOption(name);
            }
            return defaultValue;
        }
        return v;
    }

    /** The token endpoint: TokenURI where set, else the model's URL with {host} the login host. */
    protected Endpoint getTokenEndpoint(AuthContext ctx) {
        ConnectionOptions o = ctx.getOptions();
        // A non-empty TokenURI overrides the model's URL; only when both are absent is it an
        // error.
        String uri = o.getString("TokenURI");
        if (uri == null || uri.isEmpty()) {
            uri = tokenEndpointURL;
        }
        if (uri == null) {
            throw ErrorFactory.missingRequiredOption("TokenURI");
        }
        if (uri.contains("{host}")) {
            String host = o.getString("LoginHost");
            if (host == null || host.isEmpty()) {
                host = o.getString("servername");
            }
            // A host that already has a scheme is used as is, so an http host stays http; only
            // bare hosts get https.
            String base = host.startsWith("http://") || host.startsWith("https://") ? host : "https://" + host;
            uri = uri.replace("{host}", base);
        }
        return new Endpoint(uri);
    }

    /** Adds the token extras (options named by the model) to a token request. */
    protected void addExtras(List<NameValuePair> form, AuthContext ctx, boolean refresh) {
        // A null tokenExtras means the model sends no extras.
        if (tokenExtras == null) {
            return;
        }
        for (TokenExtra extra : tokenExtras) {
            // On refresh requests only extras flagged onRefresh are sent; unset or empty options
            // are skipped, so no empty parameter is posted.
            if (refresh && !extra.onRefresh) {
                continue;
            }
            String v = ctx.getOptions().getString(extra.optionName);
            if (v != null && !v.isEmpty()) {
                form.add(new BasicNameValuePair(extra.parameterName, v));
            }
        }
    }

    /**
     * The JWT flow is chosen whenever the JWTCertStore option is non-null.
     */
    protected boolean isJWTGrantFlowApplicable(ConnectionOptions options) {
        return options.getString("JWTCertStore") != null;
    }

    /** Posts a token request and keeps its answer. */
    protected TokenResponse requestToken(AuthContext ctx, HttpPost post) {
        // The answer is stored in jsonResponse before the tokens are read, so getJsonResponse
        // shows it even when it holds no token.
        RestResponse response = ctx.doREST(post, RestMethod.LOGIN, null, "token");
        JsonNode json = response.getJson();
        this.jsonResponse = json;
        // Absent fields give null tokens rather than an error, so callers must check the
        // TokenResponse for null.
        String at = JsonUtil.asText(json == null ? null : json.get("access_token"), null);
        String rt = JsonUtil.asText(json == null ? null : json.get("refresh_token"), null);
        return new TokenResponse(at == null ? null : at.toCharArray(), rt == null ? null : rt.toCharArray(),
                response.getText(), json);
    }

    protected TokenResponse getAccessTokenFromRefreshToken(AuthContext ctx, char[] token) {
        TokenResponse r = requestToken(ctx, buildRenewAccessTokenRequest(ctx, token));
        // When the renew answer has no refresh_token the old one is kept, and a new one replaces
        // it.
        if (r.refreshToken != null) {
            this.refreshToken = r.refreshToken;
        }
        return r;
    }

    /** Gets the access token with a JWT bearer assertion signed (RS256) by the key in JWTCertStore. */
    protected void generateAccessTokenForJWTAuth(AuthContext ctx) {
        ConnectionOptions o = ctx.getOptions();
        String store = o.getString("JWTCertStore");
        char[] password = o.getChars("JWTCertPassword");
        String alias = o.getString("JWTCertAlias");
        // The issuer falls back to ClientID and the subject to User; if either pair is unset,
        // getMandatoryOption throws.
        String clientId = getMandatoryOption(ctx, "ClaimsIssuer", o.getString("ClientID"));
        String subject = getMandatoryOption(ctx, "ClaimsSubject", o.getString("User"));
        Endpoint endpoint = getTokenEndpoint(ctx);
        String audience = endpoint.url.replaceAll("(https?://[^/]+).*", "$1");
        try (InputStream in = new FileInputStream(store)) {
            // The store type follows the file name: a ".jks" ending in any case means JKS,
            // anything else PKCS12. The same password opens both the store and the key.
            KeyStore ks = KeyStore.getInstance(store.toLowerCase().endsWith(".jks") ? "JKS" : "PKCS12");
            ks.load(in, password);
            // With no JWTCertAlias the first alias in the store is used.
            if (alias == null) {
                alias = ks.aliases().nextElement();
            }
            PrivateKey key = (PrivateKey) ks.getKey(alias, password);
            Base64.Encoder enc = Base64.getUrlEncoder().withoutPadding();
            // The expiry is in epoch seconds, 180 seconds ahead, e.g. 5,000,500 ms gives 5,000 +
            // 180 = 5,180.
            long exp = System.currentTimeMillis() / 1000 + 180;
            // Each JWT part is base64url without padding, and the SHA256withRSA signature covers
            // "header.claims", matching the RS256 named in the header.
            String header = enc.encodeToString("{\"alg\":\"RS256\"}".getBytes(StandardCharsets.UTF_8));
            String claims = enc.encodeToString(JsonUtil.objectMapper.createObjectNode()
                    .put("iss", clientId).put("sub", subject).put("aud", audience).put("exp", exp)
                    .toString().getBytes(StandardCharsets.UTF_8));
            Signature sig = Signature.getInstance("SHA256withRSA");
            sig.initSign(key);
            sig.update((header + "." + claims).getBytes(StandardCharsets.UTF_8));
            String assertion = header + "." + claims + "." + enc.encodeToString(sig.sign());
            // The assertion is posted as a form to the same endpoint whose origin served as
            // audience.
            HttpPost post = new HttpPost(endpoint.url);
            List<NameValuePair> form = new ArrayList<>();
            form.add(new BasicNameValuePair("grant_type", "urn:ietf:params:oauth:grant-type:jwt-bearer"));
            form.add(new BasicNameValuePair("assertion", assertion));
            post.setEntity(new UrlEncodedFormEntity(form, StandardCharsets.UTF_8));
            TokenResponse r = requestToken(ctx, post);
            // Only the access token is kept from this answer; refreshToken is not updated by the
            // JWT flow.
            accessToken = r.accessToken;
        } catch (IOException e) {
            throw ErrorFactory.ioException(e);
        } catch (GeneralSecurityException e) {
            throw ErrorFactory.newException(null, e, 9933);
        }
    }
}
