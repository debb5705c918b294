/*
 * Static helpers for authenticators: one resolves the endpoint named in an auth challenge header,
 * and one tests whether an option name is among an authenticator's declared options. findEndpoint
 * and parseChallenge both delegate to resolveEndpoint, and containsOption delegates to
 * matchesOption.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.auth;

import org.apache.http.client.utils.URIBuilder;
import com.welrovo.jdbc.mongodb.phoenix.api.AbstractPhoenixSession;
import com.welrovo.jdbc.mongodb.phoenix.api.AbstractPhoenixDriver;
import com.welrovo.jdbc.mongodb.phoenix.api.core.StringUtils;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.MetaDatabase;
import com.welrovo.jdbc.mongodb.phoenix.api.zephyr.ZephyrFactory;
import com.welrovo.jdbc.mongodb.portal.impl.props.ConfigOptions;

class AuthUtils {

  private AuthUtils() {

  }

  /**
   * A null header gives null. An absolute http or https location is returned as parsed. A relative
   * location, with any leading "{host}" dropped, is joined by getAugmentedServiceNameBuilder to a
   * base URI, together with the encryption method, port and ServerPath options. The base URI comes
   * from a ZephyrFactory driver when it gives one, and from the servername option otherwise.
   */
  static AuthChallenge resolveEndpoint(ConfigOptions configOptions, String challengeHeader) {

    if (challengeHeader == null) {
      return null;
    }

    AuthChallenge ac = new AuthChallenge(challengeHeader);
    String        location = ac.value;
    
    if (!location.startsWith("http:") && !location.startsWith("https:")) {
      // strip a leading `{host}` placeholder
      if (location.startsWith("{host}")) {
        // 6 is the length of "{host}", so "{host}/token" becomes "/token".
        location = location.substring(6);
      }
      String       encMethod   = configOptions.getString("encryptionMethod");
      Integer      portNumber  = configOptions.getInteger("portnumber");
      AbstractPhoenixDriver driver = MetaDatabase.getFactoryFor(configOptions.getFactory().getDriver());
      String       baseURI = null; 
      
      if (driver instanceof ZephyrFactory)
        baseURI = ((ZephyrFactory) driver).getBaseUri();
      
      if (baseURI == null)
        baseURI = configOptions.getString("servername");
      
      URIBuilder builder = AbstractPhoenixSession.getAugmentedServiceNameBuilder(encMethod, baseURI, portNumber,
          configOptions.getString("ServerPath"), location, null);
      
      return new AuthChallenge(ac.type, builder.toString());
    }
    return ac;
  }

  static boolean matchesOption(String[] validOptions, String option) {
    for (String s : validOptions) {
      // Entries that are empty or start with a quote are skipped. Each other entry may list
      // aliases split on '|', compared ignoring case, so "User|UID" matches "uid".
      if (StringUtils.isEmpty(s) || s.charAt(0) == '\'') continue;
      String[] strings = StringUtils.splitString((CharSequence) s, '|');
      for (String t : strings) {
        if (t.equalsIgnoreCase(option))
          return true;
      }
    }
    return false;
  }

  /** Same as matchesOption. */
  static boolean containsOption(String[] validOptions, String option) {
    return matchesOption(validOptions, option);
  }

  /** The endpoint named by an option or challenge; see resolveEndpoint. */
  static AuthChallenge findEndpoint(ConfigOptions configOptions, String challenge) {
    return resolveEndpoint(configOptions, challenge);
  }

  static AuthChallenge parseChallenge(ConfigOptions configOptions, String challenge) {
    return resolveEndpoint(configOptions, challenge);
  }
}
