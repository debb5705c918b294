package com.welrovo.jdbc.mongodb.base;

/**
 * Driver-wide context: the exception factory used where no connection is at hand, the settings of
 * value comparison, and the cursor results (REF CURSOR outputs) of the call the current thread
 * runs, which the protocol registers with setCursorResults before the outputs are read.
 */
public final class DriverContext {
	private static String footprint = "$Revision$";

	/** Context for code with no connection. */
	public static final DriverContext global = new DriverContext();
	/** Same as global. */
	public static final DriverContext instance = global;

	public final BaseExceptions exceptions = new BaseExceptions();
	/** Settings of BaseData.compareValues (none: natural order). */
	public final Object compareSettings = null;

	private static final class CursorResults {
		AbstractResultSet[] results;
		int[] cursorIndexes;
		ColumnList[] columns;
	}

	/**
	 * Kept per thread, so calls on different threads do not see each other's cursor outputs. The
	 * entry, and the result sets it holds, lives until drainResults runs on the same thread. A
	 * pooled thread that skips that step still sees the previous call's outputs.
	 */
	private static final ThreadLocal<CursorResults> CURRENT = new ThreadLocal<CursorResults>();

	private DriverContext() {
	}

	/**
	 * Registers the cursor outputs of the call that the current thread runs: their row sources,
	 * the parameter positions (0-based) they belong to, and their columns.
	 */
	public static void setCursorResults(AbstractResultSet[] results, int[] cursorIndexes, ColumnList[] columns) {
		CursorResults c = new CursorResults();
		c.results = results;
		c.cursorIndexes = cursorIndexes;
		c.columns = columns;
		// Replaces any earlier registration of this thread. The three arrays are stored as given,
		// not copied.
		CURRENT.set(c);
	}

	public static AbstractResultSet[] getResultSets() {
		CursorResults c = CURRENT.get();
		// Null when nothing is registered for this thread.
		return c == null ? null : c.results;
	}

	/** Parameter positions of the cursor outputs, or null when the call returned none. */
	public static int[] getCursorIndexes() {
		CursorResults c = CURRENT.get();
		return c == null ? null : c.cursorIndexes;
	}

	public static ColumnList getColumns(int index) {
		CursorResults c = CURRENT.get();
		// index is a position in the columns array. Nothing registered, no columns, or an index
		// out of range gives null rather than an exception.
		return (c == null || c.columns == null || index < 0 || index >= c.columns.length) ? null : c.columns[index];
	}

	/** Forgets the cursor outputs of the current thread, once they have been read. */
	public static void drainResults() {
		CURRENT.remove();
	}
}
