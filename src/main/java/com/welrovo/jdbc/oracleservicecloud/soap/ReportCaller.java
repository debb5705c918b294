/*
 * Runs an analytics report through RunAnalyticsReport and returns the rows read by
 * CsvQueryCaller.readTables; run is runWithFilter with a filter name only and no operator, data
 * type or values.
 */
package com.welrovo.jdbc.oracleservicecloud.soap;

import com.welrovo.jdbc.oracleservicecloud.phoenix.api.ServiceException;

import org.w3c.dom.Element;

/** RunAnalyticsReport: runs a report by ID, optionally with one filter, as CSV. */
public class ReportCaller {
	public static final ReportCaller INSTANCE = new ReportCaller();

	public CsvQueryResponse run(WebServiceRequest request, ServiceSessionApi session, Long reportId, String filters,
			int pageSize, String delimiter) throws ServiceException {
		return runWithFilter(request, session, reportId, filters, null, null, null, pageSize, delimiter);
	}

	public CsvQueryResponse runWithFilter(WebServiceRequest request, ServiceSessionApi session, Long reportId,
			String filterName, String filterValues, String filterDataType, String filterOperator, int pageSize,
			String delimiter) throws ServiceException {
		Element response = request.call("RunAnalyticsReport", w -> {
			w.writeStartElement("v1", "AnalyticsReport", WebServiceRequest.NS_MESSAGES);
			w.writeStartElement("base", "ID", WebServiceRequest.NS_BASE);
			w.writeAttribute("id", String.valueOf(reportId));
			w.writeEndElement();
			// A null or empty filter name leaves out the whole Filters element; within it,
			// Operator and DataType are written only when non-null.
			if (filterName != null && !filterName.isEmpty()) {
				w.writeStartElement("v1", "Filters", WebServiceRequest.NS_MESSAGES);
				WebServiceRequest.writeText(w, "Name", filterName);
				if (filterOperator != null) {
					WebServiceRequest.writeText(w, "Operator", filterOperator);
				}
				if (filterDataType != null) {
					WebServiceRequest.writeText(w, "DataType", filterDataType);
				}
				if (filterValues != null) {
					// Each comma-separated part becomes its own Values element, untrimmed: "1, 2"
					// sends "1" and " 2".
					for (String v : filterValues.split(",")) {
						WebServiceRequest.writeText(w, "Values", v);
					}
				}
				w.writeEndElement();
			}
			// Closes AnalyticsReport; the envelope only closes the operation and Body afterwards,
			// so every element opened here must be closed here.
			w.writeEndElement();
			WebServiceRequest.writeText(w, "Limit", Integer.toString(pageSize));
			// Start is always 0 and Limit is pageSize, so each call asks for the report from its
			// first row.
			WebServiceRequest.writeText(w, "Start", "0");
			WebServiceRequest.writeText(w, "Delimiter", delimiter);
			WebServiceRequest.writeText(w, "ReturnRawResult", "false");
			WebServiceRequest.writeText(w, "DisableMTMA", "false");
		});
		return CsvQueryCaller.readTables(response);
	}
}
