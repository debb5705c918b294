package com.welrovo.jdbc.oracleservicecloud.phoenix.api.metadata;

/** A parameter of a report (stored procedure): name and SQL type. */
public class ReportParameter {
	protected String name;
	/**
	 * Type, length and precision have no setters here. They stay 0 until a subclass or this
	 * package sets them.
	 */
	protected int dataType;
	protected int length;
	protected int precision;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getDataType() {
		return dataType;
	}

	public int getLength() {
		return length;
	}

	public int getPrecision() {
		return precision;
	}
}
