/*
 * Carries what ApiPath.parse extracts from a spec (method, URI, host, identity flag and
 * placeholder names) as public fields for ApiPath's constructors.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.zephyr;

import com.welrovo.jdbc.mongodb.phoenix.api.core.Command;

import java.util.Set;

public class ParsedRequest {
   public Command method;
   public String uri;
   public String host;
   public boolean identity;
   public Set<String> paths;

   ParsedRequest(Command method, String uri, String host, Set<String> paths, boolean enabled) {
      this.method = method;
      this.uri = uri;
      this.host = host;
      this.paths = paths;
      this.identity = enabled;
   }
}
