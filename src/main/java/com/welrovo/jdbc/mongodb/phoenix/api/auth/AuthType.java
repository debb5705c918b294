/*
 * Lists the authentication types, each overriding toString with its display name. Most display
 * names equal the constant name, but Parameter prints "Param", OAuth1 prints "OAuth_1.0" and
 * OAuth2 prints "OAuth_2.0", so for these three toString and name() differ.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.auth;

/**
 * Constant names for the various authentication types.
 */
public enum AuthType {
  None {
    public String toString() { return "None"; }
  }, 
  Basic {
    public String toString() { return "Basic"; }
  }, 
  Parameter {
    public String toString() { return "Param"; }
  }, 
  Header {
    public String toString() { return "Header"; }
  }, 
  Digest {
    public String toString() { return "Digest"; }
  }, 
  Trusted {
    public String toString() { return "Trusted"; }
  }, 
  OAuth1 {
    public String toString() { return "OAuth_1.0"; }
  },
  OAuth2 {
    public String toString() { return "OAuth_2.0"; }
  }, 
  LDAP {
    public String toString() { return "LDAP"; }
  }, 
  Cookie {
    public String toString() { return "Cookie"; }
  }, 
  Kerberos {
    public String toString() { return "Kerberos"; }
  }, 
  Custom {
    public String toString() { return "Custom"; }
  }, 
  KeyPair {
    public String toString() { return "KeyPair"; }
  }, 
  UserDefined {
    public String toString() { return "UserDefined"; }
  }, 
  ;
}
