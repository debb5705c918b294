package com.welrovo.jdbc.mongodb.util;

import java.io.PrintWriter;

/**
 * logMessage has an empty body; writer is only stored here.
 */
public final class UtilDebug {
	private static String footprint = "$Revision$";
	public PrintWriter writer;

	public final void setWriter(PrintWriter pw) {
		writer = pw;
	}

	public static final void logMessage(String message, boolean detail) {
	}

	/** Debug check: a false condition is reported through logMessage. */
	public static final void assertTrue(String message, boolean condition) {
		if (!condition) {
			logMessage(message, true);
		}
	}

	/** Sends the debug output to the writer. */
	public final void addOutput(PrintWriter pw) {
		setWriter(pw);
	}

	/** Same as assertTrue. */
	public static final void assertCondition(String message, boolean condition) {
		assertTrue(message, condition);
	}
}
