package com.welrovo.jdbc.eloqua.phoenix.api.zephyr;

import com.welrovo.jdbc.eloqua.phoenix.api.DriverFactory;

public class RestPath extends Endpoint {
	private final boolean single;

	/** single: the path reads one row (by id) rather than a list. */
	public RestPath(DriverFactory factory, String path, boolean single) {
		super(path);
		this.single = single;
	}

	/**
	 * RestTable sets this where the path contains "{id}".
	 */
	public boolean isSingle() {
		return single;
	}
}
