package com.welrovo.jdbc.oraclesalescloud.phoenix.api;

/** The per-session state of a REST service's requests. */
public abstract class RestRequest {
	private final RestSession session;

	/**
	 * Bound to one session for its whole life.
	 */
	protected RestRequest(RestSession session) {
		this.session = session;
	}

	public RestSession getSession() {
		return session;
	}

	public abstract void openRequest(RestSession session);

	public abstract void closeRequest(RestSession session);
}
