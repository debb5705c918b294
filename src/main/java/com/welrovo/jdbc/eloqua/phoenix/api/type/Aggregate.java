package com.welrovo.jdbc.eloqua.phoenix.api.type;

/** The type of an aggregated column (COUNT and the like). */
public class Aggregate extends DataType {
	public Aggregate(String name, int sqlType) {
		// Precision 19 with scale 0, which fits a count held as a long, whatever sqlType is.
		super(name, sqlType, 19, 0, 0);
	}
}
