package com.welrovo.jdbc.oraclesalescloud.phoenix.api;

/** Hands out a session's request and takes it back. */
public abstract class RequestPool {
	protected abstract RestRequest openRequest(RestSession session);

	protected abstract void closeRequest(RestSession session);

	/**
	 * RestSession calls this from its constructor, and calls release() from close().
	 */
	public RestRequest acquire(RestSession session) {
		return openRequest(session);
	}

	public void release(RestSession session) {
		closeRequest(session);
	}
}
