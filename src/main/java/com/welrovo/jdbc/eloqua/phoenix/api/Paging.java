package com.welrovo.jdbc.eloqua.phoenix.api;

/** The rows of a result a query asks for: skip offset, then at most limit. */
public class Paging {
	private final int offset;
	private final int limit;

	/**
	 * Neither value is checked: a negative offset or limit is kept as given.
	 */
	public Paging(int offset, int limit) {
		this.offset = offset;
		this.limit = limit;
	}

	public int getOffset() {
		return offset;
	}

	public int getLimit() {
		return limit;
	}
}
