/*
 * Maps batch states to the exact labels used in batch status XML; toString returns that label and
 * parse goes the other way.
 */
package com.welrovo.jdbc.sforce.adapter;

public enum SfBulkRestBatchState {

	QUEUED("Queued"),
	INPROGRESS("InProgress"),
	COMPLETED("Completed"),
	FAILED("Failed"),
	NOTPROCESSED("NotProcessed");
	
	
	private final String label; 
	
	private SfBulkRestBatchState (String label) { this.label = label; }

	public String toString () { return this.label; }

	
	/**
	 * Matching is case-sensitive: "Completed" gives COMPLETED, "completed" gives null, and a null
	 * argument throws NullPointerException.
	 */
	public static SfBulkRestBatchState parse (String p) { 
		SfBulkRestBatchState rv = null;
		if (p.equals(QUEUED.toString())) rv = QUEUED;
		else if (p.equals(INPROGRESS.toString())) rv = INPROGRESS;
		else if (p.equals(COMPLETED.toString())) rv = COMPLETED;
		else if (p.equals(FAILED.toString())) rv = FAILED;
		else if (p.equals(NOTPROCESSED.toString())) rv = NOTPROCESSED;
		return rv;
	}
}
