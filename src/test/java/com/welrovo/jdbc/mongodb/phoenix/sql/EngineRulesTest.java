package com.welrovo.jdbc.mongodb.phoenix.sql;

import com.welrovo.jdbc.mongodb.phoenix.sql.result.QueryResult;
import com.welrovo.jdbc.mongodb.phoenix.sql.rights.Rights;
import com.welrovo.jdbc.mongodb.phoenix.sql.types.Collator;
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
    private final Object table = new Object();

    /** the condition text compiled and bound to the columns ID, NAME, PRICE */
    private Expression condition(String text) {
        ObjectPool parser = new ObjectPool(null, new NativeStatementInput());
        parser.reset(text);
        Expression e = parser.readOr();
        assertEquals(NativeStatementInput.END, parser.token.tokenType, "whole text read");
        e.resolve(table, COLUMNS);
        return e;
    }

    private Object eval(String text, Object[] row, Object... params) {
        SessionContext state = new SessionContext(null);
        state.setCurrentRow(table, row);
        state.bindArgs(params);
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
        assertEquals(Boolean.TRUE, eval("NAME LIKE 'Ban%' AND NAME LIKE '_anana%'", row));
        assertEquals(Boolean.FALSE, eval("NAME LIKE 'ban%'", row));
        assertEquals(Boolean.TRUE, eval("NAME NOT LIKE '%x%'", row));
        assertEquals(Boolean.TRUE, eval("ID IN (1, 7, 9)", row));
        assertEquals(Boolean.FALSE, eval("ID NOT IN (1, 7)", row));
        // no match with a NULL in the list is unknown
        assertNull(eval("ID IN (1, NULL)", row));
        assertEquals(Boolean.TRUE, eval("ID BETWEEN 7 AND 8", row));
    }

    @Test
    void parametersTakeTheirValuesInTextOrder() {
        ObjectPool parser = new ObjectPool(null, new NativeStatementInput());
        parser.reset("ID > ? AND NAME LIKE ?");
        Expression e = parser.readOr();
        e.resolve(table, COLUMNS);
        assertEquals(2, parser.compileContext.parameters.size());
        assertEquals(1, parser.compileContext.parameters.get(1).parameterIndex);

        SessionContext state = new SessionContext(null);
        state.setCurrentRow(table, new Object[] {5, "kiwi", null});
        state.bindArgs(new Object[] {4, "k%"});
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
        assertThrows(SqlException.class, parser::readOr);
    }

    /** the rows of a result, in order */
    private static List<List<Object>> rows(QueryResult r) {
        assertFalse(r.isError(), () -> r.getMessage());
        List<List<Object>> rows = new ArrayList<List<Object>>();
        r.navigator.reset();
        while (r.navigator.next()) {
            rows.add(Arrays.asList(r.navigator.getCurrentRow()));
        }
        return rows;
    }

    @Test
    void statementsChangeAndReadTheRowsOfATable() {
        Database db = new Database(1, DatabaseURLType.S_MEM, "rules", null);
        Session s = new Session(db, new Rights("SA", true, db.schemaManager.getDefaultSchema(), false),
                true, false, 1, "UTC", 0, null, -1);
        s.executeDirect("CREATE TABLE people (id INTEGER PRIMARY KEY, name VARCHAR(20), age INTEGER, born DATE)");
        assertEquals(3, s.executeDirect("INSERT INTO people VALUES (1, 'Ann', 31, '1990-02-03'), (2, 'Bob', NULL, NULL),"
                + " (3, 'Cid', 25, DATE '1999-12-31')").getUpdateCount());
        // a string met with a date is read as a date
        assertEquals(Arrays.asList(Arrays.asList(3)),
                rows(s.executeDirect("SELECT id FROM people WHERE born > '1990-02-03'")));

        // ORDER BY a column that is not shown; a parameter takes the type of its column
        Statement query = s.compile("SELECT name FROM people WHERE id IN (?, ?) OR age IS NULL ORDER BY age DESC");
        assertEquals(Collator.INTEGER.getTypeCode(), query.describeParams().types[0].getTypeCode());
        assertEquals(Arrays.asList(Arrays.asList("Ann"), Arrays.asList("Cid"), Arrays.asList("Bob")),
                rows(s.runStatement(query, new Object[] {1, 3}, 0)));

        // the new values are computed from the row as it was
        assertEquals(2, s.executeDirect("UPDATE people SET age = age + 1 WHERE age >= 25").getUpdateCount());
        assertEquals(1, s.executeDirect("DELETE FROM people WHERE name LIKE 'B%'").getUpdateCount());
        assertEquals(Arrays.asList(Arrays.asList(1, 32), Arrays.asList(3, 26)),
                rows(s.executeDirect("SELECT id, age FROM people ORDER BY 1")));

        // DatabaseMetaData reads the catalog through the system tables
        assertEquals(1, rows(s.executeDirect(MetadataQuery.translate(
                "DDMETADATA JDBC 4.0 TABLES NULL NULL 'PEOPLE' '[TABLE,VIEW]'"))).size());
        assertEquals(Arrays.asList("PEOPLE", "ID"), rows(s.executeDirect(MetadataQuery.translate(
                "DDMETADATA JDBC 4.0 COLUMNS NULL NULL 'PEO%' 'I%'"))).get(0).subList(2, 4));
        assertTrue(s.executeDirect("SELECT nope FROM people").isError());
    }
}
