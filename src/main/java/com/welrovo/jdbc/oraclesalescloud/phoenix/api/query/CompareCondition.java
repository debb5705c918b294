/*
 * Holds a column, a compare type and one operand, and serves as a ComparisonPredicate whose kind
 * is the compare type itself, so getKind and getCompareType return the same number. The operand is
 * evaluated through the session on each call, not cached.
 */
package com.welrovo.jdbc.oraclesalescloud.phoenix.api.query;

import com.welrovo.jdbc.oraclesalescloud.phoenix.api.Session;
import com.welrovo.jdbc.oraclesalescloud.phoenix.api.metadata.Column;
import com.welrovo.jdbc.oraclesalescloud.phoenix.api.metadata.ColumnReference;
import com.welrovo.jdbc.oraclesalescloud.phoenix.api.type.DataType;

/** column op value, op being a compare type 21 to 26 (see Predicate). */
public class CompareCondition extends Condition implements ComparisonPredicate {
	private final int compareType;
	private final Operand value;

	public CompareCondition(ColumnReference column, int compareType, Operand value) {
		super(column);
		this.compareType = compareType;
		this.value = value;
	}

	public int getCompareType() {
		return compareType;
	}

	public Operand getValueExpression() {
		return value;
	}

	@Override
	public Operand getOperand() {
		return value;
	}

	@Override
	public Column getColumn() {
		return getColumnReference().getColumn();
	}

	@Override
	public Object getValue(Session session, DataType type) {
		return value.evaluate(session);
	}

	@Override
	public int getKind() {
		return compareType;
	}

	@Override
	public void accept(ConditionVisitor visitor) {
		visitor.visit(this);
	}

	@Override
	public void accept(QueryVisitor visitor) {
		// The cast picks the ComparisonPredicate overload.
		visitor.visit((ComparisonPredicate) this);
	}
}
