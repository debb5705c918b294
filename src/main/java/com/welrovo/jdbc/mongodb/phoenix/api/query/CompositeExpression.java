/*
 * Base for expression nodes that hold an ordered list of operands. Nested nodes of the same kind
 * are flattened as they are added, and subclasses make a deep copy by passing an empty instance to
 * copyInto.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.query;

import java.util.ArrayList;

public abstract class CompositeExpression extends QueryColumn {
    static String footprint = "$Revision$";
    protected ArrayList<QueryColumn> operands = new ArrayList<QueryColumn>();

    protected CompositeExpression(int type) {
        super(type);
    }

    /**
     * An operand of the same kind as this node is not nested; its operands are appended one by
     * one, so adding OR(a, b) to OR(c) gives OR(c, a, b).
     */
    public void addOperand(QueryColumn query) {
        int i;
        CompositeExpression cpquery;
        if (query.getKind() == this.kind) {
            cpquery = (CompositeExpression) query;
            i = 0;
            while (i < cpquery.operandCount()) {
                this.operands.add(cpquery.getOperand(i));
                i++;
            }
            return;
        }
        this.operands.add(query);
    }

    public int operandCount() {
        return this.operands.size();
    }

    public QueryColumn getOperand(int index) {
        return this.operands.get(index);
    }

    @Override
    public boolean isCompound() {
        return false;
    }

    /**
     * Copies each operand and adds the copy through addOperand, so comp should be empty first or
     * the copies follow its existing operands.
     */
    protected void copyInto(CompositeExpression comp) {
        int length = this.operands.size();
        int i = 0;
        while (i < length) {
            comp.addOperand(this.operands.get(i).copy());
            i++;
        }
    }
}
