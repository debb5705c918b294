/*
 * Holds one authentication method with its token URL, authorize URL, scope and required property
 * names. The required list is copied when stored and again when returned, so the model's own array
 * cannot be changed from outside.
 */
package com.welrovo.jdbc.oracleservicecloud.phoenix.api.auth;

/** An authentication method with a fixed list of required properties (such as user, password). */
public class SimpleAuthenticationModel implements AuthenticationModel {
	private final String method;
	private final String tokenUrl;
	private final String authorizeUrl;
	private final String scope;
	private final String[] requiredProperties;

	public SimpleAuthenticationModel(String method, String tokenUrl, String authorizeUrl, String scope,
			String[] requiredProperties) {
		this.method = method;
		this.tokenUrl = tokenUrl;
		this.authorizeUrl = authorizeUrl;
		this.scope = scope;
		// A null list becomes an empty array, so getRequiredProperties never returns null.
		this.requiredProperties = requiredProperties == null ? new String[0] : requiredProperties.clone();
	}

	@Override
	public String getMethod() {
		return method;
	}

	@Override
	public String[] getRequiredProperties() {
		return requiredProperties.clone();
	}

	public String getTokenUrl() {
		return tokenUrl;
	}

	public String getAuthorizeUrl() {
		return authorizeUrl;
	}

	public String getScope() {
		return scope;
	}
}
