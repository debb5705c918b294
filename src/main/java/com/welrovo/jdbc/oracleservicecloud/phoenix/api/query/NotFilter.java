/*
 * Wraps the single condition being negated and exposes it through getOperand. The visitor receives
 * this node through its NotFilter overload.
 */
package com.welrovo.jdbc.oracleservicecloud.phoenix.api.query;

import com.welrovo.jdbc.oracleservicecloud.phoenix.api.PhoenixException;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.ServiceException;

/** The Not condition on one operand. */
public class NotFilter extends FilterExpression {
	private final Expression operand;

	public NotFilter(Expression operand) {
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
