package com.welrovo.jdbc.oracleservicecloud.soap;

import java.util.ArrayList;
import java.util.List;

/** The tables of a CSV query call, one per query of the request. */
public class CsvQueryResponse {
	private final List<CsvData> tables = new ArrayList<>();

	/**
	 * All three getters return the same mutable list, so additions through one show in the others.
	 */
	public List<CsvData> getResults() {
		return tables;
	}

	public List<CsvData> getCsvTables() {
		return tables;
	}

	public List<CsvData> getDataList() {
		return tables;
	}
}
