package com.welrovo.jdbc.oracleservicecloud.soap;

import java.util.ArrayList;
import java.util.List;

/** The result of one query of an object query call: its rows, or the fault it raised. */
public class QueryObject {
	private final List<RowObject> rows = new ArrayList<>();
	/**
	 * Null unless the query's result carried a Fault; rows may be present alongside it.
	 */
	private SoapFault fault;

	public List<RowObject> getRows() {
		return rows;
	}

	public SoapFault getFault() {
		return fault;
	}

	public void setFault(SoapFault fault) {
		this.fault = fault;
	}
}
