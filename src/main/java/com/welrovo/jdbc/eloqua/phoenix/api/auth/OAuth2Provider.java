/*
 * Supplies Bearer authorization for OAuth 2.0 and leaves the three token request builders to
 * subclasses. getAuthorization chooses a request, sends it through the session as an API call and
 * caches the returned access_token text on this instance, so later calls reuse it without another
 * request. The endpoint, redirect and scope getters let connection options override the defaults
 * given to the constructor, and getMandatoryOption gives subclasses one way to demand an option.
 */
package com.welrovo.jdbc.eloqua.phoenix.api.auth;

import com.fasterxml.jackson.databind.JsonNode;
import com.welrovo.jdbc.eloqua.phoenix.api.DriverException;
import com.welrovo.jdbc.eloqua.phoenix.api.Session;
import com.welrovo.jdbc.eloqua.phoenix.api.core.Operation;
import org.apache.http.client.methods.HttpPost;

/**
 * OAuth 2.0: a given AccessToken is used as it is; otherwise a token is fetched from the token
 * endpoint (the TokenURI option where given) with the refresh token, the authorization code or
 * the user's credentials, in that order, and kept for the session.
 */
@SuppressWarnings("serial")
public abstract class OAuth2Provider extends AuthenticationModel {
	private final String authorizationEndpoint;
	private final String tokenEndpoint;
	private final String[] scopes;
	/**
	 * Transient, so it is not serialized: a deserialized model starts with null and requests a
	 * token again.
	 */
	private transient String accessToken;

	public static class Endpoint {
		public final String url;

		Endpoint(String url) {
			this.url = url;
		}
	}

	protected OAuth2Provider(String method, String authorizationOption, String tokenOption, boolean scopeAsBlank,
			boolean basicAuthentication, String authorizationEndpoint, String tokenEndpoint, String clientIDName,
			String secretName, String userName, String passwordName, String[] scopes, PromptType[] promptTypes,
			String[] globalNames) {
		super(method);
		this.authorizationEndpoint = authorizationEndpoint;
		this.tokenEndpoint = tokenEndpoint;
		this.scopes = scopes;
	}

	public abstract String[] getOptionNames();

	public abstract HttpPost buildFetchTokenFromUsernameAndPasswordRequest(AuthOptions options);

	public abstract HttpPost buildFetchTokenFromCodeRequest(AuthOptions options, String code, String requestURI, String state);

	public abstract HttpPost buildRenewAccessTokenRequest(AuthOptions options, char[] refreshToken);

	/**
	 * Returns the option when it is set and non-empty, else defaultValue; when both are missing it
	 * throws with SQL state 08001, a connection-establishment failure.
	 */
	protected String getMandatoryOption(AuthOptions options, String name, String defaultValue) {
		String v = options.get(name);
		if (v == null) {
			if (defaultValue == null) {
				throw new DriverException("[" + getMethod() + "]The connection property " + name + " is required.", "08001", 0, null);
			}
			return defaultValue;
		}
		return v;
	}

	/**
	 * The TokenURI option wins over the constructor default, and the chosen address is wrapped in
	 * an Endpoint.
	 */
	public Endpoint getTokenEndpoint(AuthOptions options) {
		String v = options.get("TokenURI");
		return new Endpoint(v != null ? v : tokenEndpoint);
	}

	public String getAuthorizationEndpoint(AuthOptions options) {
		String v = options.get("AuthURI");
		return v != null ? v : authorizationEndpoint;
	}

	public String getRedirectEndpoint(AuthOptions options) {
		String v = options.get("RedirectURI");
		return v != null ? v : "http://localhost";
	}

	/**
	 * An explicit Scope option wins; otherwise the configured scopes are joined by single spaces,
	 * e.g. {"read", "write"} gives "read write", and null comes back when there are none.
	 */
	public String getScope(AuthOptions options) {
		String v = options.get("Scope");
		return v != null ? v : scopes == null || scopes.length == 0 ? null : String.join(" ", scopes);
	}

	@Override
	public String getAuthorization(Session session, AuthOptions options) {
		// A given AccessToken skips both the cache and every token request.
		String given = options.get("AccessToken");
		if (given != null) {
			return "Bearer " + given;
		}
		// Once a token is cached it is reused as it is; this method never renews it.
		if (accessToken == null) {
			HttpPost post;
			if (options.get("RefreshToken") != null) {
				post = buildRenewAccessTokenRequest(options, options.get("RefreshToken").toCharArray());
			} else if (options.get("OAuthCode") != null) {
				// The code request gets the raw RedirectURI option, which can be null, not the
				// localhost fallback of getRedirectEndpoint.
				post = buildFetchTokenFromCodeRequest(options, options.get("OAuthCode"), options.get("RedirectURI"), null);
			} else {
				post = buildFetchTokenFromUsernameAndPasswordRequest(options);
			}
			// A response without a JSON body and one without access_token both end in the 08001
			// error below.
			JsonNode answer = session.send(post, Operation.API, "token").getJson();
			JsonNode token = answer == null ? null : answer.get("access_token");
			if (token == null) {
				throw new DriverException("[" + getMethod() + "]The token endpoint returned no access token.", "08001", 0, null);
			}
			accessToken = token.asText();
		}
		return "Bearer " + accessToken;
	}
}
