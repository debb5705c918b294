package com.welrovo.jdbc.mongodb.base;

import java.sql.SQLException;

/**
 * A row source with no rows, for results that have columns but nothing to return.
 */
public class EmptyResultSource extends AbstractResultSet {
	private static String footprint = "$Revision$";

	public EmptyResultSource() {
		rowCount = 0;
	}

	@Override
	public BaseData getColumnInfo(int column, int type) throws SQLException {
		// Falls back to a new BaseExceptions when none is set, so the error still gets its
		// message.
		BaseExceptions ex = exceptions != null ? exceptions : new BaseExceptions();
		// There is never a current row, so every read fails with SQLSTATE 24000, invalid cursor
		// state.
		throw ex.createMessage(6004, "24000");
	}
}
