package com.welrovo.jdbc.eloqua.phoenix.api.query;

/** NOT of a condition; as an aggregate, a function of kind getKind() (71: COUNT(*)). */
public class NotExpression extends ConditionExpression {
	public static final int COUNT_STAR = 71;
	private final ConditionExpression operand;
	/**
	 * The kind is stored as given; nothing here checks it against COUNT_STAR.
	 */
	private final int kind;

	/**
	 * The operand is kept as given and may be any condition.
	 */
	public NotExpression(ConditionExpression operand, int kind) {
		this.operand = operand;
		this.kind = kind;
	}

	public ConditionExpression getOperand() {
		return operand;
	}

	@Override
	public int getKind() {
		return kind;
	}

	@Override
	public void accept(ExpressionVisitor visitor) {
		visitor.visit(this);
	}
}
