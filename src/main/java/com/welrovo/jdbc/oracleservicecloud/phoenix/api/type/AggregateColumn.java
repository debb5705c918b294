package com.welrovo.jdbc.oracleservicecloud.phoenix.api.type;

/** A column of a query that the service computes (an aggregate over a source column). */
public class AggregateColumn extends ColumnType {
	private final int sourceColumn;

	public AggregateColumn(String function, int sqlType, int sourceColumn) {
		super(function, sqlType);
		this.sourceColumn = sourceColumn;
	}

	public int getSourceColumn() {
		return sourceColumn;
	}
}
