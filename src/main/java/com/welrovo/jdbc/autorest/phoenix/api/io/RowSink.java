package com.welrovo.jdbc.autorest.phoenix.api.io;

import java.sql.SQLException;

/**
 * Takes the rows a session reads from the service, one at a time, in the order of the table's
 * columns.
 */
public interface RowSink {
	/**
	 * Each call takes one row, with one value per column.
	 */
	void row(Object[] values) throws SQLException;
}
