package com.welrovo.jdbc.oraclesalescloud.phoenix.api;

import com.welrovo.jdbc.oraclesalescloud.phoenix.api.io.RowReader;
import com.welrovo.jdbc.oraclesalescloud.phoenix.api.io.SessionOptions;
import com.welrovo.jdbc.oraclesalescloud.phoenix.api.query.Query;

/** A driver's session on the service: reads the rows of queries. */
public abstract class Session {
	private final AdapterFactory factory;
	private final SessionOptions options;

	protected Session(AdapterFactory factory, SessionOptions options) {
		this.factory = factory;
		this.options = options;
	}

	public AdapterFactory getFactory() {
		return factory;
	}

	public SessionOptions getOptions() {
		return options;
	}

	/** The service's own form of the query, for logs; null where it has none. */
	public abstract String getNativeCommandText(Query query);

	public abstract RowReader executeReader(Query query, long remaining, boolean wsFlowback);

	/**
	 * Does nothing here; RestSession overrides it to hand its request back to the pool.
	 */
	public void close() {
	}
}
