package com.welrovo.jdbc.mongodb.util;

import java.io.OutputStreamWriter;
import java.io.PrintWriter;

/**
 * Debug output written to standard output.
 */
public class StandardOutputLogger extends PrintWriter {
	public StandardOutputLogger() {
		// Auto-flush on, so println output appears at once.
		super(new OutputStreamWriter(System.out), true);
	}
}
