/*
 * A filter node with no condition; its only behaviour is dispatching to the visitor's EmptyFilter
 * case, which decides what an empty condition produces.
 */
package com.welrovo.jdbc.oracleservicecloud.phoenix.api.query;

import com.welrovo.jdbc.oracleservicecloud.phoenix.api.PhoenixException;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.ServiceException;

/** No condition. */
public class EmptyFilter extends FilterExpression {
	@Override
	public void accept(ExpressionVisitor visitor) throws ServiceException {
		visitor.visit(this);
	}
}
