/*
 * Lists the CSV and XML content types by label, with CSV as the default.
 */
package com.welrovo.jdbc.sforce.adapter;

public enum SfBulkRestContentType {
	
	CSV("CSV"),
	XML("XML");
	
	private final String label; 
	
	private SfBulkRestContentType (String label) { this.label = label; }

	public String toString () { return this.label; }
	
	static SfBulkRestContentType getDefault () { return CSV; }

	/**
	 * Exact, case-sensitive match: "XML" gives XML but "xml" gives null.
	 */
	public static SfBulkRestContentType parse (String p) { 
		SfBulkRestContentType rv = null;
		if (p.equals(CSV.toString())) rv = CSV;
		else if (p.equals(XML.toString())) rv = XML;
		return rv;
	}

}
