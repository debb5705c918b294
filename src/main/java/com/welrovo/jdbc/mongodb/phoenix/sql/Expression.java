/*
 * Evaluates a statement's expression tree against the rows and parameter values a session holds,
 * and turns parts of it into conditions the adapter's query can take. getValue walks the nodes
 * recursively and follows SQL's three-valued rules: a null operand gives null, except where AND,
 * OR or IS NULL can decide alone. Comparisons go through commonType and compareValues, and
 * arithmetic goes through toDecimal and narrow. Before evaluation, resolve binds column names and
 * resolveParameterTypes gives parameter markers their types. toColumn builds the adapter-side
 * condition, and the read methods expose the same evaluation through the adapter's reader
 * interface.
 */
package com.welrovo.jdbc.mongodb.phoenix.sql;

import com.welrovo.jdbc.mongodb.phoenix.api.io.AbstractSqlExecutor;
import com.welrovo.jdbc.mongodb.phoenix.api.query.FieldExpression;
import com.welrovo.jdbc.mongodb.phoenix.api.query.QueryColumn;
import com.welrovo.jdbc.mongodb.phoenix.api.query.RowValueReader;
import com.welrovo.jdbc.mongodb.phoenix.api.query.ValueExpression;
import com.welrovo.jdbc.mongodb.phoenix.api.type.AggregateSpec;
import com.welrovo.jdbc.mongodb.phoenix.sql.error.ErrorFactory;
import com.welrovo.jdbc.mongodb.phoenix.sql.lib.ObjectSet;
import com.welrovo.jdbc.mongodb.phoenix.sql.types.Collator;
import org.hsqldb.OpTypes;
import org.hsqldb.types.Type;

import java.math.BigDecimal;
import java.util.regex.Pattern;

/**
 * An expression of a statement: an operation (opType, numbered as org.hsqldb.OpTypes numbers
 * them) over its nodes. Comparisons, AND/OR/NOT, IS NULL, LIKE, IN and arithmetic are evaluated
 * here with the SQL rules of unknown (null) values; values, columns, parameters and functions are
 * the subclasses.
 */
public class Expression extends FileReader implements RowValueReader, SqlPart {

    /**
     * A shared zero-length array for expressions with no nodes; being empty, it can be shared
     * freely.
     */
    public static final Expression[] emptyArray = new Expression[0];

    /**
     * The operation code that picks the branch in getValue, toColumn, resolveParameterTypes and
     * getDataType; a code getValue has no branch for makes it throw runtime error 201.
     */
    public int opType;
    public Expression[] nodes;
    /**
     * The type getDataType works out on its first call and then keeps; null until then.
     */
    Collator dataType;

    /** the place of a parameter marker among the statement's parameters */
    public int parameterIndex = -1;

    /** the column a parameter describes */
    public ValueWriter column;

    /** NOT LIKE, NOT IN, IS NOT NULL are the operation under NOT */
    private Pattern likePattern;

    /**
     * The nodes array is kept as passed, not copied, so a caller that passes its own array shares
     * it with the expression.
     */
    Expression(int opType, Expression... nodes) {
        this.opType = opType;
        this.nodes = nodes;
    }

    /**
     * A null session is passed on as a null state rather than rejected; the operations here only
     * forward the state to their nodes.
     */
    public Object getValue(Session session) {
        return getValue(session == null ? null : session.state);
    }

    /** the value for the rows and parameter values the state holds */
    Object getValue(SessionContext state) {
        switch (opType) {
            // FALSE on either side wins, even over null, and the right node is not evaluated when
            // the left is FALSE: NULL AND FALSE is FALSE, NULL AND TRUE is null.
            case OpTypes.AND : {
                Object a = nodes[0].getValue(state);
                if (Boolean.FALSE.equals(a)) {
                    return Boolean.FALSE;
                }
                Object b = nodes[1].getValue(state);
                if (Boolean.FALSE.equals(b)) {
                    return Boolean.FALSE;
                }
                return a == null || b == null ? null : Boolean.TRUE;
            }
            // OR mirrors AND: TRUE wins over null, and the right node is skipped once the left is
            // TRUE; NULL OR FALSE is null.
            case OpTypes.OR : {
                Object a = nodes[0].getValue(state);
                if (Boolean.TRUE.equals(a)) {
                    return Boolean.TRUE;
                }
                Object b = nodes[1].getValue(state);
                if (Boolean.TRUE.equals(b)) {
                    return Boolean.TRUE;
                }
                return a == null || b == null ? null : Boolean.FALSE;
            }
            // NOT keeps unknown as unknown; a non-null operand must be a Boolean or the cast
            // fails.
            case OpTypes.NOT : {
                Object a = nodes[0].getValue(state);
                return a == null ? null : Boolean.valueOf(!((Boolean) a).booleanValue());
            }
            // IS NULL is the one test here that never yields null itself.
            case OpTypes.IS_NULL :
                return Boolean.valueOf(nodes[0].getValue(state) == null);
            case OpTypes.EQUAL :
            case OpTypes.NOT_EQUAL :
            case OpTypes.GREATER :
            case OpTypes.GREATER_EQUAL :
            case OpTypes.SMALLER :
            case OpTypes.SMALLER_EQUAL : {
                Object a = nodes[0].getValue(state);
                Object b = nodes[1].getValue(state);
                // Any null operand makes the comparison unknown, so x = NULL selects no row,
                // because test only accepts TRUE.
                if (a == null || b == null) {
                    return null;
                }
                // c is negative, zero or positive as for compareTo, and each operator reads only
                // its sign.
                int c = compareValues(a, b, commonType(nodes[0], nodes[1]));
                switch (opType) {
                    case OpTypes.EQUAL :
                        return Boolean.valueOf(c == 0);
                    case OpTypes.NOT_EQUAL :
                        return Boolean.valueOf(c != 0);
                    case OpTypes.GREATER :
                        return Boolean.valueOf(c > 0);
                    case OpTypes.GREATER_EQUAL :
                        return Boolean.valueOf(c >= 0);
                    case OpTypes.SMALLER :
                        return Boolean.valueOf(c < 0);
                    default :
                        return Boolean.valueOf(c <= 0);
                }
            }
            // Both the value and the pattern are taken through toString, so a number can be
            // matched against a pattern.
            case OpTypes.LIKE : {
                Object a = nodes[0].getValue(state);
                Object b = nodes[1].getValue(state);
                if (a == null || b == null) {
                    return null;
                }
                // The compiled pattern is reused only when the pattern node is a literal; a
                // parameter or column pattern is compiled again on each evaluation, since its text
                // can change between rows or executions.
                Pattern p = likePattern;
                if (p == null || !(nodes[1] instanceof LiteralValue)) {
                    p = likeToPattern(b.toString());
                    likePattern = p;
                }
                return Boolean.valueOf(p.matcher(a.toString()).matches());
            }
            // The left value is compared with each list node in turn, and the first match returns
            // TRUE, so later nodes are not evaluated.
            case OpTypes.IN : {
                Object a = nodes[0].getValue(state);
                if (a == null) {
                    return null;
                }
                boolean unknown = false;
                for (int i = 1; i < nodes.length; i++) {
                    Object b = nodes[i].getValue(state);
                    if (b == null) {
                        unknown = true;
                    } else if (compareValues(a, b, commonType(nodes[0], nodes[i])) == 0) {
                        return Boolean.TRUE;
                    }
                }
                // With no match, one null in the list makes the answer unknown: 3 IN (1, NULL) is
                // null, 3 IN (1, 2) is FALSE and 3 IN (3, NULL) is TRUE.
                return unknown ? null : Boolean.FALSE;
            }
            case OpTypes.NEGATE : {
                Object a = nodes[0].getValue(state);
                // Negation goes through BigDecimal and narrow with the operand passed twice, so an
                // Integer stays an Integer; negating Integer.MIN_VALUE gives 2147483648, which no
                // longer fits in an int and comes back as a Long, and a Double operand comes back
                // as a BigDecimal.
                return a == null ? null : narrow(toDecimal(a).negate(), a, a);
            }
            case OpTypes.ADD :
            case OpTypes.SUBTRACT :
            case OpTypes.MULTIPLY :
            case OpTypes.DIVIDE : {
                Object a = nodes[0].getValue(state);
                Object b = nodes[1].getValue(state);
                if (a == null || b == null) {
                    return null;
                }
                // If either side is a Double or Float, both are read as doubles and the result is
                // a Double; dividing by zero on this path gives Infinity or NaN instead of error
                // 3409, which only the decimal path raises.
                if (a instanceof Double || a instanceof Float || b instanceof Double || b instanceof Float) {
                    double x = ((Number) a).doubleValue();
                    double y = ((Number) b).doubleValue();
                    switch (opType) {
                        case OpTypes.ADD :
                            return Double.valueOf(x + y);
                        case OpTypes.SUBTRACT :
                            return Double.valueOf(x - y);
                        case OpTypes.MULTIPLY :
                            return Double.valueOf(x * y);
                        default :
                            return Double.valueOf(x / y);
                    }
                }
                // Otherwise both sides go through toDecimal, so integers, BigDecimals, Booleans
                // (as 1 or 0) and numeric strings mix; a string that is not a number fails in the
                // BigDecimal constructor.
                BigDecimal x = toDecimal(a);
                BigDecimal y = toDecimal(b);
                switch (opType) {
                    case OpTypes.ADD :
                        return narrow(x.add(y), a, b);
                    case OpTypes.SUBTRACT :
                        return narrow(x.subtract(y), a, b);
                    case OpTypes.MULTIPLY :
                        return narrow(x.multiply(y), a, b);
                    default :
                        if (y.signum() == 0) {
                            throw ErrorFactory.error(3409);
                        }
                        // Two integer operands divide with truncation toward zero: 7 / 2 is 3 and
                        // -7 / 2 is -3, narrowed back to an Integer or Long.
                        if (isInteger(a) && isInteger(b)) {
                            return narrow(x.divide(y, 0, BigDecimal.ROUND_DOWN), a, b);
                        }
                        // Any other division keeps 10 decimal places, or the dividend's scale if
                        // that is larger, rounds half up and then drops trailing zeros: 1.5 / 3
                        // gives 0.5000000000 and then 0.5, and Integer 1 over BigDecimal 3.0 gives
                        // 0.3333333333.
                        return x.divide(y, Math.max(x.scale(), 10), BigDecimal.ROUND_HALF_UP).stripTrailingZeros();
                }
            }
            // Joins the toString forms of both sides; a null side gives null, not the other side
            // alone.
            case OpTypes.CONCAT : {
                Object a = nodes[0].getValue(state);
                Object b = nodes[1].getValue(state);
                return a == null || b == null ? null : a.toString() + b.toString();
            }
            // Any other operation code is not evaluated by this class and raises runtime error 201
            // naming Expression.
            default :
                throw ErrorFactory.runtimeError(201, "Expression");
        }
    }

    /**
     * A value as a value of the type: a string is read as the type's literal, the engine's own
     * date, time and binary values stay as they are, other Java values are converted.
     */
    static Object toType(Collator type, Object value) {
        // A null value or a null type leaves the value as it is, so callers may pass either.
        if (value == null || type == null) {
            return value;
        }
        if (value instanceof String) {
            // A string meant for a non-character type is converted as that type's literal text,
            // for example '42' read for an INTEGER type.
            return type.isCharacter() ? value : type.convert(null, value, Collator.SQL_VARCHAR);
        }
        if (value instanceof org.hsqldb.types.TimestampData || value instanceof org.hsqldb.types.TimeData
                || value instanceof org.hsqldb.types.BinaryData) {
            return value;
        }
        return type.convertFromJava(value);
    }

    /** the type two values are compared in: that of the side that is no character string */
    static Collator commonType(Expression left, Expression right) {
        // The left side's type is kept unless it is missing or a character type; then the right
        // side's type is used when it has one. A VARCHAR column against an INTEGER literal
        // compares as INTEGER.
        Collator type = left.getDataType();
        if (type == null || type.isCharacter()) {
            Collator other = right.getDataType();
            if (other != null) {
                type = other;
            }
        }
        return type;
    }

    /**
     * Orders two values; values with no order of their own (dates, times) and strings met with
     * such values are compared by the engine's type.
     */
    static int compareValues(Object a, Object b, Collator type) {
        // Two Comparable values skip the type and go straight to the value order below, so the
        // type only matters when a side has no natural order.
        boolean ordered = a instanceof Comparable && b instanceof Comparable;
        if (!ordered && type != null && !type.isCharacter()) {
            a = toType(type, a);
            b = toType(type, b);
            return type.compare(null, a, b);
        }
        return compareValues(a, b);
    }

    /**
     * Orders two values: numbers by their value, whatever their class; a string against a number
     * is read as a number; other values of one class by their own order.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static int compareValues(Object a, Object b) {
        // Numbers compare by value through BigDecimal.compareTo, which ignores scale, so Integer
        // 2, Long 2 and 2.0 are equal.
        if (a instanceof Number && b instanceof Number) {
            return toDecimal(a).compareTo(toDecimal(b));
        }
        if (a instanceof Number && b instanceof String) {
            // The string is trimmed and parsed, so ' 10 ' equals 10; a string that is not a number
            // throws NumberFormatException from BigDecimal.
            return toDecimal(a).compareTo(new BigDecimal(((String) b).trim()));
        }
        if (a instanceof String && b instanceof Number) {
            return new BigDecimal(((String) a).trim()).compareTo(toDecimal(b));
        }
        // Comparables of the same class or a subclass use their own order; the second check covers
        // the case where b's class is the wider one, and negates the result to keep the sign for a
        // against b.
        if (a instanceof Comparable && a.getClass().isInstance(b)) {
            return ((Comparable) a).compareTo(b);
        }
        if (b instanceof Comparable && b.getClass().isInstance(a)) {
            return -((Comparable) b).compareTo(a);
        }
        // Values of unrelated classes fall back to comparing their text.
        return a.toString().compareTo(b.toString());
    }

    /**
     * Widens a value to BigDecimal for exact arithmetic and comparison; the value must not be
     * null.
     */
    static BigDecimal toDecimal(Object value) {
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        if (value instanceof Double || value instanceof Float) {
            // BigDecimal.valueOf(double) goes through the double's decimal text, so a Float keeps
            // the binary error it gains when widened: 0.1f becomes 0.10000000149011612.
            return BigDecimal.valueOf(((Number) value).doubleValue());
        }
        if (value instanceof Number) {
            // Other numbers are read through longValue, so any fraction they carry is dropped.
            return BigDecimal.valueOf(((Number) value).longValue());
        }
        if (value instanceof Boolean) {
            return ((Boolean) value).booleanValue() ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        // Anything else is parsed from its trimmed text.
        return new BigDecimal(value.toString().trim());
    }

    /**
     * Only the four integer wrapper classes count; BigDecimal and BigInteger do not, so results
     * with them are never narrowed.
     */
    private static boolean isInteger(Object value) {
        return value instanceof Integer || value instanceof Long || value instanceof Short
                || value instanceof Byte;
    }

    /** an integer result of integer operands stays an Integer or Long */
    private static Object narrow(BigDecimal result, Object a, Object b) {
        // Narrowing applies only when both operands are integer wrappers; with a BigDecimal on
        // either side, the BigDecimal result comes back unchanged.
        if (isInteger(a) && isInteger(b)) {
            long v = result.longValue();
            // A Long operand, or a value outside int range, gives a Long: Integer 2000000000 +
            // Integer 2000000000 is 4000000000, which fails v == (int) v and becomes a Long.
            if (a instanceof Long || b instanceof Long || v != (int) v) {
                return Long.valueOf(v);
            }
            return Integer.valueOf((int) v);
        }
        return result;
    }

    /** the regular expression of a LIKE pattern: % any run, _ any one character */
    static Pattern likeToPattern(String like) {
        // The regular expression is built one character at a time; there is no escape character,
        // so % and _ always act as wildcards.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < like.length(); i++) {
            char c = like.charAt(i);
            if (c == '%') {
                sb.append(".*");
            } else if (c == '_') {
                sb.append('.');
            } else {
                // Each other character is quoted on its own, so regex metacharacters such as . or
                // * in the pattern match literally.
                sb.append(Pattern.quote(String.valueOf(c)));
            }
        }
        // DOTALL lets % and _ match line breaks too, and getValue uses matches(), which requires
        // the whole value to match: 'A_c%' matches 'Abc' and 'Abcdef' but not 'xAbc'.
        return Pattern.compile(sb.toString(), Pattern.DOTALL);
    }

    /** binds the column names of the expression to the columns of the statement's table */
    void resolve(Object node, String[] columnNames) {
        // Only passes the binding down to its nodes, in node order.
        for (int i = 0; i < nodes.length; i++) {
            nodes[i].resolve(node, columnNames);
        }
    }

    /**
     * Gives each parameter marker the type of what it is compared with, once the columns are
     * bound: ID = ? takes the type of ID, ID IN (?, ?) too.
     */
    void resolveParameterTypes() {
        // Children are typed first, so in (a + ?) = ? the inner marker takes a's type, and the
        // outer marker then takes the sum's type, which is a's type.
        for (int i = 0; i < nodes.length; i++) {
            nodes[i].resolveParameterTypes();
        }
        switch (opType) {
            case OpTypes.EQUAL :
            case OpTypes.NOT_EQUAL :
            case OpTypes.GREATER :
            case OpTypes.GREATER_EQUAL :
            case OpTypes.SMALLER :
            case OpTypes.SMALLER_EQUAL :
            case OpTypes.IN :
            case OpTypes.ADD :
            case OpTypes.SUBTRACT :
            case OpTypes.MULTIPLY :
            case OpTypes.DIVIDE : {
                // The first node that is not a parameter and has a type decides; for ? = ? or ? +
                // ? no node qualifies, and the markers stay untyped.
                Collator type = null;
                for (Expression e : nodes) {
                    if (!(e instanceof ParameterSource) && e.getDataType() != null) {
                        type = e.getDataType();
                        break;
                    }
                }
                if (type != null) {
                    for (Expression e : nodes) {
                        if (e instanceof ParameterSource) {
                            ((ParameterSource) e).setDataType(type);
                        }
                    }
                }
                break;
            }
            default :
        }
    }

    /** adds the parameter markers of the expression, in text order, to the list */
    void collectParameters(java.util.List<ParameterSource> list) {
        // Children are visited in node order, so markers come out left to right.
        for (int i = 0; i < nodes.length; i++) {
            nodes[i].collectParameters(list);
        }
    }

    /**
     * A null executor evaluates with no session.
     */
    public Object evaluate(AbstractSqlExecutor executor) {
        return getValue(executor == null ? null : executor.getOwnerSession());
    }

    @Override
    public boolean test(Session session) {
        // Only TRUE passes: FALSE and unknown (null) both reject the row.
        return Boolean.TRUE.equals(getValue(session));
    }

    /** whether the condition holds for the rows and parameters the state holds */
    boolean test(SessionContext state) {
        return Boolean.TRUE.equals(getValue(state));
    }

    /**
     * The condition as the adapter's query takes it, null where it cannot: a column of the node
     * compared with a value or parameter; AND as the adapter's conjunction (kind 28), which may
     * leave out a side, as the engine still tests the whole condition on the rows read; OR (kind
     * 29) only with both sides.
     */
    @Override
    public QueryColumn toColumn(Session session, TableNode node) {
        switch (opType) {
            // Both side results are handed on as they are; either may be null where that side
            // could not be expressed.
            case OpTypes.AND :
                return QueryColumn.combineOr(nodes[0].toColumn(session, node), nodes[1].toColumn(session, node));
            case OpTypes.OR : {
                // OR needs both sides: pushing down only one side would drop rows that only the
                // other side accepts, and the engine could not get them back.
                QueryColumn a = nodes[0].toColumn(session, node);
                QueryColumn b = nodes[1].toColumn(session, node);
                return a == null || b == null ? null : QueryColumn.combineAnd(a, b);
            }
            case OpTypes.EQUAL :
            case OpTypes.NOT_EQUAL :
            case OpTypes.GREATER :
            case OpTypes.GREATER_EQUAL :
            case OpTypes.SMALLER :
            case OpTypes.SMALLER_EQUAL : {
                // 3 < price is price > 3
                boolean swap = !(nodes[0] instanceof ColumnRef);
                Expression column = nodes[swap ? 1 : 0];
                Expression value = nodes[swap ? 0 : 1];
                // a string met with a number (or the other way) is compared by the engine alone
                if (!(column instanceof ColumnRef) || ((ColumnRef) column).range != node
                        || !(value instanceof LiteralValue || value instanceof ParameterSource)
                        || value.getDataType() != null
                                && value.getDataType().isCharacter() != column.getDataType().isCharacter()) {
                    // Returns null, which leaves the test to the engine, when no side is a column
                    // of this very table node, when the other side is not a literal or parameter,
                    // or when only one side is a character type.
                    return null;
                }
                // With the operands swapped, the ordering operators flip and equality and
                // inequality stay the same: 5 >= qty becomes qty <= 5, LESS_EQUAL_TYPE.
                int kind;
                switch (opType) {
                    case OpTypes.EQUAL :
                        kind = QueryColumn.EQUAL_TYPE;
                        break;
                    case OpTypes.NOT_EQUAL :
                        kind = QueryColumn.NOT_EQUAL_TYPE;
                        break;
                    case OpTypes.GREATER :
                        kind = swap ? QueryColumn.LESS_TYPE : QueryColumn.GREATER_TYPE;
                        break;
                    case OpTypes.GREATER_EQUAL :
                        kind = swap ? QueryColumn.LESS_EQUAL_TYPE : QueryColumn.GREATER_EQUAL_TYPE;
                        break;
                    case OpTypes.SMALLER :
                        kind = swap ? QueryColumn.GREATER_TYPE : QueryColumn.LESS_TYPE;
                        break;
                    default :
                        kind = swap ? QueryColumn.GREATER_EQUAL_TYPE : QueryColumn.LESS_EQUAL_TYPE;
                }
                // The condition names the column by its index in the node's table metadata, paired
                // with the value node itself.
                return new ValueExpression(kind,
                        new FieldExpression(node.tableMeta.getColumn(((ColumnRef) column).columnIndex)), value);
            }
            default :
                return null;
        }
    }

    @Override
    public Collator getType() {
        return getDataType();
    }

    @Override
    public Collator getDataType() {
        // The type is computed once and cached; if the first node has no type yet, arithmetic
        // caches DECIMAL, and a type given to that node later is not seen.
        if (dataType == null) {
            switch (opType) {
                case OpTypes.CONCAT :
                    dataType = Collator.SQL_VARCHAR;
                    break;
                case OpTypes.ADD :
                case OpTypes.SUBTRACT :
                case OpTypes.MULTIPLY :
                case OpTypes.DIVIDE :
                case OpTypes.NEGATE :
                    // Arithmetic reports its first node's type whatever the second is: INTEGER *
                    // DOUBLE reports INTEGER, although getValue returns a Double.
                    dataType = nodes[0].getDataType() == null ? new Collator(Type.SQL_DECIMAL)
                            : nodes[0].getDataType();
                    break;
                default :
                    // All other operations, from comparisons and logic to LIKE, IN and IS NULL,
                    // are typed Boolean here.
                    dataType = new Collator(Type.SQL_BOOLEAN);
            }
        }
        return dataType;
    }

    @Override
    public Object readValue(AbstractSqlExecutor executor) throws SqlException {
        // readValue, readScalar and evaluate all reach getValue through the executor's owner
        // session.
        return evaluate(executor);
    }

    /**
     * A parameter marker is recognized by its operation code alone.
     */
    public boolean isDynamicParameter() {
        return opType == OpTypes.DYNAMIC_PARAM;
    }

    /**
     * An expression here names no column of a row, hence -1.
     */
    public int getColumnIndex() {
        return -1;
    }

    /** adds the schema objects (routines) the expression uses to the set */
    public ObjectSet collectObjects(ObjectSet set) {
        // Each node may hand back a different set, so the returned set is carried on to the next
        // node and finally returned.
        for (int i = 0; i < nodes.length; i++) {
            set = nodes[i].collectObjects(set);
        }
        return set;
    }

    @Override
    public boolean supportsOperator(int opcode) {
        // An expression claims support only for its own operation code.
        return opcode == opType;
    }

    @Override
    public Object readRow(AbstractSqlExecutor stmt, AggregateSpec t) {
        // When the requested spec is a Collator, the evaluated value is converted to it; null
        // values and other specs are returned unchanged.
        Object value = evaluate(stmt);
        return t instanceof Collator && value != null ? ((Collator) t).convertFromJava(value) : value;
    }

    @Override
    public Object readScalar(AbstractSqlExecutor stmt) throws SqlException {
        return evaluate(stmt);
    }

    @Override
    public Object[] readRowArray(AbstractSqlExecutor stmt, AggregateSpec t) {
        // The array always holds exactly one element, the single value of this expression.
        return new Object[] {readRow(stmt, t)};
    }

    @Override
    public Object[] readScalarArray(AbstractSqlExecutor stmt) throws SqlException {
        return new Object[] {readScalar(stmt)};
    }
}
