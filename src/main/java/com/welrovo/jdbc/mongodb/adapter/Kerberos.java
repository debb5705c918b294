/*
 * Authenticator named "kerberos" with type Kerberos that accepts a service principal name and a
 * login config name as options, inheriting all other behaviour from NoAuthenticator.
 */
package com.welrovo.jdbc.mongodb.adapter;

import com.welrovo.jdbc.mongodb.phoenix.api.auth.AuthType;
import com.welrovo.jdbc.mongodb.phoenix.api.auth.NoAuthenticator;

public class Kerberos extends NoAuthenticator {
  final static String[] OPTION_NAMES = new String[] {
    "servicePrincipalName",
    "loginConfigName"
  };
   
  @Override
  public String getName() {
    return "kerberos";
  }
     
  @Override
  public AuthType getType() {
    return AuthType.Kerberos;
  }
  
  @Override
  public String[] getOptionNames() {
    return OPTION_NAMES;
  }
}
