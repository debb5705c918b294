/*
 * Holds the mutable state of one OAuth exchange: client credentials, endpoints, PKCE values,
 * tokens, the authorization code and the redirect listener, all as public fields with no
 * validation. Its toString prints the secret, the tokens and the code only by length, so the
 * result can be written to logs.
 */
package com.welrovo.jdbc.mongodb.portal.impl.config;

import java.net.URI;

public class AuthConfig {
    public String clientId = null;
    public String clientSecret = null;
    public String tokenUri = null;
    public URI authUri = null;
    public String redirectUri = null;
    public String scope = null;
    public String accessToken = null;
    public String refreshToken = null;
    public String responseType = null;
    public String idToken = null;
    public String code = null;
    public String codeVerifier = null;
    public String codeChallenge = null;
    public String state = null;
    /**
     * Starts as the empty string rather than null, so toString prints an empty error until one is
     * set.
     */
    public String error = "";
    /**
     * Volatile, so a change made on one thread, such as by the redirect listener, is seen by
     * another thread that polls this flag.
     */
    public volatile boolean pending = false;
    public OAuthRedirectListener server = null;
    public String tokenAuthMethod = null;

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(512);
        sb.append("{clientID: ");
        sb.append(clientId);
        sb.append(", clientSecret length: ");
        // Appends the length or the word null, so a 40-character secret shows as "clientSecret
        // length: 40".
        sb.append(clientSecret != null ? clientSecret.length() : null);
        sb.append(", tokenURI: ");
        sb.append(tokenUri);
        sb.append(", authURI: ");
        sb.append(authUri);
        sb.append(", redirectURI: ");
        sb.append(redirectUri);
        sb.append(", scopeList: ");
        sb.append(scope);
        sb.append(", authCodeRequestCredentialsMode: ");
        sb.append(tokenAuthMethod);
        sb.append(", accessToken length: ");
        sb.append(accessToken != null ? accessToken.length() : null);
        sb.append(", refreshToken length: ");
        sb.append(refreshToken != null ? refreshToken.length() : null);
        sb.append(", oAuthCode length: ");
        sb.append(code != null ? code.length() : null);
        sb.append(", state: ");
        sb.append(state);
        sb.append(", error: ");
        sb.append(error);
        sb.append(", wait: ");
        sb.append(pending);
        sb.append(", oauthRedirectHandler: ");
        sb.append(server);
        sb.append('}');
        return sb.toString();
    }

}
