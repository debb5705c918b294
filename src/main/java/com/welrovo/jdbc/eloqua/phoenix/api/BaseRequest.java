package com.welrovo.jdbc.eloqua.phoenix.api;

/** The adapter's calls for one session: opening (login) and the writes of single rows. */
public abstract class BaseRequest {
	protected final Session session;

	protected BaseRequest(Session session) {
		this.session = session;
	}

	public abstract void openRequest(Session session);

	public abstract void closeRequest(Session session);

	/**
	 * Each write takes one row's UpdateInfo and answers its RowResult.
	 */
	public abstract RowResult insert(Session session, UpdateInfo update);

	public abstract RowResult update(Session session, UpdateInfo update);

	public abstract RowResult delete(Session session, UpdateInfo update);
}
