package com.welrovo.jdbc.oraclesalescloud.phoenix.api.io;

/** Rows read from the service, one at a time. */
public interface RowReader extends AutoCloseable {
	/** Moves to the next row; false when there is none. */
	boolean read();

	Object getData(int columnIndex);

	/**
	 * Declares no checked exception, so callers of close() need no catch.
	 */
	@Override
	default void close() {
	}
}
