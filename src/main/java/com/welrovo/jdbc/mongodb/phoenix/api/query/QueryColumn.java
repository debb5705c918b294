/*
 * Base of the expression tree used for query conditions: each node has an integer kind from the
 * constants below, accepts a visitor, copies itself deeply, and reports its leaf count and column.
 * The static combineOr and combineAnd join two conditions, treating null as no condition and
 * merging into an existing OR or AND node rather than nesting one inside another.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.query;

import com.welrovo.jdbc.mongodb.phoenix.api.io.AbstractSqlExecutor;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.ColumnMetadata;
import com.welrovo.jdbc.mongodb.phoenix.sql.SqlException;

import java.util.Iterator;

public abstract class QueryColumn {
    static String footprint = "$Revision$";
    /**
     * Node kinds are compared by value through getKind in addOperand, combineOr and combineAnd;
     * the constants run from 20 to 36 with no gaps.
     */
    public static final int TYPE_20 = 20;
    public static final int EQUAL_TYPE = 21;
    public static final int GREATER_EQUAL_TYPE = 22;
    public static final int GREATER_TYPE = 23;
    public static final int LESS_TYPE = 24;
    public static final int LESS_EQUAL_TYPE = 25;
    public static final int NOT_EQUAL_TYPE = 26;
    public static final int LIKE_TYPE = 27;
    public static final int OR_TYPE = 28;
    public static final int AND_TYPE = 29;
    public static final int IN_TYPE = 30;
    public static final int IS_NULL_TYPE = 31;
    public static final int NOT_NULL_TYPE = 32;
    public static final int METADATA_TYPE = 33;
    public static final int FIELD_TYPE = 34;
    public static final int PARAMETER_TYPE = 35;
    public static final int CONSTANT_TYPE = 36;
    protected int kind;

    public abstract void accept(QueryVisitor queryVisitor) throws SqlException;

    protected QueryColumn(int kind) {
        this.kind = kind;
    }

    public int getKind() {
        return this.kind;
    }

    public abstract QueryColumn copy();

    public abstract boolean isCompound();

    public abstract int countLeaves();

    public abstract ColumnMetadata getColumn();

    /**
     * Returns the other side when one is null, and null when both are. An existing OR argument is
     * changed in place and returned: if query is an OR, it gains query2 or query2's operands; if
     * only query2 is an OR, query is appended last unless an operand reports it redundant. Two
     * non-OR values give a new OrExpression of the pair.
     */
    public static QueryColumn combineOr(QueryColumn query, QueryColumn query2) {
        if (query == null) {
            return query2 == null ? null : query2;
        } else {
            if (query2 == null) {
                return query;
            }
            OrExpression orq;
            if (query.getKind() == OR_TYPE) {
                orq = (OrExpression) query;
                if (query2.getKind() == OR_TYPE) {
                    OrExpression boolQuery2 = (OrExpression) query2;
                    int i = 0;
                    while (i < boolQuery2.operandCount()) {
                        orq.addOperand(boolQuery2.getOperand(i));
                        i++;
                    }
                } else {
                    orq.addOperand(query2);
                }
                return orq;
            } else if (query2.getKind() == OR_TYPE) {
                orq = (OrExpression) query2;
                Iterator<QueryColumn> it = orq.operands.iterator();
                while (it.hasNext()) {
                    // isRedundantWith returns false in this class, so query is skipped only when a
                    // subclass overrides it.
                    if (it.next().isRedundantWith(query)) {
                        return orq;
                    }
                }
                orq.addOperand(query);
                return orq;
            } else {
                return new OrExpression(query, query2);
            }
        }
    }

    /**
     * Follows the same rules as combineOr for AND nodes, but with no redundancy check. The AND
     * node passed in is changed in place, and two non-AND values give a new CompositeQuery.
     */
    public static QueryColumn combineAnd(QueryColumn query, QueryColumn query2) {
        if (query == null) {
            return query2 == null ? null : query2;
        } else {
            if (query2 == null) {
                return query;
            }
            CompositeQuery boolquery;
            if (query.getKind() == AND_TYPE) {
                boolquery = (CompositeQuery) query;
                if (query2.getKind() == AND_TYPE) {
                    CompositeQuery boolquery2 = (CompositeQuery) query2;
                    int i = 0;
                    while (i < boolquery2.operandCount()) {
                        boolquery.addOperand(boolquery2.getOperand(i));
                        i++;
                    }
                } else {
                    boolquery.addOperand(query2);
                }
                return boolquery;
            } else if (query2.getKind() == AND_TYPE) {
                boolquery = (CompositeQuery) query2;
                boolquery.addOperand(query);
                return boolquery;
            } else {
                return new CompositeQuery(query, query2);
            }
        }
    }

    boolean isRedundantWith(QueryColumn query) {
        return false;
    }

    /**
     * Returns false by default, so a node counts as evaluable by the executor only where a
     * subclass overrides this.
     */
    public boolean canEvaluate(AbstractSqlExecutor io) {
        return false;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }
}
