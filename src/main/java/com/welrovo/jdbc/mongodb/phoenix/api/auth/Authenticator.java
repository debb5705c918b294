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
