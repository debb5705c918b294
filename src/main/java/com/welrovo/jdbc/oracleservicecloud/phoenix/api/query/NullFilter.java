package com.welrovo.jdbc.oracleservicecloud.phoenix.api.query;

/** The condition a driver adds itself that a column holds no null (its IS NULL check negated). */
public class NullFilter extends IsNotNullFilter {
	/**
	 * Has no accept of its own, so visitors see it as an IsNotNullFilter.
	 */
	public NullFilter(Expression operand) {
		super(operand);
	}
}
