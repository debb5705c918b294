package com.welrovo.jdbc.mongodb.portal.impl.config;

import java.net.URI;

public class AuthConfig {
    public String clientId = null;
    public String clientSecret = null;
    public String tokenUri = null;
    public URI authUri = null;
    public String redirectUri = null;
    public String scopeList = null;
    public String accessToken = null;
    public String refreshToken = null;
    public String responseType = null;
    public String idToken = null;
    public String oAuthCode = null;
    public String state = null;
    public String error = "";
    public volatile boolean waiting = false;
    public OAuthRedirectListener oauthRedirectHandler = null;
    public String authCodeRequestCredentialsMode = null;

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(512);
        sb.append("{clientID: ");
        sb.append(clientId);
        sb.append(", clientSecret length: ");
        sb.append(clientSecret != null ? clientSecret.length() : null);
        sb.append(", tokenURI: ");
        sb.append(tokenUri);
        sb.append(", authURI: ");
        sb.append(authUri);
        sb.append(", redirectURI: ");
        sb.append(redirectUri);
        sb.append(", scopeList: ");
        sb.append(scopeList);
        sb.append(", authCodeRequestCredentialsMode: ");
        sb.append(authCodeRequestCredentialsMode);
        sb.append(", accessToken length: ");
        sb.append(accessToken != null ? accessToken.length() : null);
        sb.append(", refreshToken length: ");
        sb.append(refreshToken != null ? refreshToken.length() : null);
        sb.append(", oAuthCode length: ");
        sb.append(oAuthCode != null ? oAuthCode.length() : null);
        sb.append(", state: ");
        sb.append(state);
        sb.append(", error: ");
        sb.append(error);
        sb.append(", wait: ");
        sb.append(waiting);
        sb.append(", oauthRedirectHandler: ");
        sb.append(oauthRedirectHandler);
        sb.append('}');
        return sb.toString();
    }

}
