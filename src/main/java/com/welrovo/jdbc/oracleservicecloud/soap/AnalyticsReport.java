/*
 * Holds one analytics report as a SoapObject with two lists, columns and filters, which callers
 * fill through the list references the getters return.
 */
package com.welrovo.jdbc.oracleservicecloud.soap;

import java.util.ArrayList;
import java.util.List;

/** An analytics report object, with its columns and filters. */
public class AnalyticsReport extends SoapObject {
	private final List<AnalyticsReportColumn> columns = new ArrayList<>();
	private final List<AnalyticsReportFilter> filters = new ArrayList<>();

	public List<AnalyticsReportColumn> getColumns() {
		return columns;
	}

	public List<AnalyticsReportFilter> getFilters() {
		return filters;
	}
}
