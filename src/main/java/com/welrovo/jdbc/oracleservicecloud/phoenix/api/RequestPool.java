package com.welrovo.jdbc.oracleservicecloud.phoenix.api;

/** Opens and closes the request object (the connection to the service) of a session. */
public abstract class RequestPool {
	protected abstract Object openRequest(AbstractServiceSession session);

	protected abstract void closeRequest(AbstractServiceSession session);

	/**
	 * open and close only pass the session to the hooks, which own the request object.
	 */
	public Object open(AbstractServiceSession session) {
		return openRequest(session);
	}

	public void close(AbstractServiceSession session) {
		closeRequest(session);
	}
}
