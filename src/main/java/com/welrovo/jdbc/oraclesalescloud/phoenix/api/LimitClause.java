package com.welrovo.jdbc.oraclesalescloud.phoenix.api;

/** The rows a query asks for: from offset (0-based), at most limit. */
public class LimitClause {
	private final int offset;
	private final int limit;

	/**
	 * Neither value is checked, so a negative offset or limit is kept as given.
	 */
	public LimitClause(int offset, int limit) {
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
