package com.welrovo.jdbc.eloqua.phoenix.api;

/** Opens the request of a session once and hands it out until the session closes. */
public abstract class RequestPool {
	private BaseRequest request;

	protected abstract BaseRequest openRequest(Session session);

	protected abstract void closeRequest(Session session);

	/**
	 * The request is opened on the first get. Later calls return the same request until close,
	 * whatever session they pass.
	 */
	public synchronized BaseRequest get(Session session) {
		if (request == null) {
			request = openRequest(session);
		}
		return request;
	}

	public synchronized void close(Session session) {
		if (request != null) {
			// The request's own close runs before the pool's closeRequest hook, and the hook runs
			// even when no request was opened.
			request.closeRequest(session);
			request = null;
		}
		closeRequest(session);
	}
}
