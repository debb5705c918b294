/*
 * Authenticator that reports the LDAP type under the name "ldap", demands both a username and a
 * password, and offers the default option names; everything else comes from NoAuthenticator.
 */
package com.welrovo.jdbc.mongodb.adapter;

import com.welrovo.jdbc.mongodb.phoenix.api.auth.AuthType;
import com.welrovo.jdbc.mongodb.phoenix.api.auth.NoAuthenticator;

/**
 *  This basic authenticator requires a username and password.
 */
public class Plain extends NoAuthenticator
{
   @Override
   public String getName() { return "ldap"; }

   @Override
   public AuthType getType() { return AuthType.LDAP; }

   @Override
   public boolean requiresUsername() { return true; }

   @Override
   public boolean requiresPassword() { return true; }

   @Override
   public String[] getOptionNames() { return DEFAULT_OPTION_NAMES; }
}
