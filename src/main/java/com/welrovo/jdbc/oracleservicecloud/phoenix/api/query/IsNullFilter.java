/*
 * Wraps one operand for the IsNull condition and exposes it through getOperand to the visitor,
 * which receives this node through its IsNullFilter overload.
 */
package com.welrovo.jdbc.oracleservicecloud.phoenix.api.query;

import com.welrovo.jdbc.oracleservicecloud.phoenix.api.PhoenixException;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.ServiceException;

/** The IsNull condition on one operand. */
public class IsNullFilter extends FilterExpression {
	private final Expression operand;

	public IsNullFilter(Expression operand) {
		this.operand = operand;
	}

	public Expression getOperand() {
		return operand;
	}

	@Override
	public void accept(ExpressionVisitor visitor) throws ServiceException {
		visitor.visit(this);
	}
}
