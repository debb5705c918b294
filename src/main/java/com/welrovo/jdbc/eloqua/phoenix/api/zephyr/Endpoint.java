package com.welrovo.jdbc.eloqua.phoenix.api.zephyr;

/** A path of the service's REST API that reads a table; "{id}" stands for the id of one row. */
public class Endpoint {
	private final String path;

	public Endpoint(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}

	/**
	 * Returns the same text as getPath, "{id}" included.
	 */
	public String getUri() {
		return path;
	}
}
