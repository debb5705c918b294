/*
 * Describes one column of an analytics report: its data type as a named ID, a description and a
 * heading, each a plain settable field with no checks.
 */
package com.welrovo.jdbc.oracleservicecloud.soap;

public class AnalyticsReportColumn {
	private NamedId dataType;
	private String description;
	private String heading;

	public NamedId getDataType() {
		return dataType;
	}

	public void setDataType(NamedId dataType) {
		this.dataType = dataType;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getHeading() {
		return heading;
	}

	public void setHeading(String heading) {
		this.heading = heading;
	}
}
