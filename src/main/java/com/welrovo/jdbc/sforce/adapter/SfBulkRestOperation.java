/*
 * Lists bulk operations, each printing as its API text, and turns integer codes (map) and that
 * text (parse) back into constants.
 */
package com.welrovo.jdbc.sforce.adapter;

public enum SfBulkRestOperation {
	INSERT("insert"), UPDATE("update"), DELETE("delete"), HARD_DELETE("hardDelete"), UPSERT("upsert"),
	QUERY("query");

	private final String op;

	SfBulkRestOperation(String op) {
		this.op = op;
	}
	public String toString() { return op; }
	/**
	 * Codes 1 to 5 give insert, delete, update, upsert and query; any other code falls back to
	 * INSERT, and no code yields HARD_DELETE.
	 */
	public static SfBulkRestOperation map(int phxdmloperation) {
		SfBulkRestOperation ret;
		switch (phxdmloperation) {
		case 1:
			ret = INSERT;
			break;
		case 2:
			ret = DELETE;
			break;
		case 3:
			ret = UPDATE;
			break;
		case 4:
			ret = UPSERT;
			break;
		case 5:
			ret = QUERY;
			break;
		default:
			ret = INSERT;
		}
		return ret;
	}
	/**
	 * Matches case-sensitively against the toString text, so "hardDelete" gives HARD_DELETE but
	 * "HardDelete" gives null.
	 */
	public static SfBulkRestOperation parse(String op) {
		SfBulkRestOperation ret = null;
		if (op.equals(INSERT.toString()))
			ret = INSERT;
		else if (op.equals(UPDATE.toString()))
			ret = UPDATE;
		else if (op.equals(DELETE.toString()))
			ret = DELETE;
		else if (op.equals(HARD_DELETE.toString()))
			ret = HARD_DELETE;
		else if (op.equals(UPSERT.toString()))
			ret = UPSERT;
		else if (op.equals(QUERY.toString()))
			ret = QUERY;
		return ret;
	}

}
