package com.welrovo.jdbc.oracleservicecloud.phoenix.api.query;

import com.welrovo.jdbc.oracleservicecloud.phoenix.api.PhoenixException;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.ServiceException;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.QueryContext;

/**
 * operand OP value, with OP 21 (=), 22 (>=), 23 (>), 24 (<), 25 (<=), 26 (<>), 27 (LIKE). The
 * value is a constant or a parameter of the statement; special values (661 TODAY, 716 NOW) stand
 * for themselves.
 */
public class ComparisonFilter extends FilterExpression {
	@Override
	public void accept(ExpressionVisitor visitor) throws ServiceException {
		visitor.visit(this);
	}

	private final Expression operand;
	private final int operator;
	private final Object value;
	/**
	 * A non-negative index makes the value a statement parameter, and the constant is then
	 * ignored.
	 */
	private final int parameterIndex;
	private final int specialValue;

	public ComparisonFilter(Expression operand, int operator, Object value, int parameterIndex, int specialValue) {
		this.operand = operand;
		this.operator = operator;
		this.value = value;
		this.parameterIndex = parameterIndex;
		this.specialValue = specialValue;
	}

	public Expression getOperand() {
		return operand;
	}

	public int getOperator() {
		return operator;
	}

	/**
	 * True only when the filter was built with exactly this code.
	 */
	public boolean hasSpecialValue(int code) {
		return specialValue == code;
	}

	/** The value, taken from the statement's parameters where it is one, converted to sqlType. */
	public Object getValue(QueryContext context, int sqlType) throws PhoenixException {
		// Read on each call, so running again with new parameters yields the new value. The
		// context does the conversion to sqlType.
		Object v = parameterIndex >= 0 ? context.getParameterValue(parameterIndex) : value;
		return context.convertValue(v, sqlType);
	}
}
