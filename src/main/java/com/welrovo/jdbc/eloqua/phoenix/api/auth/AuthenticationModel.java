package com.welrovo.jdbc.eloqua.phoenix.api.auth;

import com.welrovo.jdbc.eloqua.phoenix.api.Session;

import java.io.Serializable;

/** How a session proves who it is: the Authorization header of its calls. */
@SuppressWarnings("serial")
public abstract class AuthenticationModel implements Serializable {
	private final String method;

	/**
	 * The method is the bracketed prefix of the errors OAuth2Provider throws, for example [Abc].
	 */
	protected AuthenticationModel(String method) {
		this.method = method;
	}

	public String getMethod() {
		return method;
	}

	/** The value of the Authorization header for the calls of the session. */
	public abstract String getAuthorization(Session session, AuthOptions options);
}
