/*
 * Holds a column, an operator code and a raw literal or parameter value. It converts that value to
 * a column type on demand, and a value that cannot be converted yields null instead of an
 * exception.
 */
package com.welrovo.jdbc.eloqua.phoenix.api.query;

import com.welrovo.jdbc.eloqua.phoenix.api.Session;
import com.welrovo.jdbc.eloqua.phoenix.api.metadata.ColumnHandle;
import com.welrovo.jdbc.eloqua.phoenix.api.type.DataType;
import com.welrovo.jdbc.eloqua.phoenix.api.type.TimestampValue;
import com.welrovo.jdbc.eloqua.phoenix.api.type.Timestamps;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.sql.Types;

/** column OPERATOR value, with the operators 21 =, 22 >=, 23 >, 24 <, 25 <=, 26 <>, 27 LIKE. */
public class ComparisonExpression extends ColumnCondition {
	/**
	 * The codes are plain ints; FilterParser maps both <> and != to NE.
	 */
	public static final int EQ = 21, GE = 22, GT = 23, LT = 24, LE = 25, NE = 26, LIKE = 27;
	private final int operator;
	private final Object value;

	public ComparisonExpression(ColumnHandle column, int operator, Object value) {
		super(column);
		this.operator = operator;
		this.value = value;
	}

	public int getOperator() {
		return operator;
	}

	public Object getRawValue() {
		return value;
	}

	/** The value as a value of the type; null where it cannot be read as one. */
	public Object evaluate(Session session, DataType type) {
		if (value == null) {
			return null;
		}
		String text = value.toString().trim();
		try {
			switch (type.getSqlType()) {
			case Types.BIGINT:
			case Types.INTEGER:
				// A Number goes through BigDecimal, so 5.0 gives 5, while 5.5 throws
				// ArithmeticException and yields null. Text goes through Long.parseLong, where
				// '5.0' fails and yields null.
				return value instanceof Number ? new BigDecimal(text).longValueExact() : Long.parseLong(text);
			case Types.DECIMAL:
			case Types.DOUBLE:
				return value instanceof BigDecimal ? value : new BigDecimal(text);
			case Types.BOOLEAN:
				// Only a Boolean, or the text true or false in any case, converts; anything else
				// gives null.
				return value instanceof Boolean ? value
						: "true".equalsIgnoreCase(text) ? Boolean.TRUE : "false".equalsIgnoreCase(text) ? Boolean.FALSE : null;
			case Types.TIMESTAMP:
			case Types.DATE:
				if (value instanceof TimestampValue) {
					return value;
				}
				if (value instanceof java.util.Date) {
					return Timestamps.fromMillis(((java.util.Date) value).getTime());
				}
				// A ten-character yyyy-mm-dd text gets ' 00:00:00' appended, because
				// Timestamp.valueOf needs a time part. Timestamp.valueOf reads the text in the
				// JVM's default zone.
				return Timestamps.fromTimestamp(Timestamp.valueOf(text.length() == 10 ? text + " 00:00:00" : text));
			default:
				return value instanceof String ? value : text;
			}
		} catch (IllegalArgumentException | ArithmeticException e) {
			return null;
		}
	}

	public Object evaluateValue(Session session, DataType type) {
		return evaluate(session, type);
	}

	@Override
	public void accept(ExpressionVisitor visitor) {
		visitor.visit(this);
	}
}
