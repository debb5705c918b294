/*
 * Holds a report's name and its parameter array. The array starts empty, and setParameters turns
 * null into an empty array, so getParameters never returns null.
 */
package com.welrovo.jdbc.oracleservicecloud.phoenix.api.metadata;

/** A report (shown as a stored procedure) and its parameters. */
public class Report {
	private String name;
	private ReportParameter[] parameters = new ReportParameter[0];

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ReportParameter[] getParameters() {
		return parameters;
	}

	public void setParameters(ReportParameter[] parameters) {
		this.parameters = parameters == null ? new ReportParameter[0] : parameters;
	}
}
