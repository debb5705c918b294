package com.welrovo.jdbc.mongodb.base;

/**
 * Hints the application gave for preparing statements on a connection; they are put aside while
 * the driver prepares a statement of its own (see UpdatableResultSet).
 */
public final class PreparedStatementHints {
	/**
	 * Fixed at construction; there is no setter.
	 */
	private final String hints;

	public PreparedStatementHints(String hints) {
		this.hints = hints;
	}

	public String getHints() {
		return hints;
	}
}
