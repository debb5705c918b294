/*
 * Builds, once, the property template that AutoREST sessions are checked against: the common
 * session properties plus authentication method, credential header and parameter names, two tokens
 * and an optional health URI.
 */
package com.welrovo.jdbc.autorest.adapter;

import com.welrovo.jdbc.autorest.phoenix.api.props.PhoenixSessionTemplate;

import java.net.URI;

/**
 * The session properties of AutoREST: the common ones, how requests are authenticated, and an
 * optional address checked when connecting.
 */
public class AutoRESTSessionTemplate extends PhoenixSessionTemplate {
	/**
	 * The allowed values of AuthenticationMethod; the first, None, is also its default.
	 */
	public static final String[] AUTHENTICATION_METHODS = {"None", "Basic", "HttpHeader", "UrlParameter", "OAuth2"};
	/**
	 * The only instance, since the constructor is private; it is built when the class loads.
	 */
	public static final AutoRESTSessionTemplate DEFAULT_INSTANCE = new AutoRESTSessionTemplate();

	private AutoRESTSessionTemplate() {
		super("com.welrovo.jdbc.autorest.AutoRESTLocal");
		// Each property has a long name and a short one such as am, and
		// PhoenixConnection.initialize renames a short one to the long one.
		getTemplate().addProperty("AuthenticationMethod", "am", 1, "None", AUTHENTICATION_METHODS, null);
		getTemplate().addProperty("AuthHeader", "ah", 1, "Authorization", 1, Integer.MAX_VALUE, null);
		getTemplate().addProperty("AuthParam", "ap", 1, "apikey", 1, Integer.MAX_VALUE, null);
		getTemplate().addProperty("SecurityToken", "st", 1, (Object) null, 0, Integer.MAX_VALUE, null);
		getTemplate().addProperty("AccessToken", "at", 1, (Object) null, 0, Integer.MAX_VALUE, null);
		getTemplate().addProperty("HealthURI", "huri", 1, (URI) null, null);
	}
}
