package com.welrovo.jdbc.mongodb.phoenix.api.auth;

import com.welrovo.jdbc.mongodb.phoenix.api.core.ErrorDetail;

/**
 * Plain holder, with every field null until set. The char[] fields can be overwritten in place,
 * unlike String.
 */
public class AuthResult {
  public String accountName = null;
  public String code        = null;

  public char[]      password      = null;
  public char[]      secretKey	   = null;

  public String      sessionId     = null;
  
  public char[]      privateKey    = null;
  public char[]      passphrase    = null;
  
  public char[]      keyData       = null;
  
  public char[]      signature     = null;
  
  public ErrorDetail certificate   = null;

  /** Tokens and scope granted by an OAuth token request. */
  public char[]      accessToken   = null;
  public char[]      refreshToken  = null;
  public String      scope         = null;

  /** The token request's response, kept to report a failure. */
  public ErrorDetail response      = null;
}
