package com.welrovo.jdbc.oracleservicecloud.soap;

import java.util.ArrayList;

/** One table of a CSV query result: the column header line and the data lines. */
public class CsvData {
	private String name;
	private String header;
	private final ArrayList<String> rows = new ArrayList<>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHeader() {
		return header;
	}

	/**
	 * getHeader, getColumnHeader and getHeaderText all return the same header line.
	 */
	public String getColumnHeader() {
		return header;
	}

	public String getHeaderText() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	/**
	 * The list is never replaced, so callers fill it in place through this getter.
	 */
	public ArrayList<String> getRows() {
		return rows;
	}
}
