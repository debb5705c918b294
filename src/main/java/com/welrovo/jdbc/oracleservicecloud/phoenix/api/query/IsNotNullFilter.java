/*
 * Wraps one operand for the IsNotNull condition and exposes it to the visitor, which receives this
 * node through its IsNotNullFilter overload.
 */
package com.welrovo.jdbc.oracleservicecloud.phoenix.api.query;

import com.welrovo.jdbc.oracleservicecloud.phoenix.api.PhoenixException;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.ServiceException;

/** The IsNotNull condition on one operand. */
public class IsNotNullFilter extends FilterExpression {
	private final Expression operand;

	public IsNotNullFilter(Expression operand) {
		this.operand = operand;
	}

	public Expression getOperand() {
		return operand;
	}

	/**
	 * NullFilter inherits this accept, so the visitor sees those nodes through the same overload.
	 */
	@Override
	public void accept(ExpressionVisitor visitor) throws ServiceException {
		visitor.visit(this);
	}
}
