package com.welrovo.jdbc.mongodb.phoenix.api.auth;

import java.net.URI;

/**
 * An Authenticator that can also build the authorization URI used to start an OAuth redirect flow.
 */
public interface OAuthService extends Authenticator {

  /**
   * Builds the authorization URI for the given context.
   */
  URI buildAuthorizationUri(AuthContext context, String state, String codeVerifier);

  /**
   * Transforms a parameter value as needed by the given implementation.
   */
  String transformParam(String paramValue);
}
