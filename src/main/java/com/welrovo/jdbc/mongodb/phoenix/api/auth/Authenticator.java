package com.welrovo.jdbc.mongodb.phoenix.api.auth;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import com.welrovo.jdbc.mongodb.phoenix.api.core.MessageType;

public interface Authenticator {
  String[] EMPTY_NAMES             = {};
  /**
   * These arrays are shared by all implementations, so their contents must not be changed.
   */
  String[] USER_PASSWORD_OPTIONS   = {"User", "Password"};
  /** Options of an authenticator that needs none of its own. */
  String[] DEFAULT_OPTION_NAMES    = EMPTY_NAMES;
  /** Options of digest authentication: the user and password it answers the challenge with. */
  String[] DIGEST_OPTION_NAMES     = USER_PASSWORD_OPTIONS;

  String getName();
  AuthType   getType();

  boolean requiresUsername();
  boolean requiresPassword();

  
  void    authenticate(AuthContext authContext);
  void    reauthenticate(AuthContext authContext);
  void    close(AuthContext authContext);
  
  boolean authenticationPending();

  void setHttpHeaders(AuthContext authContext, HttpRequestBase request, MessageType originator);

  void examineHttpResponse(HttpResponse httpResponse, MessageType originator);

  String[] getOptionNames();
}
