/*
 * Runs ROQL text through one QueryCSV call and turns the reply into a CsvQueryResponse holding one
 * CsvData per returned table. The request passes the page size and delimiter as given and sets
 * ReturnRawResult and DisableMTMA to false on every call.
 */
package com.welrovo.jdbc.oracleservicecloud.soap;

import com.welrovo.jdbc.oracleservicecloud.phoenix.api.ServiceException;

import org.w3c.dom.Element;

/** QueryCSV: runs ROQL queries (separated by ';') and returns one CSV table per query. */
public class CsvQueryCaller {
	public static final CsvQueryCaller INSTANCE = new CsvQueryCaller();

	public CsvQueryResponse call(WebServiceRequest request, ServiceSessionApi session, String roql, int pageSize,
			String delimiter) throws ServiceException {
		Element response = request.call("QueryCSV", w -> {
			WebServiceRequest.writeText(w, "Query", roql);
			WebServiceRequest.writeText(w, "PageSize", Integer.toString(pageSize));
			WebServiceRequest.writeText(w, "Delimiter", delimiter);
			WebServiceRequest.writeText(w, "ReturnRawResult", "false");
			WebServiceRequest.writeText(w, "DisableMTMA", "false");
		});
		return readTables(response);
	}

	/** Reads CSVTableSet/CSVTables/CSVTable (Name, Columns, Rows/Row) of a response element. */
	static CsvQueryResponse readTables(Element response) {
		CsvQueryResponse result = new CsvQueryResponse();
		Element set = WebServiceRequest.child(response, "CSVTableSet");
		Element tables = WebServiceRequest.child(set, "CSVTables");
		// Tables keep the response order. Each table gets its name, its header line from the
		// Columns element and one string per Row element.
		for (Element table : WebServiceRequest.children(tables, "CSVTable")) {
			CsvData data = new CsvData();
			data.setName(WebServiceRequest.text(table, "Name"));
			data.setHeader(WebServiceRequest.text(table, "Columns"));
			for (Element row : WebServiceRequest.children(WebServiceRequest.child(table, "Rows"), "Row")) {
				// Each row stays one delimited string and is not split into values here.
				data.getRows().add(row.getTextContent());
			}
			result.getResults().add(data);
		}
		return result;
	}
}
