package com.welrovo.jdbc.oracleservicecloud.phoenix.api.metadata;

/** A report parameter whose values may come from a list of choices. */
public abstract class MetaParameter extends ReportParameter {
	/**
	 * Each driver supplies the choice list of its parameters.
	 */
	public abstract int getChoiceCount();

	public abstract String getChoice(int i);
}
