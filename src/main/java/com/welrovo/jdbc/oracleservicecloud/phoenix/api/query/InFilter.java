/*
 * Represents an IN list over one operand, storing literal values beside an optional parallel array
 * of statement parameter indexes, and resolves both into converted values on request.
 */
package com.welrovo.jdbc.oracleservicecloud.phoenix.api.query;

import com.welrovo.jdbc.oracleservicecloud.phoenix.api.PhoenixException;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.ServiceException;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.QueryContext;

/** operand IN (values); a value given as an Integer index into parameterIndexes is a parameter. */
public class InFilter extends FilterExpression {
	private final Expression operand;
	private final Object[] values;
	private final int[] parameterIndexes;

	public InFilter(Expression operand, Object[] values, int[] parameterIndexes) {
		this.operand = operand;
		this.values = values;
		this.parameterIndexes = parameterIndexes;
	}

	public Expression getOperand() {
		return operand;
	}

	/**
	 * Builds a fresh array on each call and converts every entry to sqlType through the context,
	 * so the stored values are never changed.
	 */
	public Object[] getValues(QueryContext context, int sqlType) throws PhoenixException {
		Object[] result = new Object[values.length];
		for (int i = 0; i < values.length; i++) {
			// A null parameterIndexes means every entry is a literal; when it is present it shares
			// positions with values. Example: values {"a", null} with indexes {-1, 0} gives "a"
			// and then parameter 0.
			Object v = parameterIndexes != null && parameterIndexes[i] >= 0
					? context.getParameterValue(parameterIndexes[i]) : values[i];
			result[i] = context.convertValue(v, sqlType);
		}
		return result;
	}

	@Override
	public void accept(ExpressionVisitor visitor) throws ServiceException {
		visitor.visit(this);
	}
}
