/*
 * Condition trees are built from the nested node classes and walked with Visitor. Each node's
 * accept calls the single visit method for its kind, so a visitor handles recursion itself, for
 * example by calling accept on each of a Logical's parts. Column and Value are the leaves; the
 * other nodes refer to a Column and carry an operator, pattern or flag.
 */
package com.welrovo.jdbc.dynamics365.phoenix.api.query;

import com.welrovo.jdbc.dynamics365.phoenix.api.metadata.MetaTable;

import java.util.List;

/** A condition of a query, as a tree that visitors turn into the service's filter. */
public abstract class Expression {

    public interface Visitor {
        void visitColumn(Column e);

        void visitValue(Value e);

        void visitComparison(Comparison e);

        void visitLogical(Logical e);

        void visitLike(Like e);

        void visitIsNull(IsNull e);
    }

    public abstract void accept(Visitor v);

    public static final class Column extends Expression {
        public final MetaTable.Column column;

        public Column(MetaTable.Column column) {
            this.column = column;
        }

        @Override
        public void accept(Visitor v) {
            v.visitColumn(this);
        }
    }

    public static final class Value extends Expression {
        public final Object value;

        public Value(Object value) {
            this.value = value;
        }

        @Override
        public void accept(Visitor v) {
            v.visitValue(this);
        }
    }

    /**
     * The column is always on the left and the value on the right, so a condition such as 5 < x
     * has to be built as x > 5.
     */
    public static final class Comparison extends Expression {
        public final String op;
        public final Column left;
        public final Value right;

        /** op is one of =, <>, <, <=, >, >=. */
        public Comparison(String op, Column left, Value right) {
            this.op = op;
            this.left = left;
            this.right = right;
        }

        @Override
        public void accept(Visitor v) {
            v.visitComparison(this);
        }
    }

    public static final class Logical extends Expression {
        /**
         * True joins the parts with AND and false with OR; parts may hold any node, including
         * nested Logicals.
         */
        public final boolean and;
        public final List<Expression> parts;

        public Logical(boolean and, List<Expression> parts) {
            this.and = and;
            this.parts = parts;
        }

        @Override
        public void accept(Visitor v) {
            v.visitLogical(this);
        }
    }

    public static final class Like extends Expression {
        public final Column column;
        public final String pattern;
        public final char escape;

        public Like(Column column, String pattern, char escape) {
            this.column = column;
            this.pattern = pattern;
            this.escape = escape;
        }

        @Override
        public void accept(Visitor v) {
            v.visitLike(this);
        }
    }

    public static final class IsNull extends Expression {
        public final Column column;
        /**
         * Set for IS NOT NULL, clear for IS NULL.
         */
        public final boolean not;

        public IsNull(Column column, boolean not) {
            this.column = column;
            this.not = not;
        }

        @Override
        public void accept(Visitor v) {
            v.visitIsNull(this);
        }
    }
}
