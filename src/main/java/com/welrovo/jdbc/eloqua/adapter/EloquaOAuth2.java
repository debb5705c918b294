/*
 * Builds the HTTP requests that obtain OAuth2 tokens through the password grant, the
 * authorization-code grant and the refresh grant. Each request posts a JSON body to the token
 * endpoint resolved from the options and carries the client id and secret as a Basic Authorization
 * header. getOptionNames lists the five options that the password grant reads.
 */
package com.welrovo.jdbc.eloqua.adapter;

import com.fasterxml.jackson.databind.node.ObjectNode;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import com.welrovo.jdbc.eloqua.phoenix.api.auth.AuthOptions;
import com.welrovo.jdbc.eloqua.phoenix.api.auth.PromptType;
import com.welrovo.jdbc.eloqua.phoenix.api.auth.OAuth2Provider;
import com.welrovo.jdbc.eloqua.phoenix.api.core.RestUtil;

@SuppressWarnings("serial")
public class EloquaOAuth2 extends OAuth2Provider {

  public EloquaOAuth2(String driver, String authorizationEndpoint, String tokenEndpoint,
                      boolean scopeAsBlank, boolean basicAuthentication,
                      String redirectEndpoint, String scopeName, String clientIDName,
                      String secretName, String userName, String passwordName,
                      String[] refreshTokenNames, PromptType[] promptTypes,
                      String[] globalNames) {
    super(driver, authorizationEndpoint, tokenEndpoint,
          scopeAsBlank, basicAuthentication, redirectEndpoint,
          scopeName, clientIDName, secretName, userName, passwordName,
          refreshTokenNames, promptTypes, globalNames);
  }

  @Override
  public String[] getOptionNames() {
    return new String[] { "Company", "User", "Password", "ClientID", "ClientSecret" };
  }

  @Override
  public HttpPost buildFetchTokenFromUsernameAndPasswordRequest(AuthOptions options) {
    // All five values come through getMandatoryOption. Password alone is given an empty-string
    // second argument, while the others are given null.
    String 
      company = getMandatoryOption(options, "Company", null),
      user = getMandatoryOption(options, "User", null),
      password = getMandatoryOption(options, "Password", ""),
      clientID = getMandatoryOption(options, "ClientID", null),
      clientSecret = getMandatoryOption(options, "ClientSecret", null);

    HttpPost post = new HttpPost(getTokenEndpoint(options).url);
    post.addHeader("Authorization",
        RestUtil.basicAuthHeader(clientID + ':' + clientSecret)
    );
    ObjectNode body = RestUtil.MAPPER.createObjectNode();
    body.put("grant_type", "password");
    body.put("username", company + '\\' + user);
    body.put("password", password);
    String scope = getScope(options);
    if (scope != null) {
      body.put("scope", scope);
    }
    // The grant parameters travel as a JSON entity rather than a form-encoded body, and the same
    // holds for the other two requests.
    post.setEntity(new StringEntity(body.toString(), RestUtil.JSON));

    return post;
  }


  @Override
  public HttpPost buildFetchTokenFromCodeRequest(AuthOptions options, 
      final String code, final String requestURI, final String state) {
    String 
      clientID = getMandatoryOption(options, "ClientID", null),
      clientSecret = getMandatoryOption(options, "ClientSecret", null);
    // Without a request URI, the redirect_uri falls back to a fixed local address, which has to
    // match the value used when the code was issued.
    String redirectURI = requestURI == null ?
        "http://localhost" : requestURI;
    HttpPost
      post = new HttpPost(getTokenEndpoint(options).url);
    post.addHeader("Authorization",
    		RestUtil.basicAuthHeader(clientID + ':' + clientSecret)
    );
    ObjectNode body = RestUtil.MAPPER.createObjectNode();
    body.put("grant_type", "authorization_code");
    body.put("code", code);
    body.put("redirect_uri", redirectURI);
    post.setEntity(new StringEntity(body.toString(), RestUtil.JSON));

    return post;
  }

  @Override
  public HttpPost buildRenewAccessTokenRequest(AuthOptions options,
      final char[] refreshToken) {
    String clientID = getMandatoryOption(options, "ClientID", null);
    String clientSecret = getMandatoryOption(options, "ClientSecret", "");

    HttpPost post = new HttpPost(getTokenEndpoint(options).url);
    post.addHeader("Authorization",
  		RestUtil.basicAuthHeader(clientID + ':' + clientSecret)
  	);
    ObjectNode body = RestUtil.MAPPER.createObjectNode();
    body.put("grant_type", "refresh_token");
    // The refresh token arrives as a char array and is turned into a String only to be placed in
    // the JSON body.
    body.put("refresh_token", new String(refreshToken));
    String scope = getScope(options);
    if (scope != null) {
        body.put("scope", scope);
    }
    // Renewal takes redirect_uri from the configured options, while the code grant takes it from
    // the request URI.
    body.put("redirect_uri", getRedirectEndpoint(options));
    post.setEntity(new StringEntity(body.toString(), RestUtil.JSON));

    return post;

  }

}
