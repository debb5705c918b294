/*
 * Holds the conjunction of any number of child expressions in its own list and hands itself to a
 * visitor, which reads the children back by index.
 */
package com.welrovo.jdbc.oracleservicecloud.phoenix.api.query;

import com.welrovo.jdbc.oracleservicecloud.phoenix.api.PhoenixException;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.ServiceException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** AND of its children. */
public class AndFilter extends FilterExpression {
	private final List<Expression> children = new ArrayList<>();

	public AndFilter(Expression... children) {
		// The array elements are copied into the list, so later changes to the caller's array do
		// not reach this filter; with no arguments the filter has zero children.
		this.children.addAll(Arrays.asList(children));
	}

	public int getChildCount() {
		return children.size();
	}

	public Expression getChild(int i) {
		return children.get(i);
	}

	@Override
	public void accept(ExpressionVisitor visitor) throws ServiceException {
		visitor.visit(this);
	}
}
