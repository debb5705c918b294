package com.welrovo.jdbc.mongodb.base;

import java.sql.BatchUpdateException;
import java.sql.SQLException;

/**
 * BatchUpdateException made from the SQLException that stopped a batch: it keeps that
 * exception's text, state and vendor code, chains it as the next exception, and carries the
 * update counts of the statements that ran. The counts may be replaced before it is thrown.
 */
public class ChainedBatchException extends BatchUpdateException {
	private static final long serialVersionUID = 1L;

	private int[] counts;

	public ChainedBatchException(SQLException cause, int[] updateCounts) {
		super(cause.getMessage(), cause.getSQLState(), cause.getErrorCode(), updateCounts, cause);
		// The counts are kept in this field because getUpdateCounts returns the field, so
		// setUpdateCounts changes what callers see.
		this.counts = updateCounts;
		// The cause is both the chained cause and the next exception, so getNextException also
		// reaches it.
		setNextException(cause);
	}

	public void setUpdateCounts(int[] updateCounts) {
		this.counts = updateCounts;
	}

	@Override
	public int[] getUpdateCounts() {
		return counts;
	}
}
