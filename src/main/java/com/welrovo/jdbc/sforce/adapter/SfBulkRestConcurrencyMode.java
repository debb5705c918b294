/*
 * Lists the two concurrency modes with their text labels, PARALLEL being the default.
 */
package com.welrovo.jdbc.sforce.adapter;

public enum SfBulkRestConcurrencyMode {
	
	PARALLEL("Parallel"),
	SERIAL("Serial");
	
	private final String label; 
	
	private SfBulkRestConcurrencyMode (String label) { this.label = label; }

	public String toString () { return this.label; }
	
	static SfBulkRestConcurrencyMode getDefault () { return PARALLEL; }

	/**
	 * Unlike the batch state parse, this one ignores case, so "serial" gives SERIAL; any other
	 * text gives null.
	 */
	public static SfBulkRestConcurrencyMode parse (String p) { 
		SfBulkRestConcurrencyMode rv = null;
		if (p.equalsIgnoreCase(PARALLEL.toString())) rv = PARALLEL;
		else if (p.equalsIgnoreCase(SERIAL.toString())) rv = SERIAL;
		return rv;
	}

}
