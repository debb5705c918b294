/*
 * Walks a condition without writing anything and throws wherever OData4FilterBuilder could not
 * express it; isSupported turns those throws into false. It reuses the builder's static operator,
 * literal and likeFunction, so a value or pattern that would fail while building already fails
 * here.
 */
package com.welrovo.jdbc.dynamics365.pxodata4.adapter;

import com.welrovo.jdbc.dynamics365.phoenix.api.query.Expression;
import com.welrovo.jdbc.dynamics365.pxodata.adapter.SessionContext;

import java.sql.Types;

/** Tells whether a condition can be sent to the service as a $filter. */
public class OData4FilterChecker implements Expression.Visitor {
    protected final SessionContext sessionContext;

    public OData4FilterChecker(SessionContext sessionContext) {
        this.sessionContext = sessionContext;
    }

    public boolean isSupported(Expression e) {
        try {
            e.accept(this);
            return true;
        } catch (UnsupportedOperationException | IllegalArgumentException | ArithmeticException ex) {
            return false;
        }
    }

    @Override
    public void visitColumn(Expression.Column e) {
        if (e.column.getType().getJdbcType() == Types.LONGVARBINARY) {
            throw new UnsupportedOperationException("binary column");
        }
    }

    @Override
    public void visitValue(Expression.Value e) {
    }

    @Override
    public void visitComparison(Expression.Comparison e) {
        e.left.accept(this);
        OData4FilterBuilder.operator(e.op);
        // The results are discarded; these calls run only for their exceptions.
        OData4FilterBuilder.literal(e.right.value, e.left.column.getType().getJdbcType());
    }

    @Override
    public void visitLogical(Expression.Logical e) {
        for (Expression p : e.parts) {
            p.accept(this);
        }
    }

    @Override
    public void visitLike(Expression.Like e) {
        e.column.accept(this);
        if (e.column.column.getType().getJdbcType() != Types.VARCHAR) {
            throw new UnsupportedOperationException("LIKE on a non-text column");
        }
        // An escape of 0 means none; a pattern that uses its escape is refused, which is why
        // likeFunction gets 0 as its escape below.
        if (e.escape != 0 && e.pattern.indexOf(e.escape) >= 0) {
            throw new UnsupportedOperationException("LIKE with escapes");
        }
        visitLike(e.pattern, '%', '_');
    }

    /** Refuses a pattern that the string functions cannot express. */
    protected void visitLike(String regpat, char matchAny, char matchOne) {
        if (OData4FilterBuilder.likeFunction(regpat, matchAny, matchOne, (char) 0) == null) {
            throw new UnsupportedOperationException("LIKE '" + regpat + "'");
        }
    }

    @Override
    public void visitIsNull(Expression.IsNull e) {
        e.column.accept(this);
    }
}
