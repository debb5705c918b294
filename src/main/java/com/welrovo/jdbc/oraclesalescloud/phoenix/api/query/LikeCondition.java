/*
 * Represents a column LIKE pattern test as a CompareCondition fixed to the LIKE kind, and
 * dispatches to the condition visitor's overload for it.
 */
package com.welrovo.jdbc.oraclesalescloud.phoenix.api.query;

import com.welrovo.jdbc.oraclesalescloud.phoenix.api.metadata.ColumnReference;

/** column LIKE pattern: a comparison of kind 27. */
public class LikeCondition extends CompareCondition {
	public LikeCondition(ColumnReference column, Operand pattern) {
		super(column, LIKE, pattern);
	}

	@Override
	public void accept(ConditionVisitor visitor) {
		visitor.visit(this);
	}
}
