/*
 * Pairs a parent relationship with the operand expression tested on the parent's fields. The node
 * reports KIND_OTHER, and accept hands the node itself to the visitor's matching overload.
 */
package com.welrovo.jdbc.sforce.phoenix.api.query;

import com.welrovo.jdbc.sforce.phoenix.api.SfException;
import com.welrovo.jdbc.sforce.phoenix.api.metadata.RelationshipLink;

/** A test of a field of the parent row, reached through a parent relationship. */
public class ParentRelationshipExpression extends WrapperExpr {
    private final RelationshipLink relationship;

    public ParentRelationshipExpression(RelationshipLink relationship, Expression operand) {
        super(operand);
        this.relationship = relationship;
    }

    public RelationshipLink getParentRelationship() {
        return relationship;
    }

    @Override
    public int getKind() {
        return KIND_OTHER;
    }

    @Override
    public void accept(QueryExpressionVisitor visitor) throws SfException {
        visitor.visit(this);
    }
}
