/*
 * Turns a condition tree into OData v4 $filter text: build clears the shared buffer and each visit
 * method appends its piece, writing columns by their service field name and comparison values in
 * the type of the column on their left. SQL operators map to eq, ne, lt, le, gt and ge, and LIKE
 * maps to startswith, endswith or contains; anything else throws, and OData4FilterChecker calls
 * the same static helpers to find those cases first.
 */
package com.welrovo.jdbc.dynamics365.pxodata4.adapter;

import com.welrovo.jdbc.dynamics365.phoenix.api.query.Expression;
import com.welrovo.jdbc.dynamics365.pxodata.adapter.MetaField;
import com.welrovo.jdbc.dynamics365.pxodata.adapter.SessionContext;

import java.math.BigDecimal;
import java.sql.Types;

/** Writes a query's condition as an OData v4 $filter expression. */
public class OData4FilterBuilder implements Expression.Visitor {
    protected final SessionContext sessionContext;
    /**
     * build resets it, so one instance serves one build at a time.
     */
    protected final StringBuilder filterBuffer = new StringBuilder();

    public OData4FilterBuilder(SessionContext sessionContext) {
        this.sessionContext = sessionContext;
    }

    public String build(Expression e) {
        filterBuffer.setLength(0);
        e.accept(this);
        return filterBuffer.toString();
    }

    @Override
    public void visitColumn(Expression.Column e) {
        // A column mapped to a MetaField is written with that field's name, and any other column
        // with its own name.
        Object f = e.column.getNativeField();
        filterBuffer.append(f instanceof MetaField ? ((MetaField) f).getName() : e.column.getName());
    }

    @Override
    public void visitValue(Expression.Value e) {
        // A bare value is always written as text, so O'Brien becomes 'O''Brien'.
        filterBuffer.append(literal(e.value, Types.VARCHAR));
    }

    @Override
    public void visitComparison(Expression.Comparison e) {
        e.left.accept(this);
        filterBuffer.append(' ').append(operator(e.op)).append(' ');
        // The right side is read directly, not visited, and formatted by the left column's JDBC
        // type: on an INTEGER column the value "4.0" gives 4, while "4.5" throws
        // ArithmeticException.
        filterBuffer.append(literal(e.right.value, e.left.column.getType().getJdbcType()));
    }

    @Override
    public void visitLogical(Expression.Logical e) {
        for (int i = 0; i < e.parts.size(); i++) {
            if (i > 0) {
                filterBuffer.append(e.and ? " and " : " or ");
            }
            // Each part is bracketed, as in (A eq 1) and (B eq 2), so nested and/or keep their
            // grouping.
            filterBuffer.append('(');
            e.parts.get(i).accept(this);
            filterBuffer.append(')');
        }
    }

    @Override
    public void visitLike(Expression.Like e) {
        visitLike(e.column, e.pattern, '%', e.escape);
    }

    /** A LIKE the service's string functions can express (startswith, endswith, contains). */
    protected void visitLike(Expression expr, String regpat, char matchAny, char esc) {
        String[] f = likeFunction(regpat, matchAny, '_', esc);
        if (f == null) {
            throw new UnsupportedOperationException("LIKE '" + regpat + "'");
        }
        filterBuffer.append(f[0]).append('(');
        expr.accept(this);
        // Quotes in the argument are doubled; the pattern abc% on column Name gives
        // startswith(Name,'abc').
        filterBuffer.append(",'").append(f[1].replace("'", "''")).append("')");
    }

    @Override
    public void visitIsNull(Expression.IsNull e) {
        e.column.accept(this);
        filterBuffer.append(e.not ? " ne null" : " eq null");
    }

    static String operator(String sqlOp) {
        switch (sqlOp) {
            case "=":
                return "eq";
            case "<>":
                return "ne";
            case "<":
                return "lt";
            case "<=":
                return "le";
            case ">":
                return "gt";
            case ">=":
                return "ge";
            default:
                throw new UnsupportedOperationException(sqlOp);
        }
    }

    /** A value written as an OData literal of the column's type. */
    static String literal(Object v, int jdbcType) {
        if (v == null) {
            return "null";
        }
        switch (jdbcType) {
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
            case Types.BIGINT:
                // Integers pass through BigDecimal, so "12.0" gives 12; a fraction throws
                // ArithmeticException and non-numeric text throws NumberFormatException.
                return String.valueOf(new BigDecimal(v.toString().trim()).longValueExact());
            case Types.DECIMAL:
            case Types.DOUBLE:
            case Types.REAL:
                return new BigDecimal(v.toString().trim()).toPlainString();
            case Types.BOOLEAN:
                return String.valueOf(v instanceof Boolean ? v : Boolean.parseBoolean(v.toString().trim()));
            case Types.DATE:
                String ds = v.toString().trim();
                // Only the first ten characters count, so a timestamp string keeps its yyyy-mm-dd
                // part; any other text throws IllegalArgumentException.
                return java.sql.Date.valueOf(ds.substring(0, Math.min(10, ds.length()))).toString();
            case Types.TIMESTAMP:
                java.sql.Timestamp ts = v instanceof java.sql.Timestamp ? (java.sql.Timestamp) v : java.sql.Timestamp.valueOf(v.toString().trim());
                // The timestamp is read in the JVM's default time zone and written as an ISO-8601
                // UTC instant ending in Z.
                return ts.toInstant().toString();
            default:
                return "'" + v.toString().replace("'", "''") + "'";
        }
    }

    /**
     * The string function and its argument for a LIKE pattern with the wildcards only at its ends
     * (abc%, %abc, %abc%, or no wildcard at all as eq), or null where the pattern needs more.
     */
    static String[] likeFunction(String regpat, char matchAny, char matchOne, char esc) {
        // A lone % counts only as a leading wildcard, since end needs at least two characters: %
        // gives endswith '' and %% gives contains ''.
        boolean start = regpat.length() > 0 && regpat.charAt(0) == matchAny;
        boolean end = regpat.length() > 1 && regpat.charAt(regpat.length() - 1) == matchAny;
        String body = regpat.substring(start ? 1 : 0, regpat.length() - (end ? 1 : 0));
        for (char c : body.toCharArray()) {
            if (c == matchAny || c == matchOne || c == esc) {
                return null;
            }
        }
        if (start && end) {
            return new String[]{"contains", body};
        }
        if (start) {
            return new String[]{"endswith", body};
        }
        // A pattern with no leading or trailing wildcard also gives null here.
        return end ? new String[]{"startswith", body} : null;
    }
}
