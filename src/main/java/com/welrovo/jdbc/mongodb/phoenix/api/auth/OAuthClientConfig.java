/*
 * Reads one OAuth client's settings from a JSON node: name falls back to "default", a missing
 * client_id or client_secret becomes an empty char array, and a missing authuri, tokenuri or scope
 * becomes an empty string. The getters return the stored arrays themselves, so a caller that
 * changes one changes this config.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.auth;

import com.fasterxml.jackson.databind.JsonNode;

public class OAuthClientConfig {

  private final String name;
  private final char[] clientId;
  private final char[] clientSecret;
  private final String authUri;
  private final String tokenUri;
  private final String scope;

  OAuthClientConfig(JsonNode node) {
    this.name = node.path("name").asText("default");
    this.clientId = node.path("client_id").asText("").toCharArray();
    this.clientSecret = node.path("client_secret").asText("").toCharArray();
    this.authUri = node.has("authuri") ? node.get("authuri").asText("") : "";
    this.tokenUri = node.has("tokenuri") ? node.get("tokenuri").asText("") : "";
    this.scope = node.has("scope") ? node.get("scope").asText("") : "";
  }

  public String getName() {
    return name;
  }

  public char[] getClientId() {
    return clientId;
  }

  public char[] getClientSecret() {
    return clientSecret;
  }

  public String getAuthUri() {
    return authUri;
  }

  public String getTokenUri() {
    return tokenUri;
  }

  public String getScope() {
    return scope;
  }
}
