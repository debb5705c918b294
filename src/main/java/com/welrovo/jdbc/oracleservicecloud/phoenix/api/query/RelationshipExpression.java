/*
 * Pairs a relationship with an inner expression to name a column reached through that
 * relationship. Nested nodes form a longer path, and the column comes from the innermost node.
 */
package com.welrovo.jdbc.oracleservicecloud.phoenix.api.query;

import com.welrovo.jdbc.oracleservicecloud.phoenix.api.PhoenixException;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.ServiceException;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.metadata.FieldDef;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.metadata.RelationshipInfo;

/** A column reached through a relationship (Parent.Column). */
public class RelationshipExpression extends Expression {
	private final RelationshipInfo relationship;
	private final Expression operand;

	public RelationshipExpression(RelationshipInfo relationship, Expression operand) {
		this.relationship = relationship;
		this.operand = operand;
	}

	public RelationshipInfo getRelationshipReference() {
		return relationship;
	}

	public Expression getOperand() {
		return operand;
	}

	/**
	 * Delegates down the operand chain, so Parent.Column reports the column of the innermost node.
	 * The result is null when that innermost expression is not a column, because Expression's
	 * default returns null.
	 */
	@Override
	public FieldDef getColumnReference() {
		return operand.getColumnReference();
	}

	@Override
	public void accept(ExpressionVisitor visitor) throws ServiceException {
		visitor.visit(this);
	}
}
