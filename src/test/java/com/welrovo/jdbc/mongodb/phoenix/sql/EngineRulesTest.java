package com.welrovo.jdbc.mongodb.phoenix.sql;

import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The engine's rules for WHERE conditions, parameters and ORDER BY, as the compiler reads them
 * from SQL text and the engine evaluates them over rows.
 */
class EngineRulesTest {

    private static final String[] COLUMNS = {"ID", "NAME", "PRICE"};
    /**
     * This object only serves as an identity: resolve and setCurrentRow must get the same one, so
     * column references find the current row.
     */
    private final Object table = new Object();

    /** the condition text compiled and bound to the columns ID, NAME, PRICE */
    private Expression condition(String text) {
        ObjectPool parser = new ObjectPool(null, new NativeStatementInput());
        parser.reset(text);
        Expression e = parser.readOr();
        // Without this check, a text only partly read would pass with its tail ignored.
        assertEquals(NativeStatementInput.END, parser.token.tokenType, "whole text read");
        e.resolve(table, COLUMNS);
        return e;
    }

    private Object eval(String text, Object[] row, Object... params) {
        SessionContext state = new SessionContext(null);
        state.setCurrentRow(table, row);
        state.bindArgs(params);
        // The parentheses let readOr take the whole text as one expression.
        Expression e = condition("(" + text + ")");
        return e.getValue(state);
    }

    @Test
    void comparisonsAndLogicFollowSqlNullRules() {
        Object[] row = {3, "apple", null};
        assertEquals(Boolean.TRUE, eval("ID >= 3 AND NAME <> 'pear'", row));
        assertEquals(Boolean.FALSE, eval("ID < 3 OR NAME = 'pear'", row));
        // a comparison with NULL is unknown; FALSE AND unknown is FALSE, TRUE OR unknown TRUE
        assertNull(eval("PRICE > 1", row));
        assertEquals(Boolean.FALSE, eval("ID = 4 AND PRICE > 1", row));
        assertEquals(Boolean.TRUE, eval("ID = 3 OR PRICE > 1", row));
        assertNull(eval("NOT (PRICE = 1)", row));
        // numbers of different classes compare by value
        assertEquals(Boolean.TRUE, eval("ID = 3.0 AND ID * 2 = 6", row));
    }

    @Test
    void isNullLikeAndInPredicates() {
        Object[] row = {7, "Banana split", null};
        assertEquals(Boolean.TRUE, eval("PRICE IS NULL AND NAME IS NOT NULL", row));
        // _ matches exactly one character.
        assertEquals(Boolean.TRUE, eval("NAME LIKE 'Ban%' AND NAME LIKE '_anana%'", row));
        // LIKE tells case apart: 'ban%' does not match "Banana".
        assertEquals(Boolean.FALSE, eval("NAME LIKE 'ban%'", row));
        assertEquals(Boolean.TRUE, eval("NAME NOT LIKE '%x%'", row));
        assertEquals(Boolean.TRUE, eval("ID IN (1, 7, 9)", row));
        assertEquals(Boolean.FALSE, eval("ID NOT IN (1, 7)", row));
        // no match with a NULL in the list is unknown
        assertNull(eval("ID IN (1, NULL)", row));
        // BETWEEN includes its bounds, so ID 7 passes.
        assertEquals(Boolean.TRUE, eval("ID BETWEEN 7 AND 8", row));
    }

    @Test
    void parametersTakeTheirValuesInTextOrder() {
        ObjectPool parser = new ObjectPool(null, new NativeStatementInput());
        parser.reset("ID > ? AND NAME LIKE ?");
        Expression e = parser.readOr();
        e.resolve(table, COLUMNS);
        assertEquals(2, parser.compileContext.parameters.size());
        // Markers are numbered in text order from 0, so the second one has index 1.
        assertEquals(1, parser.compileContext.parameters.get(1).parameterIndex);

        SessionContext state = new SessionContext(null);
        state.setCurrentRow(table, new Object[] {5, "kiwi", null});
        state.bindArgs(new Object[] {4, "k%"});
        // 5 > 4 and "kiwi" LIKE 'k%' hold; with 5 bound, 5 > 5 fails.
        assertTrue(e.test(state));
        state.bindArgs(new Object[] {5, "k%"});
        assertFalse(e.test(state));
    }

    @Test
    void orderBySortsEachKeyByItsDirectionAndNullRule() {
        List<Object[]> rows = new ArrayList<Object[]>(Arrays.asList(
                new Object[] {"b", 1}, new Object[] {null, 2}, new Object[] {"a", 3}, new Object[] {"b", null}));
        // first key ascending with nulls first, second descending with nulls last
        new SortSpec(new int[] {0, 1}, new boolean[] {false, true}, new boolean[] {true, false}).sort(rows);
        assertArrayEquals(new Object[] {null, 2}, rows.get(0));
        assertArrayEquals(new Object[] {"a", 3}, rows.get(1));
        assertArrayEquals(new Object[] {"b", 1}, rows.get(2));
        assertArrayEquals(new Object[] {"b", null}, rows.get(3));
    }

    @Test
    void wrongTextIsRefused() {
        ObjectPool parser = new ObjectPool(null, new NativeStatementInput());
        parser.reset("ID > AND");
        // A missing operand is refused while the text is read, before any resolve.
        assertThrows(SqlException.class, parser::readOr);
    }
}
